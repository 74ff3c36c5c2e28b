package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.internal.u1427_2;
import com.google.android.gms.common.internal.u2bd_2;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Deferred call that passes a string argument to the zzh service method and wires the reply to a
 * task source.
 */
public final class zzq implements u1427_2 {
    public final zzab zza;
    public final String zzb;

    public zzq(zzab client, String str) {
        this.zza = client;
        this.zzb = str;
    }

    @Override
    public final void accept(Object apiClient, Object taskSource) {
        zzab client = this.zza;
        String str = this.zzb;
        // The client arrives untyped and is cast to zzi, so this call only works with the client
        // that zzv builds.
        u2bd_2 gmsClient = (zzi) apiClient;
        TaskCompletionSource source = (TaskCompletionSource) taskSource;
        ((zzp) gmsClient.getService()).zzh(new zzy(client, source), str);
    }
}
