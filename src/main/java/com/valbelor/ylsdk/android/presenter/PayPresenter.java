package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.bean.PayConfig;
import com.valbelor.ylsdk.bean.PayResponse;
import com.valbelor.ylsdk.android.service.PayService;
import com.valbelor.ylsdk.android.service.impl.PayServiceImpl;
import com.valbelor.ylsdk.android.view.contract.SelectPayView;
import com.valbelor.ylsdk.android.dialog.DialogHelper;

public class PayPresenter<T extends SelectPayView> extends BasePresenter<T> {
    private PayService model;

    public PayPresenter() {
        this.model = new PayServiceImpl();
    }

    public void createOrder() {
        model.showPayList(getView().getOrderInfo(), getView().getGameInfo(),
                getView().getGoodsName(), getView().getGoodsPrice(),
                getView().getExtraInfo(), new PayServiceImpl.EmptyPayCallback() {
            @Override
            public void onReady() {
                getView().onPayListReady();
            }

            @Override
            public void onError(int code, String message) {
                getView().dismiss();
                getView().showError(message);
            }
        });
    }

    public void payWithConfig(PayConfig.ListBean channel) {
        model.startPay(channel, getView().getOrderInfo(), getView().getPayExtra(),
                new PayServiceImpl.EmptyPayCallback() {
            @Override
            public void onResponse(PayResponse response) {
                getView().onPayResponse(channel.getName(), response);
            }

            @Override
            public void onError(int code, String message) {
                if (code == 50040) { // 支付失败
                    getView().showError("此支付方式下单失败，请更换支付方式");
                } else if (code == 50041) { // 余额不足
                    getView().showError("平台币余额不足，请更换支付方式");
                } else if (code == 50078) {
                    DialogHelper.getInstance().showTrialDialog().show();
                    getView().dismiss();
                } else if (code == 50082 || code == 50083 || code == 50084) {
                    DialogHelper.getInstance().showAntiAddiction(false, message).show();
                    getView().dismiss();
                } else {
                    getView().showError(message);
                    getView().dismiss();
                }
            }
        });
    }
}
