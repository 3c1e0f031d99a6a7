package com.tencent.ysdk.module.AntiAddiction.listener;

/**
 * Stand-in for YSDK's listener on the real-name window (Tencent's SDK is not rebuilt here).
 */
public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
