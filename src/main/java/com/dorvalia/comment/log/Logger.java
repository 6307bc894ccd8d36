/*
 * Thin static wrappers over android.util.Log; logInfoDetail logs at info level, exactly like
 * logInfo.
 */
package com.dorvalia.comment.log;

import android.util.Log;

public class Logger {

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfoDetail(String tag, String msg) {
        Log.i(tag, msg);
    }
}
