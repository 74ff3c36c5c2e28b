/*
 * Callback that passes the Status and AccountChangeEventsResponse it receives, together with its
 * stored task source, to zzab.zzf.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.auth.AccountChangeEventsResponse;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzz extends zzl {
    final TaskCompletionSource zza;

    public zzz(zzab client, TaskCompletionSource taskSource) {
        this.zza = taskSource;
    }

    @Override
    public final void zzb(Status status, AccountChangeEventsResponse response) {
        zzab.zzf(status, response, this.zza);
    }
}
