package com.google.android.gms.internal.base;

import u2bbu2c6.u2c8_2;

/**
 * Fixed-capacity subclass that passes 10 to its parent constructor.
 */
public final class zam extends u2c8_2 {
    public zam() {
        super(10);
    }
}
