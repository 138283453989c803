/*
 * Implements the SDK's public calls as a process-wide singleton. init stores the activity and the
 * game callback, creates the login, pay and API managers, then starts an asynchronous server init.
 * Only its success sets initialized, which login, logout, pay, role reporting and chat check
 * first, together with a saved token. Failures go back through the game callback or the login and
 * pay controllers. Lifecycle calls go to the YLSDK payment instance, and there are optional single
 * listeners for activity results and resume.
 */
package com.valbelor.ylsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.valbelor.pay.virtual.YLSDK;
import com.valbelor.ylsdk.api.LoginController;
import com.valbelor.ylsdk.api.PayController;
import com.valbelor.ylsdk.api.SdkApi;
import com.valbelor.ylsdk.api2.ApiService;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKInitInfo;
import com.valbelor.ylsdk.bean.SDKParameter;
import com.valbelor.ylsdk.bean.SDKPayParam;
import com.valbelor.ylsdk.framework.http.callback.ApiCallback;
import com.valbelor.ylsdk.util.LogUtil;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ProcessUtil;
import com.valbelor.ylsdk.util.ToastUtil;
import com.valbelor.ylsdk.util.YLSdkBridge;

/**
 * 对外接口的实现类
 *
 */
public class SDKManager implements SDKApi {

    private static final String TAG = "SDKManager";
    private SDKParameter sdkParameter;
    private static SDKManager instance;
    private ActivityResultListener activityResultListener;
    private ResumeListener resumeListener;

    //用户登录、实名、切换账号管理器
    private LoginController loginController;
    //支付管理器
    private PayController payController;
    //API网关
    private SdkApi sdkApi;

    private boolean initialized = false;

    /**
     * Synchronized, so two threads asking at once get the same instance.
     */
    public static synchronized SDKManager getInstance() {
        Log.d(TAG, "SDKManager getInstance");
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    @Override
    public void init(final Activity activity, final SDKCallBack sdkCallBack) {
        // Set to 1 on an emulator and 0 otherwise, before any request is sent.
        SdkConfig.SIMULATOR_FLAG = ProcessUtil.isEmulator(activity) ? 1 : 0;
        //初始化所需参数
        sdkParameter = new SDKParameter(activity, sdkCallBack);
        // Managers are replaced on each init() call and exist before the async initSdk completes.
        // Until init() runs they are null, and the calls that use them do nothing.
        loginController = new LoginController();
        payController = new PayController();
        sdkApi = new SdkApi();
        //初始化数据
        YLSdkBridge.init(activity);
        // The handlers below read sdkParameter when they fire. If init is called a second time
        // before the first call completes, both results go to the newer callback.
        ApiService.initSdk(new ApiCallback<SDKInitInfo>() {
            @Override
            public void onSuccess(SDKInitInfo sdkInitInfo) {
                //初始化成功之后上报激活
                ApiService.reportActivation(activity);
                //保存参数
                PreferenceUtil.getInstance().saveInitInfo(sdkInitInfo);
                // Set only after the init info is saved, so pay can read getInitInfo once this
                // flag is true.
                SDKManager.this.initialized = true;
                if (SDKManager.this.sdkParameter != null && SDKManager.this.sdkParameter.getSdkCallBack() != null) {
                    SDKManager.this.sdkParameter.getSdkCallBack().initSuccess();
                }
            }

            // A failure leaves initialized as it was; to try again, the game must call init again.
            @Override
            public void onFailure(int code, String msg) {
                if (SDKManager.this.sdkParameter != null && SDKManager.this.sdkParameter.getSdkCallBack() != null) {
                    SDKManager.this.sdkParameter.getSdkCallBack().initFailed(code, msg);
                }
            }
        });
    }

    /**
     * 获取SDK所需参数
     */
    public SDKParameter getParameter() {
        return sdkParameter;
    }

    /**
     * 获取activity
     */
    public Activity getActivity() {
        // Returns null before init; the callers below check for null before they touch the
        // activity.
        if (sdkParameter == null) {
            LogUtil.error(TAG, "尚未初始化");
            return null;
        }
        return sdkParameter.getActivity();
    }

    /**
     * 获取帐号管理器
     */
    public LoginController getLoginController() {
        return loginController;
    }

    /**
     * 获取支付管理器
     */
    public PayController getPayController() {
        return payController;
    }

    /**
     * 获取API网关
     */
    public SdkApi getSdkApi() {
        return sdkApi;
    }

    /**
     * 是否已经登录
     */
    private boolean isLoggedIn() {
        // The user counts as logged in when a non-empty token is stored; null and "" both count as
        // logged out.
        return !TextUtils.isEmpty(PreferenceUtil.getInstance().getToken());
    }

    /**
     * 登录接口
     */
    @Override
    public void login() {
        // Before init loginController is also null, so nothing is reported. After a failed server
        // init it reports code 1.
        if (!initialized) {
            if (loginController != null) {
                loginController.notifyLoginFailed(1, "SDK尚未初始化");
            }
            return;
        }

        getLoginController().authorizeAndLogin();
    }

    /**
     * 登出接口
     */
    @Override
    public void logout() {
        if (!initialized) {
            if (loginController != null) {
                loginController.notifyLogoutFailed(1, "SDK尚未初始化");
            }
            return;
        }
        if (!isLoggedIn()) {
            getLoginController().notifyLogoutFailed(1, "SDK尚未登录");
            return;
        }

        // Logout here goes through a confirmation dialog; quickLogout below logs out directly
        // without one.
        getLoginController().showExitAccountDialog();
    }

    /**
     * 游戏内部退出登录/切换账号
     */
    @Override
    public void quickLogout() {
        if (!initialized) {
            if (loginController != null) {
                loginController.notifyLogoutFailed(1, "SDK尚未初始化");
            }
            return;
        }
        if (!isLoggedIn()) {
            getLoginController().notifyLogoutFailed(1, "SDK尚未登录");
            return;
        }

        getLoginController().logout();
    }

    /**
     * 退出游戏时调用
     */
    @Override
    public void exit() {
        // exit needs neither a successful init nor a login; before init it does nothing.
        if (loginController != null) {
            loginController.showExitGameDialog();
        }
    }

    /**
     * 调起SDK支付界面
     */
    @Override
    public void pay(SDKPayParam param) {
        // The checks run in this order: init, login, the charge switch from the saved init info,
        // the saved role, then the order fields. For example, a logged-in user with enable_charge
        // 0 sees a toast and gets the failure callback, and the fields are never checked.
        if (!initialized) {
            showPayError("SDK尚未初始化！");
        } else if (!isLoggedIn()) {
            showPayError("SDK尚未登录");
        } else if (PreferenceUtil.getInstance().getInitInfo().getEnable_charge() == 0) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ToastUtil.show(getActivity(), "暂未开通支付！");
            }
            showPayError("暂未开通支付！");
        } else {
            SDKGameAccountParam gameAccountParam = PreferenceUtil.getInstance().getGameAccount();
            // Pay needs a role that was reported through gameAccount first, because that call is
            // what saves it.
            if (gameAccountParam == null) {
                showPayError("角色信息未上传！");
            } else if (TextUtils.isEmpty(param.getCp_order_id())) {
                showPayError("订单号不能为空！");
            } else if (TextUtils.isEmpty(param.getAmount())) {
                showPayError("商品价格不能为空！");
            } else if (TextUtils.isEmpty(param.getGoods_id())) {
                showPayError("道具ID不能为空！");
            } else if (TextUtils.isEmpty(param.getGoods_desc())) {
                showPayError("道具描述不能为空！");
            } else {
                // The saved role is passed along with the order.
                getPayController().pay(param, gameAccountParam);
            }
        }
    }

    /**
     * 提示支付错误，并回调callback
     */
    private void showPayError(String msg) {
        // Every pay failure uses code 1; when there is no pay controller, only the log line
        // remains.
        Log.e(TAG, msg);
        if (payController != null) {
            payController.onPayFailed(1, msg);
        }
    }

    /**
     * 记录角色相关信息
     */
    @Override
    public void gameAccount(SDKGameAccountParam param) {
        if (!initialized) {
            showGameAccountError("SDK尚未初始化");
            return;
        }
        if (!isLoggedIn()) {
            showGameAccountError("SDK尚未登录");
            return;
        }
        // Init and login are checked before the null test, so a null param sent before login
        // reports the login error.
        if (null == param) {
            showGameAccountError("角色对象不能为空！");
            return;
        }
        if (null == param.getRole_type()) {
            showGameAccountError("角色类型不能为空！");
            return;
        }
        if (TextUtils.isEmpty(param.getRole_id())) {
            showGameAccountError("角色ID不能为空！");
            return;
        }
        if (TextUtils.isEmpty(param.getRole_id())) {
            showGameAccountError("角色ID不能为空！");
            return;
        }
        if (TextUtils.isEmpty(param.getRole_name())) {
            showGameAccountError("角色名称不能为空！");
            return;
        }
        // Role level is a boxed value that is only checked for null, so 0 passes.
        if (null == param.getRole_level()) {
            showGameAccountError("角色等级不能为空！如果没有请填0");
            return;
        }
        if (TextUtils.isEmpty(param.getServer_id())) {
            showGameAccountError("服务器ID不能为空！");
            return;
        }
        if (TextUtils.isEmpty(param.getServer_name())) {
            showGameAccountError("服务器名称不能为空！");
            return;
        }
        if (TextUtils.isEmpty(param.getCreate_role_time())) {
            showGameAccountError("创角时间不能为空！如果没有，请填1");
            return;
        }
        if (TextUtils.isEmpty(param.getMoney())) {
            showGameAccountError("金钱不能为空！如果没有，请填0");
            return;
        }
        if (TextUtils.isEmpty(param.getExperience())) {
            showGameAccountError("经验不能为空！如果没有，请填0");
            return;
        }
        // The role is saved and sent to the bridge before the type picks the callback. So even a
        // type 2 or 3 report whose activity is gone has already stored the role.
        PreferenceUtil.getInstance().saveGameAccount(param);
        YLSdkBridge.submitGameAccount(param);
        // Role types 2 and 3 trigger a create-role report, and this method raises no success
        // callback for them; any other type reports success at once. For example, role_type 1
        // saves the role and calls gameAccountSuccess straight away.
        if (param.getRole_type() == 2 || param.getRole_type() == 3) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ApiService.reportCreateRole(getActivity());
            } else {
                showGameAccountError("Activity被销毁");
            }
        } else {
            notifyGameAccountSuccess();
        }
    }

    public void notifyGameAccountSuccess() {
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            sdkParameter.getSdkCallBack().gameAccountSuccess();
        }
    }

    /**
     * Local validation failures all use error code 1.
     */
    private void showGameAccountError(String msg) {
        notifyGameAccountFailed(1, msg);
    }

    public void notifyGameAccountFailed(int errorCode, String msg) {
        Log.e(TAG, msg);
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            sdkParameter.getSdkCallBack().gameAccountFailed(errorCode, msg);
        }
    }

    /**
     * 发起聊天
     */
    @Override
    public void chat(String to) {
        if (!initialized) {
            notifyChatFailed(1, "SDK尚未初始化");
            return;
        }
        if (!isLoggedIn()) {
            notifyChatFailed(1, "SDK尚未登录");
            return;
        }
        // Chat requires a role saved earlier by gameAccount.
        if (PreferenceUtil.getInstance().getGameAccount() == null) {
            notifyChatFailed(1, "角色信息未上传！");
            return;
        }
        // With no live activity the report is skipped, and this method raises no callback.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ApiService.reportChat(getActivity(), to);
        }
    }

    public void notifyChatSuccess() {
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            sdkParameter.getSdkCallBack().chatSuccess();
        }
    }

    public void notifyChatFailed(int errorCode, String msg) {
        Log.e(TAG, msg);
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            sdkParameter.getSdkCallBack().chatFailed(errorCode, msg);
        }
    }

    @Override
    public void onResume() {
        // The payment instance is resumed before the game's own resume listener.
        YLSDK.getInstance().onResume();
        if (resumeListener != null) {
            resumeListener.onResume();
        }
    }

    @Override
    public void onPause() {
        YLSDK.getInstance().onPause();
    }

    @Override
    public void onStart() {
        YLSDK.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        YLSDK.getInstance().onRestart();
    }

    @Override
    public void onStop() {
        YLSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        YLSDK.getInstance().onDestroy();
        // Stored preferences are cleared only when the stored activity exists and is not
        // finishing.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            PreferenceUtil.getInstance(activity).clear();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        YLSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The payment instance sees the result first, then the single registered listener.
        YLSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        YLSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        YLSDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Only one listener is kept; setting another replaces it, and null removes it.
     */
    public void setActivityResultListener(ActivityResultListener activityResultListener) {
        this.activityResultListener = activityResultListener;
    }

    public void setResumeListener(ResumeListener resumeListener) {
        this.resumeListener = resumeListener;
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface ResumeListener {
        void onResume();
    }
}
