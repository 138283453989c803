/*
 * Declares dialog actions chosen by an int code, logout, and filling a dialog's title and content
 * views. Action results arrive through DialogCallback.
 */
package com.valbelor.ylsdk.android.service;

import android.widget.TextView;

public interface DialogService {

    void dispatchAction(int action, boolean forceExit, DialogCallback callback);

    void setDialogTexts(TextView title, TextView content, String titleText, String contentText);

    void logout(DialogCallback callback);

    interface DialogCallback {
        void onSuccess();

        void onError(String error);
    }

}
