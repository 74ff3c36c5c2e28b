// Stand-in for the Play services status callback interface and its binder base.
package com.google.android.gms.common.api.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface IStatusCallback extends IInterface {
    void onResult(Status status);

    /**
     * Local binder base that callers extend to receive the status.
     */
    abstract class Stub extends Binder implements IStatusCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
