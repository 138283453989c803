package com.valbelor.ylsdk.framework.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * 拉起支付宝、微信App支付：把下单返回的地址交给能打开它的支付应用。
 * 支付结果由支付应用和服务端确认，这里只在无法拉起时回调失败。
 */
public class PayHelper {

    public static void aliPay(Activity activity, String url, PayResultCallback callback) {
        openPayApp(activity, url, "手机还没有安装支付宝！", callback);
    }

    public static void wechatPay(Activity activity, String url, PayResultCallback callback) {
        openPayApp(activity, url, "手机还没有安装微信！", callback);
    }

    private static void openPayApp(Activity activity, String url, String notInstalled, PayResultCallback callback) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            callback.onFailure(notInstalled);
        }
    }

    public interface PayResultCallback {

        void onSuccess();

        void onFailure(String error);

        void onCancel();
    }
}
