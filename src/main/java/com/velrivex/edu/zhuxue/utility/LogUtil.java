/*
 * Thin wrappers over android.util.Log: verbose text goes out under the caller's tag, exceptions
 * under the fixed tag with their stack trace.
 */
package com.velrivex.edu.zhuxue.utility;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
    private static final String TAG = "zhuxue";

    public static void v(String tag, String text) {
        Log.v(tag, text);
    }

    /**
     * 记录异常及其堆栈
     */
    public static void recordException(Throwable e) {
        Log.e(TAG, "exception: " + e, e);
    }
}
