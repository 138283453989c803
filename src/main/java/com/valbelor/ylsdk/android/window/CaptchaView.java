/*
 * Contract for a captcha dialog that exposes its captcha and refresh images, plus refresh and
 * submit actions.
 */
package com.valbelor.ylsdk.android.window;

import android.widget.ImageView;

import com.valbelor.ylsdk.android.view.callback.DialogCallback;

public interface CaptchaView extends DialogCallback {
    void refreshCaptcha();

    ImageView getCaptchaImage();

    ImageView getRefreshImage();

    void submit();
}
