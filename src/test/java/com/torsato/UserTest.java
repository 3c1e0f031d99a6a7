/*
 * Covers the YSDK channel's account flow: login through the QQ/WeChat chooser or from an existing
 * login record, the cancel and failure paths, server verification with one retry, wakeup notices,
 * logout, and switch-account reports. Tests act as the phone: setUpAccount decides what a login on
 * each platform answers, and the listener getters let a test deliver notices as YSDK would. Login
 * answers are posted to the main looper, so tests tap and then wait or idle before asserting.
 * Expected uids are the open id prefixed with "ysdk_".
 */
package com.torsato;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.torsato.channel.ysdk.R;
import com.torsato.channel.ysdk.User;
import com.torsato.example.Heard;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserTest extends GameSetup {
    @Test
    public void loginThroughTheChooserVerifiesTheQqUser() throws Exception {
        logIn();
        // Success carries the channel uid and the open id; the login params come from the
        // signed-in QQ account, and a successful login starts the anti-addiction session.
        assertEquals(Arrays.asList("login onSuccess ysdk_10001 10001"), Heard.lines);
        assertEquals("ysdk_10001", torsaTo.getUserInfo().getUid());
        JSONObject params = new JSONObject(channel.getUser().getChannelLoginParams());
        assertEquals("pf-10001 access-10001 pfkey-10001 qq", params.getString("pf") + " " + params.getString("access_token")
                + " " + params.getString("pf_key") + " " + params.getString("platform"));
        assertTrue(YSDKApi.records.contains("setAntiAddictGameStart"));
    }

    @Test
    public void loginFromAValidWeChatRecordShowsNoChooser() throws Exception {
        // Signing in on WX directly and idling sets YSDK's login record, so the channel's login
        // uses it without showing the chooser.
        YSDKApi.setUpAccount(ePlatform.WX, account("20001", 0));
        YSDKApi.login(ePlatform.WX);
        shadowOf(activity.getMainLooper()).idle();
        channel.getUser().login(activity);
        assertEquals("login onSuccess ysdk_20001 20001", Heard.await("login "));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("wx", new JSONObject(channel.getUser().getChannelLoginParams()).getString("platform"));
    }

    @Test
    public void loginCancelsWhenTheChooserOrTheAuthorisationIsCancelled() throws Exception {
        channel.getUser().login(activity);
        // Cancelling the chooser reports a cancel; flag 1001 then makes the QQ login an
        // authorisation cancel, reported as a second cancel with a toast, and the chooser comes
        // back.
        ShadowDialog.getLatestDialog().cancel();
        YSDKApi.setUpAccount(ePlatform.QQ, account("10001", 1001));
        channel.getUser().login(activity);
        tap(R.id.hu_img_qq);
        Dialog chooser = awaitDialog();
        assertEquals(Arrays.asList("login onCancel", "login onCancel"), Heard.lines);
        assertEquals("用户取消授权，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.findViewById(R.id.hu_img_qq) != null);
    }

    @Test
    public void loginErrorsShowATipAndTheChooserAgain() throws Exception {
        // Flag -1 is a plain error: the toast shows the code, the chooser returns and nothing
        // reaches the listener. WeChat has no account set up, so YSDKApi answers 2004, shown as a
        // WeChat-specific toast.
        YSDKApi.setUpAccount(ePlatform.QQ, account("10001", -1));
        channel.getUser().login(activity);
        tap(R.id.hu_img_qq);
        awaitDialog();
        assertEquals("YSDK Error:-1", ShadowToast.getTextOfLatestToast());
        tap(R.id.hu_img_wx);
        Dialog chooser = awaitDialog();
        assertEquals("微信登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isShowing());
        assertEquals(Collections.emptyList(), Heard.lines);
    }

    @Test
    public void loginFailsWhenTheAppIsMissingOrRealNameIsNeeded() throws Exception {
        // Flag 1004 opens an alert that QQ is missing, and only confirming it reports the failure
        // with the flag; flag 3103 fails with the real-name message.
        YSDKApi.setUpAccount(ePlatform.QQ, account("10001", 1004));
        channel.getUser().login(activity);
        tap(R.id.hu_img_qq);
        awaitDialog();
        assertEquals("您的手机没有安装QQ，请到官网下载最新版本的QQ后再进行登录",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("login onFailed flag 1004"), Heard.lines);
        YSDKApi.setUpAccount(ePlatform.QQ, account("10001", 3103));
        channel.getUser().login(activity);
        tap(R.id.hu_img_qq);
        assertEquals("login onFailed 您的账号没有进行实名认证，请实名认证后重试", Heard.await("login onFailed 您"));
    }

    @Test
    public void aRefusedOrUnreachableServerGetsOneRetryThenFails() throws Exception {
        // An empty open id passes YSDK but fails verification as "no uid"; with the server stopped
        // the failure is a network error instead.
        YSDKApi.setUpAccount(ePlatform.QQ, account("", 0));
        logInExpectingFailure("login onFailed no uid");
        YSDKApi.setUpAccount(ePlatform.QQ, account("10001", 0));
        server.stop();
        try {
            logInExpectingFailure("login onFailed network error");
        } finally {
            server = null;
        }
    }

    /**
     * Resets YSDK's login record and both logs, logs in with QQ and checks that the failure is
     * heard once and QQ login was attempted exactly twice, one retry; the sleep and idle give any
     * late extra answer time to show up.
     */
    private void logInExpectingFailure(String failure) throws Exception {
        YSDKApi.logout();
        YSDKApi.records.clear();
        Heard.lines.clear();
        channel.getUser().login(activity);
        tap(R.id.hu_img_qq);
        assertEquals(failure, Heard.await("login "));
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList(failure), Heard.lines);
        assertEquals(2, Collections.frequency(YSDKApi.records, "login QQ"));
        assertNull(torsaTo.getUserInfo());
    }

    @Test
    public void theChooserComesBackAfterTheActivityStopsAndRestarts() {
        channel.getUser().login(activity);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Stopping the activity hides the chooser; after restart the channel shows it again after
        // a short delay, checked after 100 ms through User's own dialog.
        game.pause().stop();
        assertFalse(chooser.isShowing());
        game.restart().start().resume();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(User.getInstance().getLoginDialog().isShowing());
    }

    @Test
    public void aDifferentLaunchedAccountAsksWhichToUse() {
        // Flag 3303 brings up an alert asking which account to use. The neutral button calls
        // switchUser(true); YSDKApi answers false by default, so the channel logs out and reports
        // a cancel. With the answer set to true, the positive button calls switchUser(false) and
        // the listener hears nothing new.
        YSDKApi.getUserListener().OnWakeupNotify(wakeup(3303));
        shadowOf(activity.getMainLooper()).idle();
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("switchUser true", "logout"), YSDKApi.records.subList(4, YSDKApi.records.size()));
        assertEquals(Arrays.asList("login onCancel"), Heard.lines);
        YSDKApi.setUpSwitchUser(true);
        YSDKApi.getUserListener().OnWakeupNotify(wakeup(3303));
        shadowOf(activity.getMainLooper()).idle();
        press(AlertDialog.BUTTON_POSITIVE);
        YSDKApi.setUpSwitchUser(false);
        assertEquals("switchUser false", YSDKApi.records.get(YSDKApi.records.size() - 1));
        assertEquals(1, Heard.lines.size());
    }

    @Test
    public void otherWakeupsLogYsdkOutButTheSameAccountStays() {
        // Three wakeups leave exactly two logout lines after the four start-up records, so one of
        // these flags keeps the account signed in.
        YSDKApi.getUserListener().OnWakeupNotify(wakeup(3302));
        YSDKApi.getUserListener().OnWakeupNotify(wakeup(3301));
        YSDKApi.getUserListener().OnWakeupNotify(wakeup(3304));
        assertEquals(Arrays.asList("logout", "logout"), YSDKApi.records.subList(4, YSDKApi.records.size()));
    }

    /**
     * Every wakeup here comes from QQ; only the flag varies.
     */
    static WakeupRet wakeup(int flag) {
        WakeupRet ret = new WakeupRet();
        ret.flag = flag;
        ret.platform = ePlatform.PLATFORM_ID_QQ;
        return ret;
    }

    @Test
    public void logoutByTheGameOrByYsdkForgetsTheUserAndANewLoginWorks() throws Exception {
        logIn();
        channel.getUser().logout(activity);
        assertNull(torsaTo.getUserInfo());
        logIn();
        // A login notice with flag 3105 is handled as a logout: the user is forgotten and the
        // listener hears logout success, as after the game's own logout.
        UserLoginRet loggedOut = new UserLoginRet();
        loggedOut.flag = 3105;
        YSDKApi.getUserListener().OnLoginNotify(loggedOut);
        assertNull(torsaTo.getUserInfo());
        assertEquals(Arrays.asList("login onSuccess ysdk_10001 10001", "logout onSuccess", "login onSuccess ysdk_10001 10001",
                "logout onSuccess"), Heard.lines);
    }

    @Test
    public void ysdkNoticesReachTheGame() throws Exception {
        final List<String> results = new ArrayList<String>();
        // Relation notices are rebroadcast locally on an action equal to the package name, with
        // the result's toString in the "Result" extra.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("Result"));
            }
        }, new IntentFilter(activity.getPackageName()));
        UserRelationRet relation = new UserRelationRet();
        relation.msg = "friends";
        YSDKApi.getUserListener().OnRelationNotify(relation);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList(relation.toString()), results);

        logIn();
        // Closing the real-name window after login shows a toast asking to log in again; the
        // crash-report listener adds no data and no message.
        YSDKApi.getAntiRegisterWindowCloseListener().onWindowClose();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("请重新登录游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, YSDKApi.getBuglyListener().OnCrashExtDataNotify().length);
        assertNull(YSDKApi.getBuglyListener().OnCrashExtMessageNotify());
    }

    @Test
    public void switchAccountReportsReachTheSwitchAccountListener() throws Exception {
        // The success report reaches the listener later, so the test waits for it before the
        // failure and cancel reports, which are heard at once; the new uid becomes the current
        // user.
        User.getInstance().switchAccountSuccess(activity, "30001", "30001", "");
        Heard.await("switchAccount onSuccess");
        User.getInstance().switchAccountFailed("denied");
        User.getInstance().switchAccountCancel();
        assertEquals(Arrays.asList("switchAccount onSuccess ysdk_30001 30001", "switchAccount onFailed denied", "switchAccount onCancel"),
                Heard.lines);
        assertEquals("ysdk_30001", torsaTo.getUserInfo().getUid());
    }
}
