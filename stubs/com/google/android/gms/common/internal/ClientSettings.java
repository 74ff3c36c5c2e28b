// Stand-in for the Play services client settings; no member is called.
package com.google.android.gms.common.internal;

public final class ClientSettings {
}
