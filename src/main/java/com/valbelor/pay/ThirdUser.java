/*
 * Forwards login, logout, exit and role upload to the shared ThirdSDK instance. It initialises
 * that instance with the same activity and parameters as ThirdPay, so whichever adapter is built
 * second returns early from init.
 */
package com.valbelor.pay;

import android.app.Activity;

import com.valbelor.pay.virtual.IUser;
import com.valbelor.pay.virtual.YLSDK;

import java.util.Arrays;

public class ThirdUser implements IUser {

    /**
     * Only these four exact names count as supported, and the match is case-sensitive, so "Login"
     * returns false.
     */
    private String[] supportedMethods = {
            "login", "logout", "exit", "gameAccount"
    };

    public ThirdUser(Activity activity) {
        ThirdSDK.getInstance().init(activity, YLSDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        ThirdSDK.getInstance().login();
    }

    @Override
    public void logout() {
        ThirdSDK.getInstance().logout();
    }

    @Override
    public void exit() {
        ThirdSDK.getInstance().exit();
    }

    @Override
    public void gameAccount(String json) {
        ThirdSDK.getInstance().gameAccount(json);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.asList(supportedMethods).contains(methodName);
    }

}
