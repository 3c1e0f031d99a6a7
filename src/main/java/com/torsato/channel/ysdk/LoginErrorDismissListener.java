/*
 * Reports the stored login result's msg as a login failure once the error dialog closes, however
 * it is closed, so the failure follows the user's dismissal.
 */
package com.torsato.channel.ysdk;

import android.content.DialogInterface;

import com.tencent.ysdk.module.user.UserLoginRet;

class LoginErrorDismissListener implements DialogInterface.OnDismissListener {
    final User owner;
    final UserLoginRet loginRet;

    LoginErrorDismissListener(User user, UserLoginRet ret){
        owner = user;
        loginRet = ret;
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        owner.loginFailed(loginRet.msg);
    }
}
