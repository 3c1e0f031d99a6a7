/*
 * Base class for the channel tests. Before each test it resets the shared server to balance 0 and
 * unpaid, resets YSDKApi's login, accounts, recharge and records, re-registers the Heard
 * listeners, and creates, starts and resumes a fresh GameActivity. After each test it logs out,
 * dismisses the login view, clears the anti-addiction flag and empties Heard's lines. Helpers
 * drive the dialogs: tap and text act on the latest dialog, press clicks an alert button and idles
 * the looper, and awaitDialog waits for a new dialog to show.
 */
package com.torsato;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.torsato.base.IFactoryBase;
import com.torsato.bean.OrderInfo;
import com.torsato.channel.ysdk.R;
import com.torsato.channel.ysdk.Sdk;
import com.torsato.channel.ysdk.User;
import com.torsato.example.GameActivity;
import com.torsato.example.Heard;

import local.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game as it joins the channel: its activity created and resumed, TorsaTo's listeners set, the
 * server stand-in up with balance 0 and unpaid, and a QQ account on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameSetup {
    /**
     * The server is static so that one instance serves every test; a test that stops it must also
     * set it to null.
     */
    static SdkServer server;

    final TorsaTo torsaTo = TorsaTo.getInstance();
    final IFactoryBase channel = torsaTo.getFactory();
    ActivityController<GameActivity> game;
    GameActivity activity;

    @Before
    public void startGame() throws Exception {
        // The server is created lazily, so a test that stopped it and set it to null gets a fresh
        // one on the next startGame.
        if (server == null) {
            server = new SdkServer(torsaTo.getCustomParams("server_url"));
        }
        server.setBalance(0);
        server.setPaid(false);
        // A login left in YSDKApi, or a WX account or recharge set by an earlier test, would
        // change which dialogs a test sees.
        YSDKApi.logout();
        YSDKApi.setUpAccount(ePlatform.QQ, account("10001", 0));
        YSDKApi.setUpAccount(ePlatform.WX, null);
        YSDKApi.setUpRecharge(null);
        YSDKApi.records.clear();
        // Listeners are registered again each time, replacing whatever an earlier test set on the
        // singleton.
        Heard.listenToAll();
        game = Robolectric.buildActivity(GameActivity.class).create().start().resume();
        activity = game.get();
    }

    @After
    public void endGame() {
        // Logging out here lets the next test start from no user, since TorsaTo and the channel
        // outlive a single test.
        channel.getUser().logout(activity);
        User.getInstance().dismissLoginView();
        Sdk.antiAddictDialogShown = false;
        Heard.lines.clear();
    }

    /**
     * Every field is derived from openId; for example, "10001" gives pf "pf-10001" and pay_token
     * "pay-10001".
     */
    static UserLoginRet account(String openId, int flag) {
        UserLoginRet account = new UserLoginRet();
        account.open_id = openId;
        account.flag = flag;
        account.msg = "flag " + flag;
        account.pf = "pf-" + openId;
        account.pf_key = "pfkey-" + openId;
        account.access_token = "access-" + openId;
        account.pay_token = "pay-" + openId;
        return account;
    }

    static OrderInfo order(double amount) {
        OrderInfo order = new OrderInfo();
        order.setCpOrderId("cp-1");
        order.setSdkOrderId("sdk-1");
        order.setGoodsId("gem");
        order.setGoodsName("gems");
        order.setCount(2);
        order.setAmount(amount);
        order.setExtraParams("extra");
        return order;
    }

    /**
     * Logs in with the QQ account through the chooser, as a player does.
     */
    void logIn() throws Exception {
        // The line count is taken before login, so the first line added after it is the login
        // outcome.
        final int heard = Heard.lines.size();
        channel.getUser().login(activity);
        tap(R.id.hu_img_qq);
        assertTrue(Heard.until(() -> Heard.lines.size() > heard));
        // With open_id 10001, the verified user is expected to be uid "ysdk_10001" with username
        // "10001".
        assertEquals("login onSuccess ysdk_10001 10001", Heard.lines.get(heard));
    }

    /**
     * Waits for a dialog other than the latest one to show, and returns it.
     */
    static Dialog awaitDialog() throws InterruptedException {
        final Dialog previous = ShadowDialog.getLatestDialog();
        // The latest dialog must be a different one and already showing; on timeout the latest
        // dialog is returned anyway.
        Heard.until(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Presses a button of the latest alert dialog and lets its handler run.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs whatever the button's handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view must be a TextView, otherwise the cast throws.
     */
    static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
