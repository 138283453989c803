/*
 * Connects SDKManager's login, logout, exit, game-account and pay flows to the third-party YLSDK.
 * init installs one listener that turns YLSDK results into calls on SDKManager's login and pay
 * controllers, then starts YLSDK. The action methods check YLSDK's state first; when it can't take
 * a request, login, logout, exit and pay call FallbackCallback so the caller runs its own flow,
 * while submitGameAccount simply returns. Results of the requests that do go to YLSDK come back
 * only through the listener set in init.
 */
package com.valbelor.ylsdk.util;

import android.app.Activity;

import com.valbelor.pay.virtual.ISDKListener;
import com.valbelor.pay.virtual.PayParams;
import com.valbelor.pay.virtual.YLSDK;
import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKPayParam;

import org.json.JSONObject;

/**
 * 用于第三方SDK的桥接类
 */

public class YLSdkBridge {

    public static void init(Activity activity) {
        // Routes third-party results to SDKManager's login and pay controllers. The listener is
        // set before init and onCreate run.
        YLSDK.getInstance().setSDKListener(new ISDKListener() {
            @Override
            public void onLoginResult(int statusCode, String jsonData) {
                // Only status 1 is treated as success; any other status goes to notifyLoginFailed
                // with code 1 and the raw JSON.
                if (1 != statusCode) {
                    SDKManager.getInstance().getLoginController().notifyLoginFailed(1, jsonData);
                } else {
                    try {
                        // optString turns missing keys into empty strings, so only malformed JSON
                        // or an exception from loginThirdParty reaches the catch.
                        JSONObject object = new JSONObject(jsonData);
                        String id = object.optString("id");
                        String name = object.optString("name");
                        String token = object.optString("token");
                        String realName = object.optString("realName");
                        String age = object.optString("age");
                        SDKManager.getInstance().getLoginController().loginThirdParty(id, token, realName, age);
                    } catch (Exception e) {
                        SDKManager.getInstance().getLoginController().notifyLoginFailed(1, "登录回调异常");
                    }
                }
            }

            @Override
            public void onPayResult(int statusCode, String jsonData) {
                // Only status 5 counts as paid; every other status becomes onPayFailed with code 1
                // and the raw data.
                if (statusCode == 5) {
                    SDKManager.getInstance().getPayController().onPaySuccess();
                } else {
                    SDKManager.getInstance().getPayController().onPayFailed(1, jsonData);
                }
            }

            @Override
            public void onLogoutResult(int statusCode, String jsonData) {
                // Status 3 runs the local logout; other statuses pass their own code on, unlike
                // login and pay, which always report 1.
                if (statusCode == 3) {
                    SDKManager.getInstance().getLoginController().performLogout(null);
                } else {
                    SDKManager.getInstance().getLoginController().notifyLogoutFailed(statusCode, jsonData);
                }
            }

            @Override
            public void onExitResult() {
                // The exit result carries no status, so it always leads to exitGame.
                SDKManager.getInstance().getLoginController().exitGame(null);
            }
        });
        // init runs before onCreate, so YLSDK is set up before its lifecycle start.
        YLSDK.getInstance().init(activity);
        YLSDK.getInstance().onCreate();
    }

    public static void login(FallbackCallback callback) {
        // Falls back when there is no third-party user or when YLSDK reports that "login" is not
        // supported; the callback runs before this method returns.
        if (!YLSDK.getInstance().hasThirdUser() || !YLSDK.getInstance().isSupportMethod("login")) {
            callback.onFallback();
            return;
        }
        YLSDK.getInstance().login();
    }

    public static void logout(FallbackCallback callback) {
        if (!YLSDK.getInstance().hasThirdUser() || !YLSDK.getInstance().isSupportMethod("logout")) {
            callback.onFallback();
            return;
        }
        YLSDK.getInstance().logout();
    }

    public static void exit(FallbackCallback callback) {
        if (!YLSDK.getInstance().hasThirdUser() || !YLSDK.getInstance().isSupportMethod("exit")) {
            callback.onFallback();
            return;
        }
        YLSDK.getInstance().exit();
    }

    public static void submitGameAccount(SDKGameAccountParam param) {
        // Unlike the other calls this has no fallback, and the request is dropped when YLSDK can't
        // take it.
        if (!YLSDK.getInstance().hasThirdUser() || !YLSDK.getInstance().isSupportMethod("gameAccount")) {
            return;
        }
        String jsonData = GsonUtil.bean2Json(param);
        YLSDK.getInstance().gameAccount(jsonData);
    }

    public static void pay(SDKPayParam payParam, SDKGameAccountParam accountParam, FallbackCallback callback) {
        // Pay checks only hasThirdPay, not the third-party user or method support that the other
        // calls check.
        if (!YLSDK.getInstance().hasThirdPay()) {
            callback.onFallback();
            return;
        }

        // Order fields come from payParam and role and server fields from accountParam, so both
        // must be non-null once the fallback is not taken.
        PayParams params = new PayParams();
        params.setOrderId(payParam.getCp_order_id());
        params.setPrice(payParam.getAmount());
        params.setProductId(payParam.getGoods_id());
        params.setProductName(payParam.getGoods_desc());
        params.setExtension(payParam.getExt());

        params.setRoleId(accountParam.getRole_id());
        params.setRoleName(accountParam.getRole_name());
        params.setRoleLevel(accountParam.getRole_level());
        params.setServerId(accountParam.getServer_id());
        params.setServerName(accountParam.getServer_name());

        YLSDK.getInstance().pay(params);
    }

    /**
     * Called synchronously when YLSDK can't handle a request, so the caller can run its own
     * implementation instead.
     */
    public interface FallbackCallback {
        void onFallback();
    }
}
