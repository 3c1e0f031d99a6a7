package com.torsato.listener;

import com.torsato.bean.UserInfo;

/**
 * Login and switch-account outcomes; onSuccess gets the user that the server verified.
 */
public interface ILoginListener {
    void onSuccess(UserInfo userInfo);

    void onFailed(String msg);

    void onCancel();
}
