/*
 * Contract for an account dialog, covering the entered account and password, a countdown display,
 * and submit.
 */
package com.valbelor.ylsdk.android.window;

import com.valbelor.ylsdk.android.view.callback.DialogCallback;

public interface AccountView extends DialogCallback {
    String getAccount();

    String getPassword();

    void setCountdown(int second);

    void submit();
}
