// Stand-in for the Play services status callback interface and its binder base.
package com.google.android.gms.common.api.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface u2c8_2 extends IInterface {
    void onResult(Status status);

    /**
     * Local binder base that callers extend to receive the status.
     */
    abstract class u2bb_2 extends Binder implements u2c8_2 {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
