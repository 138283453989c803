/*
 * Contract for an account info dialog, covering password, login state, token and uid, plus logout,
 * refresh and a tips string.
 */
package com.valbelor.ylsdk.android.window;

import com.valbelor.ylsdk.android.view.callback.DialogCallback;

public interface AccountInfoView extends DialogCallback {
    String getPassword();

    boolean isLogin();

    String getToken();

    String getUid();

    void logout();

    void refresh();

    String dismissTips();
}
