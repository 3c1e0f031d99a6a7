/*
 * Handles a tap on the chooser's WX image: marks a login in progress, starts YSDK's WX login, then
 * closes the chooser through the singleton's dismissLoginView.
 */
package com.torsato.channel.ysdk;

import android.util.Log;
import android.view.View;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

class WxLoginClick implements View.OnClickListener {
    final User owner;

    WxLoginClick(User user){
        owner = user;
    }

    @Override
    public void onClick(View v){
        Log.d(owner.tag, "=>showLoginDialog...wx login");
        owner.setOnLogining(true);
        YSDKApi.login(ePlatform.WX);
        User.getInstance().dismissLoginView();
    }
}
