/*
 * Presenter for a SelectPayView: PayServiceImpl first fills the view's pay list from its pay
 * parameters and items, then payment starts with the channel the user picked. Both calls pass
 * subclasses of PayServiceImpl.EmptyPayCallback that override only the events they use. A payment
 * response goes back to the view together with the channel type, while payment errors are mapped
 * by code to a toast, the trial dialog or the anti-addiction dialog.
 */
package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.bean.PayConfig;
import com.valbelor.ylsdk.bean.PayResponse;
import com.valbelor.ylsdk.android.service.PayService;
import com.valbelor.ylsdk.android.service.impl.PayServiceImpl;
import com.valbelor.ylsdk.android.view.contract.SelectPayView;
import com.valbelor.ylsdk.android.dialog.AlertDialog;

public class PayPresenter<T extends SelectPayView> extends BasePresenter<T> {
    private PayService model;

    public PayPresenter() {
        this.model = new PayServiceImpl();
    }

    public void showPayList() {
        // The view's own click listener is handed to the service for the list items; the dialog is
        // displayed only on onReady, and on error it is dismissed before the toast. These
        // callbacks use the view without a null check, so it must still be attached.
        model.showPayList(getView().getPayParam(), getView().getPayItems(),
                getView().getMoneyText(), getView().getPayList(),
                getView().createItemClickListener(), new PayServiceImpl.EmptyPayCallback() {
            @Override
            public void onReady() {
                getView().displayDialog();
            }

            @Override
            public void onError(int code, String message) {
                getView().dismiss();
                getView().showToast(message);
            }
        });
    }

    public void payWithConfig(PayConfig.ListBean channel) {
        model.startPay(channel, getView().getPayParam(), getView().getGameAccountParam(),
                new PayServiceImpl.EmptyPayCallback() {
            @Override
            public void onResponse(PayResponse response) {
                if (view.get() == null) return;
                getView().onPayResult(channel.getType(), response);
            }

            @Override
            public void onError(int code, String message) {
                if (view.get() == null) return;
                // Codes 50040 and 50041 only toast and leave the selection dialog open, matching
                // messages that ask the user to choose another payment method.
                if (code == 50040) { // 支付失败
                    getView().showToast("此支付方式下单失败，请更换支付方式");
                } else if (code == 50041) { // 余额不足
                    getView().showToast("平台币余额不足，请更换支付方式");
                } else if (code == 50078) {
                    // In this branch and the two below, the selection dialog is dismissed after
                    // the separate dialog or toast is shown.
                    AlertDialog.getInstance().showTrialDialog().show();
                    getView().dismiss();
                } else if (code == 50082 || code == 50083 || code == 50084) {
                    // All three codes open the anti-addiction dialog with false and the server
                    // message.
                    AlertDialog.getInstance().showAntiAddiction(false, message).show();
                    getView().dismiss();
                } else {
                    getView().showToast(message);
                    getView().dismiss();
                }
            }
        });
    }
}
