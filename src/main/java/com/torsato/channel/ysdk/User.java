/*
 * Runs the YSDK login for the TorsaTo channel layer. login either logs in from YSDK's stored
 * record through doYsdkLogin or shows a QQ/WX chooser whose click listeners start YSDKApi.login. A
 * valid record becomes a JSON parameter string and a UserInfo, which go to TorsaTo.huLogin wrapped
 * in YsdkLoginNotifier, and that wrapper retries a failed login once. Failures, cancels and
 * logouts reach the listeners TorsaTo holds, and each notifier method first checks that its
 * listener is non-null. State lives in one shared instance: the current dialog, the in-progress
 * flag, the retry flag and the activity from the last login.
 */
package com.torsato.channel.ysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.torsato.TorsaTo;
import com.torsato.base.IUserBase;
import com.torsato.bean.RoleInfo;
import com.torsato.bean.UserInfo;
import com.torsato.error.ErrorUtils;
import com.torsato.listener.ILoginListener;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;

/**
 * Channel user module for YSDK. It runs QQ or WeChat login through YSDKApi, passes the result to
 * TorsaTo.huLogin, and relays the outcome to TorsaTo's login, logout and switch-account listeners.
 */
public class User implements IUserBase{

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile User instance = null;
	public String tag = Sdk.prefix + "user";

    /**
     * JSON string built by handleLoginRet with pf, access_token, pf_key and platform; it stays
     * empty until the first record-based login and is what getChannelLoginParams returns.
     */
    private String loginParams = "";
    /**
     * Set by loginSuccess or switchAccountSuccess and cleared by logoutSuccess; showLoginDialog
     * checks TorsaTo's user rather than this field.
     */
    private UserInfo userInfo = null;

    
    /**
     * The chooser built by showLoginDialog; dismissLoginView closes it and sets this back to null.
     */
    private Dialog loginDialog = null;
    /**
     * Set true by login, by the chooser clicks and by the retry in YsdkLoginNotifier; cleared by
     * doYsdkLogin and by the exception path in login.
     */
    private boolean onLogining = false;
    /**
     * Static, and overwritten by every isLogined call with the platform of YSDK's stored login
     * record.
     */
    public static int loginPlatform = ePlatform.None.val();

    
    private User() {		
	}

    //调用本地登陆成功回调huLogin
	private void handleLoginRet(UserLoginRet ret){
		// Called by doYsdkLogin only after the record passed its ret and flag checks. The access
		// token goes only into loginParams; huLogin gets open_id as both uid and username, with an
		// empty token.
		Log.d(tag, "=>login");
		Activity activity = Lifecycle.getInstance().getActivity();
		JSONObject obj = new JSONObject();
		// If a put throws, the exception is logged and the remaining puts are skipped, so
		// loginParams then holds only the keys added before it.
		try {
			YSDKApi.getPf();
			YSDKApi.getPfKey();
			obj.put("pf", ret.pf);
			// 获取accesstoken
			obj.put("access_token", ret.getAccessToken());
			obj.put("pf_key", ret.pf_key);
			// The platform key is left out for any other platform value; doYsdkLogin only calls
			// here for QQ and WX.
			if(ret.platform == ePlatform.PLATFORM_ID_WX){
		    	obj.put("platform", "wx"); 
			}else if(ret.platform == ePlatform.PLATFORM_ID_QQ){
		    	obj.put("platform", "qq");
			}
		} catch (Exception e) {
			Log.e(tag, "=>login Exception = " + e.getMessage());
			e.printStackTrace();
		}
		// Logs only whether the token is empty, never its value.
		Log.d(tag, "=>login token = " + (TextUtils.isEmpty(ret.getAccessToken()) ? "empty" : "***"));
		Log.d(tag, "=>login openid = " + ret.open_id);
		
		Sdk.platform = ret.platform;
		loginParams = obj.toString();
		loginSuccess(activity, ret.open_id, ret.open_id, "");
		Log.d(tag, "<=login");
    }
	
	/**
	 * Lazily creates the one shared instance; the second null check inside the lock stops two
	 * threads that both saw null from each creating one.
	 */
	public static User getInstance() {
		if (instance == null) {
            synchronized (User.class) {
                if (instance == null) {
                    instance = new User();
                }
            }
        }
        return instance;
	}

    public void dismissLoginView(){
    	Log.d(tag, "dismissLoginView");
        // Closes only a showing dialog; a dialog that exists but is hidden stays in the field.
        if (loginDialog != null && loginDialog.isShowing()) {
        	Log.d(tag, "dismissLoginView...dismiss");
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    /**
     * Logs in from the record YSDK already holds, with no UI. ret must be 0, and for QQ or WX flag
     * must also be 0; every other case logs YSDK out and reports ret.msg as a failure. Example: a
     * QQ record with ret 0 and flag 0 goes to handleLoginRet, while a WX record with flag 1 ends
     * in loginFailed.
     */
    public void doYsdkLogin()
    {
		Log.d(tag, "=>doYsdkLogin");
		
    	// Cleared first, so the in-progress flag is off on every outcome below.
    	this.setOnLogining(false);
    	UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		Log.d(tag, "=>doYsdkLogin platform = " + ret.platform);
		
		// Checked before the platform, so a record with a non-zero ret is rejected whatever its
		// platform.
		if (ret.ret != 0)	
		{
			Log.d(tag, "=>doYsdkLogin if return");
			doYsdkLogout();
			loginFailed(ret.msg);
			return;
		}
		
		if (ret.platform == ePlatform.PLATFORM_ID_QQ)
		{
			Log.d(tag, "=>doYsdkLogin if PLATFORM_ID_QQ");
			if (ret.flag != 0)
			{
				Log.d(tag, "=>doYsdkLogin if PLATFORM_ID_QQ...failed return");
				doYsdkLogout();
				loginFailed(ret.msg);
				return;
			}
			handleLoginRet(ret);
		}
		else if (ret.platform == ePlatform.PLATFORM_ID_WX)
		{
			Log.d(tag, "=>doYsdkLogin if PLATFORM_ID_WX");
			if (ret.flag != 0)
			{
				Log.d(tag, "=>doYsdkLogin if PLATFORM_ID_WX...failed return");
				doYsdkLogout();
				loginFailed(ret.msg);
				return;
			}
			
			Log.d(tag, "=>doYsdkLogin...else login");
			handleLoginRet(ret);
		}
		else {
			// Reached for None or any other platform value; the record's msg is still passed on.
			Log.d(tag, "=>doYsdkLogin...else doYsdkLogout");
			doYsdkLogout();
			loginFailed(ret.msg);
		}
		Log.d(tag, "<=doYsdkLogin");
	}
	
	/**
	 * Only asks YSDK to log out; callers notify the listeners themselves, as logout does through
	 * logoutSuccess.
	 */
	public void doYsdkLogout()
	{
		Log.d(tag, "=>doYsdkLogout");
		YSDKApi.logout();
	}
    
    @Override
	public String getChannelLoginParams() {
		return loginParams;
	}

    public Dialog getLoginDialog(){
        return loginDialog;
    }

    /**
     * Only flag decides the answer; ret is left for doYsdkLogin to check.
     */
    public boolean isLogined(){
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		
		// Updates the static loginPlatform on every call, even when returning false.
		loginPlatform = ret.platform;

		if (ret.flag != 0)
		{				
			Log.d(tag, "=>isLogined...return false");
			return false;
		}
		
		Log.d(tag, "=>isLogined...return true");
        return true;
    }

    public boolean isOnLogining(){
    	Log.d(tag, "=>isOnLogining = " + this.onLogining);
        return this.onLogining;
    }

	/**
	 * Resets the single retry that YsdkLoginNotifier allows and marks a login in progress. A valid
	 * record logs in without UI; otherwise the QQ/WX chooser is shown. An exception ends the login
	 * and reaches the listener as a failure.
	 */
	@Override
	public void login(Activity activity) {
		Log.d(tag, "login");
		try {
			// Kept for showToastTips, which shows nothing until a login has stored an activity
			// here.
			this.activity = activity;
			retried = false;
        	this.setOnLogining(true);
			if (this.isLogined()) {			
				Log.d(tag, "=>login if");
				this.doYsdkLogin();
			} else {
				Log.d(tag, "=>login else");
				this.showLoginDialog();
			}
		} catch (Exception e) {
			ErrorUtils.printExceptionInfo(e);
			this.setOnLogining(false);
			this.loginFailed(e.getMessage());
		}
		
	}

	/**
	 * Used by the chooser's cancel listener and by both switch-user buttons when switchUser
	 * returns false.
	 */
	public void loginCancel(){
		Log.d(tag, "loginCancel");
		if (TorsaTo.getInstance().getLoginListener() != null){
			TorsaTo.getInstance().getLoginListener().onCancel();
		}
	}

	public void loginFailed(String msg){
		Log.e(tag, "loginFailed msg:" + msg);
		if(TorsaTo.getInstance().getLoginListener() != null){
			TorsaTo.getInstance().getLoginListener().onFailed(msg);
		}
	}
	/**
	 * Starts YSDK anti-addiction tracking before the TorsaTo login. Without a login listener,
	 * userInfo is still stored but huLogin is not called.
	 */
	public void loginSuccess(Activity activity, String uid, String username, String token){
    	YSDKApi.setAntiAddictGameStart();
		Log.d(tag, "loginSuccess");
		// Stored on this instance even when no login listener exists, and passed to huLogin as the
		// same object.
		userInfo = new UserInfo();
		userInfo.setUid(uid);
		userInfo.setUsername(username);
		userInfo.setToken(token);
		if (TorsaTo.getInstance().getLoginListener() != null){
			// Wraps the game's listener so a failure from huLogin gets one YSDK re-login before it
			// is reported; success and cancel pass straight through.
			ILoginListener listener = new YsdkLoginNotifier(TorsaTo.getInstance().getLoginListener());
			TorsaTo.huLogin(activity, userInfo, listener);
		}
	}

    @Override
	public void logout(Activity activity) {
		// Reports success right after asking YSDK to log out; an exception is only printed and
		// neither logout listener is called, so logoutFailed is not used here.
		Log.d(tag, "logout");
		try {
			this.doYsdkLogout();
			this.logoutSuccess();
		} catch (Exception e) {
			ErrorUtils.printExceptionInfo(e);
		}
	}

	public void logoutFailed(String msg){
		Log.e(tag, "logoutFailed msg:" + msg);
		if (TorsaTo.getInstance().getLogoutListener() != null) {
			TorsaTo.getInstance().getLogoutListener().onFailed(msg);
		}
	}
	public void logoutSuccess(){
		Log.d(tag, "logoutSuccess");
		// Drops the stored user even when no logout listener is set.
		userInfo = null;
		if (TorsaTo.getInstance().getLogoutListener() != null) {
			TorsaTo.getInstance().getLogoutListener().onSuccess();
		}
	}

    public void setOnLogining(boolean isLogining){
    	Log.d(tag, "=>setOnLogining = " + isLogining);
        onLogining = isLogining;
    }
    
    public void showDiffLogin()
    {
    	// Without a current activity there is nowhere to show the choice, so YSDK is logged out
    	// and no listener is told. Otherwise the dialog is posted to the UI thread, so this may be
    	// called from any thread.
    	Log.d(tag, "=>showDiffLogin");
    	Activity activity = Lifecycle.getInstance().getActivity();
    	if (activity == null)
    	{
    		Log.d(tag, "=>showDiffLogin...if return");
    		this.doYsdkLogout();
			return;
    	}
    	activity.runOnUiThread(new SwitchAccountDialogTask(this, activity));
		Log.d(tag, "<=showDiffLogin");
    }

    
    /**
     * Returns early when TorsaTo already holds a user with a uid or the dialog is already showing,
     * so repeated calls show only one dialog.
     */
    public void showLoginDialog(){

		Log.d(tag, "=>showLoginDialog");

    	// Reads TorsaTo's user, not this class's userInfo field, so the check follows what TorsaTo
    	// holds.
    	UserInfo userInfo = TorsaTo.getInstance().getUserInfo();
    	if (userInfo != null
    			&& !TextUtils.isEmpty(userInfo.getUid()))
    	{
    		Log.d(tag, "=>showLoginDialog...have already logined, return");
    		return;
    	}
    	
        if (loginDialog != null && loginDialog.isShowing()) {
        	Log.d(tag, "=>showLoginDialog...return");
        	return;
        }

        // Assumes Lifecycle has a current activity; a null here throws, and when reached from
        // login that exception ends as loginFailed.
        Activity activity = Lifecycle.getInstance().getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        
        // getIdentifier returns 0 when no style of that name exists, and the Dialog then falls
        // back to its default theme.
        int style = activity.getResources().getIdentifier("hu_login_bg", "style", activity.getPackageName());
		loginDialog = new Dialog(activity, style);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View login = inflater.inflate(Lifecycle.getInstance().getResource("layout", "hu_ysdk_login"), null);
       
        ImageView qqImage = login.findViewById(Lifecycle.getInstance().getResource("id", "hu_img_qq"));
        qqImage.setOnClickListener(new QqLoginClick(this));
       
        ImageView wxImage = login.findViewById(Lifecycle.getInstance().getResource("id", "hu_img_wx"));
        wxImage.setOnClickListener(new WxLoginClick(this));
        
        loginDialog.setContentView(login);
        // Only a cancel, such as a back press, reports loginCancel; the image clicks close the
        // dialog through dismissLoginView without it.
        loginDialog.setOnCancelListener(new LoginCancelListener(this));
        loginDialog.show();
		Log.d(tag, "<=showLoginDialog");
    }

    /**
     * Shows a dialog only for flags 1004, 1005, 2000 and 2001, each of which sets a platform name
     * and a tip that are joined into one message. Any other flag reports ret.msg through
     * loginFailed at once, with no dialog. For a dialog that is shown, the failure is reported
     * later by LoginErrorDismissListener, when the dialog closes.
     */
    public void showLoginErrorDialog(UserLoginRet ret)
    {
    	Log.d(tag, "=>showLoginErrorDialog");
    	Activity activity = Lifecycle.getInstance().getActivity();
    	AlertDialog.Builder b = new AlertDialog.Builder(activity);
    	
    	String errorPlatform = "";
    	String errorPlatformTips = "";
    	String msg = "";
    	
    	b.setTitle("提示");
    	switch (ret.flag)
    	{
	    	case 1004:
	    		errorPlatform = "QQ";
	    		errorPlatformTips = String.format("您的手机没有安装%s，", errorPlatform);
	    		break;
	    	case 1005:
	    		errorPlatform = "QQ";
	    		errorPlatformTips = String.format("您的%s版本太低，", errorPlatform);
	    		break;
	    	case 2000:
	    		errorPlatform = "微信";
	    		errorPlatformTips = String.format("您的手机没有安装%s，", errorPlatform);
	    		break;
	    	case 2001:
	    		errorPlatform = "微信";
	    		errorPlatformTips = String.format("您的%s版本太低，", errorPlatform);
	    		break;
	    	default:
	    		loginFailed(ret.msg);
	    		return;
    	}
    	
    	// The format takes the tip first and the platform name second, matching the two values
    	// each case sets.
    	msg = String.format("%s请到官网下载最新版本的%s后再进行登录", errorPlatformTips, errorPlatform);
    	b.setMessage(msg);
    	// With a null listener the button still closes the dialog, which fires the dismiss
    	// listener set below.
    	b.setPositiveButton("确定", null);

        AlertDialog alert = b.create();
        alert.setOnDismissListener(new LoginErrorDismissListener(this, ret));
        alert.show();
        
		Log.d(tag, "=>showLoginErrorDialog msg = " + msg);
    }
    
    public void showToastTips(String toast) {
    	if(this.activity!=null){
    		this.activity.runOnUiThread(new ToastTask(this, toast));
		}    	
    }
   
	/**
	 * Stores the role through RoleInfoUtil, then reports it to YSDK with the creation time and
	 * level as Long; any exception is only printed and nothing reaches the game.
	 */
	@Override
	public void submitRoleInfo(Activity activity, RoleInfo playerInfo, int gameType) {
		Log.d(tag, "submitRoleInfo");
		try {
			RoleInfoUtil.setRoleInfo(playerInfo);			
	    	YSDKApi.reportGameRoleInfo(RoleInfoUtil.getServerId(), RoleInfoUtil.getServerName(), 
	    			RoleInfoUtil.getRoleId(), RoleInfoUtil.getRoleName(),
	    			Long.valueOf(playerInfo.getRoleCreateTime()), Long.valueOf(RoleInfoUtil.getRoleLevel()),
	        		-1L, null);
		} catch (Exception e) {
			ErrorUtils.printExceptionInfo(e);
		}
		
	}

	/**
	 * These three switch-account notifiers mirror the login ones but go to TorsaTo's
	 * switch-account listener.
	 */
	public void switchAccountCancel(){
		Log.d(tag, "switchAccountCancel");
		if(TorsaTo.getInstance().getSwitchAccountListener() != null){
			TorsaTo.getInstance().getSwitchAccountListener().onCancel();
		}
	}
	public void switchAccountFailed(String msg){
		Log.e(tag, "switchAccountFailed msg:" + msg);
		if(TorsaTo.getInstance().getSwitchAccountListener() != null){
			TorsaTo.getInstance().getSwitchAccountListener().onFailed(msg);
		}
	}
	/**
	 * Unlike loginSuccess, passes the switch-account listener to huLogin directly, with no retry
	 * wrapper and no anti-addiction start.
	 */
	public void switchAccountSuccess(Activity activity, String uid, String username, String token){
		Log.d(tag, "switchAccountSuccess");
		userInfo = new UserInfo();
		userInfo.setUid(uid);
		userInfo.setUsername(username);
		userInfo.setToken(token);
		if(TorsaTo.getInstance().getSwitchAccountListener() != null){
			TorsaTo.huLogin(activity, userInfo, TorsaTo.getInstance().getSwitchAccountListener());
		}
	}

	/**
	 * Allows one retry per login call: login resets it, and YsdkLoginNotifier sets it on its first
	 * failure. It lives on the User, so every wrapper created by loginSuccess shares it.
	 */
	private boolean retried = false;
	/**
	 * Package-private so ToastTask can read it; only login sets it.
	 */
	Activity activity = null;
	/**
	 * Inner class, so it reads and writes the enclosing User's retried flag and calls its methods
	 * through User.this.
	 */
	private class YsdkLoginNotifier implements ILoginListener{

		private ILoginListener listener;

		public YsdkLoginNotifier(ILoginListener listener){
			Log.d(tag, "=>YsdkLoginNotifier");
			this.listener = listener;
		}

		@Override
		public void onCancel() {
			if (listener != null){
				Log.d(tag, "=>YsdkLoginNotifier...onCancel");
				listener.onCancel();
			}
		}

		@Override
		public void onFailed(String msg) {

			// With a null wrapped listener every callback is skipped, the retry included.
			if (listener != null){
				Log.d(tag, "=>YsdkLoginNotifier...onFailed");
				// retry the platform login once before reporting the failure
				if(!retried){
					// Set before the new login starts, so a later failure in any notifier goes
					// straight to the listener. Example: a first onFailed with a QQ record starts
					// YSDKApi.login(QQ) and reports nothing; a second onFailed reports msg.
					retried = true;
					UserLoginRet ret = new UserLoginRet();
					YSDKApi.getLoginRecord(ret);
					Log.d(tag, "=>YsdkLoginNotifier...token:" + (TextUtils.isEmpty(ret.getAccessToken()) ? "empty" : "***"));
					Log.d(tag, "=>YsdkLoginNotifier...openid:" + ret.open_id);
					if (ret.platform == ePlatform.PLATFORM_ID_QQ) {
						Log.d(tag, "=>YsdkLoginNotifier...onFailed...qq retry login");
						User.this.setOnLogining(true);
						YSDKApi.login(ePlatform.QQ);
					}
					else if (ret.platform == ePlatform.PLATFORM_ID_WX) {
						Log.d(tag, "=>YsdkLoginNotifier...onFailed...wx retry login");
						User.this.setOnLogining(true);
						YSDKApi.login(ePlatform.WX);
					}
					else {
						// No platform to retry with, so YSDK is logged out and the failure is
						// passed on at once.
						Log.d(tag, "=>YsdkLoginNotifier...onFailed...else");
						User.this.doYsdkLogout();
						listener.onFailed(msg);
					}
				}
				else{
					listener.onFailed(msg);
				}
			}
		}

		@Override
		public void onSuccess(UserInfo userInfo) {

			if (listener != null){
				Log.d(tag, "=>YsdkLoginNotifier...onSuccess");
				listener.onSuccess(userInfo);
			}
		}
		

	}

		
}
