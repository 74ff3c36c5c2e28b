/*
 * Status callback that forwards each received Status to zzab.zzf, with null as the second argument
 * and the stored task source as the third.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzx extends IStatusCallback.Stub {
    final TaskCompletionSource zza;

    public zzx(zzab client, TaskCompletionSource taskSource) {
        this.zza = taskSource;
    }

    @Override
    public final void onResult(Status status) {
        zzab.zzf(status, null, this.zza);
    }
}
