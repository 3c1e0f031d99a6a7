/*
 * Runs a pay request for an order and posts its outcome to the Pay handler as message 12, with
 * arg1 as the status code. 21 means paid, 23 means the server refused or gave an unreadable
 * result, and 24 means doPay marked a network failure.
 */
package com.torsato.channel.ysdk.runnable;

import android.app.Activity;
import android.os.Message;

import com.torsato.channel.ysdk.Pay;
import com.torsato.channel.ysdk.common.PayBean;
import com.torsato.channel.ysdk.utils.HttpUtils;
import com.torsato.error.ErrorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRunnable implements Runnable {

	private Activity activity;
	private PayBean payBean;

	public PayRunnable(Activity activity, PayBean payBean) {
		this.activity = activity;
		this.payBean = payBean;
	}

	@Override
	public void run() {
		// The bean must already hold an OrderInfo, since its goods id is read here.
		JSONObject resultObject = HttpUtils.doPay(activity,
				payBean.getOrderId(), payBean.getOrderInfo().getGoodsId());
		Message msg = Pay.getInstance().getHandler().obtainMessage(12);

		// doPay answers error "net" when the server gave no response.
		if(resultObject != null && !"net".equals(resultObject.optString("error"))){
			try {
				// getBoolean throws when result is missing or not a boolean; that case is logged
				// and falls through to status 23, the same as a false result.
				boolean result = resultObject.getBoolean("result");
				if (result) {
					msg.arg1 = 21;
					msg.sendToTarget();
					// Returning here keeps the failure send below from running after a success.
					return;
				}
			} catch (JSONException e) {
				ErrorUtils.printExceptionInfo(e);
			}
			msg.arg1 = 23;
			msg.sendToTarget();
		}else{
			msg.arg1 = 24;
			msg.sendToTarget();
		}
	}

}
