package com.quatalio.mposusdk.utils;

import android.util.Log;

/**
 * 日志工具，经 android.util.Log 输出
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Raw frame traffic (BleSocket send and recv), kept apart at verbose level.
     */
    public static void d2(String tag, String msg) {
        // Verbose, so frame dumps can be filtered by level apart from d.
        Log.v(tag, msg);
    }
}
