/*
 * Starts a payment for the game and reports the outcome through the SDKParameter callback. pay
 * records the game's order id, then either creates an order on a fixed third-party channel and
 * hands off to YLSdkBridge.pay, or fetches the channels available for the amount and opens the
 * channel picker. Orders created through requestPay come back as a PayResponse whose type
 * handlePayResponse uses to launch a native pay SDK, a web page or an external scheme;
 * PayCallbackHandler turns the native SDK's result into view updates and onPaySuccess.
 */
package com.valbelor.ylsdk.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.valbelor.pay.virtual.YLSDK;
import com.valbelor.ylsdk.android.activity.WebViewActivity;
import com.valbelor.ylsdk.android.service.PayService;
import com.valbelor.ylsdk.android.service.impl.PayServiceImpl;
import com.valbelor.ylsdk.android.dialog.SelectPayDialog;
import com.valbelor.ylsdk.android.view.pay.SelectPayView;
import com.valbelor.ylsdk.api2.ApiService;
import com.valbelor.ylsdk.bean.PayConfig;
import com.valbelor.ylsdk.bean.PayResponse;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKParameter;
import com.valbelor.ylsdk.bean.SDKPayParam;
import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.framework.http.callback.ApiCallback;
import com.valbelor.ylsdk.framework.pay.PayHelper;
import com.valbelor.ylsdk.util.GsonUtil;
import com.valbelor.ylsdk.util.YLSdkBridge;

/**
 * @comments 充值支付控制类;
 */

public class PayController {

    private SDKParameter sdkParameter;

    /**
     * Set at the start of each pay and read by onPaySuccess, so success is always reported with
     * the most recently started order's id.
     */
    private String cpOrderId;

    public PayController() {
        this.sdkParameter = SDKManager.getInstance().getParameter();
    }

    /** 发起支付; */
    public void pay(final SDKPayParam payParam, final SDKGameAccountParam gameAccountParam) {
        this.cpOrderId = payParam.getCp_order_id();
        // The channel fields are fixed values; the created order's response is not read, only
        // taken as the signal to continue through the bridge, whose fallback reports code 1.
        if (YLSDK.getInstance().hasThirdPay()) {
            PayConfig.ListBean bean = new PayConfig.ListBean();
            bean.setPay_channel("jdly_h5_666666");
            bean.setType("jdly_h5");
            requestPay(bean, payParam, gameAccountParam, new PayServiceImpl.EmptyPayCallback() {
                @Override
                public void onResponse(PayResponse response) {
                    YLSdkBridge.pay(payParam, gameAccountParam, new YLSdkBridge.FallbackCallback() {
                        @Override
                        public void onFallback() {
                            onPayFailed(1, "调起三方支付失败~");
                        }
                    });
                }

                @Override
                public void onError(int code, String message) {
                    onPayFailed(code, message);
                }
            });
        } else {
            payWithConfig(payParam, gameAccountParam);
        }
    }

    /** 获取可用支付通道; */
    private void payWithConfig(final SDKPayParam payParam, final SDKGameAccountParam gameAccountParam){
        // 获取支付通道
        ApiService.getPayConfig(payParam.getAmount(), new ApiCallback<PayConfig>() {
            // The picker receives the channel list together with the original pay and account
            // parameters so the chosen channel can be paired with them; a failed lookup goes
            // straight to the game as a pay failure.
            @Override
            public void onSuccess(PayConfig payConfig) {
                // 弹出选择支付方式对话框
                SelectPayDialog.showDialog(payConfig.getConfig_info(), payParam, gameAccountParam);
            }

            @Override
            public void onError(int code, String message) {
                // 回调支付失败
                onPayFailed(code, message);
            }
        });
    }

    /** 请求支付; */
    public void requestPay(final PayConfig.ListBean dbPayChannelConfig, final SDKPayParam payParam, final SDKGameAccountParam gameAccountParam, final PayService.PayCallback callback) {
        // Adapts the HTTP callback to PayService.PayCallback, passing the response, or the code
        // and message, through unchanged.
        ApiService.createOrder(dbPayChannelConfig, payParam, gameAccountParam, new ApiCallback<PayResponse>() {
            @Override
            public void onSuccess(PayResponse data) {
                callback.onResponse(data);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /** 按下单结果的类型拉起支付; */
    public void handlePayResponse(String payType, PayResponse payResponse, SelectPayView selectPayView) {
        Activity activity = SDKManager.getInstance().getActivity();
        // A null type would make this string switch throw; unknown types fall to default and leave
        // the view as it is.
        switch (payResponse.getType()) {
            case "app":
                // For "app" only "ali" and "wechat" launch a native SDK; any other payType does
                // nothing and the view stays open.
                if (payType.equals("ali")) {
                    PayHelper.aliPay(activity, payResponse.getUrl(), new PayCallbackHandler(selectPayView));
                } else if (payType.equals("wechat")) {
                    PayHelper.wechatPay(activity, payResponse.getUrl(), new PayCallbackHandler(selectPayView));
                }
                break;
            case "h5":
                // The page gets the whole response as JSON plus a title and a type flag of 1; the
                // picker is dismissed at once, so no result from the page reaches
                // PayCallbackHandler.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", "支付");
                intent.putExtra("type", 1);
                intent.putExtra("json", GsonUtil.bean2Json(payResponse));
                activity.startActivity(intent);
                selectPayView.dismissView();
                break;
            case "schemes":
                // The URL is opened with a VIEW intent and the view is marked as paying rather
                // than closed; if no installed app handles it, the failure message is shown and
                // the view closed.
                try {
                    Intent action = new Intent();
                    action.setAction("android.intent.action.VIEW");
                    action.setData(Uri.parse(payResponse.getUrl()));
                    activity.startActivity(action);
                    selectPayView.onPaying();
                } catch (ActivityNotFoundException e) {
                    // 提示手机未安装指定应用
                    selectPayView.onPayFailed("手机还没有安装支持此支付的应用！");
                    selectPayView.dismissView();
                }
                break;
            case "close":
                // A "close" response counts as a completed payment: the game is told of success
                // with no client-side payment step.
                onPaySuccess();
                selectPayView.dismissView();
                break;
            default:
                break;
        }
    }

    /** 支付成功; */
    public void onPaySuccess() {
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            sdkParameter.getSdkCallBack().paySuccess(cpOrderId);
        }
    }

    /** 支付失败; */
    public void onPayFailed(int errorCode, String message) {
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            sdkParameter.getSdkCallBack().payFailed(errorCode, message);
        }
    }

    /**
     * Bound to one view; every outcome closes it, but only onSuccess informs the game, while
     * failure and cancel only show a message in the view.
     */
    private class PayCallbackHandler implements PayHelper.PayResultCallback {

        private SelectPayView dialog;

        PayCallbackHandler(SelectPayView dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onSuccess() {
            onPaySuccess();
            dialog.dismissView();
        }

        @Override
        public void onFailure(String error) {
            dialog.onPayFailed(error);
            dialog.dismissView();
        }

        @Override
        public void onCancel() {
            dialog.onPayFailed("支付已取消");
            dialog.dismissView();
        }
    }
}
