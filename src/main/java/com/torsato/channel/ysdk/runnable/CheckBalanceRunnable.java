/*
 * Fetches the user's balance on the calling thread and reports it to the Pay handler as one
 * message: what 10, arg1 the caller's request id, arg2 a status code, obj the result.
 */
package com.torsato.channel.ysdk.runnable;

import android.app.Activity;
import android.os.Message;

import com.torsato.channel.ysdk.Pay;
import com.torsato.channel.ysdk.utils.HttpUtils;

import org.json.JSONObject;

public class CheckBalanceRunnable implements Runnable {
	
	public static final int WHAT_CHECK_BALANCE = 10;
	public static final int WHAT_CHECK_BALANCE_ALT = 11;
	private Activity activity;
	private int requestId;

	public CheckBalanceRunnable(Activity activity, int requestId) {
		this.activity = activity;
		this.requestId = requestId;
	}

	@Override
	public void run() {
		JSONObject jsonObject = HttpUtils.doCheckBalance(activity);
		Message message = Pay.getInstance().getHandler().obtainMessage();
		message.what = WHAT_CHECK_BALANCE;
		message.arg1 = requestId;

		if (jsonObject != null) {
			// A reply without ret reads as -1, so it takes the error branch (status 23). The
			// success branch (status 21) puts the balance in obj as an Integer.
			int ret = jsonObject.optInt("ret", -1);
			if (ret == 0) {
				int balance = jsonObject.optInt("balance");
				message.arg2 = 21;
				message.obj = balance;
				message.sendToTarget();
			}else{
				message.arg2 = 23;
				message.obj = "check balance error";
				message.sendToTarget();
			}
		}else{
			// A null reply from doCheckBalance means the request threw, and it is reported as
			// status 24.
			message.arg2 = 24;
			message.obj = "check balance failed";
			message.sendToTarget();
		}
	}
}
