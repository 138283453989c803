// Stand-in for the channel vendor SDK's account-switch callback (sign-in is not rebuilt).
package com.mfxzxiaomi.notifier;

import com.mfxzxiaomi.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String error_msg, String error_code);
}
