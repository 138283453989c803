/*
 * Static entry point that a game calls. appOnCreate does the process setup once: crash logging,
 * preferences, the product key, the OkHttp client and the OAID fetch. appAttachBaseContext and
 * appOnConfigurationChanged forward to an optional payment module by reflection. init runs the
 * one-time setup too, then stores the SDKManager singleton and starts its init on the UI thread.
 * Every other public method logs and forwards to that singleton, and does nothing until init has
 * stored it in mSDKApi.
 */
package com.valbelor.ylsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.bun.miitmdid.core.JLibrary;
import com.valbelor.okhttp3.OkHttpClient;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.bean.NotProguard;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKPayParam;
import com.valbelor.ylsdk.crash.CrashHandler;
import com.valbelor.ylsdk.framework.http.HttpClient;
import com.valbelor.ylsdk.framework.http.log.LogInterceptor;
import com.valbelor.ylsdk.framework.http.log.LogLevel;
import com.valbelor.ylsdk.framework.http.ssl.SslUtil;
import com.valbelor.ylsdk.util.FileUtil;
import com.valbelor.ylsdk.util.LogUtil;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ProcessUtil;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * SDK辅助类
 *
 */
public class SDKHelper {

    private static final String TAG = SDKHelper.class.getSimpleName();

    /**
     * Guards appOnCreate so that calls from both the Application and init do the setup only once.
     */
    private static boolean isOnCreate = false;
    private static SDKApi mSDKApi;
    /**
     * Set only by appIdsUpdater when the fetcher calls back. It stays null before that, and always
     * on an emulator, because the fetch is skipped there.
     */
    private static String oaid;

    private static OaidFetcher.OaidCallback appIdsUpdater = new OaidFetcher.OaidCallback() {
        @Override
        public void onOaidReceived(String value) {
            oaid = value;
        }
    };

    public static String getOaid() {
        return oaid;
    }

    @NotProguard
    public static void appOnCreate(Application application) {
        // The flag is set before any work, so an exception partway through still blocks a second
        // attempt.
        if (!isOnCreate) {
            isOnCreate = true;
            LogUtil.info(TAG, "appOnCreate()");
            //日志初始化
            CrashHandler.getInstance().init(application, FileUtil.getLogDir());
            //参数配置
            PreferenceUtil.getInstance(application);
            SdkConfig.loadProductKey(application);
            //okHttp初始化
            SDKHelper.initOkHttp(application);

            // 模拟器环境不初始化oaid
            if (!ProcessUtil.isEmulator(application)) {
                // oaid is set only when the identifier SDK calls back, which may happen after this
                // method returns, so getOaid can still return null right after setup.
                OaidFetcher oaidFetcher = new OaidFetcher(appIdsUpdater);
                oaidFetcher.logInitResult(application);
            }
            //透传调用支付sdk的application
            try {
                // The payment module is looked up by name so this SDK can run without it. A
                // missing class, a missing method, or a null return that cannot be unboxed to
                // boolean all land in the catch and are only logged.
                Class<?> initialization = Class.forName("com.valbelor.pay.Initialization");
                Method method = initialization.getMethod("onCreate", Application.class);
                boolean value = (boolean) method.invoke(null, application);
                LogUtil.info(TAG, "Initialization appOnCreate------>" + value);
            } catch (Exception e) {
                //可能是支付模块没有依赖，不调用反射
                LogUtil.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * The debug flag from SdkConfig is written to LogUtil.enabled and also enables the HTTP log
     * interceptor, so SDK logging and request logging follow the same setting.
     */
    private static void initOkHttp(Application application) {
        //设置日志是否启用
        boolean logEnabled = LogUtil.enabled = SdkConfig.isDebug(application);
        LogInterceptor logInterceptor = new LogInterceptor.LogInterceptorBuilder()
                .enableLog(logEnabled)
                .setLevel(LogLevel.BASIC)
                .setMethodCount(4)
                .setRequestTag("Request")
                .setResponseTag("Response")
                .build();

        SslUtil.SslConfig sslConfig = SslUtil.createSslConfig(null, null, null);
        // Connect and read timeouts are 30000 ms, that is 30 seconds each. The finished client is
        // then handed to HttpClient.init.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .sslSocketFactory(sslConfig.sslSocketFactory, sslConfig.trustManager)
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .build();

        HttpClient.init(okHttpClient);
    }

    @NotProguard
    public static void appAttachBaseContext(Application application) {
        // Unlike appOnCreate this has no once-only guard, so each call repeats the library init
        // and the forward. Android calls attachBaseContext before onCreate, so this runs before
        // the setup there.
        LogUtil.info(TAG, "appAttachBaseContext()");
        try {
            //模拟器环境不初始化oaid

            if (!ProcessUtil.isEmulator(application)) {
                // A failure of the library init is caught and logged here, so the payment forward
                // below still runs.
                JLibrary.InitEntry(application);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }

        //透传调用支付sdk的application
        try {
            Class<?> initialization = Class.forName("com.valbelor.pay.Initialization");
            Method method = initialization.getMethod("attachBaseContext", Application.class);
            boolean value = (boolean) method.invoke(null, application);
            LogUtil.info(TAG, "Initialization appAttachBaseContext------>" + value);
        } catch (Exception e) {
            //可能是支付模块没有依赖，不调用反射
            LogUtil.error(TAG, e.getMessage());
        }
    }

    @NotProguard
    public static void appOnConfigurationChanged(Application application, Configuration newConfig) {
        LogUtil.info(TAG, "appOnConfigurationChanged()");
        //透传调用支付sdk的application
        try {
            Class<?> initialization = Class.forName("com.valbelor.pay.Initialization");
            // The Configuration is passed on as a second argument, matching the two-parameter
            // method being looked up.
            Method method = initialization.getMethod("onConfigurationChanged", Application.class, Configuration.class);
            boolean value = (boolean) method.invoke(null, application, newConfig);
            LogUtil.info(TAG, "Initialization appOnConfigurationChanged------>" + value);
        } catch (Exception e) {
            //可能是支付模块没有依赖，不调用反射
            LogUtil.error(TAG, e.getMessage());
        }
    }

    @NotProguard
    public static void init(final Activity activity, final SDKCallBack callBack) {
        LogUtil.info(TAG, "init()");
        // Covers apps that do not use YLApplication; when appOnCreate has already run, this call
        // is a no-op.
        appOnCreate(activity.getApplication());
        mSDKApi = SDKManager.getInstance();
        // mSDKApi is assigned before posting, so the forwarders below work at once. The manager's
        // own init runs on the UI thread: immediately if already there, otherwise later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKApi.init(activity, callBack);
            }
        });
    }

    @NotProguard
    public static void login() {
        LogUtil.info(TAG, "login()");
        // Before init this call is dropped silently and no callback reaches the game.
        if (mSDKApi != null) {
            mSDKApi.login();
        }
    }


    @NotProguard
    public static void logout() {
        LogUtil.info(TAG, "logout()");
        if (mSDKApi != null) {
            mSDKApi.logout();
        }
    }

    /**
     * 游戏内部退出登录/切换账号
     */
    @NotProguard
    public static void quickLogout() {
        LogUtil.info(TAG, "quickLogout()");
        if (mSDKApi != null) {
            mSDKApi.quickLogout();
        }
    }

    @NotProguard
    public static void exit() {
        LogUtil.info(TAG, "exit()");
        if (mSDKApi != null) {
            mSDKApi.exit();
        }
    }

    @NotProguard
    public static void pay(SDKPayParam param) {
        LogUtil.info(TAG, "pay()");
        if (mSDKApi != null) {
            // Checking the pay parameters and raising the failure callback happen inside the
            // manager.
            mSDKApi.pay(param);
        }
    }

    @NotProguard
    public static void gameAccount(SDKGameAccountParam param) {
        LogUtil.info(TAG, "gameAccount()");
        if (mSDKApi != null) {
            mSDKApi.gameAccount(param);
        }
    }

    @NotProguard
    public static void chat(String param) {
        LogUtil.info(TAG, "chat()");
        if (mSDKApi != null) {
            mSDKApi.chat(param);
        }
    }

    @NotProguard
    public static void onResume() {
        // This and the lifecycle forwards below follow the same pattern and are ignored until init
        // has run.
        LogUtil.info(TAG, "onResume()");
        if (mSDKApi != null) {
            mSDKApi.onResume();
        }
    }

    @NotProguard
    public static void onPause() {
        LogUtil.info(TAG, "onPause()");
        if (mSDKApi != null) {
            mSDKApi.onPause();
        }
    }

    @NotProguard
    public static void onStart() {
        LogUtil.info(TAG, "onStart()");
        if (mSDKApi != null) {
            mSDKApi.onStart();
        }
    }

    @NotProguard
    public static void onRestart() {
        LogUtil.info(TAG, "onRestart()");
        if (mSDKApi != null) {
            mSDKApi.onRestart();
        }
    }

    @NotProguard
    public static void onStop() {
        LogUtil.info(TAG, "onStop()");
        if (mSDKApi != null) {
            mSDKApi.onStop();
        }
    }

    @NotProguard
    public static void onDestroy() {
        LogUtil.info(TAG, "onDestroy()");
        if (mSDKApi != null) {
            mSDKApi.onDestroy();
        }
    }

    @NotProguard
    public static void onNewIntent(Intent intent) {
        LogUtil.info(TAG, "onNewIntent()");
        if (mSDKApi != null) {
            mSDKApi.onNewIntent(intent);
        }
    }

    @NotProguard
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.info(TAG, "onRequestPermissionsResult()");
        if (mSDKApi != null) {
            mSDKApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @NotProguard
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info(TAG, "onActivityResult()");
        if (mSDKApi != null) {
            mSDKApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @NotProguard
    public static void onConfigurationChanged(Configuration newConfig) {
        LogUtil.info(TAG, "onConfigurationChanged()");
        if (mSDKApi != null) {
            mSDKApi.onConfigurationChanged(newConfig);
        }
    }
}
