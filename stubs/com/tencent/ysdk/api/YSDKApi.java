package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Tencent YSDK's entry class, a sign-in and billing SDK that is not rebuilt here:
 * only the members the channel calls, plus what the platform side (a test, the example) uses to
 * play the phone's QQ and WeChat and to deliver YSDK's notices.
 * <p>
 * Lifecycle calls and reports are recorded in {@link #records} and no more. Login signs in the
 * account set up for the platform and makes it the login record; recharge answers unpaid unless
 * the caller set up another answer. Answers reach their listener later on the main thread, as the
 * real SDK's come back from another app.
 */
public class YSDKApi {
    /**
     * What the channel called, one line each.
     */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<ePlatform, UserLoginRet> accounts = new HashMap<ePlatform, UserLoginRet>();
    private static UserLoginRet loginRecord;
    private static boolean switchUserAnswer;
    private static PayRet rechargeAnswer;

    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static AntiAddictListener antiAddictListener;
    private static AntiRegisterWindowCloseListener antiRegisterWindowCloseListener;

    /**
     * Platform side: the account that the phone's QQ or WeChat signs in (null: none). Its flag is
     * what a login answers: 0 signs it in, anything else is that failure.
     */
    public static void setUpAccount(ePlatform platform, UserLoginRet account) {
        accounts.put(platform, account);
    }

    /**
     * Platform side: what switchUser answers from now on.
     */
    public static void setUpSwitchUser(boolean answer) {
        switchUserAnswer = answer;
    }

    /**
     * Platform side, a test's own call only: what recharge answers from now on (null: unpaid).
     */
    public static void setUpRecharge(PayRet answer) {
        rechargeAnswer = answer;
    }

    public static UserListener getUserListener() {
        return userListener;
    }

    public static BuglyListener getBuglyListener() {
        return buglyListener;
    }

    public static AntiAddictListener getAntiAddictListener() {
        return antiAddictListener;
    }

    public static AntiRegisterWindowCloseListener getAntiRegisterWindowCloseListener() {
        return antiRegisterWindowCloseListener;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        antiRegisterWindowCloseListener = listener;
    }

    public static void onCreate(Activity activity) {
        records.add("onCreate");
    }

    public static void onResume(Activity activity) {
        records.add("onResume");
    }

    public static void onPause(Activity activity) {
        records.add("onPause");
    }

    public static void onStop(Activity activity) {
        records.add("onStop");
    }

    public static void onRestart(Activity activity) {
        records.add("onRestart");
    }

    public static void onDestroy(Activity activity) {
        records.add("onDestroy");
    }

    public static void handleIntent(Intent intent) {
        records.add("handleIntent");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        records.add("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        records.add("setAntiAddictLogEnable " + enable);
    }

    public static void setAntiAddictGameStart() {
        records.add("setAntiAddictGameStart");
    }

    public static void setAntiAddictGameEnd() {
        records.add("setAntiAddictGameEnd");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        records.add("reportAntiAddictExecute " + ret.type + " " + ret.modal);
    }

    public static void reportGameRoleInfo(String serverId, String serverName, String roleId, String roleName,
                                          long roleCreateTime, long roleLevel, long fight, Map<String, String> extra) {
        records.add("reportGameRoleInfo " + serverId + " " + serverName + " " + roleId + " " + roleName
                + " " + roleCreateTime + " " + roleLevel);
    }

    /**
     * Signs in the account set up for the platform; with none, answers that platform's login
     * failure (QQ 1002, WeChat 2004).
     */
    public static void login(ePlatform platform) {
        records.add("login " + platform);
        final UserLoginRet ret = new UserLoginRet();
        UserLoginRet account = accounts.get(platform);
        if (account == null) {
            ret.ret = 1;
            ret.flag = platform == ePlatform.WX ? 2004 : 1002;
            ret.msg = "no " + platform + " account on this phone";
        } else {
            ret.copy(account);
        }
        ret.platform = platform.val();
        if (ret.flag == 0) {
            loginRecord = new UserLoginRet();
            loginRecord.copy(ret);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    /**
     * Copies the login record into ret; with none, ret says so with flag 3100 (not signed in).
     */
    public static void getLoginRecord(UserLoginRet ret) {
        UserLoginRet record = loginRecord;
        if (record != null) {
            ret.copy(record);
        } else {
            ret.copy(new UserLoginRet());
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "not signed in";
        }
    }

    public static String getPf() {
        UserLoginRet record = loginRecord;
        return record == null ? "" : record.pf;
    }

    public static String getPfKey() {
        UserLoginRet record = loginRecord;
        return record == null ? "" : record.pf_key;
    }

    public static void logout() {
        records.add("logout");
        loginRecord = null;
    }

    public static boolean switchUser(boolean useLaunchedAccount) {
        records.add("switchUser " + useLaunchedAccount);
        return switchUserAnswer;
    }

    /**
     * Records the recharge with its image size and answers unpaid (a pay error whose extendInfo
     * is "unpaid"), unless the caller set up another answer.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExt, final PayListener listener) {
        records.add("recharge " + zoneId + " " + saveValue + " " + resData.length);
        PayRet answer = rechargeAnswer;
        if (answer == null) {
            answer = new PayRet();
            answer.payState = 2;
            answer.extendInfo = "unpaid";
        }
        final PayRet ret = answer;
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
