/*
 * Forwards host activity lifecycle events to YSDKApi and remembers the latest non-null activity
 * for resource lookups and other callers. onCreate registers the SDK listeners and sets
 * anti-addiction logging from a custom parameter. onStop and onRestart share loginDialogPending.
 * onStop records whether the login dialog was showing and then dismisses it, and onRestart reopens
 * that dialog 100 ms later.
 */
package com.torsato.channel.ysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.torsato.TorsaTo;
import com.torsato.base.ILifecycleBase;
import com.torsato.channel.ysdk.callback.YSDKCallback;
import com.tencent.ysdk.api.YSDKApi;

public class Lifecycle implements ILifecycleBase {
    public static String logTag = Sdk.prefix + "lifecycle";

    /**
     * The field is volatile, so the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private volatile static Lifecycle instance;
    private Activity activity;
    /**
     * This starts as true, but every onStop overwrites it. onRestart therefore acts on the state
     * that the latest stop recorded.
     */
    boolean loginDialogPending = true;

    private Lifecycle() {
    }

    public static Lifecycle getInstance() {
        if (instance == null) {
            synchronized (Lifecycle.class) {
                if (instance == null)
                    instance = new Lifecycle();
            }
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Looks up a resource id by type and name in the app's own package. getIdentifier returns 0
     * when no match exists. A hook must already have supplied a non-null activity, or this call
     * fails on null.
     */
    public int getResource(String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult:" + activity);
        setActivity(activity);
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onApplicationInit(Context context) {
        Log.d(logTag, "onApplicationInit:" + context);
    }

    @Override
    public void onCreate(Activity activity) {
        Log.d(logTag, "onCreate:" + activity);
        YSDKApi.onCreate(activity);
        // This handles the launch intent here. Intents delivered later arrive through onNewIntent
        // instead.
        YSDKApi.handleIntent(activity.getIntent());
        // Each listener gets its own YSDKCallback, and all of them are bound to the creating
        // activity.
        YSDKApi.setUserListener(new YSDKCallback(activity));
        YSDKApi.setBuglyListener(new YSDKCallback(activity));
        YSDKApi.setAntiAddictListener(new YSDKCallback(activity));
        YSDKApi.setAntiRegisterWindowCloseListener(new YSDKCallback(activity));
        // Logging is switched on only when the parameter equals "Yes" exactly, with the same case.
        // Any other value turns it off.
        YSDKApi.setAntiAddictLogEnable(TorsaTo.getInstance().getCustomParams("channel_anti_addict_log_debug").equals("Yes"));
        setActivity(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(logTag, "onDestroy:" + activity);
        setActivity(activity);
        YSDKApi.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(logTag, "onNewIntent:" + activity);
        setActivity(activity);
        YSDKApi.handleIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(logTag, "onPause:" + activity);
        setActivity(activity);
        YSDKApi.onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d(logTag, "onRestart:" + activity);
        setActivity(activity);
        YSDKApi.onRestart(activity);
        // A Handler built with no arguments uses the calling thread's looper, so the check runs on
        // that thread once the 100 ms delay has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "onRestart postDelayed showLoginDialog");
                if (loginDialogPending) {
                    // The flag is cleared before the dialog is shown, so a later restart does not
                    // reopen it unless another onStop sets it again.
                    loginDialogPending = false;
                    User.getInstance().showLoginDialog();
                }
            }
        }, 100);

    }

    @Override
    public void onResume(Activity activity) {
        Log.d(logTag, "onResume:" + activity);
        setActivity(activity);
        YSDKApi.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Log.d(logTag, "onStart:" + activity);
        setActivity(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Log.d(logTag, "onStop:" + activity);
        setActivity(activity);
        YSDKApi.onStop(activity);

        // Remember an open login dialog so it is shown again on restart
        if (User.getInstance().getLoginDialog() != null && User.getInstance().getLoginDialog().isShowing()) {
            User.getInstance().dismissLoginView();
            loginDialogPending = true;
        } else {
            // No dialog was visible, so the next restart must not open one.
            loginDialogPending = false;
        }
    }

    public void setActivity(Activity activity) {
        // A null argument is ignored, which keeps the previously stored activity.
        if (activity != null)
            this.activity = activity;
    }
}
