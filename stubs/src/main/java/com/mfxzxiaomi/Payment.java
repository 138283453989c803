// Stand-in for the channel vendor SDK's billing (not rebuilt): every order answers unpaid
// unless a test has set nextPayPaid.
package com.mfxzxiaomi;

import android.app.Activity;

import com.mfxzxiaomi.entity.GameRoleInfo;
import com.mfxzxiaomi.entity.OrderInfo;
import com.mfxzxiaomi.notifier.PayNotifier;

public class Payment {
    private static final Payment INSTANCE = new Payment();

    /** Set by a test: the next order is paid. Cleared when used. */
    public static boolean nextPayPaid;

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo roleInfo) {
        boolean paid = nextPayPaid;
        nextPayPaid = false;
        PayNotifier notifier = Platform.getInstance().getPayNotifier();
        if (notifier == null) {
            return;
        }
        if (paid) {
            notifier.onSuccess("0", order.getCpOrderID(), String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            notifier.onFailed("未支付", "-1", order.getCpOrderID());
        }
    }
}
