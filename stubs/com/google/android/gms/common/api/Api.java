// Stand-in for the Play services API descriptor class: only its client builder and client types.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class Api {
    private Api() {
    }

    /**
     * Builds the client an API runs its calls on.
     */
    public abstract static class AbstractClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object clientOptions, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener);
    }

    /**
     * A client built by AbstractClientBuilder.
     */
    public interface Client {
    }
}
