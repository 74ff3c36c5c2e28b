package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.internal.u1427_2;
import com.google.android.gms.common.internal.u2bd_2;
import com.google.android.gms.tasks.TaskCompletionSource;

import u2c8u674.u2bc_2;

/**
 * Deferred call that forwards a parcel to zze and completes the task through zzz.
 */
public final class zzu implements u1427_2 {
    public final zzab zza;
    public final u2bc_2 zzb;

    public zzu(zzab client, u2bc_2 parcel) {
        this.zza = client;
        this.zzb = parcel;
    }

    @Override
    public final void accept(Object apiClient, Object taskSource) {
        zzab client = this.zza;
        u2bc_2 parcel = this.zzb;
        u2bd_2 gmsClient = (zzi) apiClient;
        TaskCompletionSource source = (TaskCompletionSource) taskSource;
        // The callback holds the task source, so the task completes only when the service answers
        // through it.
        zzz callback = new zzz(client, source);
        ((zzp) gmsClient.getService()).zze(callback, parcel);
    }
}
