/*
 * Bridges the game's account and payment calls to an external platform SDK through one lazily
 * created instance. init stores the activity and reads the product credentials. It routes the host
 * activity's lifecycle callbacks into the SDK and registers notifiers that turn SDK results into
 * numeric codes on the YLSDK listener. The SDK itself is initialised only after storage and
 * phone-state permissions are granted, either at once or from the permission result. login waits
 * for the init notifier, and pay needs gameAccount to have stored a role first; without one it
 * reports failure at once.
 */
package com.valbelor.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.mfxzxiaomi.Payment;
import com.mfxzxiaomi.Platform;
import com.mfxzxiaomi.Sdk;
import com.mfxzxiaomi.User;
import com.mfxzxiaomi.entity.GameRoleInfo;
import com.mfxzxiaomi.entity.OrderInfo;
import com.mfxzxiaomi.entity.UserInfo;
import com.mfxzxiaomi.notifier.ExitNotifier;
import com.mfxzxiaomi.notifier.InitNotifier;
import com.mfxzxiaomi.notifier.LoginNotifier;
import com.mfxzxiaomi.notifier.LogoutNotifier;
import com.mfxzxiaomi.notifier.PayNotifier;
import com.mfxzxiaomi.notifier.SwitchAccountNotifier;
import com.valbelor.gson.Gson;
import com.valbelor.pay.virtual.IActivityListener;
import com.valbelor.pay.virtual.ISDKListener;
import com.valbelor.pay.virtual.PayParams;
import com.valbelor.pay.virtual.SDKParams;
import com.valbelor.pay.virtual.YLSDK;
import com.valbelor.pay.virtual.utils.LOG;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSDK {

    /**
     * Shared by ThirdUser and ThirdPay through getInstance, so both see the same credentials,
     * listener and role.
     */
    private static ThirdSDK instance;
    /**
     * Static and set in initSDK; init compares against it to skip a repeat with the same activity,
     * and every SDK call, callback and toast uses it.
     */
    private static Activity mContext;
    private static final String TAG = ThirdSDK.class.getSimpleName();

    private String productCode;
    private String productKey;

    /**
     * Taken from YLSDK in initSDK; every notifier checks it for null before reporting, so results
     * are dropped if no listener was set.
     */
    private ISDKListener mListener;
    /**
     * Set when login is called before the SDK has reported init success; the init notifier clears
     * it and replays login once.
     */
    private boolean isGoLogin;
    /**
     * Becomes true only in the init notifier's onSuccess; a failed init leaves it false, so login
     * keeps deferring.
     */
    private boolean initflag;
    /**
     * Null until gameAccount runs; pay refuses to start an order while it is null.
     */
    private GameRoleInfo mGameRoleInfo;
    /**
     * Keeps Sdk.init to a single call, whether it is triggered directly in initSDK or later from
     * the permission result.
     */
    private boolean sdkInitCalled;

    /**
     * Lets onRequestPermissionsResult recognise the answer to the request made in initSDK.
     */
    private static final int PERMISSIONS_CODE = 100888;
    private static final String permissions[] = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ThirdSDK getInstance() {
        if (instance == null) {
            instance = new ThirdSDK();
        }
        return instance;
    }

    /**
     * On a new activity, sets debug logging from the YLHD_DEBUG manifest flag, then reads the
     * credentials before initSDK, because initSDK may call Sdk.init with them straight away.
     */
    public void init(Activity activity, SDKParams params) {
        // ThirdUser and ThirdPay both init with the same activity: a second permission request
        // while the first is open would be answered at once as refused, which exits the game.
        if (mContext == activity) {
            return;
        }
        LOG.DEBUG = getMetaBooleanValue(activity, "YLHD_DEBUG");
        parseSDKParams(params);
        initSDK(activity);
    }

    /**
     * productCode and productKey are passed unchanged to Sdk.init; only the code is logged.
     */
    private void parseSDKParams(SDKParams params) {
        productCode = params.getString("productCode");
        productKey = params.getString("productKey");

        LOG.e(TAG, "productCode:" + productCode);
    }

    /**
     * mContext must be set first, because the lifecycle callbacks and the permission check at the
     * end all read it. Notifiers are registered before Sdk.init can run, so the init notifier is
     * already in place when init reports back.
     */
    private void initSDK(final Activity activity) {
        mContext = activity;
        mListener = YLSDK.getInstance().getListener();

        // Forwards each host activity event to the platform SDK with mContext; onBackPressed and
        // onConfigurationChanged do nothing.
        YLSDK.getInstance().setActivityCallback(new IActivityListener() {
            @Override
            public void onCreate() {
                Sdk.getInstance().onCreate(mContext);
            }

            @Override
            public void onStart() {
                Sdk.getInstance().onStart(mContext);
            }

            @Override
            public void onPause() {
                Sdk.getInstance().onPause(mContext);
            }

            @Override
            public void onResume() {
                Sdk.getInstance().onResume(mContext);
            }

            @Override
            public void onRestart() {
                Sdk.getInstance().onRestart(mContext);
            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onNewIntent(Intent intent) {
                Sdk.getInstance().onNewIntent(intent);
            }

            @Override
            public void onStop() {
                Sdk.getInstance().onStop(mContext);
            }

            @Override
            public void onDestroy() {
                Sdk.getInstance().onDestroy(mContext);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Sdk.getInstance().onActivityResult(mContext, requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                // Only grantResults[0], the storage-read permission, decides. If that result is
                // missing or refused, or the code is not PERMISSIONS_CODE, a toast is shown and
                // the listener is told to exit.
                if (requestCode == PERMISSIONS_CODE && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!sdkInitCalled) {
                        sdkInitCalled = true;
                        Sdk.getInstance().init(mContext, productCode, productKey);
                    }
                } else {
                    onToast("权限申请失败，退出游戏");
                    if (mListener != null) {
                        mListener.onExitResult();
                    }
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

        });

        // A successful init replays a login that was requested too early; a failure is ignored and
        // leaves initflag false.
        Platform.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                initflag = true;
                if (isGoLogin) {
                    isGoLogin = false;
                    login();
                }
            }

            @Override
            public void onFailed(String error_msg, String error_code) {

            }
        });

        // Login success sends code 1 with a JSON string of id, name, token, real name and age;
        // cancel or failure sends code 2 with a message.
        Platform.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (mListener != null) {
                    mListener.onLoginResult(1, getLoginJsonStr(userInfo.getUID(), userInfo.getUserName(), userInfo.getToken(),
                            userInfo.getRealName(), userInfo.getAge()));
                }
            }

            @Override
            public void onCancel() {
                if (mListener != null) {
                    mListener.onLoginResult(2, "登录取消");
                }
            }

            @Override
            public void onFailed(String error_msg, String error_code) {
                if (mListener != null) {
                    mListener.onLoginResult(2, error_msg);
                }
            }
        });

        // Logout reports code 3 on success and code 4 with the SDK's message on failure.
        Platform.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                if (mListener != null) {
                    mListener.onLogoutResult(3, "");
                }
            }

            @Override
            public void onFailed(String error_msg, String error_code) {
                if (mListener != null) {
                    mListener.onLogoutResult(4, error_msg);
                }
            }
        });

        // A successful account switch is reported as logout success, code 3, and the new UserInfo
        // is not passed on; cancel and failure give code 4.
        Platform.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (mListener != null) {
                    mListener.onLogoutResult(3, "");
                }
            }

            @Override
            public void onCancel() {
                if (mListener != null) {
                    mListener.onLogoutResult(4, "切换账号取消");
                }
            }

            @Override
            public void onFailed(String error_msg, String error_code) {
                if (mListener != null) {
                    mListener.onLogoutResult(4, error_msg);
                }
            }
        });

        // Payment success sends code 5 with the SDK's info string, cancel sends 7 and failure
        // sends 6 with its message; the order ID given on failure is not passed on.
        Platform.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String code_msg, String info, String timestamp) {
                if (mListener != null) {
                    mListener.onPayResult(5, info);
                }
            }

            @Override
            public void onCancel(String cancel_msg) {
                if (mListener != null) {
                    mListener.onPayResult(7, cancel_msg);
                }
            }

            @Override
            public void onFailed(String error_msg, String error_code, String orderID) {
                if (mListener != null) {
                    mListener.onPayResult(6, error_msg);
                }
            }
        });

        // Only a successful exit reaches the listener; a failed exit is ignored.
        Platform.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                if (mListener != null) {
                    mListener.onExitResult();
                }
            }

            @Override
            public void onFailed(String error_msg, String error_code) {

            }
        });

        // If every permission is already granted, the SDK is initialised straight away; otherwise
        // the answer to the request arrives in onRequestPermissionsResult above. If the check
        // itself throws, a request is made instead.
        try {
            if (allPermissionsGranted(mContext, permissions)) {
                if (!sdkInitCalled) {
                    sdkInitCalled = true;
                    Sdk.getInstance().init(mContext, productCode, productKey);
                }
            } else {
                ActivityCompat.requestPermissions(mContext, permissions, PERMISSIONS_CODE);
            }
        } catch (Exception e) {
            ActivityCompat.requestPermissions(mContext, permissions, PERMISSIONS_CODE);
        }
    }

    /**
     * Before init succeeds, only isGoLogin is set, so several early calls collapse into one
     * replayed login.
     */
    public void login() {
        LOG.e(TAG, "login()--------------->");
        if (!initflag) {
            isGoLogin = true;
        } else {
            User.getInstance().login(mContext);
        }
    }

    /**
     * Without a role from gameAccount it reports code 6 and never contacts the SDK. Otherwise it
     * builds a single-item order: a price string "6.00" becomes the amount 6.0, and a non-numeric
     * price throws NumberFormatException out of this method.
     */
    public void pay(PayParams data) {
        LOG.e(TAG, "pay()--------------->");
        if (mGameRoleInfo == null) {
            if (mListener != null) {
                mListener.onPayResult(6, "游戏角色未上传");
            }
        } else {
            OrderInfo mOrderInfo = new OrderInfo();
            mOrderInfo.setCpOrderID(data.getOrderId());
            mOrderInfo.setGoodsID(data.getProductId());
            mOrderInfo.setGoodsName(data.getProductName());
            // The product name fills both the goods name and the description.
            mOrderInfo.setGoodsDesc(data.getProductName());
            mOrderInfo.setCount(1);
            mOrderInfo.setAmount(Double.valueOf(data.getPrice()));
            mOrderInfo.setExtrasParams(data.getExtension());
            Payment.getInstance().pay(mContext, mOrderInfo, mGameRoleInfo);
        }
    }

    public void exit() {
        LOG.e(TAG, "exit()--------------->");
        Sdk.getInstance().exit(mContext);
    }

    public void logout() {
        LOG.e(TAG, "logout()--------------->");
        User.getInstance().logout(mContext);
    }

    /**
     * Parses the game's role JSON into the GameRoleInfo that pay reuses later. Only the server,
     * role name and ID, level and creation time come from the JSON; every other field is a fixed
     * value.
     */
    public void gameAccount(String json) {
        LOG.e(TAG, "gameAccount()--------------->");
        LOG.e(TAG, "json:" + json);
        SDKGameAccountParam mParam = new Gson().fromJson(json, SDKGameAccountParam.class);
        mGameRoleInfo = new GameRoleInfo();
        mGameRoleInfo.setServerID(mParam.getServer_id());
        mGameRoleInfo.setServerName(mParam.getServer_name());
        mGameRoleInfo.setGameRoleName(mParam.getRole_name());
        mGameRoleInfo.setGameRoleID(mParam.getRole_id());
        mGameRoleInfo.setGameBalance("5000");
        mGameRoleInfo.setVipLevel("1");
        // Prefixing an empty string turns the level into its text form.
        mGameRoleInfo.setGameUserLevel("" + mParam.getRole_level());
        mGameRoleInfo.setPartyName("1");
        mGameRoleInfo.setRoleCreateTime(mParam.getCreate_role_time());
        mGameRoleInfo.setPartyId("1");
        mGameRoleInfo.setGameRoleGender("男");
        mGameRoleInfo.setGameRolePower("1");
        mGameRoleInfo.setPartyRoleId("1");
        mGameRoleInfo.setPartyRoleName("1");
        mGameRoleInfo.setProfessionId("1");
        mGameRoleInfo.setProfession("1");
        mGameRoleInfo.setFriendlist("无");
        // A role_type of 2 passes true to setGameRoleInfo; any other value passes false.
        if (mParam.getRole_type() == 2) {
            User.getInstance().setGameRoleInfo(mContext, mGameRoleInfo, true);
        } else {
            User.getInstance().setGameRoleInfo(mContext, mGameRoleInfo, false);
        }
    }


    /**
     * Uses mContext, so it needs initSDK to have run.
     */
    private void onToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the payload sent with login code 1. A null field is left out, because JSONObject.put
     * with a null value removes the key, and a JSONException gives an empty string.
     */
    private String getLoginJsonStr(String ID, String name, String token, String realname, String age) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", ID);
            obj.put("name", name);
            obj.put("token", token);
            obj.put("realName", realname);
            obj.put("age", age);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads a boolean from the application's manifest meta-data. A missing key gives false, and
     * any exception, such as having no meta-data block at all, is caught and also gives false.
     */
    private boolean getMetaBooleanValue(Context context, String key) {
        boolean value = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Below VERSION_CODES.M this returns true without checking; from M on it returns false at the
     * first permission that is not granted.
     */
    private boolean allPermissionsGranted(Activity mActivity, String[] permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String str : permission) {
                if (mActivity.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
