package com.tencent.ysdk.module.bugly;

/**
 * Stand-in for YSDK's crash-report listener (Tencent's SDK is not rebuilt here): the extras the
 * game adds to a crash report.
 */
public interface BuglyListener {
    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
