package com.google.android.gms.internal.base;

import android.os.Build;

import androidx.annotation.ChecksSdkIntAtLeast;

public final class zan {
    /**
     * True from API 33 on, where registerReceiver takes the exported flags.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.TIRAMISU)
    public static boolean zaa() {
        // The annotation lets lint treat code guarded by this call as running on API 33 or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
