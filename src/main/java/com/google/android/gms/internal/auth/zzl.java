package com.google.android.gms.internal.auth;

import android.os.Binder;
import android.os.IBinder;

/**
 * Local binder base for the callbacks that receive a status and a response.
 */
abstract class zzl extends Binder implements zzm {
    @Override
    public IBinder asBinder() {
        // The callback is its own binder, so it can go wherever an IBinder is needed.
        return this;
    }
}
