package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's wake-up notice (Tencent's SDK is not rebuilt here): the game was launched
 * from QQ or WeChat; flag 3303 means another account than the local one.
 */
public class WakeupRet {
    public int flag;
    public String msg = "";
    public int platform;
}
