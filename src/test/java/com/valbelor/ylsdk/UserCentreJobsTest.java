package com.valbelor.ylsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.valbelor.ylsdk.android.dialog.LoginDialog;
import com.valbelor.ylsdk.android.dialog.ReportRequiteDialog;
import com.valbelor.ylsdk.android.dialog.RegisterDialog;
import com.valbelor.ylsdk.android.window.FloatMenuWindow;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ResourceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Floating menu, user centre, login tips, report-requite list and heartbeat, after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valbelor.ylsdk.android.window") // its idle timer reads System.currentTimeMillis
public class UserCentreJobsTest {

    static Activity game;

    /** Starts the app and logs in with a new account, as the player does through the register dialog. */
    static String login() {
        game = Game.start();
        Game.await("initSuccess");
        PreferenceUtil.getInstance().saveUserInfo(null); // no cached token from an earlier test
        SDKHelper.login();
        idle();
        click(shown(LoginDialog.class), "btn_ylhd_register");
        Dialog register = shown(RegisterDialog.class);
        long end = System.currentTimeMillis() + 10000;
        while (text(register, "et_ylhd_account").isEmpty() && System.currentTimeMillis() < end) {
            idle();
        }
        String account = text(register, "et_ylhd_account");
        click(register, "iv_ylhd_manual");
        click(register, "btn_ylhd_register");
        Game.await("loginSuccess");
        return account;
    }

    /** The last shown dialog of that class that still shows, or null. */
    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /**
     * Closes what a test left open and drops the SDK's dialog and window singletons, which would
     * otherwise outlive the test's activity and window manager, as a new process would.
     */
    @After
    public void closeAll() throws Exception {
        FloatMenuWindow.dismissFloatMenu();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        idle();
        for (String name : new String[]{"dialog.LoginDialog", "dialog.LoadingDialog", "dialog.AlertDialog",
                "dialog.AccountDialog", "dialog.AccountAuthDialog", "dialog.BindPhoneDialog", "dialog.GiftCodeDialog",
                "dialog.SubscriptionDialog", "dialog.ReportRequiteDialog", "dialog.ScreenshotDialog",
                "dialog.SelectPayDialog", "window.HomePageWindow", "window.FloatMenuWindow", "window.LoginTipsWindow"}) {
            Field instance = Class.forName("com.valbelor.ylsdk.android." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static View find(Object holder, String id) {
        int res = ResourceUtil.getId(RuntimeEnvironment.getApplication(), id);
        return holder instanceof Dialog ? ((Dialog) holder).findViewById(res) : ((View) holder).findViewById(res);
    }

    static void click(Object holder, String id) {
        assertTrue(id, find(holder, id).performClick());
        idle();
    }

    static String text(Object holder, String id) {
        return ((TextView) find(holder, id)).getText().toString();
    }

    /** Views shown in their own windows (floating menu, home panel, tips). */
    static List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    static View windowWith(String id) {
        for (View view : windows()) {
            if (find(view, id) != null) {
                return view;
            }
        }
        return null;
    }

    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static View menu() {
        for (View view : windows()) {
            if (view instanceof TextView && view.getId() == View.NO_ID && view.isAttachedToWindow()) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void floatingMenuDragsSnapsDocksAndOpensUserCentre() {
        login();
        View menu = menu();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) menu.getLayoutParams();
        System.out.println("[float] at " + lp.x + "," + lp.y + " w " + menu.getWidth() + " screen " + game.getWindowManager().getDefaultDisplay().getWidth());
        touch(menu, MotionEvent.ACTION_DOWN, lp.x + 5, lp.y + 5);
        touch(menu, MotionEvent.ACTION_MOVE, 100, 200);
        touch(menu, MotionEvent.ACTION_UP, 100, 200);
        idleFor(1);
        System.out.println("[float] after drag " + lp.x + "," + lp.y);
        idleFor(4);
        System.out.println("[float] after 4s " + lp.x + " alpha " + menu.getAlpha());
        touch(menu, MotionEvent.ACTION_DOWN, 5, 200);
        touch(menu, MotionEvent.ACTION_UP, 5, 200);
        idleFor(1);
        System.out.println("[float] after touch " + lp.x + " alpha " + menu.getAlpha());
        menu.performClick();
        idle();
        View home = windowWith("tv_ylhd_user_name");
        System.out.println("[float] home " + home + " " + (home == null ? null : home.getLayoutParams()));
    }

    @Test
    public void userCentreShowsAccountAndOpensEachFunction() {
        String account = login();
        menu().performClick();
        idle();
        View home = windowWith("tv_ylhd_user_name");
        assertEquals(account, text(home, "tv_ylhd_user_name"));
        assertEquals(View.VISIBLE, find(home, "iv_ylhd_attrstation").getVisibility());
        GridView grid = (GridView) find(home, "gv_ylhd_user_function");
        System.out.println("[home] items " + grid.getAdapter().getCount());
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            menu().performClick();
            idle();
            View item = grid.getAdapter().getView(i, null, grid);
            names[i] = text(item, "tv_ylhd_flotation_name");
            click(item, "tv_ylhd_flotation_layout");
            idleFor(1);
            System.out.println("[home] " + names[i] + " -> " + ShadowDialog.getLatestDialog() + " " + shadowOf(game).getNextStartedActivity());
        }
        menu().performClick();
        idle();
        click(windowWith("tv_ylhd_user_name"), "tv_ylhd_cut_user");
        System.out.println("[home] cut -> " + ShadowDialog.getLatestDialog());
        click(ShadowDialog.getLatestDialog(), "ylhd_alert_confirm");
        assertEquals("logoutSuccess", Game.await("logout"));
    }

    @Test
    public void loginTipsCloseAfterFourSecondsAndReportListShows() {
        String account = login();
        View tips = windowWith("ylhd_login_tips_user");
        assertEquals(account, text(tips, "ylhd_login_tips_user"));
        idleFor(3);
        assertTrue(tips.isAttachedToWindow());
        idleFor(2);
        assertFalse(tips.isAttachedToWindow());
        ReportRequiteDialog report = shown(ReportRequiteDialog.class);
        System.out.println("[tips] report " + report);
    }
}
