/*
 * Drives the SDK through Robolectric as a player would. login() registers a fresh account through
 * the login and register dialogs, and the tests then read dialogs through ShadowDialog and
 * floating views through the activity's shadow window manager. The static field game holds the
 * current activity: login() sets it, replaceGame() swaps it, and windows(), menu() and
 * lastWindow() read it, so those helpers need a login first. Time moves in two ways. idle and
 * idleFor run the main looper on its own clock, while waitFor and sleep spend real time for
 * results that idling alone does not produce. closeAll runs before and after each test, so dialogs
 * and SDK singletons from one test do not reach the next.
 */
package com.valbelor.ylsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hugenstar.nanobox.NaNoUnityContext;
import com.valbelor.stub.backend.BackendServer;
import com.valbelor.ylsdk.android.activity.WebViewActivity;
import com.valbelor.ylsdk.android.dialog.AccountAuthDialog;
import com.valbelor.ylsdk.android.dialog.AccountDialog;
import com.valbelor.ylsdk.android.dialog.AlertDialog;
import com.valbelor.ylsdk.android.dialog.GiftCodeDialog;
import com.valbelor.ylsdk.android.dialog.LoadingDialog;
import com.valbelor.ylsdk.android.dialog.LoginDialog;
import com.valbelor.ylsdk.android.dialog.SubscriptionDialog;
import com.valbelor.ylsdk.api2.ApiService;
import com.valbelor.ylsdk.api2.ApiUrls;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.framework.http.callback.TextCallback;
import com.valbelor.ylsdk.util.ChannelUtils;
import com.valbelor.ylsdk.android.dialog.ReportRequiteDialog;
import com.valbelor.ylsdk.android.dialog.RegisterDialog;
import com.valbelor.ylsdk.android.window.FloatMenuWindow;
import com.valbelor.ylsdk.android.window.HomePageWindow;
import com.valbelor.ylsdk.android.window.LoginTipsWindow;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Floating menu, user centre, login tips, report-requite list and heartbeat, after a login. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {

    /**
     * The activity that window lookups use; it is null until login() or replaceGame() sets it, so
     * windows() called earlier throws a NullPointerException.
     */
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
        // The register dialog fills et_ylhd_account on its own after it shows. The loop idles
        // until that happens or 10 s of real time pass, and then goes on either way, so a name
        // that never arrives makes account "" and a later step fails.
        long end = System.currentTimeMillis() + 10000;
        while (text(register, "et_ylhd_account").isEmpty() && System.currentTimeMillis() < end) {
            idle();
        }
        String account = text(register, "et_ylhd_account");
        click(register, "iv_ylhd_manual");
        click(register, "btn_ylhd_register");
        // The name read from the dialog is what the tests later compare with the user centre, the
        // login tip and the report list.
        Game.await("loginSuccess");
        return account;
    }

    /** The last shown dialog of that class that still shows, or null. */
    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans from the newest entry so the latest matching dialog wins; the isShowing check
        // skips dismissed dialogs the list still holds.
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
    @Before
    @After
    public void closeAll() {
        FloatMenuWindow.dismissFloatMenu();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Lets work posted by the dismissals run before the SDK's screens are forgotten.
        idle();
        Game.forgetScreens();
    }

    static void idle() {
        // idle runs only tasks already due and leaves the looper clock where it is; idleFor moves
        // that clock forward, which is how the seconds-long snap, dock, tip and heartbeat timers
        // are reached without real waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static View find(Object holder, String id) {
        // The id name is resolved at each call. holder must be a Dialog or a View; anything else
        // fails the cast.
        int res = ResourceUtil.getId(RuntimeEnvironment.getApplication(), id);
        return holder instanceof Dialog ? ((Dialog) holder).findViewById(res) : ((View) holder).findViewById(res);
    }

    static void click(Object holder, String id) {
        // performClick returns true only when a click listener ran, so the assertion also proves
        // the view reacts to clicks; a view that is not found throws a NullPointerException here.
        assertTrue(id, find(holder, id).performClick());
        idle();
    }

    static String text(Object holder, String id) {
        // The cast accepts any TextView subclass, so EditText and Button fields are read the same
        // way.
        return ((TextView) find(holder, id)).getText().toString();
    }

    /** Views shown in their own windows (floating menu, home panel, tips). */
    static List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    static View windowWith(String id) {
        // Returns the first top-level window whose tree holds a view with that id, or null. The
        // home panel is found by tv_ylhd_user_name and the login tip by ylhd_login_tips_user.
        for (View view : windows()) {
            if (find(view, id) != null) {
                return view;
            }
        }
        return null;
    }

    /** A touch at screen point (x, y), on the button's corner: the button follows the finger. */
    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(5, 5);
        view.dispatchTouchEvent(event);
    }

    /** The game's activity finishes and a new one starts, which inits the SDK again. */
    static Activity replaceGame() {
        game.finish();
        // Empties the recorded callbacks, so the awaited initSuccess can only come from the new
        // activity.
        NaNoUnityContext.callbacks.clear();
        game = Robolectric.buildActivity(NaNoUnityContext.class).setup().get();
        Game.await("initSuccess");
        return game;
    }

    static View lastWindow() {
        // Calls windows() twice; with no windows, get(-1) throws IndexOutOfBoundsException.
        return windows().get(windows().size() - 1);
    }

    static View menu() {
        for (View view : windows()) {
            // The button has no id to search for, so it is matched by shape: a top-level TextView
            // with no id. The attachment check keeps a removed button from being returned.
            if (view instanceof TextView && view.getId() == View.NO_ID && view.isAttachedToWindow()) {
                return view;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is tested before any idling, so one that already holds returns at
            // once. Otherwise each round idles, then sleeps 20 ms, and the test fails with "timed
            // out" after 10 s of real time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static <T extends Dialog> T waitShown(Class<T> type) {
        waitFor(() -> shown(type) != null);
        return shown(type);
    }

    @Test
    public void floatingMenuDragsSnapsDocksAndOpensUserCentre() {
        login();
        View menu = menu();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) menu.getLayoutParams();
        int width = game.getWindowManager().getDefaultDisplay().getWidth();
        // Integer arithmetic: a 720-wide display gives 720 - 90 = 630, and a 480-wide one gives
        // 480 - 60 = 420.
        assertEquals(width - 90 * width / 720, lp.x);
        assertEquals(game.getWindowManager().getDefaultDisplay().getHeight() / 5, lp.y);
        // The press lands 5 px inside the button's corner, matching the local point that touch()
        // sets.
        touch(menu, MotionEvent.ACTION_DOWN, lp.x + 5, lp.y + 5);
        touch(menu, MotionEvent.ACTION_MOVE, 100, 200);
        touch(menu, MotionEvent.ACTION_UP, 100, 200);
        idleFor(1);
        assertEquals(0, lp.x); // snapped to the nearer (left) edge
        // The finger was released at y 200, 5 px below the button's top, so the button's y is 200
        // - 5 = 195.
        assertEquals(195, lp.y);
        sleep(3000); // the idle timer that the looper runs compares System.currentTimeMillis
        idleFor(1);
        // Integer arithmetic: a button 96 px wide gives 96 / 8 * 5 = 60, so x is -60.
        assertEquals(-menu.getWidth() / 8 * 5, lp.x); // docked half-hidden
        assertEquals(0.5f, menu.getAlpha(), 0.01f);
        touch(menu, MotionEvent.ACTION_DOWN, 5, 200);
        touch(menu, MotionEvent.ACTION_UP, 5, 200);
        idleFor(1);
        // A tap on the docked button brings it back to the edge at x 0.
        assertEquals(0, lp.x);
        touch(menu, MotionEvent.ACTION_DOWN, 5, 200); // a sideways drag is no tap
        touch(menu, MotionEvent.ACTION_MOVE, width / 3, 200);
        touch(menu, MotionEvent.ACTION_UP, width / 3, 200);
        // Released at a third of the width, the button snaps back to the left edge at x 0.
        idleFor(1);
        assertFalse(HomePageWindow.isHomeShowing());
        assertEquals(0, lp.x);
        menu.performClick();
        idle();
        WindowManager.LayoutParams home = (WindowManager.LayoutParams) windowWith("tv_ylhd_user_name").getLayoutParams();
        assertEquals(menu.getWidth() + 10, home.x); // beside the button
        // The panel sits a third of the button's width below the button's y. For a 96 px button
        // that is 32 + 195 = 227.
        assertEquals(menu.getWidth() / 3 + 195, home.y);
        click(windowWith("tv_ylhd_user_name"), "iv_ylhd_close");
        // Reopened and closed at once, with no idling between, so the close lands inside the
        // fade-in.
        menu.performClick();
        click(windowWith("tv_ylhd_user_name"), "iv_ylhd_close"); // within the fade-in
        assertEquals(null, windowWith("tv_ylhd_user_name"));
        Activity next = replaceGame(); // the menu and the user centre move to the new activity
        FloatMenuWindow.showFloatMenu();
        assertEquals(next, lastWindow().getContext());
        // The user centre opened from the new button wraps the new activity, so its base context
        // is next.
        lastWindow().performClick();
        idle();
        assertEquals(next, ((ContextWrapper) windowWith("tv_ylhd_user_name").getContext()).getBaseContext());
    }

    @Test
    public void userCentreShowsAccountAndOpensEachFunction() {
        String account = login();
        menu().performClick();
        idle();
        View home = windowWith("tv_ylhd_user_name");
        // Shows the name that login() read from the register dialog.
        assertEquals(account, text(home, "tv_ylhd_user_name"));
        assertEquals(View.VISIBLE, find(home, "iv_ylhd_attrstation").getVisibility());
        GridView grid = (GridView) find(home, "gv_ylhd_user_function");
        Class<?>[] opens = {AccountDialog.class, GiftCodeDialog.class, SubscriptionDialog.class};
        // Four entries match the four app_module entries the backend's appinit returns: account,
        // gift, subscription and a web-type service.
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // Reopens the panel before each item is clicked.
            menu().performClick();
            idle();
            // getView builds a fresh item view for index i, and clicking its layout runs the
            // item's action.
            click(grid.getAdapter().getView(i, null, grid), "tv_ylhd_flotation_layout");
            // Items 0 to 2 must open their dialogs in the order of opens. Item 3, the web service,
            // opens no dialog and is checked through the started activity below.
            if (i < 3) {
                waitShown(opens[i].asSubclass(Dialog.class)).dismiss();
            }
        }
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The URL is the module's h5/service address with the game, channel and user ids appended.
        assertEquals(ApiUrls.BASE_URL + "h5/service?game_id=" + SdkConfig.getGameId(game) + "&channel_id="
                + ChannelUtils.getSDKChannel(game) + "&uid=" + PreferenceUtil.getInstance().getUid(), web.getStringExtra("url"));
        menu().performClick();
        idle();
        click(windowWith("tv_ylhd_user_name"), "tv_ylhd_cut_user");
        // Confirming the switch-account alert logs out, and the awaited callback carries
        // logoutSuccess.
        click(shown(AlertDialog.class), "ylhd_alert_confirm");
        assertEquals("logoutSuccess", Game.await("logout"));
    }

    @Test
    public void loginShowsTipsTrialNoticeAndReportList() {
        String account = login();
        View tips = windowWith("ylhd_login_tips_user");
        assertEquals(account, text(tips, "ylhd_login_tips_user"));
        // A new account has no identity, so a trial-mode notice shows beside the tip.
        assertEquals("试玩模式说明", text(shown(AlertDialog.class), "ylhd_alert_title"));
        ListView rows = (ListView) find(shown(ReportRequiteDialog.class), "report_requite_list");
        // The backend's session() writes one row whose role column holds the account while no role
        // has been reported.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(account, text(rows.getAdapter().getView(0, null, rows), "report_requite_repot_role"));
        Activity next = replaceGame(); // while the tip shows
        // Replaces the activity while the tip is still on screen, then shows the tip again; it
        // must land in the new activity.
        LoginTipsWindow.showLoginTips(account);
        assertEquals(next, lastWindow().getContext());
        idleFor(3);
        // The tip first shown is still attached 3 s after it appeared and is gone by 4 s.
        assertTrue(tips.isAttachedToWindow());
        idleFor(1);
        assertFalse(tips.isAttachedToWindow());
        closeAll();
        // An empty list shows no report dialog.
        ReportRequiteDialog.showDialog(new ArrayList<>());
        assertEquals(null, shown(ReportRequiteDialog.class));
    }

    /** Another device logs in with the same account; the next heartbeat hears 50005. */
    @Test
    public void heartbeatOfflineNoticeLogsOut() {
        String account = login();
        String password = PreferenceUtil.getInstance().getAccountPasswordMap().get(account);
        // A second login with the saved password gets a new token. The backend's session() drops
        // the first token, so this session's next heartbeat finds no user and gets OFFLINE. The
        // callbacks are empty because only that side effect matters.
        ApiService.loginWithAccount(account, password, new TextCallback() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        // The loading dialog is gone once the second login has finished.
        waitFor(() -> shown(LoadingDialog.class) == null);
        closeAll();
        // Moving the looper clock 60 s reaches the next heartbeat.
        idleFor(60);
        AlertDialog notice = waitShown(AlertDialog.class);
        assertEquals("下线提示", text(notice, "ylhd_alert_title"));
        click(notice, "ylhd_alert_single");
        assertEquals("logoutSuccess", Game.await("logout"));
    }

    /** With the trial hour over, the heartbeat hears 50078: real name or log out; 去认证 opens the forced auth. */
    @Test
    public void heartbeatRealNameNeededOpensForcedAuth() {
        login();
        closeAll();
        // With -1, any time since login exceeds the trial, because now - loginAt is never
        // negative. The finally restores 3600 so later tests get the full hour even if this one
        // fails.
        BackendServer.trialSeconds = -1;
        try {
            idleFor(60);
            waitShown(AlertDialog.class);
        } finally {
            BackendServer.trialSeconds = 3600;
        }
        AlertDialog notice = shown(AlertDialog.class);
        // The notice offers log out as its cancel choice; its confirm opens the real-name dialog.
        assertEquals("退出登录", text(notice, "ylhd_alert_cancel"));
        click(notice, "ylhd_alert_confirm");
        // The forced auth dialog's skip button reads 退出登录 instead of offering a skip.
        assertEquals("退出登录", text(shown(AccountAuthDialog.class), "tv_ylhd_skip"));
    }

    /** A minor's identity: 50085 when it is saved, 50080 at the next heartbeat and at the next login. */
    @Test
    public void minorGetsAntiAddictionNotices() {
        String account = login();
        closeAll();
        AccountAuthDialog.showAuthDialog(false);
        idle();
        AccountAuthDialog auth = shown(AccountAuthDialog.class);
        ((EditText) find(auth, "et_ylhd_compellation")).setText("张三");
        ((EditText) find(auth, "et_ylhd_identity_card")).setText("11010120" + (LocalDate.now().getYear() % 100 - 10) + "0101001X");
        // The ID typed above puts 20, then the current two-digit year minus ten, then 0101 into
        // its birth part, so the holder is ten this year. The backend's userProfile saves the
        // identity but answers MINOR_VERIFIED.
        click(auth, "btn_ylhd_authentication");
        AlertDialog notice = waitShown(AlertDialog.class);
        assertEquals("防沉迷提示", text(notice, "ylhd_alert_title"));
        // Accepting a minor's identity closes the auth dialog and shows the anti-addiction notice.
        assertFalse(auth.isShowing());
        notice.dismiss();
        // At the next heartbeat the saved identity gives age 10, so the backend answers
        // MINOR_BLOCKED, and the notice's only button logs out.
        idleFor(60);
        notice = waitShown(AlertDialog.class);
        assertEquals("退出登录", text(notice, "ylhd_alert_single"));
        click(notice, "ylhd_alert_single");
        Game.await("logoutSuccess");
        closeAll();
        SDKHelper.login();
        idle();
        click(shown(LoginDialog.class), "btn_ylhd_login");
        // session() refuses a minor before it issues a token. "loginFailed 50080" is 11 + 1 + 5 =
        // 17 characters, so only the prefix is compared.
        assertEquals("loginFailed 50080", Game.await("loginFailed").substring(0, 17));
        assertEquals("防沉迷提示", text(waitShown(AlertDialog.class), "ylhd_alert_title"));
    }
}
