/*
 * Logs a throwable's full stack trace at error level under "torsato.error".
 */
package com.torsato.error;

import android.util.Log;

public class ErrorUtils {
    private static final String logTag = "torsato.error";

    public static void printExceptionInfo(Throwable e) {
        Log.e(logTag, Log.getStackTraceString(e));
    }
}
