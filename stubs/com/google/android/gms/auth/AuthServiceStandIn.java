// Stand-in for the Play services auth (sign-in) service: a local binder that answers each call at
// once through the callback it is given, with the status chosen at construction and a response
// made from the call's arguments.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.internal.auth.zzbw;
import com.google.android.gms.internal.auth.zzm;
import com.google.android.gms.internal.auth.zzp;

public final class AuthServiceStandIn extends Binder implements zzp {
    private final Status status;

    public AuthServiceStandIn(Status status) {
        this.status = status;
        attachInterface(this, zzp.class.getName());
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void zzd(IStatusCallback callback, zzbw request) {
        callback.onResult(this.status);
    }

    @Override
    public void zze(zzm callback, AccountChangeEventsRequest request) {
        callback.zzb(this.status, new AccountChangeEventsResponse(request.value));
    }

    @Override
    public void zzf(zzm callback, Account account, String str, Bundle bundle) {
        callback.zzb(this.status, new AccountChangeEventsResponse(account.name + "/" + str));
    }

    @Override
    public void zzg(zzm callback, Account account) {
        callback.zzb(this.status, new AccountChangeEventsResponse(account.name));
    }

    @Override
    public void zzh(zzm callback, String str) {
        callback.zzb(this.status, new AccountChangeEventsResponse(str));
    }
}
