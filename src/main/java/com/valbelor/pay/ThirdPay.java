/*
 * Forwards every payment to the shared ThirdSDK instance and initialises that instance on
 * construction with the parameters held by YLSDK. It reports every method name as supported.
 */
package com.valbelor.pay;

import android.app.Activity;

import com.valbelor.pay.virtual.IPay;
import com.valbelor.pay.virtual.PayParams;
import com.valbelor.pay.virtual.YLSDK;

public class ThirdPay implements IPay {

    public ThirdPay(Activity activity) {
        ThirdSDK.getInstance().init(activity, YLSDK.getInstance().getSDKParams());
    }

    @Override
    public void pay(PayParams data) {
        ThirdSDK.getInstance().pay(data);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
