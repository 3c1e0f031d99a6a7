package com.torsato.tourist;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.torsato.TorsaTo;
import com.torsato.error.ErrorUtils;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the tourist dialog to a player who plays without an account, and sends tourist stats to
 * the TorsaTo server, one at a time and in order, off the UI thread.
 */
public class TouristReporter {
    static final String logTag = "torsato.tourist";

    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    /**
     * Its button closes it and sends a tourist stat of type 1 with this data.
     */
    public void showTouristDialog(Activity activity, String statData, String statInfo, String statExtra) {
        Log.d(logTag, "l touristStat...01");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("游客提示");
        builder.setMessage("您正在以游客身份游戏，登录后可保存游戏进度");
        builder.setPositiveButton("我知道了", new TouristDialogClickListener(new TouristInfo(this, statData, statInfo, statExtra)));
        builder.setCancelable(false);
        builder.show();
    }

    static void sendTouristStat(TouristReporter reporter, final int type, final String data, final String info, final String extra) {
        reporter.sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject stat = new JSONObject();
                    stat.put("ccn", TorsaTo.getInstance().getCcn());
                    stat.put("type", type);
                    stat.put("data", data);
                    stat.put("info", info);
                    stat.put("extra", extra);
                    TorsaTo.getInstance().post("/stat", stat);
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
        });
    }
}
