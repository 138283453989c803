/*
 * Extends the same-package DialogCallback with a code-sent notice and an int state change.
 */
package com.valbelor.ylsdk.android.view.contract;

public interface AccountBindView extends DialogCallback {
    void showCodeSent();

    void onStateChange(int state);
}
