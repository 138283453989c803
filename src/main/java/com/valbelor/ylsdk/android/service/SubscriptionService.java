/*
 * Declares loading a background and a QR image into the caller's views, and copying a name.
 * copyName takes only a callback, so the name comes from state the implementation holds.
 */
package com.valbelor.ylsdk.android.service;

import android.widget.ImageView;

public interface SubscriptionService {

    //加载背景图  二维码
    void loadImages(ImageView backgroundView, ImageView qrView, SubscriptionCallback callback);

    void copyName(SubscriptionCallback callback);

    interface SubscriptionCallback {

        void onSuccess();

        void onError(String error);
    }

}
