package com.ixdemex.clicker.diagnostics;

import android.util.Log;

/**
 * Logs caught exceptions with their stack trace.
 */
public class CrashHandler {

    private static final String TAG = "CrashHandler";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
