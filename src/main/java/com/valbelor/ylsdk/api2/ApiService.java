/*
 * Sends each SDK request to the server as a static call, in one of two shapes. Account, payment,
 * phone and gift methods put their fields into a RequestParams, add a "sign" computed by
 * CipherUtil.sign from the fields already put, and post to an ApiUrls endpoint with the caller's
 * callback. Event reports go through report, which adds app, device, user and locale fields plus a
 * JSON "content" built from the event data, then posts to the report endpoint with its own
 * TextCallback. That callback passes results on to SDKManager or opens AlertDialog prompts. Token,
 * user info, saved game account and init flags are read from PreferenceUtil.
 */
package com.valbelor.ylsdk.api2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.valbelor.ylsdk.BuildConfig;
import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.dialog.AlertDialog;
import com.valbelor.ylsdk.bean.PayConfig;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKInitInfo;
import com.valbelor.ylsdk.bean.SDKPayParam;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.framework.http.HttpClient;
import com.valbelor.ylsdk.framework.http.request.HttpApi;
import com.valbelor.ylsdk.framework.http.callback.ResponseCallback;
import com.valbelor.ylsdk.framework.http.callback.TextCallback;
import com.valbelor.ylsdk.util.CipherUtil;
import com.valbelor.ylsdk.util.GsonUtil;
import com.valbelor.ylsdk.util.LogUtil;
import com.valbelor.ylsdk.util.PreferenceUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApiService {

    //用户激活
    private static final String ACTION_ACTIVATION = "activation";
    //创建心跳
    private static final String ACTION_HEARTBEAT = "heartbeat";
    //登录
    private static final String ACTION_LOGIN = "login";
    //注册
    private static final String ACTION_REGISTER = "register";
    //自定义事件
    private static final String ACTION_CUSTOM_EVENT = "customevent";
    //聊天日志
    private static final String ACTION_CHAT = "chat";
    //创建角色
    private static final String ACTION_CREATE_ROLE = "create_role";
    //角色升级
    private static final String ACTION_ROLE_LEVEL_UP = "role_level_up";

    /**
     * 用户激活
     *
     * @param context 上下文
     */
    public static void reportActivation(Context context) {
        // Activation has no event fields of its own, but report still attaches every device, app,
        // user and locale field to it.
        report(context, ACTION_ACTIVATION, "");
    }

    /**
     * 心跳
     *
     * @param context 上下文
     */
    public static void reportHeartbeat(Context context) {
        // Heartbeat errors are where report decides on the offline, real-name and anti-addiction
        // dialogs, choosing by the error code the server returns.
        report(context, ACTION_HEARTBEAT, "");
    }

    /**
     * 上报登录
     *
     * @param context 上下文
     */
    public static void reportLogin(Context context) {
        Map<String, Object> contentMap = new HashMap<>();
        contentMap.put("is_simulator", SdkConfig.SIMULATOR_FLAG);
        // login_time comes from CipherUtil.getCurrentTime, while report separately stamps gen_time
        // in epoch milliseconds on the same request.
        contentMap.put("login_time", CipherUtil.getCurrentTime());
        report(context, ACTION_LOGIN, contentMap);
    }

    /**
     * 上报注册
     *
     * @param context  上下文
     * @param account  账号
     * @param password 密码
     */
    public static void reportRegister(Context context, String account, String password) {
        // The register report sends the account inside the JSON "content" field, never the password.
        Map<String, Object> contentMap = new HashMap<>();
        contentMap.put("account", account);
        // source is the same SdkConfig.SOURCE_DEFAULT value that account login sends.
        contentMap.put("source", SdkConfig.SOURCE_DEFAULT);
        report(context, ACTION_REGISTER, contentMap);
    }

    /**
     * 自定义事件
     *
     * @param context 上下文
     */
    public static void reportCustomEvent(Context context) {
        report(context, ACTION_CUSTOM_EVENT, "");
    }

    /**
     * 聊天日志
     *
     * @param context     上下文
     * @param chatContent 聊天内容
     */
    public static void reportChat(Context context, String chatContent) {
        // Without a saved game account nothing is sent, so neither notifyChatSuccess nor
        // notifyChatFailed fires for this call.
        SDKGameAccountParam gameAccount = PreferenceUtil.getInstance().getGameAccount();
        if (gameAccount != null) {
            Map<String, Object> contentMap = new HashMap<>();
            contentMap.put("role_id", gameAccount.getRole_id());
            contentMap.put("server_id", gameAccount.getServer_id());
            // The chat text travels as-is inside the content JSON, next to the role and server ids
            // of the saved game account.
            contentMap.put("chat_content", chatContent);
            report(context, ACTION_CHAT, contentMap);
        }
    }

    /**
     * 角色、等级
     *
     * @param context 上下文
     */
    public static void reportCreateRole(Context context) {
        // Both a saved game account and saved user info are needed; if either is missing the
        // method returns without a request or any SDKManager notification.
        SDKGameAccountParam gameAccountParam = PreferenceUtil.getInstance().getGameAccount();
        if (null != gameAccountParam) {
            UserInfo userInfo = PreferenceUtil.getInstance().getUserInfo();
            if (null != userInfo) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("account", userInfo.getAccount());
                dataMap.put("role_id", gameAccountParam.getRole_id());
                dataMap.put("role_name", gameAccountParam.getRole_name());
                dataMap.put("role_level", gameAccountParam.getRole_level());
                dataMap.put("sevice_id", gameAccountParam.getServer_id());
                dataMap.put("sevice_name", gameAccountParam.getServer_name());
                dataMap.put("create_role_time", gameAccountParam.getCreate_role_time());
                dataMap.put("money", gameAccountParam.getMoney());
                dataMap.put("experience", gameAccountParam.getExperience());
                // The null check comes before the == comparisons because they unbox the role type.
                // A role type of 2 sends create_role, and 3 sends role_level_up with the same map.
                // Any other value sends nothing. Example: role type 3 posts action role_level_up,
                // and its reply leads to notifyGameAccountSuccess or notifyGameAccountFailed.
                if (null != gameAccountParam.getRole_type()) {
                    if (gameAccountParam.getRole_type() == 2) {
                        report(context, ACTION_CREATE_ROLE, dataMap);
                    }
                    if (gameAccountParam.getRole_type() == 3) {
                        report(context, ACTION_ROLE_LEVEL_UP, dataMap);
                    }
                }
            }
        }
    }

    /**
     * 初始化SDK
     *
     * @param responseCallback 网络接口回调
     */
    public static void initSdk(ResponseCallback responseCallback) {
        // No call-specific fields are put, so the sign covers only what a new RequestParams
        // already holds.
        RequestParams info = new RequestParams();
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getInitUrl())).params(info).build().execute(responseCallback);
    }

    /**
     * 通过账户登录
     *
     * @param account  账户
     * @param password 密码
     * @param callback 回调
     */
    public static void loginWithAccount(String account, String password, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        info.put("account", account);
        info.put("password", password);
        // is_simulator takes SdkConfig.SIMULATOR_FLAG, and source DEFAULT marks this as account
        // login on the login endpoint it shares with phone and token login.
        info.put("is_simulator", SdkConfig.SIMULATOR_FLAG);
        info.put("source", SdkConfig.SOURCE_DEFAULT);
        // The sign is computed from the params put above it, so a new field must be put before
        // this line to be part of the signed set.
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getLoginUrl())).params(info).build().execute(callback);
    }

    /**
     * 通过手机登录
     *
     * @param phone    手机号
     * @param code     验证码
     * @param callback 回调
     */
    public static void loginWithPhone(String phone, String code, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        info.put("phone", phone);
        info.put("code", code);
        info.put("is_simulator", SdkConfig.SIMULATOR_FLAG);
        // This posts to the same login endpoint as account and token login. It differs by the
        // source value MOBILE, and it sends phone and code in place of account and password.
        info.put("source", SdkConfig.LOGIN_TYPE_MOBILE);
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getLoginUrl())).params(info).build().execute(callback);
    }

    /**
     * 通过 Token 登录
     *
     * @param token    用户标识
     * @param callback 回调
     */
    public static void loginWithToken(String token, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        info.put("token", token);
        info.put("is_simulator", SdkConfig.SIMULATOR_FLAG);
        // source TOKEN marks a token login on the shared login endpoint; no account or password is
        // sent.
        info.put("source", SdkConfig.LOGIN_TYPE_TOKEN);
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getLoginUrl())).params(info).build().execute(callback);
    }


    /**
     * 第三方登录
     *
     * @param openId    用户id
     * @param openToken 用户token
     * @param realName  姓名
     * @param age       年龄
     * @param callback  回调
     */
    public static void loginThirdParty(String openId, String openToken, String realName, String age, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        info.put("open_id", openId);
        info.put("open_token", openToken);
        // real_name and age are put only when non-empty, so when absent they are neither sent nor
        // part of the sign input.
        if (!TextUtils.isEmpty(realName)) {
            info.put("real_name", realName);
        }
        if (!TextUtils.isEmpty(age)) {
            info.put("age", age);
        }
        info.put("sign", CipherUtil.sign(info));
        ((HttpApi) (HttpClient.post().url(ApiUrls.getThirdLoginUrl()))).params(info).build().execute(callback);
    }

    /**
     * 游客登录
     *
     * @param callback 回调
     */
    public static void registerGuest(ResponseCallback callback) {
        RequestParams info = new RequestParams();
        // A guest registration sends no credentials, only the simulator flag and source GUEST, to
        // the register endpoint.
        info.put("is_simulator", SdkConfig.SIMULATOR_FLAG);
        info.put("source", SdkConfig.LOGIN_TYPE_GUEST);
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getRegisterUrl())).params(info).build().execute(callback);
    }

    /**
     * 游客注册账号密码
     *
     * @param account  账号
     * @param password 密码
     * @param callback 回调
     */
    public static void affirmAccount(String account, String password, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        info.put("account", account);
        info.put("password", password);
        // No source field is put here, unlike account login, which otherwise sends the same
        // account, password and simulator fields.
        info.put("is_simulator", SdkConfig.SIMULATOR_FLAG);
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getAffirmAccountUrl())).params(info).build().execute(callback);
    }

    /**
     * 退出登录
     *
     * @param callback 回调
     */
    public static void logout(ResponseCallback callback) {
        RequestParams info = new RequestParams();
        // The token is read from the stored session rather than passed in. Subscribe, order query,
        // pay config, phone check, real-name and gift calls read it the same way.
        info.put("token", PreferenceUtil.getInstance().getToken());
        info.put("sign", CipherUtil.sign(info));
        ((HttpApi) HttpClient.post().url(ApiUrls.getLogoutUrl())).params(info).build().execute(callback);
    }

    /**
     * 微信订阅
     *
     * @param callback 回调
     */
    public static void subscribeWeChat(ResponseCallback callback) {
        RequestParams info = new RequestParams();
        info.put("token", PreferenceUtil.getInstance().getToken());
        info.put("sign", CipherUtil.sign(info));
        ((HttpApi) HttpClient.post().url(ApiUrls.getWeChatSubscriptionUrl())).params(info).build().execute(callback);
    }

    /**
     * 创建订单
     *
     * @param paySelected 支付方式
     * @param payParam    SDK支付信息
     * @param gameAccount 游戏角色数据
     * @param callback    回调
     */
    public static void createOrder(PayConfig.ListBean paySelected, SDKPayParam payParam, SDKGameAccountParam gameAccount, ResponseCallback callback) {
        // Must be called after login, since the uid below is read from the saved user info.
        RequestParams info = new RequestParams();
        info.put("amount", payParam.getAmount());
        info.put("goods_id", payParam.getGoods_id());
        info.put("goods_desc", payParam.getGoods_desc());
        info.put("cp_order_id", payParam.getCp_order_id());
        info.put("role_id", gameAccount.getRole_id());
        info.put("role_name", gameAccount.getRole_name());
        info.put("server_id", gameAccount.getServer_id());
        info.put("server_name", gameAccount.getServer_name());
        // pay_channel and pay_way both come from the payment entry the user picked from the
        // PayConfig list.
        info.put("pay_channel", paySelected.getPay_channel());
        info.put("pay_way", paySelected.getType());
        info.put("uid", PreferenceUtil.getInstance().getUserInfo().getUid());
        info.put("token", PreferenceUtil.getInstance().getToken());
        // ext goes through CipherUtil.encode before being put, so the signature covers its encoded
        // form, not the raw value.
        info.put("ext", CipherUtil.encode(payParam.getExt()));
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getOrderUrl())).params(info).build().execute(callback);
    }

    /**
     * 查询订单
     *
     * @param order    订单号
     * @param callback 回调
     */
    public static void queryOrderStatus(String order, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        // The order number is sent under the key order_num, together with the stored token.
        info.put("order_num", order);
        info.put("token", PreferenceUtil.getInstance().getToken());
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getOrderStatusUrl())).params(info).build().execute(callback);
    }

    /**
     * 获取支付配置
     *
     * @param amount   指定金额
     * @param callback 回调
     */
    public static void getPayConfig(String amount, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        // The amount is sent as a string, and the server's pay configuration is requested for that
        // amount.
        info.put("amount", amount);
        info.put("token", PreferenceUtil.getInstance().getToken());
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getPayConfigUrl())).params(info).build().execute(callback);
    }

    private static void report(final Context context, final String action, Object contentObject) {
        // Built with the context, unlike the other requests, because the app, display, locale and
        // device fields below all read from it.
        RequestParams info = new RequestParams(context);
        info.put("action", action);
        UserInfo userInfo = PreferenceUtil.getInstance().getUserInfo();
        // Falls back to an empty user_id when no user is saved or its uid is empty, so the key is
        // present in every report.
        if (null != userInfo && !TextUtils.isEmpty(userInfo.getUid())) {
            info.put("user_id", userInfo.getUid());
        } else {
            info.put("user_id", "");
        }

        info.put("gen_time", System.currentTimeMillis());
        String adId = "";
        if (TextUtils.isEmpty(adId)) {
            adId = "1";
            info.put("adv_id", adId);
        }
        // sdk_version is this SDK's own build version, while app_name and app_version describe the
        // host app through CipherUtil.
        info.put("sdk_version", BuildConfig.VERSION_NAME);
        info.put("app_name", CipherUtil.getAppName(context));
        info.put("app_version", CipherUtil.getAppVersion(context));
        info.put("test_id", 1);

        // Resolution is sent as width*height in pixels of the default display; for example, 1080
        // by 2340 gives "1080*2340". Without a WindowManager the fixed "1080*1920" is sent.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null != windowManager) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
            info.put("resolution", metrics.widthPixels + "*" + metrics.heightPixels);
        } else {
            info.put("resolution", "1080*1920");
        }

        // language is the language's display name, such as "English" on an English device, while
        // country is the region code, such as "US".
        Locale locale = context.getResources().getConfiguration().locale;
        info.put("language", locale.getDisplayLanguage());
        info.put("country", locale.getCountry());
        info.put("time_zone", CipherUtil.getTimeZone());

        String userToken = PreferenceUtil.getInstance().getToken();
        // A missing token is sent as an empty string so the token key is always present.
        info.put("token", TextUtils.isEmpty(userToken) ? "" : userToken);
        // The sign is computed before info and content are put, so those two JSON fields are not
        // in the params passed to CipherUtil.sign.
        info.put("sign", CipherUtil.sign(info));

        // Device details go into a separate map that is serialized as one JSON string under info,
        // not as separate request fields.
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("idfa", "");
        infoMap.put("imei", CipherUtil.getImei(context));
        infoMap.put("imsi", CipherUtil.getImsi(context));
        infoMap.put("mac", CipherUtil.getMac());
        infoMap.put("model", CipherUtil.getModel());
        infoMap.put("buildid", Build.ID);
        infoMap.put("manufacturer", Build.MANUFACTURER);

        infoMap.put("memory_free", CipherUtil.getFreeMemory(context));
        infoMap.put("memory_total", CipherUtil.getTotalMemory(context));
        infoMap.put("network_type", CipherUtil.getNetworkType(context));
        infoMap.put("battery", CipherUtil.getBattery(context));
        infoMap.put("android_id", CipherUtil.getAndroidId(context));
        infoMap.put("advertising_id", "1");
        infoMap.put("deep_link", adId);
        infoMap.put("wifi_name", CipherUtil.getWifiName(context));

        // GsonUtil.bean2Json turns both maps into strings here, so the report carries info and
        // content as JSON text inside the form params.
        info.put("info", GsonUtil.bean2Json(infoMap));
        // content holds the caller's event data, either a field map or the argument given by the
        // simple reports.
        info.put("content", GsonUtil.bean2Json(contentObject));

        ((HttpApi) HttpClient.post().url(ApiUrls.getReportUrl())).params(info).build().execute(new TextCallback() {
            @Override
            protected boolean needLoading() {
                return false;
            }

            @Override
            public void onResponse(String response) {
                // For activation, heartbeat, login, register and custom events, a success is only
                // logged; chat and role reports also notify SDKManager.
                LogUtil.info("Callback", "response:" + response);
                if (action.equals(ACTION_CHAT)) {
                    SDKManager.getInstance().notifyChatSuccess();
                } else if (action.equals(ACTION_CREATE_ROLE) || action.equals(ACTION_ROLE_LEVEL_UP)) {
                    SDKManager.getInstance().notifyGameAccountSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.error("Callback", "msg:" + msg);
                // Errors are handled by action: chat and role reports pass the code and message to
                // SDKManager, heartbeat errors may open a dialog, and anything else is only
                // logged.
                if (action.equals(ACTION_CHAT)) {
                    SDKManager.getInstance().notifyChatFailed(code, msg);
                } else if (action.equals(ACTION_CREATE_ROLE) || action.equals(ACTION_ROLE_LEVEL_UP)) {
                    SDKManager.getInstance().notifyGameAccountFailed(code, msg);
                } else if (action.equals(ACTION_HEARTBEAT) && code == 50005) {
                    // Heartbeat code 50005 shows the offline notice with the server's message.
                    AlertDialog.getInstance().showOfflineNotice(msg).show();
                } else if (action.equals(ACTION_HEARTBEAT) && code == 50078) {
                    // Code 50078 prompts for real-name auth only when the init info has
                    // real_name_auth set to 1, a user is saved, its identity is empty and
                    // SdkConfig.realNameVerified is still false.
                    SDKInitInfo sdkInitInfo = PreferenceUtil.getInstance().getInitInfo();
                    if (null != sdkInitInfo && sdkInitInfo.getReal_name_auth() == 1) {
                        LogUtil.info("heartbeat", "检查实名信息-------------->");
                        UserInfo currentUser = PreferenceUtil.getInstance().getUserInfo();
                        if (currentUser != null && TextUtils.isEmpty(currentUser.getIdentity())) {
                            LogUtil.info("heartbeat", "需要实名认证-------------->");
                            // realNameVerified being true keeps the dialog closed even while the
                            // saved identity is still empty.
                            if (!SdkConfig.realNameVerified) {
                                AlertDialog.getInstance().showLogoutOrAuth(true).show();
                            }
                        }
                    }
                } else if (action.equals(ACTION_HEARTBEAT) && (code == 50080 || code == 50085)) {
                    // Codes 50080 and 50085 open the anti-addiction dialog with the server
                    // message, but only when the init info has prevention_of_addiction set to 1.
                    SDKInitInfo sdkInitInfo = PreferenceUtil.getInstance().getInitInfo();
                    if (null != sdkInitInfo && sdkInitInfo.getPrevention_of_addiction() == 1) {
                        AlertDialog.getInstance().showAntiAddiction(true, msg).show();
                    }
                }
            }
        });
    }

    /**
     * 获取验证码
     *
     * @param phone    手机号
     * @param action   行为
     * @param callback 回调
     */
    public static void sendPhoneCode(String phone, String action, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        info.put("phone", phone);
        // action is passed through from the caller to tell the server which flow the code is for;
        // no token is sent.
        info.put("action", action);
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getPhoneCodeUrl())).params(info).build().execute(callback);
    }

    /**
     * 绑定手机
     *
     * @param mobile   手机号
     * @param code     验证码
     * @param token    用户标识
     * @param callback 回调
     */
    public static void bindPhone(String mobile, String code, String token, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        // The phone goes under the key bind_phone, and the token is taken from the argument rather
        // than from stored preferences.
        info.put("bind_phone", mobile);
        info.put("code", code);
        info.put("token", token);
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getBindPhoneUrl())).params(info).build().execute(callback);
    }

    /**
     * 忘记密码
     *
     * @param username 用户名
     * @param callback 回调
     */
    public static void forgetPassword(String username, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        // Only the account name is sent; no token or code.
        info.put("account", username);
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getForgetPasswordUrl())).params(info).build().execute(callback);
    }

    /**
     * 修改密码
     *
     * @param username    用户名
     * @param newPassword 新密码
     * @param mobile      手机号
     * @param code        验证码
     * @param token       用户标识
     * @param callback    回调
     */
    public static void resetPassword(String username, String newPassword, String mobile, String code, String token, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        // The token is passed in by the caller; the new password, code and phone are sent together
        // in one request.
        info.put("account", username);
        info.put("new_password", newPassword);
        info.put("code", code);
        info.put("phone", mobile);
        info.put("token", token);
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getUpdatePasswordUrl())).params(info).build().execute(callback);
    }

    /**
     * 校验手机号
     *
     * @param phone    手机号
     * @param code     验证码
     * @param callback 回调
     */
    public static void checkPhone(String phone, String code, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        info.put("phone", phone);
        info.put("code", code);
        // The stored token ties the phone check to the current session.
        info.put("token", PreferenceUtil.getInstance().getToken());
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getPhoneCheckUrl())).params(info).build().execute(callback);
    }

    /**
     * 提交实名认证
     *
     * @param realName 真实姓名
     * @param identity 身份证号
     * @param callback 回调
     */
    public static void submitRealName(String realName, String identity, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        // Real name and identity number go to the user profile endpoint under the stored token.
        info.put("real_name", realName);
        info.put("identity", identity);
        info.put("token", PreferenceUtil.getInstance().getToken());
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getUserProfileUrl())).params(info).build().execute(callback);
    }

    /**
     * 获取礼包列表
     *
     * @param callback 网络接口回调
     */
    public static void getGiftList(ResponseCallback callback) {
        RequestParams info = new RequestParams();
        // Asks for page SdkConfig.PAGE_INDEX (1) with up to SdkConfig.PAGE_LIMIT (99) entries.
        info.put("limit", SdkConfig.PAGE_LIMIT);
        info.put("page", SdkConfig.PAGE_INDEX);
        info.put("token", PreferenceUtil.getInstance().getToken());
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getGiftUrl())).params(info).build().execute(callback);
    }

    /**
     * 领取礼包
     *
     * @param id       选中的礼包标识
     * @param callback 网络接口回调
     */
    public static void receiveGift(int id, ResponseCallback callback) {
        RequestParams info = new RequestParams();
        // The gift id is sent as an int under gift_id.
        info.put("gift_id", id);
        info.put("token", PreferenceUtil.getInstance().getToken());
        info.put("sign", CipherUtil.sign(info));

        ((HttpApi) HttpClient.post().url(ApiUrls.getReceiveGiftUrl())).params(info).build().execute(callback);
    }
}
