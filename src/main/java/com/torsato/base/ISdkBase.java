package com.torsato.base;

import android.app.Activity;

/**
 * A channel's init, exit and extras; init and exit report to TorsaTo's listeners.
 */
public interface ISdkBase {
    void init(Activity activity);

    void exit(Activity activity);

    boolean callExtendApi(Activity activity, int type);

    String getChannelVersion();

    boolean isChannelHasExitDialog();
}
