/*
 * Handles the neutral button of SwitchAccountDialogTask's dialog: calls YSDKApi.switchUser(true)
 * and, if it returns false, logs YSDK out and reports a login cancel.
 */
package com.torsato.channel.ysdk;

import android.content.DialogInterface;

import com.tencent.ysdk.api.YSDKApi;

class SwitchAccountClick implements DialogInterface.OnClickListener {
	final SwitchAccountDialogTask parent;

	SwitchAccountClick(SwitchAccountDialogTask task){
		parent = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		if(!YSDKApi.switchUser(true)){
			parent.owner.doYsdkLogout();
			parent.owner.loginCancel();
		}
	}
}
