/*
 * Declares the five calls of the auth service that zzi looks up in a local binder. Only zzd
 * answers through an IStatusCallback; the other four answer through a zzm, such as zzw, zzy or
 * zzaa.
 */
package com.google.android.gms.internal.auth;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.auth.AccountChangeEventsRequest;
import com.google.android.gms.common.api.internal.IStatusCallback;

/**
 * Auth service interface. Each call answers through the callback it is given.
 */
public interface zzp extends IInterface {
    void zzd(IStatusCallback callback, zzbw request);

    void zze(zzm callback, AccountChangeEventsRequest request);

    void zzf(zzm callback, Account account, String str, Bundle bundle);

    void zzg(zzm callback, Account account);

    void zzh(zzm callback, String str);
}
