/*
 * Lists the activity and application callbacks that a channel receives; every method but one takes
 * the game's activity.
 */
package com.torsato.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The game's activity lifecycle, forwarded to the channel.
 */
public interface ILifecycleBase {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * This one takes a Context instead, and GameActivity does not forward it.
     */
    void onApplicationInit(Context context);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);
}
