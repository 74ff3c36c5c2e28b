package com.google.android.gms.internal.auth;

import com.google.android.gms.auth.AccountChangeEventsResponse;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Callback for the zzh service method; like zzz, only the task source is kept.
 */
final class zzy extends zzl {
    final TaskCompletionSource zza;

    /**
     * The client argument is not kept; the reply completes only the task source.
     */
    public zzy(zzab client, TaskCompletionSource taskSource) {
        this.zza = taskSource;
    }

    @Override
    public final void zzb(Status status, AccountChangeEventsResponse response) {
        zzab.zzf(status, response, this.zza);
    }
}
