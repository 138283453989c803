package com.valbelor.ylsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.hugenstar.nanobox.NaNoUnityContext;
import com.valbelor.pay.SplashActivity;
import com.valbelor.stub.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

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

    public static Activity start() {
        ShadowLog.stream = System.out;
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
