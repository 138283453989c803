/*
 * Single-method contract for closing a dialog; callback.DialogCallback extends it.
 */
package com.valbelor.ylsdk.android.view.contract;

public interface SessionView {
    void closeDialog();
}
