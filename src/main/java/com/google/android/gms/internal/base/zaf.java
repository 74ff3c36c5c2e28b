package com.google.android.gms.internal.base;

import u2c9u2bc.u2be_2;

/**
 * Feature descriptor list for client telemetry at version 1.
 */
public final class zaf {
    /**
     * The name and version must match what the service reports for the feature check to pass.
     */
    public static final u2be_2 zaa = new u2be_2("CLIENT_TELEMETRY", 1L);
    public static final u2be_2[] zab = {zaf.zaa};
}
