package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's account listener (Tencent's SDK is not rebuilt here).
 */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}
