/*
 * Builds the absolute endpoint addresses that ApiService posts to, with each getter adding a fixed
 * path to BASE_URL. BASE_URL ends in a slash, so the paths start without one; for example,
 * getLoginUrl gives BASE_URL followed by api/login. The getters are static and need no instance,
 * while getInstance only creates a shared object lazily.
 */
package com.valbelor.ylsdk.api2;

/**
 * 接口 URL
 */
public class ApiUrls {
    //域名地址
    public static final String BASE_URL = "https://sdk-api.example/";
    //静态资源地址
    public static final String STATIC_URL = "https://cdn-static.example/";
    private static final long TIMEOUT_SECONDS = 10L;

    private static ApiUrls instance;

    /**
     * synchronized, so two threads calling it for the first time at once still end up with a
     * single instance.
     */
    public static synchronized ApiUrls getInstance() {
        if (instance == null) {
            instance = new ApiUrls();
        }
        return instance;
    }

    /**
     * 初始化接口
     *
     * @return 接口路径
     */
    public static String getInitUrl() {
        return BASE_URL + "api/appinit";
    }

    /**
     * 获取验证码接口
     *
     * @return 接口路径
     */
    public static String getPhoneCodeUrl() {
        return BASE_URL + "api/phone/getCode";
    }

    /**
     * 登录接口
     *
     * @return 接口路径
     */
    public static String getLoginUrl() {
        // Account, phone and token login all use this one endpoint; ApiService tells them apart by
        // the source field it sends.
        return BASE_URL + "api/login";
    }

    /**
     * 第三方登录接口
     *
     * @return 接口路径
     */
    public static String getThirdLoginUrl() {
        return BASE_URL + "api/thirdLogin";
    }


    /**
     * 注册接口
     *
     * @return 接口路径
     */
    public static String getRegisterUrl() {
        // Guest registration posts here, while turning a guest into an account uses the
        // affirmAccount path below.
        return BASE_URL + "api/register";
    }

    /**
     * 注册账号密码接口
     *
     * @return 接口路径
     */
    public static String getAffirmAccountUrl() {
        return BASE_URL + "api/affirmAccount";
    }

    /**
     * 退出登录接口
     *
     * @return 接口路径
     */
    public static String getLogoutUrl() {
        return BASE_URL + "api/logout";
    }

    /**
     * 微信订阅接口
     *
     * @return 接口路径
     */
    public static String getWeChatSubscriptionUrl() {
        return BASE_URL + "api/WeChatSubscription";
    }

    /**
     * 创建订单接口
     *
     * @return 接口路径
     */
    public static String getOrderUrl() {
        return BASE_URL + "api/order";
    }

    /**
     * 获取支付配置接口
     *
     * @return 接口路径
     */
    public static String getPayConfigUrl() {
        return BASE_URL + "api/getPayConfig";
    }

    /**
     * 获取订单状态接口
     *
     * @return 接口路径
     */
    public static String getOrderStatusUrl() {
        return BASE_URL + "api/orderStatus";
    }

    /**
     * 上报数据接口
     *
     * @return 接口路径
     */
    public static String getReportUrl() {
        // Every event sent through ApiService.report comes here, whatever its action; the action
        // field tells them apart.
        return BASE_URL + "api/report";
    }

    /**
     * 绑定手机接口
     *
     * @return 接口路径
     */
    public static String getBindPhoneUrl() {
        return BASE_URL + "api/bindPhone";
    }

    /**
     * 实名信息接口
     *
     * @return 接口路径
     */
    public static String getUserProfileUrl() {
        return BASE_URL + "api/userProfile";
    }

    /**
     * 忘记密码接口
     *
     * @return 接口路径
     */
    public static String getForgetPasswordUrl() {
        return BASE_URL + "api/forgetPassword";
    }

    /**
     * 修改密码接口
     *
     * @return 接口路径
     */
    public static String getUpdatePasswordUrl() {
        return BASE_URL + "api/updatePassword";
    }

    /**
     * 验证手机号接口
     *
     * @return 接口路径
     */
    public static String getPhoneCheckUrl() {
        // The phone check lives under the same api/phone/ prefix as the code request.
        return BASE_URL + "api/phone/isCheck";
    }

    /**
     * 获取礼包列表接口
     *
     * @return 接口路径
     */
    public static String getGiftUrl() {
        return BASE_URL + "api/gift";
    }

    /**
     * 领取礼包接口
     *
     * @return 接口路径
     */
    public static String getReceiveGiftUrl() {
        return BASE_URL + "api/receiveGift";
    }


}
