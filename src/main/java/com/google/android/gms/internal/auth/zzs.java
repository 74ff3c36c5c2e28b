/*
 * RemoteCall that calls zzf on the connected client's zzp service with a zzw callback and the
 * stored Account, String and Bundle, in that order.
 */
package com.google.android.gms.internal.auth;

import android.accounts.Account;
import android.os.Bundle;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzs implements RemoteCall {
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
        // The client object must be a zzi, which zzv builds; any other type fails this cast with a
        // ClassCastException before the service is reached.
        GmsClient gmsClient = (zzi) apiClient;
        TaskCompletionSource source = (TaskCompletionSource) taskSource;
        ((zzp) gmsClient.getService()).zzf(new zzw(this.zza, source), this.zzb, this.zzc, this.zzd);
    }
}
