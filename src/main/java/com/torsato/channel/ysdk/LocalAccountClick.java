/*
 * Handles the positive button of SwitchAccountDialogTask's dialog: calls YSDKApi.switchUser(false)
 * and, if it returns false, logs YSDK out and reports a login cancel.
 */
package com.torsato.channel.ysdk;

import android.content.DialogInterface;

import com.tencent.ysdk.api.YSDKApi;

class LocalAccountClick implements DialogInterface.OnClickListener {
	final SwitchAccountDialogTask parent;

	LocalAccountClick(SwitchAccountDialogTask task){
		parent = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		if(!YSDKApi.switchUser(false)){
			parent.owner.doYsdkLogout();
			parent.owner.loginCancel();
		}
	}
}
