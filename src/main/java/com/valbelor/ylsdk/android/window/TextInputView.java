/*
 * Contract for a username and password form, with submit, error display by position, clear and
 * reset.
 */
package com.valbelor.ylsdk.android.window;

import com.valbelor.ylsdk.android.view.callback.DialogCallback;

public interface TextInputView extends DialogCallback {
    String getUsername();

    String getPassword();

    void submit();

    void showError(int position, String message);

    void clear();

    void reset();
}
