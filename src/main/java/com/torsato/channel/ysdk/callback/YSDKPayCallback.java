/*
 * Turns one YSDK payment result into a message with what 11 on Pay's handler, so the outcome is
 * handled on that handler's thread. Each instance is built with the PayBean of a single payment,
 * and its order id is sent along with cancel results. arg1 carries 21 for success, 22 for cancel
 * or 23 for failure, and obj carries the order id or the error details.
 */
package com.torsato.channel.ysdk.callback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torsato.channel.ysdk.Pay;
import com.torsato.channel.ysdk.Sdk;
import com.torsato.channel.ysdk.User;
import com.torsato.channel.ysdk.common.PayBean;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

public class YSDKPayCallback implements PayListener {
    private static final String logTag = Sdk.prefix + ".YSDKPayCallback";

    /**
     * Set once by the constructor; read for cpOrderId when a payment is cancelled or the login
     * token is invalid.
     */
    private PayBean payBean; // 本次支付的各类数据

    /**支付后回调*/
    @Override
    public void OnPayNotify(PayRet ret) {
        Log.d(logTag, "=>OnPayNotify");
        Handler handler = Pay.getInstance().getHandler();
        // A single message is obtained and sent at most once. In the default branch of the
        // payState switch nothing is sent.
        Message msg = handler.obtainMessage(11);

        // arg1: 21 成功, 22 取消, 23 失败
        if (ret.ret == 0) {
            switch (ret.payState) {
                case 0: // 支付成功
                    Log.d(logTag, "=>OnPayNotify PAYSTATE_PAYSUCC");
                    msg.arg1 = 21;
                    msg.sendToTarget();
                    break;
                case 1: // 支付取消
                    Log.d(logTag, "=>OnPayNotify PAYSTATE_PAYCANCEL");
                    msg.arg1 = 22;
                    msg.obj = payBean.getOrderInfo().getCpOrderId();
                    msg.sendToTarget();
                    break;
                case 2: // 支付出错
                    Log.d(logTag, "=>OnPayNotify PAYSTATE_PAYERROR");
                    msg.arg1 = 23;
                    msg.obj = ret.extendInfo;
                    msg.sendToTarget();
                    break;
                case -1: // 支付状态未知
                    Log.d(logTag, "=>OnPayNotify PAYSTATE_PAYUNKOWN");
                    msg.arg1 = 21;
                    msg.sendToTarget();
                    break;
                default:
                    break;
            }
        } else {
            // User cancel and token-invalid both report 22 with the order id. Parameter errors and
            // unknown flags report 23 with the whole result's text.
            switch (ret.flag) {
                case 4001: // 用户取消支付
                    Log.d(logTag, "=>OnPayNotify Pay_User_Cancle");
                    msg.arg1 = 22;
                    msg.obj = payBean.getOrderInfo().getCpOrderId();
                    msg.sendToTarget();
                    break;
                case 4002: // 支付参数错误
                    Log.d(logTag, "=>OnPayNotify Pay_Param_Error");
                    msg.arg1 = 23;
                    msg.obj = ret.toString();
                    msg.sendToTarget();
                    break;
                case 3100: // 登录票据失效
                    Log.d(logTag, "=>OnPayNotify Login_TokenInvalid = " + ret.toString());
                    msg.arg1 = 22;
                    msg.obj = payBean.getOrderInfo().getCpOrderId();
                    msg.sendToTarget();

                    // 延迟登出
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            User.getInstance().logout(null);
                        }
                    }, 500L);
                    break;
                default: // 支付出错
                    Log.d(logTag, "=>OnPayNotify Error");
                    msg.arg1 = 23;
                    msg.obj = ret.toString();
                    msg.sendToTarget();
                    break;
            }
        }
    }

    public PayBean getCurrPayInfo() {
        return payBean;
    }

    public YSDKPayCallback(PayBean payBean) {
        Log.d(logTag, "=>YSDKPayCallback");
        this.payBean = payBean;
    }
}
