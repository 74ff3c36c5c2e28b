/*
 * Api client builder that turns the context, looper, client settings and connection callbacks into
 * a new zzi.
 */
package com.google.android.gms.internal.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

final class zzv extends Api.AbstractClientBuilder {
    public zzv() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object clientOptions, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        // The RemoteCall classes in this package cast their client argument to zzi, so this is the
        // client type they need.
        return new zzi(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
