/*
 * Dialog exposing background and code ImageViews, with confirm and copy-success callbacks;
 * SubscriptionView reuses it as is.
 */
package com.valbelor.ylsdk.android.view.contract;

import android.widget.ImageView;

public interface PasswordView extends DialogCallback {
    ImageView getBgImage();

    ImageView getCodeImage();

    void confirmSubscription();

    void onCopySuccess();
}
