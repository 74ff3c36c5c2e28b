package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.internal.u1427_2;
import com.google.android.gms.common.internal.u2bd_2;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Deferred call that forwards a zzbw request to zzd and completes the task through zzx.
 */
public final class zzt implements u1427_2 {
    public final zzab zza;
    public final zzbw zzb;

    public zzt(zzab client, zzbw request) {
        this.zza = client;
        this.zzb = request;
    }

    @Override
    public final void accept(Object apiClient, Object taskSource) {
        zzab client = this.zza;
        zzbw request = this.zzb;
        u2bd_2 gmsClient = (zzi) apiClient;
        TaskCompletionSource source = (TaskCompletionSource) taskSource;
        ((zzp) gmsClient.getService()).zzd(new zzx(client, source), request);
    }
}
