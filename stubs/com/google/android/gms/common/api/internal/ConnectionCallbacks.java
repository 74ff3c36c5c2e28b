// Stand-in for the Play services connection callbacks; no member is called.
package com.google.android.gms.common.api.internal;

public interface ConnectionCallbacks {
}
