/*
 * Robolectric tests that drive the channel plug-in end to end. Game starts the game activity, and
 * SDKHelper calls pass through YLSDK and ThirdSDK to the vendor classes User, Payment and Sdk.
 * Those classes' static switches, such as nextLoginCancel, nextLoginError, nextLogoutError and
 * nextPayPaid, choose each outcome. NaNoUnityContext.callbacks records what reaches the game, and
 * Game.await reads it back. Each test starts with the channel config named in meta-data and
 * ThirdSDK's statics nulled. Each test ends with the meta-data, saved user, and User's realName
 * and age reset, so state does not leak between tests.
 */
package com.valbelor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.hugenstar.nanobox.NaNoUnityContext;
import com.mfxzxiaomi.Payment;
import com.mfxzxiaomi.Sdk;
import com.mfxzxiaomi.User;
import com.valbelor.pay.virtual.YLSDK;
import com.valbelor.stub.backend.BackendServer;
import com.valbelor.ylsdk.Game;
import com.valbelor.ylsdk.SDKHelper;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKPayParam;
import com.valbelor.ylsdk.util.GsonUtil;
import com.valbelor.ylsdk.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

/** The channel plug-in's jobs: the game through YLSDK and ThirdSDK to the vendor stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    /**
     * The three permissions the game asks for, granted together in the permission-result test.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The manifest meta-data the channel build adds; each start is a fresh process for the plug-in
     * and the SDK's screens, which keep the window of the activity they were made on.
     */
    @Before
    public void nameTheChannel() throws Exception {
        metaData().putString("YLSDK_CHANNEL_CONFIG", "ylsdk_channel.properties");
        freshChannelModule();
        Game.forgetScreens();
    }

    /** A fresh process for the channel module: ThirdSDK's instance and activity. */
    private static void freshChannelModule() throws Exception {
        setStatic(ThirdSDK.class, "instance");
        setStatic(ThirdSDK.class, "mContext");
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed because the fields are private; passing null as the target sets the static field.
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void unnameTheChannel() throws Exception {
        metaData().remove("YLSDK_CHANNEL_CONFIG");
        Game.forgetScreens();
        PreferenceUtil.getInstance().saveUserInfo(null); // no token for later tests' logins
        // The vendor User keeps these in static fields, so a value set in one test, such as age in
        // the pay test, would otherwise carry over.
        User.realName = "";
        User.age = "";
    }

    private Bundle metaData() {
        // Edits the installed package's meta-data in place, so code that reads it later in the
        // same test sees the change.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /**
     * Shared setup for tests that need a signed-in player: start, wait for init, log in, then
     * empty the recorded callbacks so later awaits see only the next result.
     */
    private static Activity startAndLogin() {
        Activity game = Game.start();
        Game.await("init");
        SDKHelper.login();
        assertTrue(Game.await("login").startsWith("loginSuccess "));
        NaNoUnityContext.callbacks.clear();
        return game;
    }

    private static void gameAccount(int roleType) {
        // Gson builds the param bean from this JSON; only role_type differs between callers, 1 in
        // the pay test and 2 in the new-role test.
        SDKHelper.gameAccount(GsonUtil.json2Bean("{\"role_type\":" + roleType + ",\"role_id\":\"r1\",\"role_name\":\"hero\","
                + "\"role_level\":3,\"server_id\":\"s1\",\"server_name\":\"one\",\"create_role_time\":\"1\","
                + "\"money\":\"0\",\"experience\":\"0\"}", SDKGameAccountParam.class));
    }

    private static void pay(String cpOrderId) {
        SDKHelper.pay(GsonUtil.json2Bean("{\"cp_order_id\":\"" + cpOrderId + "\",\"amount\":\"6\",\"goods_id\":\"g1\","
                + "\"goods_desc\":\"60 gems\",\"ext\":\"x\"}", SDKPayParam.class));
    }

    @Test
    public void configurationNamesThePluginsAndTheirParams() {
        Activity game = Game.start();
        Game.await("init");
        // With the config named, init finds both the user and the pay plug-in and reads
        // productCode from the channel params.
        assertTrue(YLSDK.getInstance().hasThirdUser() && YLSDK.getInstance().hasThirdPay());
        assertEquals("10010001", YLSDK.getInstance().getSDKParams().getString("productCode"));
        metaData().remove("YLSDK_CHANNEL_CONFIG");
        // Re-running init after the meta-data is removed shows that both plug-ins come only from
        // that config.
        YLSDK.getInstance().init(game);
        assertFalse(YLSDK.getInstance().hasThirdUser() || YLSDK.getInstance().hasThirdPay());
    }

    @Test
    public void splashShowsTheVendorColourThenStartsTheGame() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // Advancing the main looper by two seconds runs the splash's delayed start of the game
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(NaNoUnityContext.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginThroughTheVendorSignsInOnTheBackend() {
        startAndLogin();
        assertTrue(PreferenceUtil.getInstance().getUserInfo().getAccount().startsWith("tp_"));
    }

    @Test
    public void vendorCancelOrFailureReachesLoginFailed() {
        Game.start();
        Game.await("init");
        // A vendor cancel reaches the game as loginFailed with code 1 and the cancel message; with
        // nextLoginError, the vendor's error text passes through with the same code.
        User.nextLoginCancel = true;
        SDKHelper.login();
        assertEquals("loginFailed 1,登录取消", Game.await("login"));
        NaNoUnityContext.callbacks.clear();
        User.nextLoginError = "账号已冻结";
        SDKHelper.login();
        assertEquals("loginFailed 1,账号已冻结", Game.await("login"));
    }

    @Test
    public void loginAskedBeforeVendorInitRunsOnceThePermissionResultArrives() {
        // the game starts on a device where the player has not yet allowed the permissions
        BackendServer.start(System.getProperty("stub.keystore"), "changeit", Game.PRODUCT_KEY);
        NaNoUnityContext.callbacks.clear();
        Activity game = Robolectric.buildActivity(NaNoUnityContext.class).setup().get();
        Game.await("init");
        // The game's first start requests the permissions with request code 100888.
        assertEquals(100888, shadowOf(game).getLastRequestedPermission().requestCode);
        // Granting in the shadow delivers no permission result, so the login asked next cannot run
        // yet.
        shadowOf(app).grantPermissions(PERMISSIONS);
        SDKHelper.login();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[initSuccess]", NaNoUnityContext.callbacks.toString()); // the login waits
        int granted = PackageManager.PERMISSION_GRANTED;
        // Delivering the result lets the vendor init finish, after which the waiting login runs
        // and succeeds.
        game.onRequestPermissionsResult(100888, PERMISSIONS, new int[]{granted, granted, granted});
        assertTrue(Game.await("login").startsWith("loginSuccess "));
    }

    @Test
    public void logoutAndVendorAccountSwitchReachLogoutSuccess() {
        Activity game = startAndLogin();
        SDKHelper.logout();
        assertEquals("logoutSuccess", Game.await("logout"));
        assertNull(PreferenceUtil.getInstance().getUserInfo());
        NaNoUnityContext.callbacks.clear();
        // An account switch started from the vendor side also reaches the game as logoutSuccess.
        User.getInstance().switchAccount(game);
        assertEquals("logoutSuccess", Game.await("logout"));
    }

    @Test
    public void vendorLogoutFailureReachesLogoutFailed() {
        startAndLogin();
        // The vendor's error text comes back in logoutFailed with code 4.
        User.nextLogoutError = "网络异常";
        SDKHelper.quickLogout();
        assertEquals("logoutFailed 4,网络异常", Game.await("logout"));
    }

    @Test
    public void exitGoesThroughTheVendorToTheGamesExit() {
        Activity game = Game.start();
        Game.await("init");
        // exitGame ends the process; here that only throws
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // An empty check lets every other permission through, so only exit is blocked while
            // this manager is installed.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            SDKHelper.exit();
            fail("the process was not ended");
        } catch (SecurityException e) {
            // The message shows that SDKHelper.exit ended in System.exit(10), turned into a throw
            // by checkExit.
            assertEquals("exit 10", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Before the process would end, the game received the exit callback and its activity was
        // finished.
        assertEquals("exit", NaNoUnityContext.callbacks.get(NaNoUnityContext.callbacks.size() - 1));
        assertTrue(game.isFinishing());
    }

    @Test
    public void newRoleReachesTheVendor() {
        startAndLogin();
        gameAccount(2);
        // The role from gameAccount reaches the vendor User, and role_type 2 marks it as a new
        // role.
        assertEquals("r1", User.getInstance().getGameRoleInfo().getGameRoleID());
        assertTrue(User.getInstance().isNewRole());
    }

    @Test
    public void payCreatesTheOrderThenPaysThroughTheVendor() {
        // Set before login; the @After hook clears it.
        User.age = "30";
        startAndLogin();
        gameAccount(1);
        pay("cp-1");
        // Without nextPayPaid, the vendor payment ends unpaid, and the game sees payFailed with
        // code 1.
        assertEquals("payFailed 1,未支付", Game.await("pay"));
        NaNoUnityContext.callbacks.clear();
        Payment.nextPayPaid = true;
        pay("cp-2");
        // With nextPayPaid set, the game's success callback carries the cp order id.
        assertEquals("paySuccess cp-2", Game.await("pay"));
    }

    @Test
    public void gameLifecycleReachesTheVendor() {
        Game.start();
        assertEquals("onResume", Sdk.lastLifecycle);
        // Each SDKHelper lifecycle call is forwarded, so Sdk.lastLifecycle names the latest one,
        // including onNewIntent with a null intent.
        SDKHelper.onPause();
        assertEquals("onPause", Sdk.lastLifecycle);
        SDKHelper.onStop();
        assertEquals("onStop", Sdk.lastLifecycle);
        SDKHelper.onRestart();
        assertEquals("onRestart", Sdk.lastLifecycle);
        SDKHelper.onStart();
        assertEquals("onStart", Sdk.lastLifecycle);
        SDKHelper.onNewIntent(null);
        assertEquals("onNewIntent", Sdk.lastLifecycle);
        SDKHelper.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("onActivityResult", Sdk.lastLifecycle);
        SDKHelper.onDestroy();
        assertEquals("onDestroy", Sdk.lastLifecycle);
    }
}
