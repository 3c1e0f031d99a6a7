/*
 * Builds pay-channel request parameters from the stored YSDK login record and sends them through
 * TorsaTo's huCYB (balance) or huYP (payment). Both methods take the same token choice from the
 * login record. Both also read the same platform key from Sdk.platform. doCheckBalance hands back
 * the raw reply or null, while doPay always reduces the reply to a result flag plus an optional
 * error string.
 */
package com.torsato.channel.ysdk.utils;

import android.app.Activity;
import android.util.Log;

import com.torsato.TorsaTo;
import com.torsato.channel.ysdk.Sdk;
import com.torsato.error.ErrorUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    private static final String LOG_TAG = Sdk.prefix + ".HttpUtils";
    /**
     * Returns whatever huCYB returns, or null when building the params or the call throws.
     * CheckBalanceRunnable turns that null into status 24.
     */
    public static JSONObject doCheckBalance(Activity activity) {
        Log.d(LOG_TAG, "=>doCheckBalance");
        UserLoginRet userLoginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(userLoginRet);
        String openId = userLoginRet.open_id;
        String openKey = null;
        String userType = "1";
        // QQ logins send the pay token as openKey with userType 1; every other platform sends the
        // access token with userType 2.
        if (userLoginRet.platform == ePlatform.PLATFORM_ID_QQ) {    //手Q用户
            openKey = userLoginRet.getPayToken();
            userType = "1";
        } else {
            openKey = userLoginRet.getAccessToken();
            userType = "2";
        }

        String appId = TorsaTo.getInstance().getCustomParams("channel_qq_appid");
        // ts is the current epoch time in milliseconds, written as a decimal string.
        String ts = System.currentTimeMillis() + "";
        String pf = userLoginRet.pf;
        String pfKey = userLoginRet.pf_key;

        //网络请求需放在子线程（不能放在主线程上）
        JSONObject obj = null;
        try {
            JSONObject params = new JSONObject();
			// The platform key follows Sdk.platform, not the login record's platform. For any
			// value other than WX or QQ, the key is left out.
			if (Sdk.platform == ePlatform.PLATFORM_ID_WX) {
				params.put("platform", "wx");
		 	} else if (Sdk.platform == ePlatform.PLATFORM_ID_QQ) {
		 		params.put("platform", "qq");
		 	}

            params.put("appId", appId);
            params.put("openId", openId);
            params.put("openKey", openKey);
            params.put("payToken", null);
            params.put("ts", ts);
            params.put("pf", pf);
            params.put("pfKey", pfKey);
            params.put("zoneId", "1");
            params.put("userType", userType);
            obj = TorsaTo.getInstance().huCYB(activity,params.toString());

        } catch (Exception e) {
            Log.d(LOG_TAG, "=>doCheckBalance Exception:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
        return obj;
    }

    /**
     * Never returns null. The object gets result true on success. A refused payment gets result
     * false with the server's msg as error, and a null reply or any exception gets result false
     * with error "net".
     */
    public static JSONObject doPay(Activity activity, String orderId, String goodsId) {
        Log.d(LOG_TAG, "=>doPay");
        UserLoginRet userLoginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(userLoginRet);
        String openId = userLoginRet.open_id;
        String openKey = null;
        String userType = "1";
        // Same token and userType choice as in doCheckBalance.
        if (userLoginRet.platform == ePlatform.PLATFORM_ID_QQ) {    //手Q用户
            openKey = userLoginRet.getPayToken();
            userType = "1";
        } else {
            openKey = userLoginRet.getAccessToken();
            userType = "2";
        }

        String pf = userLoginRet.pf;
        String pfKey = userLoginRet.pf_key;
        JSONObject resp = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            if (Sdk.platform == ePlatform.PLATFORM_ID_WX) {
                params.put("platform", "wx");
            } else if (Sdk.platform == ePlatform.PLATFORM_ID_QQ) {
                params.put("platform", "qq");
            }

            params.put("openId", openId);
            params.put("openKey", openKey);
            params.put("pf", pf);
            params.put("pfKey", pfKey);
            params.put("zoneId", "1");
            params.put("userType", userType);

            Log.d(LOG_TAG, "=>doPay orderId:" + orderId);
            Log.d(LOG_TAG, "=>doPay goodsId:" + goodsId);
            // keys only, the values carry the user's tokens
            Log.d(LOG_TAG, "=>doPay channelCustomMsg:" + params.names());
            // orderId and goodsId go as their own arguments, and params, holding the login tokens,
            // goes as a JSON string.
            JSONObject obj = TorsaTo.getInstance().huYP(activity,orderId,goodsId,params.toString());
            if ( obj != null) {
                // A reply without result reads as false and so takes the refused branch, copying
                // msg (empty if absent) into error.
                boolean r = obj.optBoolean("result", false);
                if (r) {
                    Log.d(LOG_TAG, "doPay success");
                    resp.put("result", true);
                } else {
                    String msg = obj.optString("msg");
                    resp.put("result", false);
                    resp.put("error", msg);
                    Log.d(LOG_TAG, "doPay failed code:" + r + ",msg:" + msg);
                }
            }
            // result is still unset only when huYP returned null. That case is marked "net", which
            // PayRunnable maps to status 24.
            if (!resp.has("result")) {
                resp.put("result", false);
                resp.put("error", "net");
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "=>doPay Exception:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
            // Any exception overwrites resp with the same "net" failure, even if a result was
            // already put.
            try {
                resp.put("result", false);
                resp.put("error", "net");
            } catch (JSONException e1) {
                Log.d(LOG_TAG, "=>doPay JSONException:" + e1.getMessage());
                ErrorUtils.printExceptionInfo(e1);
            }
        }
        return resp;
    }
}
