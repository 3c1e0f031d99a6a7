package com.tencent.ysdk.module.AntiAddiction.model;

/**
 * Stand-in for YSDK's anti-addiction instruction (Tencent's SDK is not rebuilt here); the platform
 * side fills it in. type 1 or 2 is a dialog to show, modal 1 a forced exit.
 */
public class AntiAddictRet {
    public int ret;
    public int type;
    public String ruleFamily = "";
    public String title;
    public String content;
    public int modal;
}
