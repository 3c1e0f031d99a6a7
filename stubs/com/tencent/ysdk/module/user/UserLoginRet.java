package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's login result and login record (Tencent's SDK is not rebuilt here). flag 0
 * is a signed-in account; platform is an ePlatform id.
 */
public class UserLoginRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String access_token = "";
    public String pay_token = "";

    public String getAccessToken() {
        return access_token;
    }

    public String getPayToken() {
        return pay_token;
    }

    /**
     * Makes this a copy of another result.
     */
    public void copy(UserLoginRet from) {
        ret = from.ret;
        flag = from.flag;
        msg = from.msg;
        platform = from.platform;
        open_id = from.open_id;
        pf = from.pf;
        pf_key = from.pf_key;
        access_token = from.access_token;
        pay_token = from.pay_token;
    }
}
