/*
 * Drives the sign-in flows as a player would. SDKHelper opens the SDK's dialogs, the test types
 * into and clicks views found by resource name through ResourceUtil, and the stub BackendServer
 * answers the SDK's ApiService calls. Results are read from Game.await,
 * NaNoUnityContext.callbacks, PreferenceUtil and toasts. Every test starts with start, which
 * requires a successful init and clears the saved user and the callbacks, since preferences and
 * callbacks are shared across tests. Asynchronous answers are polled with until, and shown picks
 * the newest dialog of a type.
 */
package com.valbelor.ylsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hugenstar.nanobox.NaNoUnityContext;
import com.valbelor.stub.backend.BackendServer;
import com.valbelor.ylsdk.android.activity.WebViewActivity;
import com.valbelor.ylsdk.android.dialog.AlertDialog;
import com.valbelor.ylsdk.android.dialog.BaseDialog;
import com.valbelor.ylsdk.android.dialog.ForgetPwdDialog;
import com.valbelor.ylsdk.android.dialog.LoginDialog;
import com.valbelor.ylsdk.android.dialog.RegisterDialog;
import com.valbelor.ylsdk.android.dialog.ScreenshotDialog;
import com.valbelor.ylsdk.android.window.FloatMenuWindow;
import com.valbelor.ylsdk.api2.ApiService;
import com.valbelor.ylsdk.api2.ApiUrls;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.bean.AccountPwdInfo;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.framework.http.callback.ApiCallback;
import com.valbelor.ylsdk.framework.http.callback.TextCallback;
import com.valbelor.ylsdk.util.AccountDropdown;
import com.valbelor.ylsdk.util.FileUtil;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The sign-in jobs, from SDKHelper through the SDK's dialogs to the backend and back to the game. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Random suffixes keep the accounts and phones made by one test or run apart from those of
     * another on the same backend.
     */
    private static final Random RANDOM = new Random();

    @Test
    public void accountTabLogsInAndSavesTheAccount() {
        start();
        String account = newAccount("secret1");
        LoginDialog dialog = loginDialog();
        // An empty password is refused with a toast before the wrong password is tried.
        type(dialog, "et_ylhd_account", account);
        type(dialog, "et_ylhd_pwd", "");
        click(dialog, "btn_ylhd_login");
        assertTrue(toasted("密码不能为空！"));

        type(dialog, "et_ylhd_pwd", "wrong1");
        click(dialog, "btn_ylhd_login");
        // A wrong password comes back as code 50021, and the same message is also toasted.
        assertEquals("loginFailed 50021,密码错误，请重新输入", Game.await("login"));
        assertTrue(toasted("密码错误，请重新输入"));

        // Cleared so only this attempt's callbacks remain.
        NaNoUnityContext.callbacks.clear();
        type(dialog, "et_ylhd_pwd", "secret1");
        click(dialog, "btn_ylhd_login");
        // Splitting on a space or comma cuts the success string into pieces, and the third piece
        // must equal the token saved in preferences.
        String[] success = Game.await("login").split("[ ,]");
        assertEquals("loginSuccess", success[0]);
        assertEquals(PreferenceUtil.getInstance().getToken(), success[2]);
        assertFalse(dialog.isShowing());
        // The first key the saved account map yields must be the account just used.
        assertEquals(account, PreferenceUtil.getInstance().getAccountPasswordMap().keySet().iterator().next());
        // the saved password stays in the app's own storage, not on shared storage
        assertFalse(new File(SdkConfig.EXTERNAL_DIR_PATH, SdkConfig.USER_MESSAGE_FILE).exists());
    }

    /** The game's activity is made anew (a new init with it): the SDK's screens open over the new one. */
    @Test
    public void loginOpensOverTheActivityMadeAnew() throws Exception {
        // BaseDialog's private activity field is read by reflection to see which activity a dialog
        // was opened over.
        Field owner = field(BaseDialog.class, "activity");
        Activity first = start();
        assertEquals(first, owner.get(loginDialog()));
        // A second game activity is built, and its init is awaited before the login dialog is
        // asked for again.
        Activity second = Robolectric.buildActivity(NaNoUnityContext.class).setup().get();
        Game.await("init");
        assertEquals(second, owner.get(loginDialog()));
    }

    @Test
    public void savedAccountsDropDownMostRecentFirstAndOneIsRemoved() throws Exception {
        start();
        // Three accounts are saved oldest first, so the last one saved must be offered first.
        String[] accounts = {"old" + RANDOM.nextInt(99999), "mid" + RANDOM.nextInt(99999), "new" + RANDOM.nextInt(99999)};
        for (String account : accounts) {
            PreferenceUtil.getInstance().saveAccountPassword(account, "pw" + account);
        }
        LoginDialog dialog = loginDialog();
        // The dialog is prefilled with the newest account and its password.
        assertEquals(accounts[2], text(dialog, "et_ylhd_account"));
        assertEquals("pw" + accounts[2], text(dialog, "et_ylhd_pwd"));

        click(dialog, "iv_ylhd_account_pull");
        // The dropdown's popup is private, so it is read by reflection from the AccountDropdown
        // singleton.
        PopupWindow popup = (PopupWindow) field(AccountDropdown.class, "popupWindow").get(AccountDropdown.getInstance());
        ListView list = popup.getContentView().findViewById(id("lv_ylhd_account_list"));
        ListAdapter adapter = list.getAdapter();
        // Position i holds accounts[2 - i]: position 0 the newest, 1 the middle one, 2 the oldest.
        for (int i = 0; i < 3; i++) {
            assertEquals(accounts[2 - i], ((AccountPwdInfo) adapter.getItem(i)).getAccount());
        }
        int count = adapter.getCount();
        // Clicking the close icon in the row built for position 1 removes the middle account from
        // the list and from preferences, while the popup stays open.
        adapter.getView(1, null, list).findViewById(id("iv_ylhd_account_close")).performClick();
        assertEquals(count - 1, adapter.getCount());
        assertTrue(popup.isShowing());
        assertFalse(PreferenceUtil.getInstance().getAccountPasswordMap().containsKey(accounts[1]));
    }

    @Test
    public void phoneTabSendsCodeAndLogsIn() {
        start();
        String phone = newPhone();
        LoginDialog dialog = loginDialog();
        click(dialog, "tv_ylhd_phone");
        type(dialog, "et_ylhd_phone", phone);
        click(dialog, "btn_ylhd_get_code");
        // Waits until the code button shows its countdown text.
        until(() -> text(dialog, "btn_ylhd_get_code").endsWith("s倒计时"));
        click(dialog, "iv_ylhd_manual");
        // A code the backend never sent is refused with code 50000 and a toast.
        type(dialog, "et_ylhd_code", "12345");
        click(dialog, "btn_ylhd_login");
        assertEquals("loginFailed 50000,验证码错误或已失效", Game.await("login"));
        assertTrue(toasted("验证码错误或已失效"));

        NaNoUnityContext.callbacks.clear();
        // The stub backend hands back the last code it sent to this phone.
        type(dialog, "et_ylhd_code", BackendServer.lastSmsCode(phone));
        click(dialog, "btn_ylhd_login");
        assertTrue(Game.await("login").startsWith("loginSuccess"));
        assertEquals(phone, PreferenceUtil.getInstance().getPhone());
        File shared = new File(SdkConfig.EXTERNAL_DIR_PATH, SdkConfig.PHONE_MESSAGE_FILE);
        assertFalse(shared.exists());
        // a phone that an earlier version left on shared storage is read back as it was written
        FileUtil.writeFile(phone, SdkConfig.PHONE_MESSAGE_FILE);
        // With the preference entry removed, the phone read back comes from the file just written.
        PreferenceUtil.getInstance().remove("PHONE");
        assertEquals(phone, PreferenceUtil.getInstance().getPhone());
        // Deleted so later runs start without the file, as the check above expects.
        assertTrue(shared.delete());
    }

    @Test
    public void cachedTokenLogsInWithoutDialogUntilItExpires() {
        start();
        String first = loginWithPassword(newAccount("secret1"), "secret1");
        NaNoUnityContext.callbacks.clear();
        // With a token saved, login repeats the same result and opens no dialog.
        SDKHelper.login();
        assertEquals(first, Game.await("login"));
        assertTrue(showing(LoginDialog.class).isEmpty());

        AtomicBoolean loggedOut = new AtomicBoolean();
        // Logging out through ApiService directly, not SDKHelper, expires the session on the
        // backend.
        ApiService.logout(new TextCallback() {
            @Override
            public void onSuccess(String data) {
                loggedOut.set(true);
            }
        });
        until(loggedOut::get);
        NaNoUnityContext.callbacks.clear();
        SDKHelper.login();
        // The cached token now fails with 50017, it is cleared, and the login dialog opens with
        // its account view visible.
        assertEquals("loginFailed 50017,登录已过期，请重新登录", Game.await("login"));
        assertEquals("", PreferenceUtil.getInstance().getToken());
        assertEquals(View.VISIBLE, view(shown(LoginDialog.class), "rl_ylhd_account").getVisibility());
    }

    @Test
    public void registerDialogRegistersReportsAndSavesAScreenshot() {
        start();
        click(loginDialog(), "btn_ylhd_register");
        RegisterDialog dialog = shown(RegisterDialog.class);
        // Waits for a generated account starting with "yl", and the generated password is kept for
        // the screenshot check.
        until(() -> text(dialog, "et_ylhd_account").startsWith("yl"));
        String account = text(dialog, "et_ylhd_account");
        String password = text(dialog, "et_ylhd_pwd");
        // Registering before iv_ylhd_manual is clicked gives the agreement toast.
        click(dialog, "btn_ylhd_register");
        assertTrue(toasted("您未阅读并同意\n《用户注册服务协议》"));
        click(dialog, "iv_ylhd_manual");
        // "abc" has three characters, one below the four-character minimum.
        type(dialog, "et_ylhd_account", "abc");
        click(dialog, "btn_ylhd_register");
        assertTrue(toasted("账号注册规则长度不能低于4位数！"));

        type(dialog, "et_ylhd_account", account);
        click(dialog, "btn_ylhd_register");
        assertTrue(Game.await("login").startsWith("loginSuccess"));
        // After registering, the screenshot dialog shows the account and password that were used.
        ScreenshotDialog shot = shown(ScreenshotDialog.class);
        assertEquals(account, text(shot, "tv_ylhd_account"));
        assertEquals(password, text(shot, "tv_ylhd_pwd"));
        // the capture runs once the dialog is laid out; Robolectric mounts no external storage (and
        // its legacy graphics write no JPEG from an ARGB bitmap), so the save reports its failure
        until(() -> text(shot, "tv_ylhd_scrennshot_msg").equals("抱歉！图片保存失败！"));
        until(() -> String.valueOf(BackendServer.lastReport("register")).contains("\"account\":\"" + account + "\""));
        // The register report names the account but does not contain the password.
        assertFalse(BackendServer.lastReport("register").contains(password));
        // the next account registered is the one shown
        click(shot, "btn_ylhd_enter_game");
        ScreenshotDialog.showDialog(account + "b", password);
        assertEquals(account + "b", text(shown(ScreenshotDialog.class), "tv_ylhd_account"));
    }

    @Test
    public void forgotPasswordResetsThroughTheBoundPhone() {
        start();
        String phone = newPhone();
        // A reset code goes to a new phone, and logging in with that code makes an account for the
        // phone.
        sendCode(phone, SdkConfig.CODE_TYPE_RESET);
        AtomicBoolean made = new AtomicBoolean();
        ApiService.loginWithPhone(phone, BackendServer.lastSmsCode(phone), done(made));
        until(made::get);

        LoginDialog login = loginDialog();
        click(login, "rl_ylhd_find_pwd");
        ForgetPwdDialog dialog = shown(ForgetPwdDialog.class);
        type(dialog, "et_ylhd_account", phone);
        click(dialog, "btn_ylhd_next");
        until(() -> text(dialog, "btn_ylhd_get_code").endsWith("s"));
        // The phone is masked after its third digit, so 13912345678 shows as 139****5678. Each
        // phone has 11 digits because newPhone adds eight.
        assertEquals("验证码发送至：" + phone.substring(0, 3) + "****" + phone.substring(7), text(dialog, "tv_ylhd_phone"));
        type(dialog, "et_ylhd_code", BackendServer.lastSmsCode(phone));
        click(dialog, "btn_ylhd_code_next");
        until(() -> view(dialog, "rl_ylhd_find_pwd_one").getVisibility() == View.VISIBLE);
        // On the password step, the field named et_ylhd_account takes the new password.
        type(dialog, "et_ylhd_account", "newpass1");
        click(dialog, "btn_ylhd_next");
        until(() -> view(dialog, "rl_ylhd_success").getVisibility() == View.VISIBLE);
        assertEquals("修改密码成功", text(dialog, "tv_ylhd_success_msg"));

        // closing it refreshes the login dialog with the account and its new password
        click(dialog, "btn_ylhd_affirm");
        assertEquals(phone, text(login, "et_ylhd_account"));
        // Logging in with the refreshed fields succeeds only if the new password was kept.
        click(login, "btn_ylhd_login");
        assertTrue(Game.await("login").startsWith("loginSuccess"));
    }

    @Test
    public void forgotPasswordWithoutPhoneOpensAppealAndRepairPages() {
        start();
        String account = newAccount("secret1");
        click(loginDialog(), "rl_ylhd_find_pwd");
        ForgetPwdDialog dialog = shown(ForgetPwdDialog.class);
        type(dialog, "et_ylhd_account", account);
        click(dialog, "btn_ylhd_next");
        // An account with no phone goes to the second page instead of the code step.
        until(() -> view(dialog, "rl_ylhd_find_pwd_two").getVisibility() == View.VISIBLE);
        click(dialog, "btn_ylhd_next_course");
        // Each nextPage call takes the next recorded start, so the two pages are read in the order
        // they opened, and the first carries the account in its query.
        assertEquals(ApiUrls.BASE_URL + "h5/accountretrieve?account=" + account, nextPage().getStringExtra("url"));
        click(dialog, "tv_ylhd_repair_result");
        assertEquals(ApiUrls.BASE_URL + "h5/queryOrder", nextPage().getStringExtra("url"));
    }

    @Test
    public void logoutAlertConfirmedLogsOutAndClosesTheMenu() {
        start();
        loginWithPassword(newAccount("secret1"), "secret1");
        assertTrue(FloatMenuWindow.isFloatMenuShowing());
        NaNoUnityContext.callbacks.clear();
        SDKHelper.logout();
        AlertDialog alert = shown(AlertDialog.class);
        assertEquals("退出账号", text(alert, "ylhd_alert_title"));
        // Confirming logs out, closes the alert and the menu, and clears the token.
        click(alert, "ylhd_alert_confirm");
        assertEquals("logoutSuccess", Game.await("logout"));
        assertFalse(alert.isShowing());
        assertFalse(FloatMenuWindow.isFloatMenuShowing());
        assertEquals("", PreferenceUtil.getInstance().getToken());
    }

    @Test
    public void quickLogoutNeedsNoAlert() {
        start();
        loginWithPassword(newAccount("secret1"), "secret1");
        NaNoUnityContext.callbacks.clear();
        SDKHelper.quickLogout();
        assertEquals("logoutSuccess", Game.await("logout"));
        // Any alert still showing must not be the logout one.
        for (AlertDialog alert : showing(AlertDialog.class)) {
            assertFalse("退出账号".equals(text(alert, "ylhd_alert_title")));
        }
        assertEquals("", PreferenceUtil.getInstance().getToken());
    }

    @Test
    public void logoutBeforeInitOrLoginFails() throws Exception {
        // Resetting the manager's initialized flag lets init run again in this process.
        field(SDKManager.class, "initialized").set(SDKManager.getInstance(), false); // as in a new process
        String key = SdkConfig.PRODUCT_KEY;
        // A wrong product key makes init fail, and the static key is put back in finally so later
        // tests init normally.
        SdkConfig.PRODUCT_KEY = "not-the-product-key";
        try {
            Game.start();
            Game.await("initFailed");
        } finally {
            SdkConfig.PRODUCT_KEY = key;
        }
        SDKHelper.logout();
        assertEquals("logoutFailed 1,SDK尚未初始化", Game.await("logout"));

        // After a good init but no login, logout fails with another message.
        start();
        SDKHelper.logout();
        assertEquals("logoutFailed 1,SDK尚未登录", Game.await("logout"));
    }

    @Test
    public void exitAlertConfirmedCallsTheGameAndFinishes() {
        Activity game = start();
        SDKHelper.exit();
        AlertDialog alert = shown(AlertDialog.class);
        assertEquals("退出游戏", text(alert, "ylhd_alert_title"));
        // System.exit is turned into a SecurityException so the test JVM survives, and
        // checkPermission is left open so installing and restoring the manager are allowed.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            view(alert, "ylhd_alert_confirm").performClick();
            fail("the process did not exit");
        } catch (SecurityException e) {
            // The exit status must be 10.
            assertEquals("exit 10", e.getMessage());
        } finally {
            System.setSecurityManager(system);
        }
        // The game got the exit callback, the alert is gone, the activity is finishing and the
        // process was marked killed.
        assertEquals("[exit]", NaNoUnityContext.callbacks.toString());
        assertFalse(alert.isShowing());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // --- helpers ---

    private static Activity start() {
        Activity game = Game.start();
        assertEquals("initSuccess", Game.await("init"));
        // Clearing the user leaves a token-free start, while saved account passwords are kept.
        PreferenceUtil.getInstance().saveUserInfo(null); // no token left by other tests
        NaNoUnityContext.callbacks.clear();
        return game;
    }

    private static LoginDialog loginDialog() {
        SDKHelper.login();
        return shown(LoginDialog.class);
    }

    /**
     * Returns the whole success string so a later cached login can be compared with it.
     */
    private static String loginWithPassword(String account, String password) {
        LoginDialog dialog = loginDialog();
        type(dialog, "et_ylhd_account", account);
        type(dialog, "et_ylhd_pwd", password);
        click(dialog, "btn_ylhd_login");
        String result = Game.await("login");
        assertTrue(result, result.startsWith("loginSuccess"));
        return result;
    }

    /** An account made on the backend by the SDK's own register call. */
    private static String newAccount(String password) {
        // "t" plus a nine-digit number from 100000000 to 999999999, for example t123456789.
        String account = "t" + (100000000 + RANDOM.nextInt(900000000));
        AtomicBoolean made = new AtomicBoolean();
        // until waits for the answer, and a failure answer throws from done.
        ApiService.affirmAccount(account, password, done(made));
        until(made::get);
        return account;
    }

    private static String newPhone() {
        // "139" plus eight digits from 10000000 to 99999999, so the phone always has 11 digits.
        return "139" + (10000000 + RANDOM.nextInt(90000000));
    }

    private static void sendCode(String phone, String action) {
        AtomicBoolean sent = new AtomicBoolean();
        ApiService.sendPhoneCode(phone, action, new TextCallback() {
            @Override
            public void onSuccess(String data) {
                sent.set(true);
            }
        });
        // If no success arrives, until fails at its time limit.
        until(sent::get);
    }

    /**
     * The flag is set on success, and a failure throws an AssertionError with the code and message
     * on the thread running the callback.
     */
    private static ApiCallback<UserInfo> done(AtomicBoolean flag) {
        return new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                flag.set(true);
            }

            @Override
            public void onFailure(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        };
    }

    private static Intent nextPage() {
        // Takes and removes the next activity start recorded by the application's shadow, and
        // checks that it is the web page.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Dialog> List<T> showing(Class<T> type) {
        // Idles first so that dialogs posted to show have shown.
        idle();
        List<T> found = new ArrayList<>();
        // Matches are inserted at the front, so if the record is in show order the newest comes
        // first. Repeats and dismissed dialogs are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing() && !found.contains(dialog)) {
                found.add(0, type.cast(dialog));
            }
        }
        return found;
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        List<T> found = showing(type);
        assertFalse("no " + type.getSimpleName() + " showing", found.isEmpty());
        // The first entry is the newest, by the ordering above.
        return found.get(0);
    }

    private static int id(String name) {
        // Names are resolved at run time through ResourceUtil against the application.
        return ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
    }

    private static View view(Dialog dialog, String name) {
        View view = dialog.findViewById(id(name));
        assertNotNull(name, view);
        return view;
    }

    private static String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    private static void type(Dialog dialog, String name, String text) {
        ((EditText) view(dialog, name)).setText(text);
    }

    private static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        // Idling after the click runs the work the click posted to the main thread.
        idle();
    }

    private static boolean toasted(String message) {
        // The SDK's toasts are custom views, so the match is on the text in ylhd_toast_text.
        return ShadowToast.showedCustomToast(message, id("ylhd_toast_text"));
    }

    private static void idle() {
        // Runs the main-looper tasks already due without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the next frames (layout) run. */
    private static void idleFrames() {
        // Moves the looper clock forward 50 ms, running timed posts due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void until(BooleanSupplier condition) {
        // The limit is 20 s of wall-clock time. Each pass moves the looper 50 ms, checks, then
        // sleeps 20 ms so work off the main thread can progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idleFrames();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared by that class itself, not inherited ones.
        Field field = type.getDeclaredField(name);
        // Made accessible so private fields can be read and set.
        field.setAccessible(true);
        return field;
    }
}
