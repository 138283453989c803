// Stand-in for the channel vendor SDK's exit callback.
package com.mfxzxiaomi.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String error_msg, String error_code);
}
