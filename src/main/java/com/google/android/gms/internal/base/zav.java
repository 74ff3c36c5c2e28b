package com.google.android.gms.internal.base;

import u2c9u2bc.u2be_2;

public final class zav {
    /**
     * Feature descriptor for module install at version 7.
     */
    public static final u2be_2 zaa = new u2be_2("moduleinstall", 7L);
    public static final u2be_2[] zab = {zav.zaa};
}
