/*
 * Checks how the YSDK channel passes the game activity's lifecycle, init, exit, extended calls and
 * anti-addiction notices through to YSDKApi and back to the game. Each test starts from the
 * GameSetup fixture and reads two logs: YSDKApi.records, which gains one line per call the channel
 * makes, and Heard.lines, the outcomes the game side heard. Answers that YSDKApi posts to the main
 * looper only arrive once the looper is idled, so tests idle it before asserting on them.
 */
package com.torsato;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.torsato.channel.ysdk.callback.YSDKCallback;
import com.torsato.example.GameActivity;
import com.torsato.example.Heard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdkTest extends GameSetup {
    @Test
    public void lifecycleIsForwardedToYsdkWithItsListenersAndLogFlag() {
        // The fixture's start-up has already produced four records: create, the launch intent and
        // resume, with anti-addiction logging switched off before resume.
        assertEquals(Arrays.asList("onCreate", "handleIntent", "setAntiAddictLogEnable false", "onResume"), YSDKApi.records);
        assertTrue(YSDKApi.getUserListener() instanceof YSDKCallback);
        assertTrue(YSDKApi.getAntiAddictListener() instanceof YSDKCallback);
        // Clearing here lets the next assertion list exactly the calls made by this test's own
        // steps.
        YSDKApi.records.clear();
        game.pause().stop().restart().newIntent(new Intent());
        // YSDKApi records the request and result codes, so request 7 with RESULT_OK reads as
        // "onActivityResult 7 -1".
        channel.getLifecycle().onActivityResult(activity, 7, Activity.RESULT_OK, null);
        game.destroy();
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "handleIntent", "onActivityResult 7 -1", "onDestroy"),
                YSDKApi.records);
    }

    @Test
    public void initAsksForPermissionsReadsTheConfigAndTellsTheListener() {
        // Init is expected to request permissions including READ_PHONE_STATE, read its config
        // (debug mode stays off) and report success once.
        channel.getSdk().init(activity);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        assertEquals(Arrays.asList("init onSuccess"), Heard.lines);
        assertFalse(torsaTo.isDebugMode());
    }

    @Test
    public void initWithoutItsConfigFailsOnly() {
        // An activity whose getAssets throws makes the config read fail; the listener must hear
        // only that failure, carrying the exception's message.
        channel.getSdk().init(Robolectric.buildActivity(NoAssets.class).create().get());
        assertEquals(Arrays.asList("init onFailed no assets"), Heard.lines);
    }

    public static class NoAssets extends GameActivity {
        @Override
        public AssetManager getAssets() {
            throw new IllegalStateException("no assets");
        }
    }

    @Test
    public void exitTellsTheListenerAndChannelFactsHold() {
        // Exit reports success straight to the listener; the lines after it pin constants the game
        // can read from the channel.
        channel.getSdk().exit(activity);
        assertEquals(Arrays.asList("exit onSuccess"), Heard.lines);
        assertEquals("1.6.8", channel.getSdk().getChannelVersion());
        assertFalse(channel.getSdk().isChannelHasExitDialog());
        assertNull(channel.getPay().getChannelPayParams());
    }

    @Test
    public void extendApiRunsFeaturesAndFinishesASecondGameActivity() {
        // Codes 9 and 7 are accepted and their features are performed later on the main thread,
        // hence the idle before checking records.
        assertTrue(channel.getSdk().callExtendApi(activity, 9));
        assertTrue(channel.getSdk().callExtendApi(activity, 7));
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(YSDKApi.records.containsAll(Arrays.asList("performFeature vplayer", "performFeature bbs")));
        // Code 20181 is refused twice on the fixture's activity but accepted on a second
        // GameActivity, which alone is finished.
        assertFalse(channel.getSdk().callExtendApi(activity, 20181));
        assertFalse(channel.getSdk().callExtendApi(activity, 20181));
        Activity second = Robolectric.buildActivity(GameActivity.class).create().get();
        assertTrue(channel.getSdk().callExtendApi(second, 20181));
        assertTrue(second.isFinishing());
        assertFalse(activity.isFinishing());
        // An unknown code (5) and a null activity both return false rather than throwing.
        assertFalse(channel.getSdk().callExtendApi(activity, 5));
        assertFalse(channel.getSdk().callExtendApi(null, 9));
    }

    @Test
    public void antiAddictionTipShowsOneDialogAtATime() {
        // instruction(1, 0) is a type 1, non-forced notice; its dialog takes the title "tip" from
        // the instruction.
        YSDKApi.getAntiAddictListener().onTimeLimitNotify(instruction(1, 0));
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("tip", shadowOf(tip).getTitle().toString());
        // A second notice while the tip is open does not replace it: the latest dialog is still
        // the same object.
        YSDKApi.getAntiAddictListener().onLoginLimitNotify(instruction(2, 0));
        assertTrue(ShadowDialog.getLatestDialog() == tip);
        press(AlertDialog.BUTTON_POSITIVE);
        // With ret 1 the notice opens nothing: after the press, only its report follows the four
        // start-up records, which subList(4) skips.
        AntiAddictRet failed = instruction(1, 0);
        failed.ret = 1;
        YSDKApi.getAntiAddictListener().onTimeLimitNotify(failed);
        assertEquals(Arrays.asList("reportAntiAddictExecute 1 0"), YSDKApi.records.subList(4, YSDKApi.records.size()));
        // Once the first tip is closed, a new notice opens a new dialog.
        YSDKApi.getAntiAddictListener().onTimeLimitNotify(instruction(2, 0));
        assertTrue(ShadowDialog.getLatestDialog() != tip);
    }

    @Test
    public void antiAddictionForcedExitLogsOutAndExits() throws Exception {
        logIn();
        // Modal 1 is a forced exit: confirming it reports execution, ends the anti-addiction
        // session and logs YSDK out, then the game hears logout and exit; subList(1) skips the
        // login success that logIn produced.
        YSDKApi.getAntiAddictListener().onLoginLimitNotify(instruction(1, 1));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(YSDKApi.records.containsAll(Arrays.asList("reportAntiAddictExecute 1 1", "setAntiAddictGameEnd", "logout")));
        assertEquals(Arrays.asList("logout onSuccess", "exit onSuccess"), Heard.lines.subList(1, Heard.lines.size()));
        assertNull(torsaTo.getUserInfo());
    }

    /**
     * Builds a notice with the fixed title "tip" and content; ret stays 0 unless a test sets it.
     */
    static AntiAddictRet instruction(int type, int modal) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.type = type;
        ret.modal = modal;
        ret.title = "tip";
        ret.content = "play less";
        return ret;
    }
}
