package com.torsato.example;

import android.os.Looper;

import com.torsato.TorsaTo;
import com.torsato.bean.UserInfo;
import com.torsato.listener.IExitListener;
import com.torsato.listener.IInitListener;
import com.torsato.listener.ILoginListener;
import com.torsato.listener.ILogoutListener;
import com.torsato.listener.IPayListener;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's listeners: each call they receive is printed as one line, "name call arguments",
 * and kept in {@link #lines}.
 */
public class Heard implements IInitListener, IExitListener, ILoginListener, ILogoutListener, IPayListener {
    public static final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    private final String name;

    private Heard(String name) {
        this.name = name;
    }

    /**
     * Sets one listener of each kind on TorsaTo.
     */
    public static void listenToAll() {
        TorsaTo torsaTo = TorsaTo.getInstance();
        torsaTo.setInitListener(new Heard("init"));
        torsaTo.setExitListener(new Heard("exit"));
        torsaTo.setLoginListener(new Heard("login"));
        torsaTo.setLogoutListener(new Heard("logout"));
        torsaTo.setSwitchAccountListener(new Heard("switchAccount"));
        torsaTo.setPayListener(new Heard("pay"));
    }

    /**
     * Runs the main thread's work, as the app would, until done says so (10 s at most); returns
     * whether it did.
     */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            mainLooper.idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Waits as until does for a line starting with prefix; returns the first such, or null.
     */
    public static String await(final String prefix) throws InterruptedException {
        until(() -> find(prefix) != null);
        return find(prefix);
    }

    private static String find(String prefix) {
        synchronized (lines) {
            for (String line : lines) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        }
        return null;
    }

    private void say(String call) {
        String line = name + " " + call;
        System.out.println(line);
        lines.add(line);
    }

    @Override
    public void onSuccess() {
        say("onSuccess");
    }

    @Override
    public void onFailed(String msg) {
        say("onFailed " + msg);
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        say("onSuccess " + userInfo.getUid() + " " + userInfo.getUsername());
    }

    @Override
    public void onCancel() {
        say("onCancel");
    }

    @Override
    public void onSuccess(String orderId, String cpOrderId, String exchange) {
        say("onSuccess " + orderId + " " + cpOrderId + " " + exchange);
    }

    @Override
    public void onFailed(String cpOrderId, String msg) {
        say("onFailed " + cpOrderId + " " + msg);
    }

    @Override
    public void onCancel(String cpOrderId) {
        say("onCancel " + cpOrderId);
    }
}
