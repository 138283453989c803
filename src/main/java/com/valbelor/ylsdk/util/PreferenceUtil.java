/*
 * Singleton store over one private SharedPreferences file for SDK login state: token, uid, user
 * info, init info, game account, phone, and a list of saved accounts with passwords. The typed
 * getters and setters null-check the preferences, so after clear() they become no-op writes and
 * default reads. Objects are stored as JSON through GsonUtil. The account list is JSON passed
 * through CipherUtil with SdkConfig.SIGNING_CERT_FINGERPRINT. Some reads fall back to files read
 * through FileUtil.
 */
package com.valbelor.ylsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKInitInfo;
import com.valbelor.ylsdk.bean.SDKLoginUser;
import com.valbelor.ylsdk.bean.UserInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 往SP里存储数据的工具类
 */
public class PreferenceUtil {

    public static final String TAG = "PreferenceUtil";
    private static final String PREFERENCE_NAME = "PREFERENCE_VALBELOR";

    private static final String KEY_TOKEN = "TOKEN"; // token
    private static final String KEY_UID = "UID"; // 用户ID
    private static final String KEY_INIT = "INIT"; // 初始化信息
    private static final String KEY_ACCOUNT = "ACCOUNT"; // 登录用户信息
    private static final String KEY_GAME_ACCOUNT = "GAME_ACCOUNT"; // 信息
    private static final String KEY_ACCOUNT_PASSWORD = "ACCOUNT_PASSWORD"; // 账号密码
    private static final String KEY_PHONE = "PHONE";
    /**
     * Package-visible keys, unlike the private ones above.
     */
    static final String DEVICE_ID = "DEVICE_ID";
    static final String DEVICE_UUID = "DEVICE_UUID";

    /**
     * Created by either getInstance overload and dropped by clear().
     */
    private static PreferenceUtil instance;
    private SharedPreferences preferences;

    private PreferenceUtil(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance from the SDKManager activity on first use. If no activity is set yet it
     * returns null, so the SDK must be initialised or getInstance(Context) called first.
     */
    public static PreferenceUtil getInstance() {
        if (instance != null) {
            return instance;
        }

        Activity activity = SDKManager.getInstance()
            .getActivity();
        if (activity != null) {
            instance = new PreferenceUtil(activity);
        }

        return instance;
    }

    /**
     * The first context passed wins; later calls ignore their context while an instance exists.
     */
    public static PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtil(context);
        }
        return instance;
    }

    public void setLong(String key, long value) {
        if (this.preferences != null) {
            // apply writes to disk asynchronously, but later reads in the same process see the new
            // value at once.
            this.preferences.edit()
                .putLong(key, value)
                .apply();
        }
    }

    public long getLong(String key, long defValue) {
        return this.preferences != null ? this.preferences.getLong(key, defValue) : defValue;
    }

    public void setBoolean(String key, boolean value) {
        if (this.preferences != null) {
            this.preferences.edit()
                .putBoolean(key, value)
                .apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.preferences != null ? this.preferences.getBoolean(key, defValue) : defValue;
    }

    public void setInt(String key, int value) {
        if (this.preferences != null) {
            this.preferences.edit()
                .putInt(key, value)
                .apply();
        }
    }

    public int getInt(String key, int defValue) {
        return this.preferences != null ? this.preferences.getInt(key, defValue) : defValue;
    }

    public String getString(String key, String defValue) {
        return this.preferences != null ? this.preferences.getString(key, defValue) : defValue;
    }

    public void setString(String key, String value) {
        if (this.preferences != null) {
            this.preferences.edit()
                .putString(key, value)
                .apply();
        }
    }

    /**
     * A null value is stored as an empty string rather than removing the key.
     */
    private void putObject(String key, Object value) {
        this.setString(key, value == null ? "" : GsonUtil.bean2Json(value));
    }

    public void saveInitInfo(SDKInitInfo initInfo) {
        this.putObject(KEY_INIT, initInfo);
    }

    public SDKInitInfo getInitInfo() {
        SDKInitInfo initInfo = null;

        try {
            // Any parse failure leaves the result null.
            initInfo = GsonUtil.json2Bean(this.getString(KEY_INIT, ""), SDKInitInfo.class);
        } catch (Exception e) {
            ;
        }

        return initInfo;
    }

    /**
     * 保存手机号
     *
     * @param phone 手机号
     */
    public void savePhone(String phone) {
        this.setString(KEY_PHONE, phone);
    }


    /**
     * 获取手机号
     */
    public String getPhone() {
        String phone = this.getString(KEY_PHONE, "");
        if (TextUtils.isEmpty(phone)) {
            // File fallback when no phone is stored; trim strips the "\r\n" that readFile adds
            // after each line.
            phone = FileUtil.readFile(SdkConfig.PHONE_MESSAGE_FILE).trim();
        }
        return phone;
    }

    /**
     * 保存账号密码
     *
     * @param account 账号
     * @param pwd     密码
     */
    public void saveAccountPassword(String account, String pwd) {
        // The new entry goes in first, so it heads the saved list. Its old copy is removed from
        // the loaded map so that putAll cannot overwrite the new password. Example: stored {a:1,
        // b:2}, saving (b, 3) gives b:3 first, then a:1.
        Map<String, String> map = new LinkedHashMap<>();
        map.put(account, pwd);

        HashMap<String, String> listMap = getAccountPasswordMapCopy();
        if (listMap != null) {
            listMap.remove(account);
            map.putAll(listMap);
        }
        String json = GsonUtil.bean2Json(map);
        String entry = CipherUtil.encrypt(json, SdkConfig.SIGNING_CERT_FINGERPRINT);
        this.setString(KEY_ACCOUNT_PASSWORD, entry);
    }

    /**
     * 获取账号密码
     *
     * @return map
     */
    public HashMap<String, String> getAccountPasswordMap() {
        try {
            // The file is read on every call, because the default is evaluated before getString,
            // but it is used only when the key is absent. An empty entry gives null, as does any
            // decrypt or parse exception.
            String entry = this.getString(KEY_ACCOUNT_PASSWORD, FileUtil.readFile(SdkConfig.USER_MESSAGE_FILE));
            return TextUtils.isEmpty(entry) ? null
                    : GsonUtil.json2Map(CipherUtil.decrypt(entry, SdkConfig.SIGNING_CERT_FINGERPRINT), String.class, String.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 保存账号密码list
     *
     * @param map 账号密码值
     */
    public void saveAccountPasswordMap(HashMap<String, String> map) {
        // A null map is ignored; otherwise the whole map replaces the stored list, in the same
        // encoded form saveAccountPassword writes.
        if (map != null) {
            this.setString(KEY_ACCOUNT_PASSWORD, CipherUtil.encrypt(GsonUtil.bean2Json(map), SdkConfig.SIGNING_CERT_FINGERPRINT));
        }
    }

    /**
     * Returns exactly what getAccountPasswordMap returns.
     */
    public HashMap<String, String> getAccountPasswordMapCopy() {
        return getAccountPasswordMap();
    }

    public String getToken() {
        return this.getString(KEY_TOKEN, "");
    }

    public String getUid() {
        return this.getString(KEY_UID, "");
    }

    /**
     * Token and uid are also kept under their own keys, so getToken and getUid need no JSON parse;
     * a null user clears all three to "".
     */
    public void saveUserInfo(UserInfo userInfo) {
        this.putObject(KEY_ACCOUNT, userInfo);
        this.setString(KEY_TOKEN, userInfo == null ? "" : userInfo.getToken());
        this.setString(KEY_UID, userInfo == null ? "" : userInfo.getUid());
    }

    public UserInfo getUserInfo() {
        UserInfo userInfo = null;

        try {
            String json = this.getString(KEY_ACCOUNT, "");
            userInfo = GsonUtil.json2Bean(json, UserInfo.class);
        } catch (Exception e) {
            ;
        }

        return userInfo;
    }

    /**
     * Fills real name and age into the given user from the stored UserInfo. A non-empty third_age
     * is used as is; otherwise age is computed from identity against the user's login time.
     * Malformed identity input gives age 0, while a non-numeric third_age returns without touching
     * the user's age.
     */
    public SDKLoginUser fillUserAge(SDKLoginUser user) {
        int age = 0;

        try {
            // Goes through the singleton rather than this; it is the same object unless clear()
            // has run.
            UserInfo userInfo = getInstance().getUserInfo();
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.getThird_age())) {
                    user.setReal_name(userInfo.getReal_name());
                    try{
                        age = Integer.valueOf(userInfo.getThird_age());
                        user.setAge(age);
                    } catch (NumberFormatException e) {
                        LogUtil.error(TAG, "getSDKLoginUser Error：" + e.getMessage());
                   }
                    return user;
                } else {
                    String identity = userInfo.getIdentity();
                    if (!TextUtils.isEmpty(identity)) {
                        user.setIdentity(identity);
                        user.setReal_name(userInfo.getReal_name());
                        // birth date (yyyyMMdd) is taken from the identity number
                        Integer birthYear = Integer.parseInt(identity.substring(6, 10));
                        // Characters 6–9, 10–11 and 12–13 hold year, month and day. A shorter
                        // identity throws, the outer catch swallows it, and age stays 0.
                        Integer birthMonth = Integer.parseInt(identity.substring(10, 12));
                        Integer birthDay = Integer.parseInt(identity.substring(12, 14));
                        Calendar calendar = Calendar.getInstance();
                        // login_time is in seconds, hence the multiplication by 1000 for Calendar.
                        calendar.setTimeInMillis(user.getLogin_time() * 1000L);
                        Integer year = calendar.get(Calendar.YEAR);
                        Integer month = calendar.get(Calendar.MONTH) + 1;
                        Integer day = calendar.get(Calendar.DAY_OF_MONTH);
                        // Counts whole years: the year difference drops by one when the login
                        // month is before the birth month, or in the same month with an earlier
                        // day. Example: a year difference of 24, same month, login day 14 and
                        // birth day 15 gives 23. A difference of 0 or less is left unchanged.
                        age = year - birthYear;
                        int monthDiff = month - birthMonth;
                        int dayDiff = day - birthDay;
                        if (age > 0) {
                            if (monthDiff < 0) {
                                --age;
                            }

                            if (monthDiff == 0 && dayDiff < 0) {
                                --age;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ;
        }

        user.setAge(age);
        return user;
    }

    public void saveGameAccount(SDKGameAccountParam gameAccount) {
        this.putObject(KEY_GAME_ACCOUNT, gameAccount);
    }

    public SDKGameAccountParam getGameAccount() {
        SDKGameAccountParam gameAccount = null;

        try {
            String json = this.getString(KEY_GAME_ACCOUNT, "");
            gameAccount = GsonUtil.json2Bean(json, SDKGameAccountParam.class);
        } catch (Exception e) {
            ;
        }

        return gameAccount;
    }

    public void remove(String key) {
        if (this.preferences != null) {
            this.preferences.edit()
                .remove(key)
                .apply();
        }
    }

    /**
     * Drops the shared instance and this object's preferences. Code still holding this object gets
     * defaults and no-op writes, while the next getInstance builds a fresh object.
     */
    public void clear() {
        this.preferences = null;
        instance = null;
    }
}
