package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's relation query result (Tencent's SDK is not rebuilt here).
 */
public class UserRelationRet {
    public int ret;
    public int flag;
    public String msg = "";

    @Override
    public String toString() {
        return "UserRelationRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + "}";
    }
}
