/*
 * Forwards each activity callback it overrides to the channel's ILifecycleBase, always after the
 * Activity superclass call.
 */
package com.torsato.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torsato.TorsaTo;
import com.torsato.base.ILifecycleBase;

/**
 * The game's activity: it forwards its lifecycle to the channel through TorsaTo, as a game does.
 */
public class GameActivity extends Activity {
    /**
     * The channel is looked up on every call, so the first callback creates TorsaTo, which loads
     * torsato.properties and the channel Factory and throws IllegalStateException if either fails.
     */
    private static ILifecycleBase channel() {
        return TorsaTo.getInstance().getFactory().getLifecycle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the super call in each lifecycle method, and the channel sees the
        // activity only after Activity has done its own work.
        super.onCreate(savedInstanceState);
        channel().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        channel().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        channel().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        channel().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        channel().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        channel().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        channel().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        channel().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes reach the channel unchanged, together with the activity that
        // received them.
        channel().onActivityResult(this, requestCode, resultCode, data);
    }
}
