/*
 * LruCache capped at 10 entries, because the default sizeOf counts each entry as one.
 */
package com.google.android.gms.internal.base;

import androidx.collection.LruCache;

public final class zam extends LruCache {
    public zam() {
        super(10);
    }
}
