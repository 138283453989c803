/*
 * Checks start-up: the manifest's application class has set up the crash handler, preferences,
 * product key and OAID before any test runs. Game.start then reaches initSuccess, after which
 * login shows LoginDialog, and init reports initFailed when the SDK signs with a key the backend
 * does not know.
 */
package com.valbelor.ylsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.valbelor.ylsdk.android.dialog.LoginDialog;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.crash.CrashHandler;
import com.valbelor.ylsdk.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationRunsSdkSetup() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YLApplication);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(PreferenceUtil.getInstance());
        assertEquals(Game.PRODUCT_KEY, SdkConfig.PRODUCT_KEY);
        assertNotNull(SDKHelper.getOaid());
    }

    /** The start: splash, the game stand-in, SDK init against the backend, then login. */
    @Test
    public void startReachesInitSuccessThenLogin() {
        Game.start();
        assertEquals("initSuccess", Game.await("init"));
        SDKHelper.login();
        // Runs the posted UI work so the login dialog is actually showing before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        System.out.println("[start] shown: " + shown.getClass().getSimpleName());
        assertTrue(shown instanceof LoginDialog && shown.isShowing());
    }

    @Test
    public void initFailsWhenServerRefusesTheSign() {
        String key = SdkConfig.PRODUCT_KEY;
        // The key is a static that every later test in the same JVM reads, so it is restored in
        // finally even if the assertion fails.
        SdkConfig.PRODUCT_KEY = "not-the-product-key";
        try {
            Game.start();
            assertTrue(Game.await("init").startsWith("initFailed"));
        } finally {
            SdkConfig.PRODUCT_KEY = key;
        }
    }
}
