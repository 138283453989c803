// Stand-in for the channel vendor SDK's payment callback (billing is not rebuilt).
package com.mfxzxiaomi.notifier;

public interface PayNotifier {
    void onSuccess(String code_msg, String info, String timestamp);

    void onCancel(String cancel_msg);

    void onFailed(String error_msg, String error_code, String orderID);
}
