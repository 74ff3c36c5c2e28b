package com.google.android.gms.internal.auth;

import android.accounts.Account;
import android.os.Bundle;

import com.google.android.gms.common.api.internal.u1427_2;
import com.google.android.gms.common.internal.u2bd_2;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Deferred call that forwards an account, a string and a bundle to zzf and completes the task
 * through zzw.
 */
public final class zzs implements u1427_2 {
    public final zzab zza;
    public final Account zzb;
    public final String zzc;
    public final Bundle zzd;

    public zzs(zzab client, Account account, String str, Bundle bundle) {
        this.zza = client;
        this.zzb = account;
        this.zzc = str;
        this.zzd = bundle;
    }

    @Override
    public final void accept(Object apiClient, Object taskSource) {
        zzab client = this.zza;
        Account account = this.zzb;
        String str = this.zzc;
        Bundle bundle = this.zzd;
        // Fields are read into locals first so that accept uses the values captured at
        // construction.
        u2bd_2 gmsClient = (zzi) apiClient;
        TaskCompletionSource source = (TaskCompletionSource) taskSource;
        ((zzp) gmsClient.getService()).zzf(new zzw(client, source), account, str, bundle);
    }
}
