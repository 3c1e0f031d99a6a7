/*
 * Adapts a channel SDK to the ISdkBase interface through a lazily created singleton. init requests
 * missing runtime permissions, reads the bundled ysdkconf.ini to turn on debug mode for the test
 * server URL, and then reports success or failure to the init listener held by TorsaTo.
 * callExtendApi maps numeric codes either to immersive-icon features or to intent handling for the
 * game activity. executeInstruction turns anti-addiction instructions into blocking dialogs, one
 * at a time, using a static flag shared across the process.
 */
package com.torsato.channel.ysdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.torsato.TorsaTo;
import com.torsato.base.ISdkBase;
import com.torsato.error.ErrorUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Sdk implements ISdkBase{

	/**
	 * This is built when the class loads, so TorsaTo must be able to supply getCcn before Sdk is
	 * first touched.
	 */
	public static String prefix = "torsato."+ TorsaTo.getInstance().getCcn()+".";

	public String logTag = prefix + "sdk";

	private boolean hasExitDialog = false;
	public static int platform = ePlatform.None.val();

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed Sdk to
	 * other threads.
	 */
	private static volatile Sdk instance;

	/**
	 * Code passed to callExtendApi to hand the activity's intent to YSDKApi and to reject a second
	 * game activity.
	 */
	static public final int EXTEND_API_SP = 20181;

    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Cleared and refilled on each checkPermissions call, so it holds only the permissions not
     * granted at the latest check.
     */
    private List<String> missingPermissions = new ArrayList<String>();

    /**
     * The first activity passed with EXTEND_API_SP is kept here, and any different activity passed
     * later is finished.
     */
    private static Activity gameActivity = null;

    private Sdk(){
	}

	/**
	 * When at least one permission is missing, the whole permissions array is requested with code
	 * 10011, not just the missing ones. The answer arrives later through the activity, so init
	 * goes on without waiting for it.
	 */
	private void checkPermissions(Activity activity){
        missingPermissions.clear();

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED){
                missingPermissions.add(permissions[i]);
            }
        }

        if(missingPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity,
                    permissions,
                    10011);
        }
    }

	public static Sdk getInstance(){
		if(instance == null){
			synchronized (Sdk.class){
				if(instance == null) {
					instance = new Sdk();
				}
			}
		}
		return instance;
	}

	@Override
	public void init(Activity activity) {
		Log.d(logTag,"init");
		// An exception from the permission check or from reading the asset leads to initFailed
		// instead of initSuccess. For example, if ysdkconf.ini is absent, open throws and init
		// fails.
		try{
            checkPermissions(activity);
            //从ysdkconf.ini读取是否为测试环境
            try (InputStream inputStream = activity.getAssets().open("ysdkconf.ini");
                 InputStreamReader isr = new InputStreamReader(inputStream);
                 BufferedReader reader = new BufferedReader(isr)) {
            String line = null;
        	while ((line = reader.readLine()) != null){
                //跳过注释行
        		if(line.startsWith(";"))continue;
                // Only a whole line equal to this text, ignoring case, turns on debug mode, so
                // surrounding spaces prevent a match. The first match ends the scan.
                if("YSDK_URL=https://ysdktest.qq.com".equalsIgnoreCase(line)){
					Log.d(logTag,"=>init if");
					TorsaTo.getInstance().setDebugMode(true);
        			break;
				}else{
					Log.d(logTag,"=>init else");
				}
        	}
            }
			//初始化成功
			initSuccess();
		}catch (Exception e){
			ErrorUtils.printExceptionInfo(e);
			//初始化失败
			initFailed(e.getMessage());
        }
	}

	@Override
	public void exit(Activity activity) {
		Log.d(logTag,"exit");
		// Only exitSuccess is reached here. An exception thrown by the exit listener is printed,
		// and exitFailed is not called.
		try{
			//退出成功
			exitSuccess();
		}catch (Exception e){
			ErrorUtils.printExceptionInfo(e);
		}
	}

	@Override
	public boolean callExtendApi(final Activity activity, int type) {

		boolean result = false;

		// A null activity makes the call a no-op that reports false for every type.
		if(activity == null){
		    Log.d(logTag,"callExtendApi...but activity is null,return");
		    return false;
        }

        // Types 9 and 7 are posted to the UI thread. true means the feature was scheduled, not
        // that it ran.
        if (type == 9){
            // vplayer
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
				Log.d(logTag,"callExtendApi...vplayer");
				ImmersiveIconApi.getInstance().performFeature("vplayer");
                }
            });

            result = true;
        } else if (type == 7) {
            // bbs
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
				Log.d(logTag,"callExtendApi...bbs");
                	ImmersiveIconApi.getInstance().performFeature("bbs");
                }
            });

            result = true;

        } else if (type == Sdk.EXTEND_API_SP) {

            Log.d(logTag,"callExtendApi...sp");

            // A second, different activity still passes its intent to YSDKApi and then finishes
            // itself, while the stored gameActivity stays as it is. Only this branch returns true
            // for the sp code. Passing the stored activity again handles its intent once more.
            if(gameActivity != null && !gameActivity.equals(activity)){
                Log.d(logTag,"Warning!Reduplicate game activity was detected.Activity will finish immediately.");
                YSDKApi.handleIntent(activity.getIntent());
                activity.finish();
                result = true;
            }else{
                Log.d(logTag,"onCreate...handleIntent");
                gameActivity = activity;
                YSDKApi.handleIntent(activity.getIntent());
            }
        }

        // Any type other than 9, 7 or EXTEND_API_SP falls through and returns false.
        return result;
	}

	@Override
	public String getChannelVersion() {
		//sdk版本
		return "1.6.8";
	}

	@Override
	public boolean isChannelHasExitDialog() {
		// hasExitDialog is private and only set at its declaration, so this reports false.
		return hasExitDialog;
	}

	public void initSuccess(){
		Log.d(logTag,"initSuccess");
		// The listeners are optional; when none is registered, the result is only logged.
		if(TorsaTo.getInstance().getInitListener() != null){
			TorsaTo.getInstance().getInitListener().onSuccess();
		}
	}

	public void initFailed(String msg){
		Log.e(logTag,"initFailed msg:"+msg);
		if(TorsaTo.getInstance().getInitListener() != null){
			TorsaTo.getInstance().getInitListener().onFailed(msg);
		}
	}

	public void exitSuccess(){
		Log.d(logTag,"exitSuccess");
		if(TorsaTo.getInstance().getExitListener() != null){
			TorsaTo.getInstance().getExitListener().onSuccess();
		}
	}

	public void exitFailed(String msg){
		Log.e(logTag,"exitFailed msg:"+msg);
		if(TorsaTo.getInstance().getExitListener() != null){
			TorsaTo.getInstance().getExitListener().onFailed(msg);
		}
	}
	
	/**
	 * Set before a dialog is shown and cleared only in the button handlers. The dialogs cannot be
	 * cancelled, so clicking the button is the only way to reset it.
	 */
	public static boolean antiAddictDialogShown = false;

	public void executeInstruction(final AntiAddictRet ret, final Activity activity){

        Log.d(logTag, "executeInstruction...type:" + ret.type + ",title:" + ret.title + ",content:" + ret.content + ",modal:" + ret.modal);

        int modal = ret.modal;

        // Only types 1 and 2 show a dialog. Every other type is logged and ignored without a
        // report.
        switch (ret.type) {
            case 1:
            case 2:
            {		
                // 弹窗关闭前不会重复弹出
                if(!antiAddictDialogShown)
                {
                    antiAddictDialogShown = true;

                    // A modal value of 1 shows the exit-game dialog. Any other value shows a
                    // dialog that is simply acknowledged.
                    if (modal == 1)
                    {
                        Log.d(logTag, "executeInstruction...kick");

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(ret.title);
                        builder.setMessage(ret.content);
                        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is cleared first. The SDK is then told the game has
                                // ended, the user is logged out, and finally the exit listener is
                                // notified.
                                antiAddictDialogShown = false;
                                YSDKApi.setAntiAddictGameEnd();
                               
                                User.getInstance().logout(activity);
                                exitSuccess();
                                
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                    else
                    {
                        Log.d(logTag, "executeInstruction...other");

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(ret.title);
                        builder.setMessage(ret.content);
                        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                antiAddictDialogShown = false;
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                    // The report is sent as soon as the dialog is shown, not when it is clicked.
                    // It is skipped while an earlier dialog is still open.
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
            }
            break;
            default:
                break;
        }
    }
}
