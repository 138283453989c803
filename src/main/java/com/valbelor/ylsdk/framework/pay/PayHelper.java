/*
 * Opens the order URL with an ACTION_VIEW intent and registers a one-shot SDKManager listener that
 * turns the REQUEST_PAY result into onSuccess or onCancel. When no app can handle the URL,
 * onFailure gets the app-specific message and no listener is registered.
 */
package com.valbelor.ylsdk.framework.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.valbelor.ylsdk.SDKManager;

/**
 * 拉起支付宝、微信App支付：把下单返回的地址交给能打开它的支付应用，等它的结果。
 * 支付应用返回 RESULT_OK 为已支付，其他为未支付返回；结果经游戏转发的 onActivityResult 回到这里。
 */
public class PayHelper {

    public static final int REQUEST_PAY = 0x5041;

    public static void aliPay(Activity activity, String url, PayResultCallback callback) {
        openPayApp(activity, url, "手机还没有安装支付宝！", callback);
    }

    public static void wechatPay(Activity activity, String url, PayResultCallback callback) {
        openPayApp(activity, url, "手机还没有安装微信！", callback);
    }

    private static void openPayApp(Activity activity, String url, String notInstalled, final PayResultCallback callback) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), REQUEST_PAY);
        } catch (ActivityNotFoundException e) {
            callback.onFailure(notInstalled);
            return;
        }
        SDKManager.getInstance().setActivityResultListener(new SDKManager.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // A result with another request code leaves the listener in place, so it keeps
                // waiting for the payment result.
                if (requestCode != REQUEST_PAY) {
                    return;
                }
                // Cleared before reporting, so a later activity result cannot reach this callback
                // a second time.
                SDKManager.getInstance().setActivityResultListener(null);
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess();
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public interface PayResultCallback {

        void onSuccess();

        void onFailure(String error);

        void onCancel();
    }
}
