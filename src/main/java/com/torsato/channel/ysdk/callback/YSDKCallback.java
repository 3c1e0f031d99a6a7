/*
 * Receives the YSDK callbacks for login results, wakeups, anti-addiction limits and crash data,
 * and turns them into calls on the User, Sdk and TorsaTo singletons. An instance must be
 * constructed first, because the constructor fills the static activity and broadcast-manager
 * fields. sendResult, the logout path and the anti-addiction handlers all read those fields, and
 * sendResult does nothing until they are set. OnLoginNotify branches on loginRet.flag: most
 * failures clear User's logging-in state and reopen the login dialog, while success continues the
 * login only when one is in progress. OnWakeupNotify records the platform in Sdk.platform and may
 * show an account prompt or log out.
 */
package com.torsato.channel.ysdk.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.torsato.TorsaTo;
import com.torsato.channel.ysdk.Sdk;
import com.torsato.channel.ysdk.User;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YSDKCallback implements AntiAddictListener, AntiRegisterWindowCloseListener, BuglyListener, UserListener {

    private static final String logTag = Sdk.prefix + "YSDKCallback";

    /**
     * Static so that the static sendResult and every callback share it. Each new instance
     * overwrites it with the context passed to its constructor.
     */
    public static Activity currentActivity;
    private static LocalBroadcastManager broadcastManager;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The broadcast
     * manager is taken from the application context.
     */
    public YSDKCallback(Context context) {
        Log.d(logTag, "=>YSDKCallback");
        currentActivity = (Activity) context;
        broadcastManager = LocalBroadcastManager.getInstance(currentActivity.getApplicationContext());
    }

    /**
     * Sends the result as the "Result" extra of an intent whose action is the package name, so
     * only receivers registered locally for that action get it. The result is dropped if no
     * instance has been constructed yet.
     */
    public static void sendResult(String result) {
        Log.d(logTag, "=>sendResult");
        if (currentActivity != null && broadcastManager != null) {
            Intent intent = new Intent(currentActivity.getPackageName());
            intent.putExtra("Result", result);
            Log.d(logTag, "=>sendResult...if result = " + result);
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {
        Log.d(logTag, "OnRelationNotify");
        // The relation result is forwarded only as its toString text.
        sendResult(relationRet.toString());
    }

    @Override
    public void OnLoginNotify(UserLoginRet loginRet) {
        Log.d(logTag, "=>OnLoginNotify ret.flag　= " + loginRet.flag);
        // the access token itself is not written to the log
        Log.d(logTag, "=>OnLoginNotify token　= " + (loginRet.getAccessToken() != null ? "***" : null));
        Log.d(logTag, "=>OnLoginNotify openid = " + loginRet.open_id);

        // Pairs such as 1005/1004, 2001/2000 and 1001/2002 fall through, so the first case only
        // adds a log line and then runs the shared handling.
        switch (loginRet.flag) {
            case -1:// Error
                Log.d(logTag, "=>OnLoginNotify eFlag_Error");
                User.getInstance().showToastTips("YSDK Error:-1");
                User.getInstance().setOnLogining(false);
                User.getInstance().showLoginDialog();
                break;

            case 0:// Succ
                Log.d(logTag, "=>OnLoginNotify eFlag_Succ");
                User.getInstance().dismissLoginView();
                // doYsdkLogin runs only when this side started a login and TorsaTo holds no user
                // info yet. A success notification that arrives after user info is stored, or with
                // no login in progress, only dismisses the login view.
                if (User.getInstance().isOnLogining() && TorsaTo.getInstance().getUserInfo() == null) {
                    User.getInstance().doYsdkLogin();
                }
                break;

            case 2004:// WX_LoginFail
                Log.d(logTag, "=>OnLoginNotify WX_LoginFail");
                // Shown to the user only while a login is in progress; otherwise the failure is
                // just logged.
                if (User.getInstance().isOnLogining()) {

                    User.getInstance().showToastTips("微信登录失败，请重试");
                    User.getInstance().setOnLogining(false);
                    User.getInstance().showLoginDialog();
                } else {
                    Log.d(logTag, "=>OnLoginNotify WX_LoginFail...do nothing");
                }
                break;

            case 1005:// QQ_NotSupportApi
                Log.d(logTag, "=>OnLoginNotify QQ_NotSupportApi");
            case 1004:// QQ_NotInstall
                Log.d(logTag, "=>OnLoginNotify QQ_NotInstall");
                User.getInstance().showLoginErrorDialog(loginRet);
                break;

            case 2001:// WX_NotSupportApi
                Log.d(logTag, "=>OnLoginNotify WX_NotSupportApi");
            case 2000:// WX_NotInstall
                Log.d(logTag, "=>OnLoginNotify WX_NotInstall");
                User.getInstance().showLoginErrorDialog(loginRet);
                break;

            case 2003:// WX_UserDeny
                Log.d(logTag, "=>OnLoginNotify WX_UserDeny");
                User.getInstance().showToastTips("用户拒绝了授权，请重试");
                User.getInstance().setOnLogining(false);
                // Deny and cancel also tell the TorsaTo login listener through onCancel before the
                // dialog is shown again, unlike the plain failure cases.
                TorsaTo.getInstance().getLoginListener().onCancel();
                User.getInstance().showLoginDialog();
                break;

            case 1001:// QQ_UserCancel
                Log.d(logTag, "=>OnLoginNotify QQ_UserCancel");
            case 2002:// WX_UserCancel
                Log.d(logTag, "=>OnLoginNotify WX_UserCancel");
                User.getInstance().showToastTips("用户取消授权，请重试");
                User.getInstance().setOnLogining(false);
                TorsaTo.getInstance().getLoginListener().onCancel();
                User.getInstance().showLoginDialog();
                break;

            case 1002:// QQ_LoginFail
                Log.d(logTag, "=>OnLoginNotify QQ_LoginFail");
                if (User.getInstance().isOnLogining()) {
                    User.getInstance().showToastTips("QQ登录失败，请重试");
                    User.getInstance().setOnLogining(false);
                    User.getInstance().showLoginDialog();
                } else {
                    Log.d(logTag, "=>OnLoginNotify QQ_LoginFail...do nothing");
                }
                break;

            case 1003:// QQ_NetworkErr
                Log.d(logTag, "=>OnLoginNotify QQ_NetworkErr");
                // Unlike the other failures, the network error does not clear the logging-in
                // state.
                User.getInstance().showToastTips("QQ登录网络异常，请重试");
                User.getInstance().showLoginDialog();
                break;

            case 3100:// Login_TokenInvalid
                Log.d(logTag, "=>OnLoginNotify Login_TokenInvalid");
                if (User.getInstance().isOnLogining()) {
                    User.getInstance().showToastTips("您尚未登录或者之前的登录已过期，请重试");
                    User.getInstance().setOnLogining(false);
                    User.getInstance().showLoginDialog();
                } else {
                    Log.d(logTag, "=>OnLoginNotify Login_TokenInvalid...do nothing");
                }
                break;

            case 3101:// Login_NotRegisterRealName
                Log.d(logTag, "=>OnLoginNotify Login_NotRegisterRealName");
                User.getInstance().showToastTips("您的账号没有进行实名认证，请实名认证后重试");
                User.getInstance().showLoginDialog();
                break;

            case 3103: { // 需要用户实名认证
                Log.d(logTag, "=>OnLoginNotify eFlag_Login_NeedRegisterRealName");
                User.getInstance().showToastTips("您的账号没有进行实名认证，请实名认证后重试");
                // Here the failure is reported through loginFailed instead of reopening the login
                // dialog.
                User.getInstance().loginFailed("您的账号没有进行实名认证，请实名认证后重试");
                break;
            }

            case 3105:// Login_User_Logout, continues into default
                Log.d(logTag, "=>OnLoginNotify eFlag_Login_User_Logout");
                // After logout the case falls into default, which only logs the flag.
                User.getInstance().logout(currentActivity);

            default:
                Log.d(logTag, "=>OnLoginNotify default = " + loginRet.flag);
                break;
        }
    }


    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        Log.d(logTag, "=>OnWakeupNotify");
        Log.d(logTag, "=>OnWakeupNotify " + wakeupRet.toString() + " flag = " + wakeupRet.flag);
        Log.d(logTag, "=>OnWakeupNotify " + wakeupRet.toString() + " msg = " + wakeupRet.msg);
        Log.d(logTag, "=>OnWakeupNotify " + wakeupRet.toString() + " platform = " + wakeupRet.platform);
        // The platform is recorded before any branching, so it is stored even for flag 3302.
        Sdk.platform = wakeupRet.platform;

        // Flag 3302 takes no action, 3303 shows the different-account prompt, and 3301 or any
        // other flag calls doYsdkLogout. For example, flag 3300 logs "logout" and logs out.
        if (3302 != wakeupRet.flag) {
            if (wakeupRet.flag == 3303) { // 异账号
                Log.d(logTag, "=>OnWakeupNotify diff account");
                User.getInstance().showDiffLogin();
            } else if (wakeupRet.flag == 3301) {
                Log.d(logTag, "=>OnWakeupNotify need user login");
                User.getInstance().doYsdkLogout();
            } else {
                Log.d(logTag, "=>OnWakeupNotify logout");
                User.getInstance().doYsdkLogout();
            }
        }
        Log.d(logTag, "<=OnWakeupNotify");
    }

    @Override
    public void onWindowClose() {
        // Called when the anti-addiction registration window closes; it only shows a toast asking
        // the player to log in again.
        User.getInstance().showToastTips("请重新登录游戏");
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        Log.d(logTag, "=>onLoginLimitNotify");
        // Results with a non-zero ret are ignored. For ret 0, executeInstruction gets the stored
        // activity whatever the ruleFamily is.
        if (ret.ret == 0) {
            switch (ret.ruleFamily) {
                case "xg_guset":
                case "xg_alltime_noplaytime":
                case "xg_work_noplay":
                case "xg_holiday_noplay":
                    break;
                case "xg_work_tip":
                case "xg_holiday_tip":
                    break;
            }
            Sdk.getInstance().executeInstruction(ret, currentActivity);
        }
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        Log.d(logTag, "=>onTimeLimitNotify");
        // Same handling as the login limit: executeInstruction runs for any ruleFamily when ret is
        // 0.
        if (ret.ret == 0) {
            switch (ret.ruleFamily) {
                case "xg_guset":
                case "xg_alltime_noplaytime":
                case "xg_work_noplay":
                case "xg_holiday_noplay":
                    break;
                case "xg_work_tip":
                case "xg_holiday_tip":
                    break;
            }
            Sdk.getInstance().executeInstruction(ret, currentActivity);
        }
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        return new byte[0];
    }

    @Override
    public String OnCrashExtMessageNotify() {
        return null;
    }
}
