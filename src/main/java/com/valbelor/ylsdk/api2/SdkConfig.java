/*
 * Holds SDK-wide settings as public static mutable fields, plus readers for the host app's
 * manifest meta-data. The request constants here feed ApiService: source values, the simulator
 * flag and paging. Many fields copy the value of another field when the class loads, so
 * reassigning the source field later does not change the copy. The meta-data readers look up the
 * app's meta-data bundle and keep their starting default (0, false or an empty string) when the
 * lookup throws, which also covers an app with no meta-data at all.
 */
package com.valbelor.ylsdk.api2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * SDK配置
 */
public class SdkConfig {

    /**
     * Read by the heartbeat error handling in ApiService: while this is false, a 50078 heartbeat
     * error can still open the real-name dialog.
     */
    public static boolean realNameVerified = false; //是否提交了实名信息

    public static String PLATFORM = "android"; //不用修改-设备类型
    public static String CHANNEL_ID = "10000"; //渠道ID
    public static String SDK_SOURCE = "99"; //来自SDK：99
    public static String APP_KEY = "9798d0d64618e47a";

    public static String ACTION_REGISTER_OR_LOGIN = "registerOrLogin"; //注册或登录
    public static String ACTION_BINDING = "binding"; //绑定
    public static String ACTION_NEW_USER_BINDING = "newUserBinding"; //新用户绑定
    public static String ACTION_UNBIND = "untying"; //解绑
    public static String ACTION_RESET_PASSWORD = "resetPassword"; //重置密码

    /**
     * These copy the ACTION_* values when the class loads; reassigning an ACTION_* field later
     * leaves them unchanged.
     */
    public static String CODE_TYPE_BIND = ACTION_BINDING; //绑定手机
    public static String CODE_TYPE_CHANGE = ACTION_UNBIND; //换绑:验证旧手机
    public static String CODE_TYPE_RESET_PWD = ACTION_RESET_PASSWORD; //找回密码
    public static String CODE_TYPE_RESET = ACTION_REGISTER_OR_LOGIN; //手机登录

    /**
     * Sent as the source field: MOBILE for phone login, GUEST for guest registration, TOKEN for
     * token login, and DEFAULT for account login and register reports.
     */
    public static String LOGIN_TYPE_MOBILE = "MOBILE"; //登录方式-手机
    public static String LOGIN_TYPE_GUEST = "GUEST"; //登录方式-游客
    public static String SOURCE_DEFAULT = "DEFAULT"; //登录方式-默认
    public static String LOGIN_TYPE_TOKEN = "TOKEN"; //登录方式-Token

    /**
     * Sent as is_simulator in account, phone and token login, guest registration, affirm-account
     * requests and login reports.
     */
    public static int SIMULATOR_FLAG = 0;
    public static int TYPE_1 = 1;
    public static int TYPE_2 = 2;
    public static int TYPE_3 = 3;
    public static int STATE_1 = 1;
    public static int STATE_2 = 2;
    public static int STATE_3 = 3;
    public static int STATE_4 = 4;
    public static int RETRY_LIMIT = 15;
    public static int OPTION_1 = 1;
    public static int OPTION_2 = 2;
    public static int OPTION_3 = 3;
    public static int OPTION_4 = 4;
    public static int OPTION_5 = 5;

    // 登录方式/页签: 账号, 手机, 账号登录不切换页签
    public static int LOGIN_TYPE_ACCOUNT = TYPE_1;
    /**
     * Tab ids 1 to 3 are copied from TYPE_1 to TYPE_3.
     */
    public static int LOGIN_TYPE_PHONE = TYPE_2;
    public static int LOGIN_TYPE_ACCOUNT_KEEP_TAB = TYPE_3;
    // 礼包面板
    public static int STATE_GIFT_DETAIL = STATE_1;
    public static int STATE_GIFT_LIST = STATE_2;
    public static int STATE_GIFT_USAGE = STATE_3;
    // 修改密码步骤
    public static int STEP_GET_CODE = OPTION_1;
    public static int STEP_SUCCESS = OPTION_2;
    public static int STEP_UPDATE_PWD = OPTION_3;
    public static int STEP_PHONE_CHECK = OPTION_4;
    public static int STEP_PHONE_WAIVE = OPTION_5;
    // 绑定手机/找回密码面板
    public static int STATE_GET_CODE = STEP_GET_CODE;
    /**
     * The first two panel states take 1 and 2 from the step constants, and the literals after them
     * continue from 3 to 7, so each panel state has its own value.
     */
    public static int STATE_SUCCESS = STEP_SUCCESS;
    public static int STATE_BIND_PHONE = 3;
    public static int STATE_CHANGE_PHONE = 4;
    public static int STATE_NO_PHONE = 5;
    public static int STATE_INPUT_ACCOUNT = 6;
    public static int STATE_NEW_PASSWORD = 7;
    // 找回密码模式 (与 STATE_BIND_PHONE/STATE_CHANGE_PHONE 不同)
    public static int TYPE_INPUT_ACCOUNT = 8;
    /**
     * 8 and 9 sit above the panel states 1 to 7, so a mode value can never equal a panel state.
     */
    public static int TYPE_RESET_PASSWORD = 9;
    public static int PAGE_ACCOUNT_APPEAL = 1;
    public static int PAGE_ACCOUNT_REPAIR = 2;
    // 请求结果
    public static int RESULT_LOGIN_SUCCESS = STEP_SUCCESS;
    /**
     * RESULT_LOGIN_SUCCESS is 2 and RESULT_VERIFY_SUCCESS is 1, the same numbers as the steps they
     * copy.
     */
    public static int RESULT_VERIFY_SUCCESS = STEP_GET_CODE;

    public static String SIGNING_CERT_FINGERPRINT = "9F:A3:F6:71:18:6C:05:5D:62:12:D7:C4:F4:04:C2:35:C4:28:D5:E2";

    /**
     * Computed once when the class loads, from the external storage root plus a folder ending in a
     * slash, so file names such as USER_MESSAGE_FILE can be added directly.
     */
    public static String EXTERNAL_DIR_PATH = Environment.getExternalStorageDirectory().toString() + "/com.example.sdk/";
    public static String USER_MESSAGE_FILE = "userMessage.txt";
    public static String PHONE_MESSAGE_FILE = "phoneMessage.txt";

    public static int OFFSET_START = 0;
    public static int MAX_COUNT = 100;

    /**
     * Keeps its starting value until loadProductKey runs.
     */
    public static String PRODUCT_KEY = "";
    /**
     * 分页-页码大小
     */
    public static int PAGE_LIMIT = 99;
    /**
     * 分页-页码
     */
    public static int PAGE_INDEX = 1;

    /**
     * 获取AppId
     * @param appContext Application Context
     * @return AppId
     */
    public static int getAppId (Context appContext) {
        // Returns 0 when YLHD_APP_ID is missing or the meta-data cannot be read.
        return readMetaInt(appContext, "YLHD_APP_ID");
    }

    /**
     * 获取gameId
     * @param appContext Application Context
     * @return gameId
     */
    public static String getGameId (Context appContext) {
        // The int is turned into text by concatenation; for example, 1234 becomes "1234", and a
        // missing key gives "0".
        return "" + readMetaInt(appContext, "YLHD_GAME_ID");
    }

    /**
     * 读取Product key
     * @param appContext Application Context
     */
    public static void loadProductKey (Context appContext) {
        // Overwrites PRODUCT_KEY, so it must run before anything reads the key. A key absent from
        // an existing bundle gives null, since Bundle.getString returns null for a missing key.
        PRODUCT_KEY = readMetaString(appContext, "YLHD_PRODUCT_KEY");
    }

    /**
     * Debug模式
     * @param appContext Application Context
     * @return 是否为Debug模式
     */
    public static Boolean isDebug (Context appContext) {
        // The primitive result is boxed into a Boolean, so this never returns null.
        return readMetaBoolean(appContext, "YLHD_DEBUG");
    }


    /**
     * 读取String数据
     * @param context 上下文
     * @param key 键
     * @return String 值
     */
    public static String readMetaString(Context context, String key) {
        String msg = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // If the manifest has no meta-data at all, metaData is null; the NullPointerException
            // is caught and the starting value is returned.
            msg = appInfo.metaData.getString(key);
        } catch (Exception e) {
            // Failures are only printed as a stack trace; the caller gets the default and no
            // error.
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 读取Int数据
     * @param context 上下文
     * @param key 键
     * @return int 值
     */
    public static int readMetaInt(Context context, String key) {
        int msg = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getInt gives 0 for a missing key, and the catch also leaves 0, so a caller
            // cannot tell a stored 0 from an absent key.
            msg = appInfo.metaData.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 读取Boolean数据
     * @param context 上下文
     * @param key 键
     * @return Boolean 值
     */
    public static boolean readMetaBoolean(Context context, String key){
        boolean msg = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getBoolean gives false for a missing key or a value of another type, the same
            // result as a failed lookup.
            msg = appInfo.metaData.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }
}
