/*
 * Builds and shows a two-button choice dialog on the stored activity, so it must run on the UI
 * thread, where showDiffLogin posts it; both button listeners reach the User through this task's
 * owner.
 */
package com.torsato.channel.ysdk;

import android.app.Activity;
import android.app.AlertDialog;

class SwitchAccountDialogTask implements Runnable {
	final User owner;
	final Activity activity;

	SwitchAccountDialogTask(User user, Activity act){
		owner = user;
		activity = act;
	}

	@Override
	public void run(){
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle("异账号提示");
		b.setMessage("您当前拉起的账号与您本地的账号不一致，请选择使用哪个账号登录：");
		b.setPositiveButton("本地账号", new LocalAccountClick(this));
		b.setNeutralButton("拉起账号", new SwitchAccountClick(this));
		b.show();
	}
}
