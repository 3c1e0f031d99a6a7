package com.torsato;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torsato.base.IFactoryBase;
import com.torsato.bean.UserInfo;
import com.torsato.error.ErrorUtils;
import com.torsato.listener.IExitListener;
import com.torsato.listener.IInitListener;
import com.torsato.listener.ILoginListener;
import com.torsato.listener.ILogoutListener;
import com.torsato.listener.IPayListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's entry: it reads torsato.properties, loads the channel named by its ccn, holds the
 * game's listeners for the channel to report to, and talks to the TorsaTo server.
 */
public class TorsaTo {
    private static final String logTag = "torsato";

    private static volatile TorsaTo instance;

    private final Properties settings = new Properties();
    private final IFactoryBase factory;
    private boolean debugMode = false;
    private volatile UserInfo userInfo;

    private IInitListener initListener;
    private IExitListener exitListener;
    private ILoginListener loginListener;
    private ILogoutListener logoutListener;
    private ILoginListener switchAccountListener;
    private IPayListener payListener;

    /**
     * Handed to the channel as the logout listener, so that every logout it reports, however it
     * began, forgets the verified user before the game hears of it.
     */
    private final ILogoutListener logoutNotifier = new ILogoutListener() {
        @Override
        public void onSuccess() {
            userInfo = null;
            if (logoutListener != null) {
                logoutListener.onSuccess();
            }
        }

        @Override
        public void onFailed(String msg) {
            if (logoutListener != null) {
                logoutListener.onFailed(msg);
            }
        }
    };

    private TorsaTo() {
        try (InputStream in = TorsaTo.class.getResourceAsStream("/torsato.properties")) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            factory = (IFactoryBase) Class.forName("com.torsato.channel." + getCcn() + ".Factory")
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the channel from torsato.properties", e);
        }
    }

    public static TorsaTo getInstance() {
        if (instance == null) {
            synchronized (TorsaTo.class) {
                if (instance == null) {
                    instance = new TorsaTo();
                }
            }
        }
        return instance;
    }

    /**
     * The channel code name, which is also the package of its Factory.
     */
    public String getCcn() {
        return settings.getProperty("ccn");
    }

    public String getCustomParams(String key) {
        return settings.getProperty(key);
    }

    public IFactoryBase getFactory() {
        return factory;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * The user that huLogin verified, or null before a login and after a logout.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public IInitListener getInitListener() {
        return initListener;
    }

    public void setInitListener(IInitListener initListener) {
        this.initListener = initListener;
    }

    public IExitListener getExitListener() {
        return exitListener;
    }

    public void setExitListener(IExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public ILoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(ILoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public ILogoutListener getLogoutListener() {
        return logoutNotifier;
    }

    public void setLogoutListener(ILogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public ILoginListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    public void setSwitchAccountListener(ILoginListener switchAccountListener) {
        this.switchAccountListener = switchAccountListener;
    }

    public IPayListener getPayListener() {
        return payListener;
    }

    public void setPayListener(IPayListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Verifies the channel's user and login params with the server off the UI thread; on the UI
     * thread it then keeps the verified user and tells the listener, or tells it why it failed.
     */
    public static void huLogin(Activity activity, UserInfo channelUser, final ILoginListener listener) {
        final TorsaTo torsaTo = getInstance();
        final JSONObject body = new JSONObject();
        try {
            body.put("ccn", torsaTo.getCcn());
            body.put("uid", channelUser.getUid());
            body.put("username", channelUser.getUsername());
            body.put("token", channelUser.getToken());
            body.put("params", torsaTo.factory.getUser().getChannelLoginParams());
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = torsaTo.post("/login", body);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            listener.onFailed("network error");
                        } else if (answer.optInt("ret", -1) != 0) {
                            listener.onFailed(answer.optString("msg"));
                        } else {
                            UserInfo verified = new UserInfo();
                            verified.setUid(answer.optString("uid"));
                            verified.setUsername(answer.optString("username"));
                            verified.setToken(answer.optString("token"));
                            torsaTo.userInfo = verified;
                            listener.onSuccess(verified);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Checks the game-currency balance; blocking. Returns the server's JSON, or null when it
     * cannot be reached.
     */
    public JSONObject huCYB(Activity activity, String params) {
        try {
            return post("/balance", new JSONObject(params));
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    /**
     * Pays an order from the game-currency balance; blocking. Returns the server's JSON, or null
     * when it cannot be reached.
     */
    public JSONObject huYP(Activity activity, String orderId, String goodsId, String params) {
        try {
            JSONObject body = new JSONObject();
            body.put("orderId", orderId);
            body.put("goodsId", goodsId);
            body.put("params", new JSONObject(params));
            return post("/pay", body);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    /**
     * Posts JSON to the server at the settings' server_url; blocking. Returns its JSON answer, or
     * null when there is none.
     */
    public JSONObject post(String path, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(settings.getProperty("server_url") + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(logTag, "post " + path + " failed: " + e);
            return null;
        }
    }
}
