package com.google.android.gms.internal.auth;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.common.api.internal.u2c8_2;

import u2c8u674.u2bc_2;

/**
 * Auth service interface. Each call answers through the callback it is given.
 */
public interface zzp extends IInterface {
    void zzd(u2c8_2 callback, zzbw request);

    void zze(zzm callback, u2bc_2 request);

    void zzf(zzm callback, Account account, String str, Bundle bundle);

    void zzg(zzm callback, Account account);

    void zzh(zzm callback, String str);
}
