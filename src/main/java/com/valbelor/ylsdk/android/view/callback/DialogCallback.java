/*
 * Not the same type as contract.DialogCallback; it adds onMessage on top of SessionView's
 * closeDialog.
 */
package com.valbelor.ylsdk.android.view.callback;

import com.valbelor.ylsdk.android.view.contract.SessionView;

public interface DialogCallback extends SessionView {
    void onMessage(String msg);
}
