// Stand-in for the Play services deferred remote call: run later with the client and the task
// source to complete.
package com.google.android.gms.common.api.internal;

public interface RemoteCall {
    void accept(Object apiClient, Object taskSource);
}
