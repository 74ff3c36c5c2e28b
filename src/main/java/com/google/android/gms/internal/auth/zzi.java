package com.google.android.gms.internal.auth;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * Client that zzv builds: binds to the auth service and hands it out as zzp. Only the context is
 * used; the looper, settings and callbacks are not.
 */
final class zzi extends GmsClient {
    public zzi(Context context, Looper looper, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        super(context);
    }

    /**
     * The interface name doubles as the action the service is bound with.
     */
    @Override
    protected String getStartServiceAction() {
        // Same name as the one queried in createServiceInterface, so the bound action and the
        // interface lookup stay in step.
        return zzp.class.getName();
    }

    /**
     * Only a service in this process is supported: a binder without a local zzp leaves the
     * client unconnected.
     */
    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        // queryLocalInterface returns null for a binder in another process; no proxy is built for
        // it.
        return binder.queryLocalInterface(zzp.class.getName());
    }
}
