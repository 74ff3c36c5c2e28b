// Stand-in for the Play services connection-failed listener; no member is called.
package com.google.android.gms.common.api.internal;

public interface OnConnectionFailedListener {
}
