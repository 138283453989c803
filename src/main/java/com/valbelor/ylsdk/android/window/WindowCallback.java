/*
 * Lifecycle callbacks for a window: show, layout with size, hide and destroy.
 */
package com.valbelor.ylsdk.android.window;

public interface WindowCallback {
    void onShow();

    void onLayout(int width, int height);

    void onHide();

    void onDestroy();
}
