/*
 * RemoteCall that, once run with the connected client and a task source, calls zzg on the client's
 * zzp service for the stored Account, handing over a zzaa callback built from zzab and that task
 * source.
 */
package com.google.android.gms.internal.auth;

import android.accounts.Account;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzr implements RemoteCall {
    public final zzab zza;
    public final Account zzb;

    public zzr(zzab client, Account account) {
        this.zza = client;
        this.zzb = account;
    }

    @Override
    public final void accept(Object apiClient, Object taskSource) {
        GmsClient gmsClient = (zzi) apiClient;
        TaskCompletionSource source = (TaskCompletionSource) taskSource;
        ((zzp) gmsClient.getService()).zzg(new zzaa(this.zza, source), this.zzb);
    }
}
