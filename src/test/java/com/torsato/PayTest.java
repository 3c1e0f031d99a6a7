/*
 * Drives the channel's pay flow through its dialogs and checks what reaches the pay listener and
 * YSDKApi's records. Each test sets the server's balance and paid flag and, where needed, a
 * YSDKApi recharge result before paying. It then taps through the dialogs and matches the first
 * "pay " line Heard records. The tests cover a balance that covers the order, a shortfall that has
 * to be recharged, two ways to cancel, and each failure reason down to a stopped server.
 */
package com.torsato;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;
import com.torsato.bean.RoleInfo;
import com.torsato.channel.ysdk.R;
import com.torsato.channel.ysdk.RoleInfoUtil;
import com.torsato.example.Heard;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayTest extends GameSetup {
    static RoleInfo role(String name) {
        RoleInfo role = new RoleInfo();
        role.setServerId("1");
        role.setServerName("S1");
        role.setRoleId("r1");
        role.setRoleName(name);
        role.setRoleLevel("10");
        role.setVipLevel("2");
        role.setRoleCreateTime("1700000000");
        return role;
    }

    /**
     * Pays for an order of amount yuan and waits for the dialog that opens.
     */
    void pay(double amount) throws Exception {
        // Clearing the lines first lets Heard.await("pay ") find this pay's outcome rather than an
        // earlier one.
        Heard.lines.clear();
        channel.getPay().pay(activity, order(amount), role("Hero"));
        awaitDialog();
    }

    @Test
    public void submittedRoleIsKeptReportedAndUpdatedByAPay() throws Exception {
        channel.getUser().submitRoleInfo(activity, role("Hero"), 1);
        // The record gives server id, server name, role id, role name, create time and level, in
        // that order.
        assertTrue(YSDKApi.records.contains("reportGameRoleInfo 1 S1 r1 Hero 1700000000 10"));
        channel.getPay().pay(activity, order(6), role("Hero2"));
        // A pay replaces the role kept by RoleInfoUtil with the role passed to it, here Hero2.
        assertEquals("Hero2", RoleInfoUtil.getRoleName());
        Heard.await("pay ");
    }

    @Test
    public void payWithEnoughBalanceShowsTheBalanceThenPays() throws Exception {
        logIn();
        server.setBalance(100);
        server.setPaid(true);
        pay(6);
        assertEquals("商品：gems * 2", text(R.id.hu_txt_payment_desc));
        // 6 yuan costs 60 game coins, 10 coins to the yuan.
        assertEquals("价格：60游戏币", text(R.id.hu_txt_account_payment_count));
        assertEquals("账户余额：100游戏币", text(R.id.hu_txt_account_last_count));
        assertEquals("立即支付", text(R.id.hu_btn_query_action));
        tap(R.id.hu_btn_query_action);
        awaitDialog();
        tap(R.id.hu_img_close_dia);
        assertEquals("pay onSuccess sdk-1 cp-1 extra", Heard.await("pay "));
    }

    @Test
    public void payShortOfBalanceRechargesTheShortfallAndPaysOnceItIsThere() throws Exception {
        logIn();
        server.setBalance(45);
        server.setPaid(true);
        YSDKApi.setUpRecharge(new PayRet());
        pay(6);
        // The order costs 60 coins against a balance of 45, so the shortfall is 15 coins, which is
        // 1.50 yuan.
        assertEquals("余额不足，去充值1.50元", text(R.id.hu_btn_query_action));
        assertEquals("还需充值：1.50元", text(R.id.tv_left_balance_tip));
        tap(R.id.hu_btn_query_action);
        awaitDialog();
        String recharge = YSDKApi.records.get(YSDKApi.records.size() - 1);
        // The 15 in the record is that 15-coin shortfall.
        assertTrue(recharge, recharge.matches("recharge 1 15 [1-9][0-9]*"));
        assertEquals("当前余额：45", text(R.id.hu_txt_account_last_count));
        tap(R.id.hu_btn_query_action);
        awaitDialog();
        tap(R.id.hu_img_close_dia);
        assertEquals("关闭后本次支付将取消，已充值的游戏币会保留在账户中", text(R.id.hu_txt_payment_close_notice));
        // The balance is raised to 60 before the close notice is dismissed, so the pay that
        // follows finds enough coins and succeeds.
        server.setBalance(60);
        tap(R.id.hu_btn_cancel);
        awaitDialog();
        tap(R.id.hu_img_close_dia);
        assertEquals("pay onSuccess sdk-1 cp-1 extra", Heard.await("pay "));
    }

    @Test
    public void cancelsReachThePayListener() throws Exception {
        logIn();
        pay(6);
        // The top-right icon on the balance dialog cancels the pay directly.
        tap(R.id.hu_title_img_right);
        assertEquals("pay onCancel cp-1", Heard.await("pay "));
        YSDKApi.setUpRecharge(new PayRet());
        pay(6);
        tap(R.id.hu_btn_query_action);
        awaitDialog();
        tap(R.id.hu_img_close_dia);
        // Closing the recharge dialog asks for confirmation, and confirming cancels the pay.
        tap(R.id.hu_btn_determine);
        assertEquals("pay onCancel cp-1", Heard.await("pay "));
    }

    @Test
    public void everyPayFailureReachesThePayListenerWithItsReason() throws Exception {
        // A null order fails at once, and the message ends with the no-order reason.
        channel.getPay().pay(activity, null, null);
        assertTrue(Heard.await("pay ").endsWith(" 没有订单信息"));
        Heard.lines.clear();
        channel.getPay().pay(activity, order(6), role("Hero"));
        // Without a logged-in user, the balance check fails and both the listener and a toast
        // report it.
        assertEquals("pay onFailed cp-1 check balance error", Heard.await("pay "));
        assertEquals("查询余额失败:check balance error:10", ShadowToast.getTextOfLatestToast());
        logIn();
        pay(6);
        tap(R.id.hu_btn_query_action);
        // With balance 0 the tap recharges, and with no recharge set up the outcome is "unpaid".
        assertEquals("pay onFailed cp-1 unpaid", Heard.await("pay "));
        server.setBalance(60);
        pay(6);
        tap(R.id.hu_btn_query_action);
        // A balance of 60 covers the order, but the server is still unpaid from startGame, so the
        // pay step reports "pay error".
        assertEquals("pay onFailed cp-1 pay error", Heard.await("pay "));
        pay(6);
        server.stop();
        // Setting the server to null makes the next startGame build a new one.
        server = null;
        tap(R.id.hu_btn_query_action);
        assertEquals("pay onFailed cp-1 net error", Heard.await("pay "));
        assertEquals("连接网络失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        Heard.lines.clear();
        channel.getPay().pay(activity, order(6), role("Hero"));
        // With the server gone, starting a new pay fails at the balance check.
        assertEquals("pay onFailed cp-1 check balance failed", Heard.await("pay "));
    }
}
