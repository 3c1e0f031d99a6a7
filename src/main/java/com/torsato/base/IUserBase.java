package com.torsato.base;

import android.app.Activity;

import com.torsato.bean.RoleInfo;

/**
 * A channel's account side; login and logout report to TorsaTo's listeners.
 */
public interface IUserBase {
    void login(Activity activity);

    void logout(Activity activity);

    void submitRoleInfo(Activity activity, RoleInfo roleInfo, int gameType);

    /**
     * The channel's login data as a JSON string, sent to the server with the user.
     */
    String getChannelLoginParams();
}
