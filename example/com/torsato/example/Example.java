/*
 * Plays one game session end to end under Robolectric and prints each listener call it hears. It
 * sets up a QQ account on YSDKApi and starts a local server at the settings' server_url, then
 * registers the Heard listeners. It then inits, logs in through the chooser dialog, submits a
 * role, pays, logs out and exits. Each step that finishes on the main looper is followed by
 * Heard.await or Heard.until, which idle the looper until the listener line or the new dialog
 * turns up.
 */
package com.torsato.example;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.torsato.TorsaTo;
import com.torsato.base.IFactoryBase;
import com.torsato.bean.OrderInfo;
import com.torsato.bean.RoleInfo;
import com.torsato.channel.ysdk.R;

import local.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays a game's part once, under Robolectric, through TorsaTo as a game calls it.
 * Not a test: it asserts nothing and prints one line for each listener call it receives.
 * Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void play() throws Exception {
        TorsaTo torsaTo = TorsaTo.getInstance();
        // The server listens at the same server_url that TorsaTo posts to, so the channel's login,
        // balance and pay calls reach it until it is stopped at the end.
        SdkServer server = new SdkServer(torsaTo.getCustomParams("server_url"));
        UserLoginRet qqAccount = new UserLoginRet();
        qqAccount.open_id = "10001";
        qqAccount.access_token = "qq-access-token";
        qqAccount.pay_token = "qq-pay-token";
        qqAccount.pf = "desktop_m_qq";
        qqAccount.pf_key = "qq-pf-key";
        // The account has to be in place before login, because the QQ tap in the chooser logs in
        // with it.
        YSDKApi.setUpAccount(ePlatform.QQ, qqAccount);
        Heard.listenToAll();

        // Creating and resuming GameActivity forwards onCreate and onResume to the channel's
        // lifecycle before init runs.
        Activity activity = Robolectric.buildActivity(GameActivity.class).create().resume().get();
        IFactoryBase channel = torsaTo.getFactory();
        channel.getSdk().init(activity);
        channel.getUser().login(activity);
        // tap reads the latest dialog, so the chooser that login opened must already be showing.
        tap(R.id.hu_img_qq);
        // await gives up after 10 s and returns null, and the run goes on either way.
        Heard.await("login ");

        RoleInfo role = new RoleInfo();
        role.setServerId("1");
        role.setServerName("S1");
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("10");
        role.setVipLevel("0");
        role.setRoleCreateTime("1700000000");
        channel.getUser().submitRoleInfo(activity, role, 1);

        OrderInfo order = new OrderInfo();
        order.setCpOrderId("cp-1");
        order.setSdkOrderId("sdk-1");
        order.setGoodsId("gem60");
        order.setGoodsName("60 gems");
        order.setCount(1);
        order.setAmount(6);
        channel.getPay().pay(activity, order, role);
        // The balance dialog is kept so the next line can wait for a different one.
        Dialog balanceDialog = ShadowDialog.getLatestDialog();
        Heard.until(() -> ShadowDialog.getLatestDialog() != balanceDialog);
        System.out.println("The stand-ins answer unpaid: the balance is 0, so the tap recharges, and YSDK's recharge is not paid.");
        // This taps the action button of the dialog that replaced the balance dialog.
        tap(R.id.hu_btn_query_action);
        Heard.await("pay ");

        channel.getUser().logout(activity);
        channel.getSdk().exit(activity);
        server.stop();
    }

    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
