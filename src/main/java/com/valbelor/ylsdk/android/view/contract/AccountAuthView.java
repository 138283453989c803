/*
 * Extends AuthView with commands to clear each input field and to close the dialog.
 */
package com.valbelor.ylsdk.android.view.contract;

public interface AccountAuthView extends AuthView {
    void clearName();

    void clearId();

    void closeDialog();
}
