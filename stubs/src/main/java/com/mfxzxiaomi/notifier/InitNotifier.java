// Stand-in for the channel vendor SDK's init callback (sign-in and billing are not rebuilt).
package com.mfxzxiaomi.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String error_msg, String error_code);
}
