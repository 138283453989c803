/*
 * Builds the channel list view for a payment and starts payments through SDKManager's pay
 * controller. showPayList dereferences the pay param, both views and the callback without null
 * checks; only the item listener may be null. EmptyPayCallback supplies a callback that ignores
 * every result.
 */
package com.valbelor.ylsdk.android.service.impl;

import android.widget.ListView;
import android.widget.TextView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.adapter.ItemClickListener;
import com.valbelor.ylsdk.android.adapter.PayChannelAdapter;
import com.valbelor.ylsdk.android.service.PayService;
import com.valbelor.ylsdk.bean.PayConfig;
import com.valbelor.ylsdk.bean.PayResponse;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKPayParam;

import java.util.List;

public class PayServiceImpl implements PayService {

    @Override
    public void showPayList(SDKPayParam sdkPayParam, List<PayConfig.ListBean> listItems, TextView tvAmount, ListView listView, ItemClickListener<PayConfig.ListBean> itemClickListener, PayCallback callback) {

        tvAmount.setText(sdkPayParam.getAmount());

        //通道列表
        PayChannelAdapter channelAdapter = new PayChannelAdapter(tvAmount.getContext(), listItems);
        if (itemClickListener != null) {
            channelAdapter.setItemClickListener(itemClickListener);
        }
        // onReady is called only after the adapter is attached, so the list is in place when the
        // caller reacts.
        listView.setAdapter(channelAdapter);

        callback.onReady();

    }

    @Override
    public void startPay(PayConfig.ListBean listBean, SDKPayParam sdkPayParam, SDKGameAccountParam sdkGameAccountParam, PayCallback callback) {
        // Payment runs through the pay controller, which receives the callback unchanged.
        SDKManager.getInstance().getPayController().requestPay(listBean, sdkPayParam, sdkGameAccountParam, callback);
    }

    /**
     * Implements every PayCallback method as a no-op, so it can be passed wherever a callback is
     * required but its results are to be ignored.
     */
    public static class EmptyPayCallback implements PayCallback {
        @Override
        public void onReady() {
            // no-op
        }

        @Override
        public void onResponse(PayResponse payResponse) {
            // no-op
        }

        @Override
        public void onError(int errorCode, String error) {
            // no-op
        }
    }
}
