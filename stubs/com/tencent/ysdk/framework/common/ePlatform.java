package com.tencent.ysdk.framework.common;

/**
 * Stand-in for YSDK's platform enum (Tencent's sign-in and billing SDK is not rebuilt here):
 * the platforms the channel names, with the ids that login records carry.
 */
public enum ePlatform {
    None(0), QQ(1), WX(2);

    public static final int PLATFORM_ID_QQ = 1;
    public static final int PLATFORM_ID_WX = 2;

    private final int id;

    ePlatform(int id) {
        this.id = id;
    }

    public int val() {
        return id;
    }
}
