package com.google.android.gms.internal.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.u2bf_2;
import com.google.android.gms.common.api.internal.u2d1_2;
import com.google.android.gms.common.api.u2bb_2;
import com.google.android.gms.common.internal.u2be_2;

/**
 * Builder for the client. The client options are ignored and a zzi is always created.
 */
final class zzv extends u2bb_2.u2bb_3 {
    public zzv() {
    }

    @Override
    public final u2bb_2.u2c6_2 buildClient(Context context, Looper looper, u2be_2 clientSettings, Object clientOptions, u2bf_2 connectionCallbacks, u2d1_2 connectionFailedListener) {
        return new zzi(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
