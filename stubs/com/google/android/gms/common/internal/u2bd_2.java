// Stand-in for the Play services client base: binds to the service a subclass names and hands out
// that service's interface once it is connected.
package com.google.android.gms.common.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.api.u2bb_2;

public abstract class u2bd_2 implements u2bb_2.u2c6_2 {
    private final Context context;
    private IInterface service;

    protected u2bd_2(Context context) {
        this.context = context;
    }

    protected abstract String getStartServiceAction();

    protected abstract IInterface createServiceInterface(IBinder binder);

    public void connect() {
        Intent intent = new Intent(getStartServiceAction()).setPackage("com.google.android.gms");
        this.context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                u2bd_2.this.service = createServiceInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                u2bd_2.this.service = null;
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
