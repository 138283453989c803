/*
 * Contract for a payment dialog. It exposes the pay and game-account parameters, the amount text,
 * the pay option list with its ListView and item click listener, loading show and hide, and a
 * callback for a payment result code and response.
 */
package com.valbelor.ylsdk.android.window;

import android.widget.ListView;
import android.widget.TextView;

import com.valbelor.ylsdk.android.adapter.ItemClickListener;
import com.valbelor.ylsdk.android.view.callback.DialogCallback;
import com.valbelor.ylsdk.bean.PayConfig;
import com.valbelor.ylsdk.bean.PayResponse;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKPayParam;

import java.util.List;

public interface PayView extends DialogCallback {
    SDKPayParam getPayParam();

    TextView getAmountText();

    List<PayConfig.ListBean> getPayConfigs();

    SDKGameAccountParam getAccountParam();

    ListView getListView();

    ItemClickListener<PayConfig.ListBean> getItemClickListener();

    void showLoading();

    void hideLoading();

    void onPayResult(String code, PayResponse bean);
}
