// Stand-in for the channel vendor SDK's logout callback (sign-in is not rebuilt).
package com.mfxzxiaomi.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String error_msg, String error_code);
}
