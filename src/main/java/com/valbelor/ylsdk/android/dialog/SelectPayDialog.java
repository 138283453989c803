/*
 * Lets the user pick a payment method for one order. showDialog stores the method list, pay
 * parameters and game account through applyParams and asks the PayPresenter to build the list. The
 * presenter fills the views through the getters and shows the dialog by calling displayDialog.
 * Tapping an item calls payWithConfig. Results come back through onPayResult, onPaying,
 * onPayFailed and finishPay, which pass them to SDKManager's pay controller; closing the dialog
 * counts as a cancelled payment.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.adapter.ItemClickListener;
import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.android.presenter.PayPresenter;
import com.valbelor.ylsdk.android.view.contract.SelectPayView;
import com.valbelor.ylsdk.bean.PayConfig;
import com.valbelor.ylsdk.bean.PayResponse;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKPayParam;
import com.valbelor.ylsdk.util.ToastUtil;

import java.util.List;

public class SelectPayDialog extends BaseDialog implements SelectPayView {
    private static SelectPayDialog instance = null;
    private ListView payList;
    private View closeView;
    private TextView moneyText;

    private SDKPayParam payParam;
    private SDKGameAccountParam gameAccountParam;

    private List<PayConfig.ListBean> payItems;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The instance is reused for the same activity; while the dialog is showing, new parameters
     * are ignored.
     */
    public static void showDialog(List<PayConfig.ListBean> list, SDKPayParam payParam, SDKGameAccountParam account) {
        final Activity activity = SDKManager.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (instance == null || instance.activity != activity) {
                instance = new SelectPayDialog(activity);
            }
            if (!instance.isShowing()) {
                instance.applyParams(list, payParam, account);
            }
        }
    }

    public static void dismissDialog() {
        final Activity activity = SDKManager.getInstance().getActivity();
        if (activity != null && !activity.isFinishing() && instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    /**
     * Does not show the dialog itself; it appears only when the presenter calls displayDialog.
     */
    private void applyParams(List<PayConfig.ListBean> list, SDKPayParam payParam, SDKGameAccountParam account) {
        this.payItems = list;
        this.payParam = payParam;
        this.gameAccountParam = account;
        ((PayPresenter) presenter).showPayList();
    }

    public SelectPayDialog(Activity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_select_pay");
    }

    @Override
    public void bindViews(View view) {
        payList = (ListView) view.findViewById(getIdRes("ylhd_select_pay_list"));
        moneyText = (TextView) view.findViewById(getIdRes("ylhd_select_pay_money_tv"));
        closeView = view.findViewById(getIdRes("ylhd_select_pay_close"));
        closeView.setOnClickListener(this);
    }

    protected PayPresenter<SelectPayView> newPresenter() {
        return new PayPresenter<>();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == closeView.getId()) {
            // Reports a cancellation with code 1 before dismissing, so the caller still gets a
            // result when the user just closes the dialog.
            SDKManager.getInstance().getPayController().onPayFailed(1, "支付已取消");
            dismiss();
        }
    }

    @Override
    public TextView getMoneyText() {
        return moneyText;
    }

    @Override
    public ListView getPayList() {
        return payList;
    }

    @Override
    public SDKPayParam getPayParam() {
        return payParam;
    }

    @Override
    public List<PayConfig.ListBean> getPayItems() {
        return payItems;
    }

    @Override
    public SDKGameAccountParam getGameAccountParam() {
        return gameAccountParam;
    }

    @Override
    public void displayDialog() {
        show();
    }

    @Override
    public void onPayResult(String status, PayResponse payResponse) {
        // Passes this dialog along so the pay controller can finish or report the payment through
        // it.
        SDKManager.getInstance().getPayController().handlePayResponse(status, payResponse, this);
    }

    @Override
    public void onPaying() {
        // Once a payment has been handed off, the next resume of the activity reports code 2,
        // meaning the payment is under way and its result must be awaited, and then closes the
        // dialog.
        SDKManager.getInstance().setResumeListener(new SDKManager.ResumeListener() {
            @Override
            public void onResume() {
                SDKManager.getInstance().getPayController().onPayFailed(2, "支付已经进行，需要等待支付结果");
                finishPay();
            }
        });
    }

    @Override
    public ItemClickListener<PayConfig.ListBean> createItemClickListener() {
        return new ItemClickListener<PayConfig.ListBean>() {
            @Override
            public void accept(PayConfig.ListBean bean) {
                //调用支付
                ((PayPresenter) presenter).payWithConfig(bean);
            }
        };
    }

    @Override
    public void finishPay() {
        // Clearing the resume listener keeps a later resume from reporting again.
        SDKManager.getInstance().setResumeListener(null);
        dismiss();
    }

    @Override
    public void onPayFailed(String msg) {
        // Reports the failure with code 1 and shows the message, but leaves the dialog open so
        // another method can be picked.
        SDKManager.getInstance().getPayController().onPayFailed(1, msg);
        ToastUtil.show(activity, msg);
    }
}
