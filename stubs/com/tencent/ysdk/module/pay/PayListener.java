package com.tencent.ysdk.module.pay;

/**
 * Stand-in for YSDK's recharge listener (Tencent's SDK is not rebuilt here).
 */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
