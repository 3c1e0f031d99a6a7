package com.tencent.ysdk.module.pay;

/**
 * Stand-in for YSDK's recharge result (Tencent's SDK is not rebuilt here). With ret 0, payState
 * 0 is paid, 1 cancelled, 2 failed, -1 unknown; otherwise flag tells why.
 */
public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public String extendInfo = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", extendInfo=" + extendInfo + "}";
    }
}
