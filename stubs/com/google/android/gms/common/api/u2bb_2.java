// Stand-in for the Play services API descriptor class: only its client builder and client types.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.u2bf_2;
import com.google.android.gms.common.api.internal.u2d1_2;
import com.google.android.gms.common.internal.u2be_2;

public final class u2bb_2 {
    private u2bb_2() {
    }

    /**
     * Builds the client an API runs its calls on.
     */
    public abstract static class u2bb_3 {
        public abstract u2c6_2 buildClient(Context context, Looper looper, u2be_2 clientSettings, Object clientOptions, u2bf_2 connectionCallbacks, u2d1_2 connectionFailedListener);
    }

    /**
     * A client built by u2bb_3.
     */
    public interface u2c6_2 {
    }
}
