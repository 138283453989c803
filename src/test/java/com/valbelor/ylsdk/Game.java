package com.valbelor.ylsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.hugenstar.nanobox.NaNoUnityContext;
import com.valbelor.pay.SplashActivity;
import com.valbelor.stub.backend.BackendServer;
import com.valbelor.ylsdk.util.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Runs the app as its manifest declares it: the launcher SplashActivity, which opens the game
 * stand-in, against the backend stand-in; then waits for what the SDK calls back.
 */
public final class Game {

    /** The manifest's YLHD_PRODUCT_KEY, which the backend signs with. */
    public static final String PRODUCT_KEY = "ylsdk-local-product-key";

    private Game() {
    }

    /** Screens the SDK keeps in a static "instance"; each would keep an earlier test's activity. */
    private static final String[] SINGLETONS = {"android.dialog.LoginDialog", "android.dialog.LoadingDialog",
            "android.dialog.AlertDialog", "android.dialog.AccountDialog", "android.dialog.AccountAuthDialog",
            "android.dialog.BindPhoneDialog", "android.dialog.GiftCodeDialog", "android.dialog.SubscriptionDialog",
            "android.dialog.ReportRequiteDialog", "android.dialog.ScreenshotDialog", "android.dialog.SelectPayDialog",
            "android.dialog.WebDialog", "android.window.HomePageWindow", "android.window.FloatMenuWindow",
            "android.window.LoginTipsWindow", "util.ToastUtil"};

    /**
     * Starts the game as a new process on a fresh install would: nothing saved and no screen left
     * from an earlier test's activity.
     */
    public static Activity start() {
        ShadowLog.stream = System.out;
        forgetScreens();
        if (PreferenceUtil.getInstance() != null) {
            PreferenceUtil.getInstance().clear();
        }
        BackendServer.start(System.getProperty("stub.keystore"), "changeit", PRODUCT_KEY);
        NaNoUnityContext.callbacks.clear();
        // the player allows what the system asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(NaNoUnityContext.class, next).setup().get();
    }

    /** Drops the SDK's screen singletons, as a new process holds none. */
    public static void forgetScreens() {
        try {
            for (String name : SINGLETONS) {
                Field instance = Class.forName("com.valbelor.ylsdk." + name).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the game has received a callback starting with prefix. */
    public static String await(String prefix) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : NaNoUnityContext.callbacks) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no " + prefix + " in " + NaNoUnityContext.callbacks);
    }
}
