/*
 * Base of the dialog contracts in this package: a toast and two separate dismissal calls.
 */
package com.valbelor.ylsdk.android.view.contract;

public interface DialogCallback {
    void showToast(String msg);

    void dismissView();

    void dismiss();
}
