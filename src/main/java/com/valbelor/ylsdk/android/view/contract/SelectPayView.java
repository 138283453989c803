/*
 * Payment-selection dialog contract. It exposes the amount text, the channel ListView, the order
 * and role parameters and the PayConfig items, builds the item click listener, and receives the
 * status and PayResponse of an order.
 */
package com.valbelor.ylsdk.android.view.contract;

import android.widget.ListView;
import android.widget.TextView;

import com.valbelor.ylsdk.android.adapter.ItemClickListener;
import com.valbelor.ylsdk.bean.PayConfig;
import com.valbelor.ylsdk.bean.PayResponse;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKPayParam;

import java.util.List;

/**
 * The full name is needed because both parents are called SelectPayView; dismissView is declared
 * in both, so one implementation serves both.
 */
public interface SelectPayView extends DialogCallback, com.valbelor.ylsdk.android.view.pay.SelectPayView {
    TextView getMoneyText();

    ListView getPayList();

    SDKPayParam getPayParam();

    List<PayConfig.ListBean> getPayItems();

    SDKGameAccountParam getGameAccountParam();

    void displayDialog();

    void onPayResult(String status, PayResponse payResponse);

    ItemClickListener<PayConfig.ListBean> createItemClickListener();

    void finishPay();
}
