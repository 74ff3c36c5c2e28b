// Stand-in for the Play services client base: binds to the service a subclass names and hands out
// that service's interface once it is connected.
package com.google.android.gms.common.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.api.Api;

public abstract class GmsClient implements Api.Client {
    private final Context context;
    private IInterface service;

    protected GmsClient(Context context) {
        this.context = context;
    }

    protected abstract String getStartServiceAction();

    protected abstract IInterface createServiceInterface(IBinder binder);

    /**
     * This stub's connect takes no callbacks and ignores bindService's result, unlike Play
     * services, whose connect reports the outcome through the callbacks it is given.
     */
    public void connect() {
        Intent intent = new Intent(getStartServiceAction()).setPackage("com.google.android.gms");
        this.context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                GmsClient.this.service = createServiceInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                GmsClient.this.service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public IInterface getService() {
        if (this.service == null) {
            throw new IllegalStateException("Not connected");
        }
        return this.service;
    }
}
