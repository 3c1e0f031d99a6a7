/*
 * Handles a tap on the chooser's QQ image: marks a login in progress, starts YSDK's QQ login, then
 * closes the chooser through the singleton's dismissLoginView.
 */
package com.torsato.channel.ysdk;

import android.util.Log;
import android.view.View;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

class QqLoginClick implements View.OnClickListener {
    final User owner;

    QqLoginClick(User user){
        owner = user;
    }

    @Override
    public void onClick(View v){
        Log.d(owner.tag, "=>showLoginDialog...qq login");
        owner.setOnLogining(true);
        YSDKApi.login(ePlatform.QQ);
        User.getInstance().dismissLoginView();
    }
}
