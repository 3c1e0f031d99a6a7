/*
 * Shows a long toast on the owner's activity; showToastTips posts it to the UI thread after
 * checking that activity is non-null.
 */
package com.torsato.channel.ysdk;

import android.widget.Toast;

class ToastTask implements Runnable {
    final User owner;
    final String text;

    ToastTask(User user, String toast){
        owner = user;
        text = toast;
    }

    @Override
    public void run(){
        Toast.makeText(owner.activity, text, Toast.LENGTH_LONG).show();
    }
}
