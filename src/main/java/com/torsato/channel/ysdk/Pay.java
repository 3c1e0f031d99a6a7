/*
 * Runs a channel payment as a chain of background tasks whose results come back as Messages to a
 * main-looper Handler that uses this singleton as its callback. pay stores the order, builds the
 * shared PayBean and starts a balance query of type 10. handleQuery, handleCheckBalance and
 * handlePay each react to one step: they show a dialog, start the next task (a type 11 re-query,
 * then PayRunnable) or end the flow. Outcomes go through YsdkPayNotify, which moves to the UI
 * thread and forwards them to the app-level pay listener. Each pay call replaces the order fields,
 * the PayBean and payRate, so only the latest payment is tracked.
 */
package com.torsato.channel.ysdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torsato.TorsaTo;
import com.torsato.base.IPayBase;
import com.torsato.bean.OrderInfo;
import com.torsato.bean.RoleInfo;
import com.torsato.channel.ysdk.callback.YSDKPayCallback;
import com.torsato.channel.ysdk.common.PayBean;
import com.torsato.channel.ysdk.runnable.CheckBalanceRunnable;
import com.torsato.channel.ysdk.runnable.PayRunnable;
import com.torsato.channel.ysdk.utils.ThreadUtils;
import com.torsato.channel.ysdk.utils.UiUtils;
import com.torsato.error.ErrorUtils;
import com.torsato.listener.IPayListener;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Pay implements Handler.Callback, IPayBase {
	
	public static String logTag = Sdk.prefix + "pay";

	public static final int DEFAULT_PAY_RATE = 10;
	/**
	 * Static multiplier from order amount to balance units, used only in handleQuery; setPayRate
	 * resets it on every pay call.
	 */
	public static int payRate = DEFAULT_PAY_RATE;
	
	/**
	 * Created lazily in pay on the main looper, so handleMessage runs on the UI thread; getHandler
	 * returns null before the first pay call.
	 */
	Handler handler;
	Activity activity;
	/**
	 * Shared by all message handlers and exposed through getCurrentPayInfo; a new pay call
	 * replaces it.
	 */
	PayBean payBean;
	YsdkPayNotify payNotify = new YsdkPayNotify();
	
	private static volatile Pay instance;
	
	private String orderId;
	private OrderInfo orderInfo;
	
	/**
	 * Double-checked locking; the volatile field ensures other threads see a fully constructed
	 * instance.
	 */
	public static Pay getInstance() {
		if(instance == null) {
			synchronized (Pay.class) {
				if(instance == null) {
					instance = new Pay();
				}
			}
		}
		return instance;
	}
	
	private Pay() { }
	
	/**
	 * A missing param makes parseInt throw, and that is caught like a non-numeric value; a zero or
	 * negative rate also falls back to 10. For "20", payRate becomes 20.
	 */
	private void setPayRate() {
		try {
			String strPayRate = TorsaTo.getInstance().getCustomParams("channel_pay_rate");
			int tempPayRate = Integer.parseInt(strPayRate);
			payRate = tempPayRate > 0 ? tempPayRate : DEFAULT_PAY_RATE;
		} catch (Exception e) {
			payRate = DEFAULT_PAY_RATE;
		}
		Log.d(logTag, "=>setPayRate payRate = " + payRate);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what picks the step: a balance-query result, the user's choice in the balance dialog
		// (11) or the pay result (12).
		switch (msg.what) {
		case CheckBalanceRunnable.WHAT_CHECK_BALANCE:
			handleQuery(msg);
			break;
		case 11:
			handleCheckBalance(msg);
			break;
		case 12:
			handlePay(msg);
			break;
		default:
			Log.d(logTag, "=>handleMessage default:"+msg.what);
			break;
		}
		return false;
	}
	
	@Override
	public void pay(Activity activity, OrderInfo orderInfo, RoleInfo roleInfo) {
		Log.d(logTag, "pay");			
		// A null order ends the call before any field is replaced.
		if(orderInfo == null){
			payFailed("没有订单信息");
			return;
		}
		this.orderId = orderInfo.getSdkOrderId();
		this.orderInfo = orderInfo;
		this.activity = activity;
		payBean = new PayBean();
		payBean.setOrderId(orderId);
		payBean.setOrderInfo(orderInfo);
		updateRoleInfo(roleInfo);
		
		try {
			// The handler is kept across calls; every activity's getMainLooper returns the same
			// application main looper.
			if(handler == null) {
				handler = new Handler(activity.getMainLooper(), this);
			}
			setPayRate();
			Log.d(logTag, "pay...do check");
			//用腾讯的api查询余额
			Runnable task = new CheckBalanceRunnable(activity, 10);
			// Query type 10 makes handleQuery only show the balance dialog, not decide on payment.
			ThreadUtils.getInstance().execute(task);
		}catch (Exception e) {
			ErrorUtils.printExceptionInfo(e);
		}
	}
	
	private void handleQuery(Message msg) {
		Log.d(logTag, "=>handleQuery");
		int queryType = msg.arg1;
		int queryResult = msg.arg2;
		Log.d(logTag, "=>handleQuery queryType = " + queryType + ", queryResult = " + queryResult);
		// arg2 21 carries the Integer balance in obj, and 23 and 24 carry a String reason. queryType 10
		// is the first check, which only shows the balance. queryType 11 follows a refresh and
		// decides whether to pay.
		if(queryResult == 21){
			Log.d(logTag, "=>handleQuery...success");
			// Unboxing relies on obj being an Integer whenever the result is 21.
			int balance = (Integer) msg.obj;
			Log.d(logTag, "=>handleQuery...balance:"+balance);
			Log.d(logTag, "=>handleQuery...amount:"+payBean.getOrderInfo().getAmount());
			if(queryType == 10) {
				UiUtils.showCheckBalance(activity, payBean, balance, queryType);
			}else if(queryType == 11) {
				// Shortfall in balance units: amount × payRate − balance, truncated toward zero.
				// With amount 6, payRate 10 and balance 50, shortfall = 10 and the refresh dialog is
				// shown; with balance 60, shortfall = 0 and the payment starts.
				int shortfall = (int)(payBean.getOrderInfo().getAmount() * payRate - balance);
				Log.d(logTag, "=>handleQuery...actual amount = "+shortfall);
				if(shortfall > 0) {
					UiUtils.showBalanceRefreshDialog(activity, payBean, balance);
				}else {
					Log.d(logTag, "=>handleQuery...do pay");
					Runnable task = new PayRunnable(activity, payBean);
					ThreadUtils.getInstance().execute(task);
				}
			}else {
				Log.d(logTag, "=>handleQuery...success else");
			}
		}else if(queryResult == 23){
			Log.d(logTag, "=>handleQuery...failed");
			String reason = (String)msg.obj;
			// The message string is looked up by name at runtime; the ":10" or ":11" suffix in the
			// Toast shows which query failed.
			int failed = activity.getResources().getIdentifier("hu_ysdk_query_failed", "string", activity.getPackageName());
			if(queryType == 10) {
				payNotify.onFailed(payBean.getOrderInfo().getCpOrderId(), reason);
				Toast.makeText(activity, activity.getString(failed) + ":" + reason+":10", Toast.LENGTH_LONG).show();
			}else if(queryType == 11) {
				payNotify.onFailed(payBean.getOrderInfo().getCpOrderId(), reason);
				Toast.makeText(activity, activity.getString(failed) + ":" + reason+":11", Toast.LENGTH_LONG).show();
			}else {
				Log.d(logTag, "=>handleQuery...failed else");
			}
		}else if(queryResult == 24) {
			// Result 24 reports failure whatever the query type was.
			payNotify.onFailed(payBean.getOrderInfo().getCpOrderId(), (String)msg.obj);
			Toast.makeText(activity, "网络问题导致查询余额失败，请检查网络 ", Toast.LENGTH_LONG).show();
		}else {
			Log.d(logTag, "=>handleQuery...else");
		}
		Log.d(logTag, "<=handleQuery");
	}
	
	/**
	 * Takes the user's choice from the balance dialog. arg1 21 starts a refresh query of type 11,
	 * and handleQuery turns its result into either another refresh dialog or the payment. 22
	 * reports a cancel. Any other value reports failure with msg.obj as the reason, so obj must be
	 * a String or null.
	 */
	private void handleCheckBalance(Message msg) {
		Log.d(logTag, "=>handleCheckBalance");
		if(msg.arg1 == 21) {
			Log.d(logTag, "=>handleCheckBalance...if success");
			//用腾讯的api刷新余额
			Runnable  task = new CheckBalanceRunnable(activity, 11);
			ThreadUtils.getInstance().execute(task);
		}else if (msg.arg1 == 22) {
			Log.d(logTag, "=>handleCheckBalance...else if cancel");
			payNotify.onCancel(payBean.getOrderInfo().getCpOrderId());
		}else {
			Log.d(logTag, "=>handleCheckBalance...else failed");
			payNotify.onFailed(payBean.getOrderInfo().getCpOrderId(), (String)msg.obj);
		}
		Log.d(logTag, "<=handleCheckBalance");
	}
	
	private void handlePay(Message msg) {
		Log.d(logTag, "=>handlerPay");
		switch (msg.arg1) {
			case 21:
				Log.d(logTag, "=>handlerPay...success");
				// Success is reported only when the result dialog is dismissed, so the listener
				// gets onSuccess after the user closes it.
				DialogInterface.OnDismissListener onDismiss  = new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0) {
						Log.d(logTag, "=>handlerPay...RESULT_SUCCESS...onDismiss");	
						payNotify.onSuccess(payBean.getOrderId(), payBean.getOrderInfo().getCpOrderId(), payBean.getOrderInfo().getExtraParams());
					}			
				};
				UiUtils.showPayResult(activity, onDismiss);
			break;
			case 24:
				Log.d(logTag, "=>handlerPay...net error");
				// Pay failures send fixed reasons instead of msg.obj.
				payNotify.onFailed(payBean.getOrderInfo().getCpOrderId(), "net error");
				Toast.makeText(activity, "连接网络失败，请稍后再试", Toast.LENGTH_LONG).show();
			break;
			case 23:
				Log.d(logTag, "=>handlerPay...failed");
				payNotify.onFailed(payBean.getOrderInfo().getCpOrderId(), "pay error");
			break;
			default:
				Log.d(logTag, "=>handlerPay...default");
			break;
		}
		Log.d(logTag, "<=handlerPay");
	}
	
	/**
	 * Copies the server, role and VIP fields into the stored role info and saves it. Nothing is
	 * saved when no role info is stored yet. A null roleInfo throws inside the try and is only
	 * logged.
	 */
	private void updateRoleInfo(RoleInfo roleInfo) {
		try {
			RoleInfo tempInfo = RoleInfoUtil.getRoleInfo();
			if(tempInfo != null) {
				tempInfo.setServerId(roleInfo.getServerId());
				tempInfo.setServerName(roleInfo.getServerName());
				tempInfo.setRoleId(roleInfo.getRoleId());
				tempInfo.setRoleName(roleInfo.getRoleName());
				tempInfo.setRoleLevel(roleInfo.getRoleLevel());
				tempInfo.setVipLevel(roleInfo.getVipLevel());
				RoleInfoUtil.setRoleInfo(tempInfo);
			}
		}catch (Exception e) {
			ErrorUtils.printExceptionInfo(e);
		}
	}

	/**
	 * payCancel, payFailed and paySuccess forward to the registered pay listener and do nothing
	 * when none is set; YsdkPayNotify calls them on the UI thread.
	 */
	public void payCancel() {
		Log.d(logTag, "payCancel");
		if(TorsaTo.getInstance().getPayListener()!=null) {
			TorsaTo.getInstance().getPayListener().onCancel(orderInfo.getCpOrderId());
		}
	}

	public void payFailed( String msg ) {
		Log.e(logTag, "payFailed msg:"+msg);
		if(TorsaTo.getInstance().getPayListener()!=null) {
			//订单信息可能为空（如pay传入空订单）
			String cpOrderId = orderInfo == null ? null : orderInfo.getCpOrderId();
			TorsaTo.getInstance().getPayListener().onFailed(cpOrderId, msg);
		}
	}

	public void paySuccess() {
		Log.d(logTag, "paySuccess");
		if(TorsaTo.getInstance().getPayListener()!=null) {
			// Reports the sdk order id stored by pay, not the id passed to
			// YsdkPayNotify.onSuccess.
			TorsaTo.getInstance().getPayListener().onSuccess(orderId, orderInfo.getCpOrderId(), orderInfo.getExtraParams());
		}
	}
	
	@Override
	public String getChannelPayParams() {
		return null;
	}

	public PayBean getCurrentPayInfo() {
		return payBean;
	}

	public Handler getHandler() {
		return handler;
	}

	public YsdkPayNotify getPayNotify() {
		return payNotify;
	}
	
	public String getOrderId() {
		// Falls back to the cp order id when the sdk order id is null or empty.
		return TextUtils.isEmpty(orderId)?orderInfo.getCpOrderId():orderId;
	}

	/**
	 * Adapter that posts each result to the UI thread of the stored activity; it needs a prior pay
	 * call to have set activity.
	 */
	public class YsdkPayNotify implements IPayListener {

		@Override
		public void onSuccess(String orderId, String cpOrderId, String exchange) {
			Log.d(logTag, "=>YsdkPayNotify onSuccess");
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					paySuccess();
				}
			});
			
		}

		@Override
		public void onCancel(String cpOrderId) {
			Log.d(logTag, "=>YsdkPayNotify onCancel");
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					payCancel();
				}
			});
		}

		@Override
		public void onFailed(String cpOrderId, String msg) {
			Log.d(logTag, "=>YsdkPayNotify onFailed");
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					payFailed(msg);
				}
			});
		}
		
	}
	
	/**
	 * Starts a recharge of recharge units through YSDKApi.recharge, with a YSDKPayCallback bound
	 * to info. If the asset image cannot be opened or has no readable bytes, payFailed is reported
	 * and no recharge is made.
	 */
	public void buyGameCurrency(PayBean info, Activity activity, int recharge) {
		Log.d(logTag, "=>buyGameCurrency");
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		String ysdkExt = "ysdkExt";
		String zoneId = "1";

		//请根据实际的充值数量进行传值
		String sAmt = recharge + "";

		InputStream is;
		AssetManager am = activity.getAssets();
		try {
			is = am.open("payment_good_q.png");
			// available() of zero or less counts as an empty asset; the stream is closed before
			// returning.
			if (is.available() <= 0) {
				is.close();
				payFailed("get png failed");
				return;
			}
		} catch (Exception e1) {
			Log.e(logTag, "=>buyGameCurrency Exception = "+e1.getMessage());
			e1.printStackTrace();
			payFailed("get png failed");
			return;
		}
		// The image is decoded to a Bitmap and then encoded again as PNG, so the bytes passed on
		// are freshly encoded rather than the raw file.
		Bitmap map = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (Exception e) {
			ErrorUtils.printExceptionInfo(e);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		//参数100表示图片压缩为原来的100%，即保存全部质量（不压缩）。
		map.compress(Bitmap.CompressFormat.PNG, 100, baos);
		//参数为map.compress压缩得到的baos.toByteArray()
		byte[] pngBytes = baos.toByteArray();

		//第3个参数自定义iSaveToAlbum=false：不存储到系统相册。iSaveToAlbum=true：存储到系统相册，可以在系统相册查询到已经充值成功的物品。
		YSDKApi.recharge(zoneId, sAmt, false, pngBytes, ysdkExt, new YSDKPayCallback(info));
		
		// The recharge result arrives later through YSDKPayCallback, not through this method.
		Log.d(logTag, "<=buyGameCurrency");
	}

}
