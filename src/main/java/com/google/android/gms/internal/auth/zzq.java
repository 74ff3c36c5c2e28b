/*
 * RemoteCall run with a connected client and a TaskCompletionSource; it takes the client's service
 * as zzp and calls zzh with the stored string and a zzy built from zzab and that task source.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzq implements RemoteCall {
    public final zzab zza;
    public final String zzb;

    public zzq(zzab client, String str) {
        this.zza = client;
        this.zzb = str;
    }

    @Override
    public final void accept(Object apiClient, Object taskSource) {
        GmsClient gmsClient = (zzi) apiClient;
        TaskCompletionSource source = (TaskCompletionSource) taskSource;
        ((zzp) gmsClient.getService()).zzh(new zzy(this.zza, source), this.zzb);
    }
}
