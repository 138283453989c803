/*
 * Drives the account side of the SDK. The login flow requests storage and phone-state permissions,
 * tries a bridged login, then falls back to a cached token or the login dialog. Account, phone,
 * token and third-party logins all end in onLoginSuccess, which saves the user, notifies the game
 * callback held in SDKParameter, shows follow-up windows according to the cached init flags, and
 * starts a heartbeat that re-posts itself every minute on the shared Handler. Logout and exit stop
 * that heartbeat, dismiss the SDK dialogs through releaseResources, then notify the game; failures
 * go to notifyLoginFailed or notifyLogoutFailed.
 */
package com.valbelor.ylsdk.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.valbelor.permission.Action;
import com.valbelor.permission.AndPermission;
import com.valbelor.ylsdk.android.service.AuthService;
import com.valbelor.ylsdk.android.service.DialogService;
import com.valbelor.ylsdk.android.dialog.AccountAuthDialog;
import com.valbelor.ylsdk.android.dialog.AccountDialog;
import com.valbelor.ylsdk.android.dialog.AlertDialog;
import com.valbelor.ylsdk.android.dialog.BindPhoneDialog;
import com.valbelor.ylsdk.android.dialog.GiftCodeDialog;
import com.valbelor.ylsdk.android.dialog.LoadingDialog;
import com.valbelor.ylsdk.android.dialog.LoginDialog;
import com.valbelor.ylsdk.android.dialog.ReportRequiteDialog;
import com.valbelor.ylsdk.android.dialog.ScreenshotDialog;
import com.valbelor.ylsdk.android.dialog.SelectPayDialog;
import com.valbelor.ylsdk.android.dialog.SubscriptionDialog;
import com.valbelor.ylsdk.android.window.FloatMenuWindow;
import com.valbelor.ylsdk.android.window.LoginTipsWindow;
import com.valbelor.ylsdk.api2.ApiService;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.bean.SDKInitInfo;
import com.valbelor.ylsdk.bean.SDKParameter;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.framework.http.callback.ApiCallback;
import com.valbelor.ylsdk.framework.http.callback.TextCallback;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.YLSdkBridge;

import java.util.Calendar;
import java.util.List;

/** 登录控制类; */
public class LoginController {

    /**
     * Captured once in the constructor; every notify method checks both it and its SDK callback
     * for null, so events are dropped without error when the game registered no callback.
     */
    private SDKParameter sdkParameter;

    public LoginController() {
        this.sdkParameter = SDKManager.getInstance().getParameter();
    }

    /**
     * Field initializers run before the constructor body, so this exists before any method is
     * called; new Handler() binds to the constructing thread's Looper, so the controller must be
     * built on a thread that has one, and heartbeat runs happen on that thread.
     */
    private Handler handler = new Handler();

    /**
     * 权限认证
     */
    public void authorizeAndLogin() {
        // Without a live activity the permission request cannot start, so the failure goes
        // straight to the game callback with code 1.
        final Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            notifyLoginFailed(1, "SDK未初始化或初始化Activity被销毁");
            return;
        }

        String[] permissions = new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE"
        };

        AndPermission.with(activity)
                .runtime()
                .permission(permissions)
                .onGranted(new Action() {
                    @Override
                    public void onAction(Object data) {
                        // The library hands over an untyped object; it is cast to a list only to
                        // reach the typed helper, which ignores the list and continues with login.
                        onGranted((List) data);
                    }

                    void onGranted(List<String> permissions) {
                        loginWithCachedToken(activity);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(Object data) {
                        onDenied((List) data);
                    }

                    // The denied list is rechecked against the system: if any permission is still
                    // not granted, the permission dialog is shown and login stops there; if all
                    // now report granted, login proceeds anyway.
                    void onDenied(List<String> permissions) {
                        if (!hasPermissions(activity, permissions)) {
                            AlertDialog.getInstance().showPermissionDialog().show();
                        }else {
                            loginWithCachedToken(activity);
                        }
                    }
                })
                .start();
    }

    /** 判断是否具有全部权限 */
    private boolean hasPermissions(Activity activity, List<String> permissions) {
        // Below Android M permissions are granted at install time, so the loop is skipped and true
        // is returned; an empty list also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return  false;
                }
            }
        }
        return true;
    }

    /** 使用缓存TOKEN登录; */
    private void loginWithCachedToken(final Activity activity){
        // The bridge is given a fallback; when it runs, the stored token picks the path: a null or
        // empty token opens the account login dialog, otherwise the token is sent to the server
        // through loginWithToken.
        YLSdkBridge.login(new YLSdkBridge.FallbackCallback() {
            @Override
            public void onFallback() {
                String token = PreferenceUtil.getInstance().getToken();
                if (TextUtils.isEmpty(token)) {
                    LoginDialog.showLogin(SdkConfig.LOGIN_TYPE_ACCOUNT);
                }else {
                    loginWithToken(token, activity);
                }
            }
        });
    }

    /** 弹出切换账号对话框; */
    public void showExitAccountDialog(){
        YLSdkBridge.logout(new YLSdkBridge.FallbackCallback() {
            @Override
            public void onFallback() {
                AlertDialog.getInstance().showExitAccount().show();
            }
        });
    }

    /** 退出账号; */
    public void logout(){
        YLSdkBridge.logout(new YLSdkBridge.FallbackCallback() {
            @Override
            public void onFallback() {
                requestLogout(null);
            }
        });
    }

    /** 弹出退出游戏对话框; */
    public void showExitGameDialog(){
        YLSdkBridge.exit(new YLSdkBridge.FallbackCallback() {
            @Override
            public void onFallback() {
                AlertDialog.getInstance().showExitGame().show();
            }
        });
    }

    /** 退出游戏; */
    public void exitGame(final DialogService.DialogCallback dialogCallback) {
        // The pending heartbeat is removed first so no report fires while the process is being
        // torn down.
        handler.removeCallbacks(refreshTask);
        // Everything below, including killing the process, happens only when a game callback is
        // registered; without one, only the heartbeat removal takes effect. The order is: confirm
        // to the dialog, dismiss SDK windows, tell the game, finish its activity, then kill the
        // process and exit with status 10, so nothing after this block runs.
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            if (dialogCallback != null){
                dialogCallback.onSuccess();
            }
            releaseResources();
            sdkParameter.getSdkCallBack().exit();

            sdkParameter.getActivity().finish();
            //通知系统关闭当前进程
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /** 整体回收账号模块资源; */
    private void releaseResources() {
        // Each SDK window and dialog is closed through its own static helper; shared by exitGame
        // and performLogout so both leave no SDK UI on screen.
        FloatMenuWindow.dismissFloatMenu();
        AccountDialog.dismissDialog();
        AccountAuthDialog.dismissAuthDialog();
        GiftCodeDialog.dismissDialog();
        BindPhoneDialog.dismissDialog();
        ScreenshotDialog.dismissDialog();
        SelectPayDialog.dismissDialog();
        SubscriptionDialog.dismissSubscription();
        LoadingDialog.dismissDialog();
    }

    /** 心跳计时; */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The chain ends by itself once the activity is null or finishing, because the next
            // post is then skipped; a later onLoginSuccess starts it again.
            if (sdkParameter != null) {
                Activity activity = sdkParameter.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // 发送心跳
                ApiService.reportHeartbeat(activity);
                // 发送下一次心跳
                handler.postDelayed(refreshTask, 1000 * 60);
            }
        }
    };

    /** Token登录; */
    private void loginWithToken(String token, Activity activity) {
        // Only the two-argument onSuccess acts; the single-argument overload is left empty for
        // this request.
        ApiService.loginWithToken(token, new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo, String message) {
                onLoginSuccess(userInfo, message);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                //do-nothing
            }

            @Override
            public void onError(int code, String message) {
                // For the first group of codes the cached game account and user info are wiped and
                // the account login dialog is reopened, so the rejected token is not reused; the
                // second group also wipes them but shows the anti-addiction alert with the server
                // message instead. Any other code changes nothing locally.
                switch (code) {
                    case 50017:
                    case 50018:
                    case 50021:
                    case 50070:
                    case 50071:
                    case 50072:
                    case 50073:
                    case 50074:
                    case 50075:
                    case 50076:
                        PreferenceUtil.getInstance().saveGameAccount(null);
                        PreferenceUtil.getInstance().saveUserInfo(null);
                        LoginDialog.showLogin(SdkConfig.LOGIN_TYPE_ACCOUNT);
                        break;
                    case 50080:
                    case 50081:
                    case 50085:
                        PreferenceUtil.getInstance().saveGameAccount(null);
                        PreferenceUtil.getInstance().saveUserInfo(null);
                        AlertDialog.getInstance().showAntiAddiction(false, message).show();
                        break;
                    default:
                        break;
                }
                // Runs after the switch for every code, so the game hears of the failure whatever
                // local handling took place.
                notifyLoginFailed(code, message);
            }
        });
    }

    /** 手机登录; */
    public void loginByPhone(final String phone, String code, final AuthService.LoginCallback callback) {
        ApiService.loginWithPhone(phone, code, new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo, String message) {
                // The caller's callback is told first, the phone number is stored for the next
                // login, and only then does the shared success path run.
                callback.onSuccess(userInfo);
                // 记住登录手机号
                PreferenceUtil.getInstance().savePhone(phone);
                // 登录成功
                onLoginSuccess(userInfo, message);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                //do-nothing
            }

            @Override
            public void onError(int code, String message) {
                // The game is notified for every code, but for 50080, 50081 and 50085 the caller's
                // callback gets no onError; the anti-addiction alert is shown instead.
                notifyLoginFailed(code, message);
                if (code == 50080 || code == 50081 || code == 50085) {
                    AlertDialog.getInstance().showAntiAddiction(false, message).show();
                } else {
                    callback.onError(message);
                }
            }
        });
    }

    /** 第三方实名登录; */
    public void loginThirdParty(String thirdAccount, String thirdToken, final String realName, final String age) {
        // Unlike the other logins this overrides the single-argument onSuccess and passes an empty
        // message on to onLoginSuccess.
        ApiService.loginThirdParty(thirdAccount, thirdToken, realName, age, new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Non-empty values supplied by the caller replace the returned real name and age
                // before the user is saved; empty ones leave the server's values in place.
                if (!TextUtils.isEmpty(realName)) {
                    userInfo.setReal_name(realName);
                }
                if (!TextUtils.isEmpty(age)) {
                    userInfo.setThird_age(age);
                }
                onLoginSuccess(userInfo, "");
            }

            @Override
            public void onError(int code, String message) {
                notifyLoginFailed(code, message);
            }
        });
    }

    /**
     * 账号密码登录
     *
     * @param account  账号
     * @param password 密码
     */
    public void login(final String account, final String password, final AuthService.LoginCallback callback) {
        ApiService.loginWithAccount(account, password, new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo, String message) {
                callback.onSuccess(userInfo);
                // Account and password are stored only after the server accepts them, and after
                // the caller's callback has run.
                PreferenceUtil.getInstance().saveAccountPassword(account, password);
                onLoginSuccess(userInfo, message);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                //do-nothing
            }

            @Override
            public void onError(int code, String message) {
                notifyLoginFailed(code, message);
                // Same split as loginByPhone: those three codes show the alert instead of reaching
                // the caller's callback, while the game callback is notified for every code.
                if (code == 50080 || code == 50081 || code == 50085) {
                    AlertDialog.getInstance().showAntiAddiction(false, message).show();
                } else {
                    callback.onError(message);
                }
            }
        });
    }

    /** 请求验证码; */
    public void requestVerification(String mobile, String type, final AuthService.ResetCallback callback) {
        // Only the success signal is forwarded; the returned text and the error code are dropped,
        // leaving the caller just the message.
        ApiService.sendPhoneCode(mobile, type, new TextCallback() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(message);
            }
        });
    }

    /** 登录成功; */
    public void onLoginSuccess(UserInfo userInfo, String message) {
        // Fetched on each call; saving the user and notifying the game happen even when it is null
        // or finishing, but the login report and every follow-up window are skipped then.
        Activity activity = SDKManager.getInstance().getActivity();
        // 保存登录用户信息;
        PreferenceUtil.getInstance().saveUserInfo(userInfo);
        // 分发登录事件.
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            // userInfo is dereferenced with no null check, so callers must pass a non-null user.
            sdkParameter.getSdkCallBack().loginSuccess(userInfo.getUid(), userInfo.getToken(), userInfo.getCreate_time());
        }

        if (activity != null && !activity.isFinishing()) {
            //上报登录;
            ApiService.reportLogin(activity);

            // The flags come from cached init info; if none is cached, no follow-up window is
            // shown, and each flag acts only when it equals 1.
            SDKInitInfo sdkInitInfo = PreferenceUtil.getInstance().getInitInfo();
            if (sdkInitInfo != null) {
                if (sdkInitInfo.getAssistive_touch() == 1) { // 是否开启显示悬浮球
                    FloatMenuWindow.showFloatMenu();
                    LoginTipsWindow.showLoginTips(userInfo.getAccount());
                    ReportRequiteDialog.showDialog(userInfo.getReport_requite());
                }

                // The real-name prompt appears when the flag is on and the user has no stored
                // identity.
                if (sdkInitInfo.getReal_name_auth() == 1 && TextUtils.isEmpty(userInfo.getIdentity())) { // 是否开启实名认证
                    AlertDialog.getInstance().showTrialDialog().show();
                }

                if (sdkInitInfo.getPrevention_of_addiction() == 1) { // 是否开启防沉迷
                    String idCard = userInfo.getIdentity();
                    // The age check needs a non-empty identity; an age under 18 from calculateAge
                    // shows the anti-addiction alert with the login message, which is empty for
                    // third-party logins.
                    if (!TextUtils.isEmpty(idCard) && calculateAge(idCard) < 18) {
                        AlertDialog.getInstance().showAntiAddiction(false, message).show();
                    }
                }
            }
        }
        // 启动心跳
        handler.removeCallbacks(refreshTask);
        // Removing first keeps at most one heartbeat chain after repeated logins; post, not
        // postDelayed, sends the first report on the next Looper turn. This runs even without a
        // live activity, in which case the task returns at once.
        handler.post(refreshTask);
    }

    /** 退出登录(服务器请求); */
    public void requestLogout(final DialogService.DialogCallback dialogCallback){
        // Local state is cleared only after the server confirms; on error nothing is cleared and
        // the game is told through logoutFailed.
        ApiService.logout(new TextCallback() {
            @Override
            public void onSuccess(String data) {
                performLogout(dialogCallback);
            }

            @Override
            public void onError(int code, String message) {
                notifyLogoutFailed(code, message);
            }
        });
    }

    /** 退出登录(游戏客户端侧); */
    public void performLogout(DialogService.DialogCallback dialogCallback){
        // Heartbeat removal and window dismissal always happen; clearing the stored account and
        // user info, the dialog callback and logoutSuccess happen only when a game callback is
        // registered.
        handler.removeCallbacks(refreshTask);
        // 释放SDK内允许的相关资源;
        releaseResources();
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            PreferenceUtil.getInstance().saveGameAccount(null);
            PreferenceUtil.getInstance().saveUserInfo(null);
            if (dialogCallback != null) {
                dialogCallback.onSuccess();
            }
            // 分发退出登录事件;
            sdkParameter.getSdkCallBack().logoutSuccess();
        }
    }

    /** 退出登录失败; */
    public void notifyLogoutFailed(int code, String message){
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            sdkParameter.getSdkCallBack().logoutFailed(code, message);
        }
    }

    /** 登录失败; */
    public void notifyLoginFailed(int code, String message){
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
             sdkParameter.getSdkCallBack().loginFailed(code, message);
        }
    }

    /** 计算年龄; */
    private int calculateAge(String idCard) {
        // Reads the birth date from fixed positions of the identity string: characters 6 to 9 as
        // year, 10 to 11 as month, 12 to 13 as day. A string shorter than 14 characters makes
        // substring throw and non-digits make parseInt throw; empty input returns 0.
        int age = 0;
        if (!TextUtils.isEmpty(idCard)) {
            Integer iBirthYear = Integer.parseInt(idCard.substring(6, 10));
            Integer iBirthMonth = Integer.parseInt(idCard.substring(10, 12));
            Integer iBirthDay = Integer.parseInt(idCard.substring(12, 14));
            Calendar calendar = Calendar.getInstance();
            Integer iNowYear = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, so 1 is added to compare with the 1-based month taken
            // from the string.
            Integer iNowMonth = calendar.get(Calendar.MONTH) + 1;
            Integer iNowDay = calendar.get(Calendar.DAY_OF_MONTH);
            age = iNowYear - iBirthYear;
            int iMonth = iNowMonth - iBirthMonth;
            int iDay = iNowDay - iBirthDay;
            // One year is taken off when this year's birthday is still ahead: a year difference of
            // 17 with equal months and a day difference of -5 gives 16, as would a month
            // difference of -1. A year difference of zero or less is returned unchanged.
            if (age > 0) {
                if (iMonth < 0) {
                    age -= 1;
                }
                if (iMonth == 0 && iDay < 0) {
                    age -= 1;
                }
            }
        }
        return age;
    }
}
