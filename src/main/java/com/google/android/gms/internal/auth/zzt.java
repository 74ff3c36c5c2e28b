/*
 * RemoteCall that calls zzd on the connected client's zzp service with the stored zzbw value and a
 * zzx callback; zzx later passes the resulting Status and the task source to zzab.zzf.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzt implements RemoteCall {
    public final zzab zza;
    public final zzbw zzb;

    public zzt(zzab client, zzbw request) {
        this.zza = client;
        this.zzb = request;
    }

    @Override
    public final void accept(Object apiClient, Object taskSource) {
        GmsClient gmsClient = (zzi) apiClient;
        TaskCompletionSource source = (TaskCompletionSource) taskSource;
        ((zzp) gmsClient.getService()).zzd(new zzx(this.zza, source), this.zzb);
    }
}
