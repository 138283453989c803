/*
 * A process-wide singleton that loads a channel config in init, builds the user and pay plug-ins
 * it names, and then forwards calls to them. login, logout, exit, gameAccount and pay each do
 * nothing when the matching plug-in is null, so callers check hasThirdUser or hasThirdPay first.
 * Lifecycle calls go to whatever IActivityListener was set and are likewise skipped while it is
 * null. init must run before forwarding: until then sdkParams, user and pay are all null.
 */
package com.valbelor.pay.virtual;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valbelor.pay.virtual.utils.LOG;

import java.io.InputStream;
import java.util.Properties;

/**
 * 渠道插件宿主：按manifest meta-data YLSDK_CHANNEL_CONFIG所指的assets配置文件创建渠道的用户、支付插件，
 * 并把登录、支付和Activity生命周期转交给它们。
 * 文件键：user、pay（插件类名，构造参数为Activity），productCode、productKey（渠道参数）。
 */
public class YLSDK {

    private static final String TAG = "YLSDK";
    private static final String CONFIG_META = "YLSDK_CHANNEL_CONFIG";

    /**
     * Created lazily by getInstance and never reset, so a second init replaces sdkParams and both
     * plug-ins on the same instance.
     */
    private static YLSDK instance;

    /**
     * Stored and returned as is; nothing in this class calls it.
     */
    private ISDKListener listener;
    /**
     * Set separately from init, so lifecycle forwarding works whether or not any plug-in was
     * created.
     */
    private IActivityListener activityCallback;
    private SDKParams sdkParams;
    private IUser user;
    private IPay pay;

    /**
     * synchronized so that two threads calling it for the first time at once still get a single
     * instance.
     */
    public static synchronized YLSDK getInstance() {
        if (instance == null) {
            instance = new YLSDK();
        }
        return instance;
    }

    public void setSDKListener(ISDKListener listener) {
        this.listener = listener;
    }

    public ISDKListener getListener() {
        return listener;
    }

    public void setActivityCallback(IActivityListener activityCallback) {
        this.activityCallback = activityCallback;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /**
     * Without the meta-data, the config file, or plug-in names in it, no plug-in is created and
     * the SDK's own dialogs run.
     */
    public void init(Activity activity) {
        // Starts empty so that any failure below still leaves an empty config, and the plug-in
        // lookups then return null.
        Properties config = new Properties();
        InputStream in = null;
        try {
            // GET_META_DATA is required for metaData to be filled; it is still null when the
            // manifest declares no meta-data at all.
            Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String file = meta == null ? null : meta.getString(CONFIG_META);
            // With no meta-data entry, no file is opened; this is not treated as an error and
            // nothing is logged.
            if (file != null) {
                in = activity.getAssets().open(file);
                config.load(in);
            }
        } catch (Exception e) {
            // A missing asset or unreadable file lands here and goes only through LOG, which
            // prints only while LOG.DEBUG is true.
            LOG.e(TAG, "no channel config: " + e.getMessage());
        } finally {
            // Closing in finally covers both a successful load and a failed one.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                LOG.e(TAG, e.getMessage());
            }
        }
        // Replaced even when config is empty, so getSDKParams is non-null after any init.
        sdkParams = new SDKParams(config);
        // Each key names a class with a public constructor taking an Activity; a class that does
        // not implement IUser or IPay throws ClassCastException at this cast, outside
        // createPlugin's try.
        user = (IUser) createPlugin(config.getProperty("user"), activity);
        pay = (IPay) createPlugin(config.getProperty("pay"), activity);
    }

    private Object createPlugin(String className, Activity activity) {
        // TextUtils.isEmpty covers both a missing key (null) and an empty value, and neither is
        // logged.
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // Trimmed because Properties.load keeps trailing spaces in a value, so "a.B " becomes
            // "a.B"; getConstructor finds only a public (Activity) constructor.
            return Class.forName(className.trim()).getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            // Class not found, no matching constructor, or a constructor that throws all end here;
            // android.util.Log is used directly, so this prints even when LOG.DEBUG is false.
            Log.e(TAG, "create plugin " + className + " failed", e);
            return null;
        }
    }

    /**
     * True only once init has created a user plug-in.
     */
    public boolean hasThirdUser() {
        return user != null;
    }

    public boolean hasThirdPay() {
        return pay != null;
    }

    /**
     * True if either plug-in claims the method; because of short-circuiting, pay is asked only
     * when user is absent or answers false.
     */
    public boolean isSupportMethod(String methodName) {
        return (user != null && user.isSupportMethod(methodName))
                || (pay != null && pay.isSupportMethod(methodName));
    }

    /**
     * Without a user plug-in this and the three methods below return at once, and nothing is
     * reported back from here.
     */
    public void login() {
        if (user != null) {
            user.login();
        }
    }

    public void logout() {
        if (user != null) {
            user.logout();
        }
    }

    public void exit() {
        if (user != null) {
            user.exit();
        }
    }

    public void gameAccount(String json) {
        if (user != null) {
            user.gameAccount(json);
        }
    }

    /**
     * No-op without a pay plug-in; params is passed through without any checks.
     */
    public void pay(PayParams params) {
        if (pay != null) {
            pay.pay(params);
        }
    }

    /**
     * Every lifecycle method below forwards unchanged to the current activityCallback; the host
     * Activity must call each one from its own matching override for the listener to see the
     * event.
     */
    public void onCreate() {
        if (activityCallback != null) {
            activityCallback.onCreate();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    /**
     * Arguments pass through untouched, so the listener has to filter by requestCode itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) {
            activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) {
            activityCallback.onConfigurationChanged(newConfig);
        }
    }
}
