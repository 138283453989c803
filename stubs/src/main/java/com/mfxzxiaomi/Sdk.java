// Stand-in for the channel vendor SDK's entry point (sign-in and billing are not rebuilt):
// init and exit answer through Platform's notifiers; lifecycle calls are only recorded.
package com.mfxzxiaomi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mfxzxiaomi.notifier.ExitNotifier;
import com.mfxzxiaomi.notifier.InitNotifier;

public class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    /** Name of the last lifecycle call that reached the vendor SDK, for tests to check. */
    public static String lastLifecycle;

    private String productCode;

    public static Sdk getInstance() {
        return INSTANCE;
    }

    String getProductCode() {
        return productCode;
    }

    public void init(Activity activity, String productCode, String productKey) {
        InitNotifier notifier = Platform.getInstance().getInitNotifier();
        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
            if (notifier != null) {
                notifier.onFailed("productCode or productKey is empty", "-1");
            }
            return;
        }
        this.productCode = productCode;
        if (notifier != null) {
            notifier.onSuccess();
        }
    }

    public void exit(Activity activity) {
        ExitNotifier notifier = Platform.getInstance().getExitNotifier();
        if (notifier != null) {
            notifier.onSuccess();
        }
    }

    public void onCreate(Activity activity) {
        lastLifecycle = "onCreate";
    }

    public void onStart(Activity activity) {
        lastLifecycle = "onStart";
    }

    public void onResume(Activity activity) {
        lastLifecycle = "onResume";
    }

    public void onPause(Activity activity) {
        lastLifecycle = "onPause";
    }

    public void onRestart(Activity activity) {
        lastLifecycle = "onRestart";
    }

    public void onStop(Activity activity) {
        lastLifecycle = "onStop";
    }

    public void onDestroy(Activity activity) {
        lastLifecycle = "onDestroy";
    }

    public void onNewIntent(Intent intent) {
        lastLifecycle = "onNewIntent";
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lastLifecycle = "onActivityResult";
    }
}
