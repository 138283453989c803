package com.valbelor.ylsdk.android.service;

import android.widget.ListView;
import android.widget.TextView;

import com.valbelor.ylsdk.android.adapter.ItemClickListener;
import com.valbelor.ylsdk.bean.PayConfig;
import com.valbelor.ylsdk.bean.PayResponse;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKPayParam;

import java.util.List;

/**
 * showPayList fills in the amount and the channel list, then calls onReady. startPay hands the
 * chosen ListBean to the pay controller.
 */
public interface PayService {

    void startPay(PayConfig.ListBean listBean, SDKPayParam sdkPayParam, SDKGameAccountParam sdkGameAccountParam, PayCallback payCallback);

    void showPayList(SDKPayParam sdkPayParam, List<PayConfig.ListBean> listItems, TextView tvAmount, ListView listView, ItemClickListener<PayConfig.ListBean> itemClickListener, PayCallback callback);

    interface PayCallback {
        void onReady();

        void onResponse(PayResponse payResponse);

        void onError(int errorCode, String error);
    }
}
