/*
 * Reports a login cancel when the dialog it is set on is cancelled; showLoginDialog sets it on the
 * chooser.
 */
package com.torsato.channel.ysdk;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnCancelListener {
    final User owner;

    LoginCancelListener(User user){
        owner = user;
    }

    @Override
    public void onCancel(DialogInterface dialog){
        owner.loginCancel();
    }
}
