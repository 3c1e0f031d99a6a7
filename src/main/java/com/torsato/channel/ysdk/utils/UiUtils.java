/*
 * Builds and shows the payment-flow dialogs, using layouts, strings, colors and a style looked up
 * by name in the host app's package. Each method inflates a layout, fills some text with red
 * spans, wires its buttons and shows a dialog that the back key cannot close. Paths that end the
 * purchase report through Pay.getInstance().getPayNotify().onCancel with the order's cpOrderId.
 * Paths that continue it hand work to runnables on ThreadUtils or call Pay.buyGameCurrency. The
 * dialogs chain: the refresh dialog's close icon opens the close dialog, and that dialog's cancel
 * button starts a new balance check.
 */
package com.torsato.channel.ysdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsato.channel.ysdk.Pay;
import com.torsato.channel.ysdk.Sdk;
import com.torsato.channel.ysdk.common.PayBean;
import com.torsato.channel.ysdk.runnable.CheckBalanceRunnable;
import com.torsato.channel.ysdk.runnable.PayRunnable;

@SuppressLint("DefaultLocale")
public class UiUtils {
	/**
	 * Log tag built on Sdk.prefix so these messages can be filtered with the rest of the SDK's
	 * logs.
	 */
	static final String TAG = Sdk.prefix + ".UiUtils";
	
	public static void showPayResult(Activity activity , DialogInterface.OnDismissListener onDismissListener){
		Log.d(TAG, "=>showPayResult");
		// getIdentifier resolves resources at runtime by name and returns 0 when a name is absent,
		// so every name used here must exist in the host package.
		Dialog dialog = new Dialog(activity, activity.getResources().getIdentifier("hu_ysdk_dialog_style", "style", activity.getPackageName()));
	      // 去掉Dialog title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(activity.getResources().getIdentifier("hu_ysdk_pay_finished", "layout", activity.getPackageName()), null);
		ImageView imgViewClose = layout.findViewById(activity.getResources().getIdentifier("hu_img_close_dia", "id", activity.getPackageName()));
		imgViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Content is set only after requestWindowFeature(FEATURE_NO_TITLE), because Android
		// requires window features to be requested before content is added.
		dialog.setContentView(layout);
		// Not cancelable, so the back key and outside touches do nothing, and the close icon is
		// the only way out; its dismiss() still fires the optional dismiss listener.
		dialog.setCancelable(false);
		if(onDismissListener != null)
			dialog.setOnDismissListener(onDismissListener);
		dialog.show();
		
	}
	
	/**
	 * Shows price, current balance and either a pay button or a top-up button, depending on
	 * whether the balance covers the order.
	 */
	public static void showCheckBalance(Activity activity , PayBean payBean , int currentBalance , int amount){
		Log.d(TAG,"=>showCheckBalance");
		// Shortfall in game-currency units: the order amount times Pay.payRate, cast to int
		// (dropping any fraction), minus the balance. For example, amount 6 and payRate 10 give
		// 60, and with a balance of 45 the shortfall is 15; zero or less means the balance is
		// enough.
		int left_balance = (int) (payBean.getOrderInfo().getAmount() * Pay.payRate) - currentBalance;
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();
		Dialog dialog = new Dialog(activity, resources.getIdentifier("hu_ysdk_dialog_style", "style", packageName));
		// 去掉Dialog title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(resources.getIdentifier("hu_check_balance_dialog", "layout", packageName), null);
		int color = resources.getColor(resources.getIdentifier("hu_red_color", "color", packageName));
		TextView tvPaymentDesc = layout.findViewById(resources.getIdentifier("hu_txt_payment_desc", "id", packageName));
		String amountStr = payBean.getOrderInfo().getGoodsName() + " * " + payBean.getOrderInfo().getCount();
		
		String tvDescText = resources.getString(resources.getIdentifier("hu_ysdk_goods_name", "string", packageName))+amountStr;
		SpannableStringBuilder builder = new SpannableStringBuilder(tvDescText);

		ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
		// indexOf finds the first match, so the red span lands on the appended goods text only if
		// the prefix string does not already contain that same text; the later spans rely on the
		// same rule.
		builder.setSpan(redSpan, tvDescText.indexOf(amountStr), tvDescText.indexOf(amountStr)+amountStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPaymentDesc.setText(builder);

		String goods_price_suffix = resources.getString(resources.getIdentifier("hu_ysdk_goods_price_suffix", "string", packageName));
		TextView tvPaymentCount = layout.findViewById(resources.getIdentifier("hu_txt_account_payment_count", "id", packageName));
		// The same price computation as for left_balance, printed as a whole number with the
		// suffix, e.g. "60" plus the suffix.
		String totalAmountStr = String.format("%d",(int) (payBean.getOrderInfo().getAmount() * Pay.payRate)) + goods_price_suffix;
		String tvPaymentCountText = resources.getString(resources.getIdentifier("hu_ysdk_goods_price", "string", packageName))+totalAmountStr;
		builder = new SpannableStringBuilder(tvPaymentCountText);
		builder.setSpan(new ForegroundColorSpan(color), tvPaymentCountText.indexOf(totalAmountStr), tvPaymentCountText.indexOf(totalAmountStr) + totalAmountStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPaymentCount.setText(builder);
		
		TextView tvBalanceCount = layout.findViewById(resources.getIdentifier("hu_txt_account_last_count", "id", packageName));
		String balanceAmountStr = String.format("%d",currentBalance) + goods_price_suffix;
		String balanceTxtStr = resources.getString(resources.getIdentifier("hu_ysdk_left_balance", "string", packageName))+balanceAmountStr;
		builder = new SpannableStringBuilder(balanceTxtStr);
		builder.setSpan(new ForegroundColorSpan(color), balanceTxtStr.indexOf(balanceAmountStr), balanceTxtStr.indexOf(balanceAmountStr)+balanceAmountStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvBalanceCount.setText(builder);

		Button queryActionButton = layout.findViewById(resources.getIdentifier("hu_btn_query_action", "id", packageName));
		if(left_balance <= 0) {
			// This setText overload takes a string resource id, so the button shows the localized
			// enough-balance text.
			queryActionButton.setText(activity.getResources().getIdentifier("hu_ysdk_payment_enough","string",activity.getPackageName()));
		} else {
			String notEnoughText = resources.getString(resources.getIdentifier("hu_ysdk_payment_not_enough", "string", packageName));
			// Converts the shortfall back to currency by dividing by payRate, with two decimals
			// and the fixed unit character; 15 with payRate 10 gives "1.50".
			String leftPriceStr = String.format("%.2f%s",left_balance * 1f / Pay.payRate, "\u5143");
			String buttonText = notEnoughText + leftPriceStr;

			Log.d(TAG,"=>showCheckBalance prefix:"+ notEnoughText + ", count:"+leftPriceStr+", content:"+buttonText);

			// The tip view is filled only in the shortfall branch; when the balance suffices it
			// keeps whatever text the layout gives it.
			TextView tvBalanceTip = layout.findViewById(resources.getIdentifier("tv_left_balance_tip", "id", packageName));
			String tvBalanceTipText = resources.getString(resources.getIdentifier("hu_ysdk_balance_tip", "string", packageName))+leftPriceStr;
			builder = new SpannableStringBuilder(tvBalanceTipText);
			builder.setSpan(new ForegroundColorSpan(color),tvBalanceTipText.indexOf(leftPriceStr),tvBalanceTipText.indexOf(leftPriceStr)+leftPriceStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvBalanceTip.setText(builder);
			queryActionButton.setText(buttonText);
		}
		queryActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// left_balance was captured when the dialog was built, so a click acts on the
				// balance as displayed, not a re-queried one. When it suffices, a PayRunnable runs
				// on ThreadUtils; otherwise buyGameCurrency gets the shortfall in game-currency
				// units.
				if(left_balance <= 0){
					Log.d(TAG,"=>showCheckBalance...if");
					PayRunnable runnable = new PayRunnable(activity , payBean);
					ThreadUtils.getInstance().execute(runnable);
				} else {
					Log.d(TAG,"=>showCheckBalance...else");
					Pay.getInstance().buyGameCurrency(payBean, activity , left_balance);
				}
				// dismiss() does not invoke the OnCancelListener, so continuing the purchase never
				// reports onCancel.
				dialog.dismiss();
			}
		});
		
		ImageView titleRightImageView = layout.findViewById(resources.getIdentifier("hu_title_img_right", "id", packageName));
		titleRightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG,"=>showCheckBalance...cancel");
				// cancel() runs the OnCancelListener below, which reports the order as cancelled,
				// and then dismisses the dialog.
				dialog.cancel();
			}
		});
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes every back-key event; returning false lets all other keys reach the
				// dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d(TAG,"=>showCheckBalance...return onCancel");
				// Tells the game that this order was abandoned, identified by its cpOrderId.
				Pay.getInstance().getPayNotify().onCancel(payBean.getOrderInfo().getCpOrderId());
			}
		});
		dialog.show();
	}

	/**
	 * 支付关闭对话框
	 */
	public static void showPayCloseDialog(Activity activity , PayBean bean){
		// Asks the user to confirm leaving the payment, with the second string part shown in red.
		Log.d(TAG,"=>showPayCloseDialog");
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();
		Dialog dialog = new Dialog(activity, resources.getIdentifier("hu_ysdk_dialog_style", "style", packageName));
		// 去掉Dialog title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(resources.getIdentifier("hu_payment_close_dialog", "layout", packageName), null);
		TextView tvNoticeClose = layout.findViewById(resources.getIdentifier("hu_txt_payment_close_notice", "id", packageName));
		String closeNoticePrefix = resources.getString(resources.getIdentifier("hu_ysdk_payment_close_str1", "string", packageName));
		String destStr = resources.getString(resources.getIdentifier("hu_ysdk_payment_close_str2", "string", packageName));
		String closeNoticeStr = closeNoticePrefix + destStr;
		SpannableStringBuilder builder = new SpannableStringBuilder(closeNoticeStr);
		int color = resources.getColor(resources.getIdentifier("hu_red_color", "color", packageName));
		ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
		builder.setSpan(redSpan, closeNoticeStr.indexOf(destStr), closeNoticeStr.indexOf(destStr)+destStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvNoticeClose.setText(builder);

		// The determine button ends the flow: cancel() triggers the listener that reports onCancel
		// for the order.
		Button btnDetermine = layout.findViewById(resources.getIdentifier("hu_btn_determine", "id", packageName));
		btnDetermine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		Button btnCancel = layout.findViewById(resources.getIdentifier("hu_btn_cancel", "id", packageName));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel button returns to the flow by starting a balance check, passing the
				// same 11 as the refresh dialog, then dismisses without reporting a cancellation.
				CheckBalanceRunnable runnable = new CheckBalanceRunnable(activity,11);
				ThreadUtils.getInstance().execute(runnable);
				dialog.dismiss();
			}
		});

		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Pay.getInstance().getPayNotify().onCancel(bean.getOrderInfo().getCpOrderId());
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * 余额刷新对话框
	 */
	public static void showBalanceRefreshDialog(Activity activity, PayBean payBean, int balance) {
		// Shows the refreshed balance and lets the user either query again or move toward closing
		// the payment.
		Log.d(TAG,"=>showBalanceRefreshDialog");
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();
		Dialog dialog = new Dialog(activity, resources.getIdentifier("hu_ysdk_dialog_style", "style", packageName));
		// 去掉Dialog title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(resources.getIdentifier("hu_coins_refresh_dialog", "layout", packageName), null);
		
		TextView tvBalanceRefresh = layout.findViewById(resources.getIdentifier("hu_txt_account_last_count", "id", packageName));
		// The balance is appended as a bare integer, with no price suffix, unlike
		// showCheckBalance.
		String balanceTxtStr = resources.getString(resources.getIdentifier("hu_ysdk_payment_account","string",packageName)) + balance;
		SpannableStringBuilder builder = new SpannableStringBuilder(balanceTxtStr);

		// Uses the platform's Color.RED rather than the hu_red_color resource the other dialogs
		// use.
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		String amountStr = balance + "";
		builder.setSpan(redSpan, balanceTxtStr.indexOf(amountStr), balanceTxtStr.indexOf(amountStr)+amountStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvBalanceRefresh.setText(builder);
		
		ImageView imgViewClose = layout.findViewById(resources.getIdentifier("hu_img_close_dia", "id", packageName));
		imgViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the close-confirmation dialog before dismissing this one; since dismiss()
				// skips the cancel listener, onCancel is reported only if the user confirms there.
				UiUtils.showPayCloseDialog(activity,payBean);
				dialog.dismiss();
			}
		});
		
		Button btnQuery = layout.findViewById(resources.getIdentifier("hu_btn_query_action", "id", packageName));
		btnQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-queries the balance on a ThreadUtils thread and closes this dialog.
				CheckBalanceRunnable runnable = new CheckBalanceRunnable(activity,11);
				ThreadUtils.getInstance().execute(runnable);
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(false);
		// Reached only through cancel(); no view in this layout calls it, and setCancelable(false)
		// blocks the back key and outside touches.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Pay.getInstance().getPayNotify().onCancel(payBean.getOrderInfo().getCpOrderId());
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}
}
