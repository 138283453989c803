/*
 * Minimal payment-state contract: dismiss, payment in progress, and failure with a message.
 */
package com.valbelor.ylsdk.android.view.pay;

public interface SelectPayView {
    void dismissView();

    void onPaying();

    void onPayFailed(String msg);
}
