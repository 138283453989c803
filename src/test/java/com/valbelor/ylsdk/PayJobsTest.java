/*
 * Exercises the SDK's pay flow and its refusals under Robolectric. The helpers follow a real
 * session: Game.start and init, login through the phone-code dialog, an optional real-name step
 * and a role report. SDKHelper.pay then opens SelectPayDialog, where choose clicks a channel by
 * its shown name. Each test then plays the outside party (the web page's bridge, the pay app's
 * activity result, the game's resume, or the backend's paid and coin state). It compares
 * NaNoUnityContext.callbacks, which payDialog clears before each order, with the exact messages
 * expected. idle and settle run the main looper so posted UI work and request results take effect.
 */
package com.valbelor.ylsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.hugenstar.nanobox.NaNoUnityContext;
import com.valbelor.gson.JsonObject;
import com.valbelor.gson.JsonParser;
import com.valbelor.stub.backend.BackendServer;
import com.valbelor.ylsdk.android.activity.WebViewActivity;
import com.valbelor.ylsdk.android.dialog.AlertDialog;
import com.valbelor.ylsdk.android.dialog.LoadingDialog;
import com.valbelor.ylsdk.android.dialog.LoginDialog;
import com.valbelor.ylsdk.android.dialog.SelectPayDialog;
import com.valbelor.ylsdk.api2.ApiUrls;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKInitInfo;
import com.valbelor.ylsdk.bean.SDKPayParam;
import com.valbelor.ylsdk.framework.pay.JsBridge;
import com.valbelor.ylsdk.util.GsonUtil;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * The same role and order that loginWithRole and payDialog build with setters, kept as JSON so
     * payChecksFailBeforeAnyRequest can drop one field at a time.
     */
    static final String ROLE = "{\"role_type\":1,\"role_id\":\"r1\",\"role_name\":\"勇者\",\"role_level\":1,\"server_id\":\"s1\","
            + "\"server_name\":\"一服\",\"create_role_time\":\"1700000000\",\"money\":\"0\",\"experience\":\"0\"}";
    static final String ORDER = "{\"cp_order_id\":\"cp-42\",\"amount\":\"6\",\"goods_id\":\"g1\",\"goods_desc\":\"60钻石\",\"ext\":\"x\"}";
    /**
     * Seeded from the clock so separate runs rarely share a number; login adds 10000000 to
     * nextPhone % 90000000, so a counter of 5 gives 13910000005.
     */
    private static int nextPhone = (int) (System.nanoTime() % 90000000);

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper until the given dialog shows or, with none given, until no request is loading. */
    static Dialog settle(Class<?> shown) {
        // Polls up to 500 rounds with a 20 ms sleep each, roughly ten seconds plus looper time,
        // before failing with the awaited class.
        for (int i = 0; i < 500; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // With a class, returns once the latest dialog is of that class and showing. With
            // null, skips the first three rounds so a loading dialog posted by the click can
            // appear before its absence counts as finished.
            if (shown != null && shown.isInstance(dialog) && dialog.isShowing() || shown == null && i > 2 && !loading()) {
                return dialog;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no " + shown);
    }

    /**
     * Checks every dialog Robolectric recorded, not only the latest, since another dialog may sit
     * on top of a loading one.
     */
    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the id name through ResourceUtil at run time; screen must be a Dialog or an
     * Activity, or the cast fails.
     */
    static <T extends View> T view(Object screen, String id) {
        int res = ResourceUtil.getId(RuntimeEnvironment.getApplication(), id);
        return screen instanceof Dialog ? ((Dialog) screen).findViewById(res) : ((Activity) screen).findViewById(res);
    }

    /**
     * Idles once after the click so the work the click posted runs before the caller checks
     * anything.
     */
    static void click(Object screen, String id) {
        view(screen, id).performClick();
        idle();
    }

    static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    static <T> T bean(String json, Class<T> type) {
        return GsonUtil.json2Bean(json, type);
    }

    /**
     * Parses the JSON, removes one field and serialises it again; without(ORDER, "amount") leaves
     * an order with no amount, so the SDK's amount check fires.
     */
    static String without(String json, String field) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        object.remove(field);
        return object.toString();
    }

    /**
     * The game starts as a new process on a fresh install: nothing saved, no screen left from an
     * earlier test's activity; then the SDK's init succeeds.
     */
    static Activity start() throws Exception {
        Activity game = Game.start();
        // Matches any callback starting with init, initFailed included, so a failed init is only
        // noticed by later steps.
        Game.await("init");
        return game;
    }

    /** Starts the game and logs a new phone user in through the SDK's login dialog; realName also passes the ID check. */
    static Activity login(boolean realName) throws Exception {
        Activity game = start();
        SDKHelper.login();
        Dialog login = settle(LoginDialog.class);
        String phone = "139" + (10000000 + nextPhone++ % 90000000);
        // Switches the dialog to phone login before the number is typed.
        click(login, "tv_ylhd_phone");
        type(login, "et_ylhd_phone", phone);
        // Clicked only when isAgreed is false, so the agreement ends up accepted whatever state
        // the dialog starts in.
        if (!((LoginDialog) login).isAgreed()) {
            click(login, "iv_ylhd_manual");
        }
        click(login, "btn_ylhd_get_code");
        // Waits for the code request so lastSmsCode finds this phone's code.
        settle(null);
        type(login, "et_ylhd_code", BackendServer.lastSmsCode(phone));
        click(login, "btn_ylhd_login");
        Game.await("loginSuccess");
        if (realName) {
            // After login the SDK shows an alert; confirming it opens the auth dialog, taken as
            // the latest dialog and filled with an ID the backend accepts.
            click(AlertDialog.getInstance(), "ylhd_alert_confirm");
            Dialog auth = ShadowDialog.getLatestDialog();
            type(auth, "et_ylhd_compellation", "张三");
            type(auth, "et_ylhd_identity_card", "11010119900307001X");
            click(auth, "btn_ylhd_authentication");
            settle(null);
        }
        return game;
    }

    /**
     * Pay refuses a user with no reported role, so every channel test starts from here.
     */
    static Activity loginWithRole() throws Exception {
        Activity game = login(true);
        SDKGameAccountParam role = new SDKGameAccountParam();
        role.setRole_type(1);
        role.setRole_id("r1");
        role.setRole_name("勇者");
        role.setRole_level(1);
        role.setServer_id("s1");
        role.setServer_name("一服");
        role.setCreate_role_time("1700000000");
        role.setMoney("0");
        role.setExperience("0");
        SDKHelper.gameAccount(role);
        Game.await("gameAccountSuccess");
        return game;
    }

    /** The game pays; the SDK's dialog lists the channels for the amount. */
    static SelectPayDialog payDialog() {
        // Clears the callbacks first, so a test can compare the list with exactly this order's
        // outcome.
        NaNoUnityContext.callbacks.clear();
        SDKPayParam order = new SDKPayParam();
        order.setCp_order_id("cp-42");
        order.setAmount("6");
        order.setGoods_id("g1");
        order.setGoods_desc("60钻石");
        order.setExt("x");
        SDKHelper.pay(order);
        return (SelectPayDialog) settle(SelectPayDialog.class);
    }

    static void choose(SelectPayDialog dialog, String name) {
        ListView list = view(dialog, "ylhd_select_pay_list");
        // Builds each adapter row and matches its displayed channel name; a name in no row fails
        // the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) view(row, "ylhd_select_pay_item_name")).getText().toString())) {
                // Clicks the row's layout, which carries the selection listener, then waits for
                // any request the channel makes.
                view(row, "ylhd_select_pay_item_layout").performClick();
                settle(null);
                return;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    /**
     * Row version: the id is resolved against the row's own context, because a row is neither a
     * Dialog nor an Activity.
     */
    private static <T extends View> T view(View row, String id) {
        return row.findViewById(ResourceUtil.getId(row.getContext(), id));
    }

    /**
     * Robolectric removes the intent it returns, so each call consumes one start and calls must
     * follow the order of the starts.
     */
    static Intent started(Activity game) {
        return shadowOf(game).getNextStartedActivity();
    }

    /** Opens the pay page of the channel chosen; the backend marks its order paid first when asked to. */
    static Activity payPage(Activity game, boolean paid) throws Exception {
        SelectPayDialog dialog = payDialog();
        assertEquals("6", ((TextView) view(dialog, "ylhd_select_pay_money_tv")).getText().toString());
        // An amount of 6 lists five channels.
        assertEquals(5, ((ListView) view(dialog, "ylhd_select_pay_list")).getAdapter().getCount());
        choose(dialog, "网页支付");
        assertFalse(dialog.isShowing());
        // The web channel starts WebViewActivity from the game, so the page is built from that
        // same intent.
        Activity page = Robolectric.buildActivity(WebViewActivity.class, started(game)).setup().get();
        String url = shadowOf((WebView) view(page, "wv_ylhd_webview")).getLastLoadedUrl();
        assertTrue(url.startsWith(ApiUrls.BASE_URL + "h5/pay?order=YL"));
        // The order id is the text after "order=", six characters past its index; a URL ending
        // order=YL123 gives YL123, which the backend then marks paid or unpaid.
        BackendServer.setOrderPaid(url.substring(url.indexOf("order=") + 6), paid);
        return page;
    }

    /** Plays the page as the WebView would: its finish button, where the backend's page has one, calls the bridge. */
    static void pressFinishIfOffered(Activity page) throws Exception {
        WebView web = view(page, "wv_ylhd_webview");
        // Robolectric's WebView runs no script, so the page is fetched from the backend and the
        // bridge's onPayFinished is called by hand only when the HTML contains that call.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            if (new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("window.JSObjHandlers.onPayFinished()")) {
                ((JsBridge) shadowOf(web).getJavascriptInterface("JSObjHandlers")).onPayFinished();
            }
        }
        idle();
    }

    /** An unpaid order's page offers no finish, so the player closes it; a paid one's finish reports paid. */
    @Test
    public void payByH5PageReportsWhatTheBackendSays() throws Exception {
        Activity game = loginWithRole();
        Activity page = payPage(game, false);
        pressFinishIfOffered(page);
        // Unpaid: the page offers no finish, so it stays open until the back view closes it and
        // the game receives the close failure.
        assertFalse(page.isFinishing());
        click(page, "ylhd_webview_back");
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("payFailed 1,支付关闭"), NaNoUnityContext.callbacks);
        // The second order is paid, so its finish closes the page and reports success; payDialog
        // has already cleared the first order's callback.
        page = payPage(game, true);
        pressFinishIfOffered(page);
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("paySuccess cp-42"), NaNoUnityContext.callbacks);
    }

    /** The pay app's answer comes back through the game's onActivityResult: back unpaid is cancelled, paid is paid. */
    @Test
    public void payByAppReportsThePayAppsAnswer() throws Exception {
        Activity game = loginWithRole();
        SelectPayDialog dialog = payDialog();
        choose(dialog, "支付宝");
        Intent alipay = started(game);
        // The app channel starts an intent with the pay app's scheme, and the dialog stays open
        // awaiting the result.
        assertTrue(alipay.getDataString().startsWith("alipays://platformapi/startapp?order=YL"));
        assertTrue(dialog.isShowing());
        // Delivers a cancelled result to the game's onActivityResult, which closes the dialog and
        // reports the cancel.
        shadowOf(game).receiveResult(alipay, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("payFailed 1,支付已取消"), NaNoUnityContext.callbacks);
        dialog = payDialog();
        choose(dialog, "微信支付");
        // A RESULT_OK answer to the next started intent reports success for the same order id.
        shadowOf(game).receiveResult(started(game), Activity.RESULT_OK, null);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("paySuccess cp-42"), NaNoUnityContext.callbacks);
    }

    /** schemes opens the link and reports on the game's resume, close is paid from coins. */
    @Test
    public void payBySchemeAndCoinsFollowTheOrderType() throws Exception {
        Activity game = loginWithRole();
        choose(payDialog(), "支付宝网页");
        assertEquals("alipays", started(game).getData().getScheme());
        // After the scheme link, resuming the game reports status 2, pending, rather than success.
        SDKHelper.onResume();
        assertEquals(Arrays.asList("payFailed 2,支付已经进行，需要等待支付结果"), NaNoUnityContext.callbacks);
        // Gives the user 10 coins against an amount of 6, so the coin channel pays without leaving
        // the game.
        BackendServer.setCoins(PreferenceUtil.getInstance().getUid(), "10");
        choose(payDialog(), "平台币");
        assertEquals(Arrays.asList("paySuccess cp-42"), NaNoUnityContext.callbacks);
    }

    @Test
    public void payDialogCancelMissingAppAndShortCoinsFail() throws Exception {
        Activity game = loginWithRole();
        SelectPayDialog dialog = payDialog();
        // The new user has no coins yet, so the coin channel only shows a toast and the dialog
        // stays open.
        choose(dialog, "平台币");
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("平台币余额不足，请更换支付方式", ((TextView) view(toast, "ylhd_toast_text")).getText().toString());
        assertTrue(dialog.isShowing());
        click(dialog, "ylhd_select_pay_close");
        assertEquals(Arrays.asList("payFailed 1,支付已取消"), NaNoUnityContext.callbacks);
        // From here, starting an activity that nothing resolves throws, which the SDK reports as
        // the app not being installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(payDialog(), "微信支付");
        assertEquals(Arrays.asList("payFailed 1,手机还没有安装微信！"), NaNoUnityContext.callbacks);
        assertFalse(dialog.isShowing());
    }

    /** Each check fails at once through payFailed, and no pay dialog opens. */
    @Test
    public void payChecksFailBeforeAnyRequest() throws Exception {
        login(false);
        NaNoUnityContext.callbacks.clear();
        // Paying before the role report fails first; the report then succeeds, so each later
        // failure comes from one missing field.
        SDKHelper.pay(bean(ORDER, SDKPayParam.class));
        SDKHelper.gameAccount(bean(ROLE, SDKGameAccountParam.class));
        for (String field : new String[]{"cp_order_id", "amount", "goods_id", "goods_desc"}) {
            SDKHelper.pay(bean(without(ORDER, field), SDKPayParam.class));
        }
        // Init info saved with enable_charge 0 makes the last pay fail on the charge switch, with
        // the role and every field present.
        PreferenceUtil.getInstance().saveInitInfo(bean("{\"enable_charge\":0}", SDKInitInfo.class));
        SDKHelper.pay(bean(ORDER, SDKPayParam.class));
        idle();
        assertEquals(Arrays.asList("payFailed 1,角色信息未上传！", "gameAccountSuccess", "payFailed 1,订单号不能为空！",
                "payFailed 1,商品价格不能为空！", "payFailed 1,道具ID不能为空！", "payFailed 1,道具描述不能为空！",
                "payFailed 1,暂未开通支付！"), NaNoUnityContext.callbacks);
        // None of these refusals opened a pay dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelectPayDialog);
    }

    /** Before init succeeds, then before login, pay, the role report and chat each fail with their message. */
    @Test
    public void jobsFailBeforeInitAndBeforeLogin() throws Exception {
        // Reads SDKManager's singleton by reflection and nulls it to act as a never-initialised
        // SDK; finally restores it along with the product key.
        Field field = SDKManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        Object manager = field.get(null);
        String key = SdkConfig.PRODUCT_KEY;
        try {
            field.set(null, null);
            // before init has run (SDKHelper.init hands it to the UI thread) these report nothing and do not crash
            SDKManager.getInstance().login();
            SDKManager.getInstance().logout();
            SDKManager.getInstance().quickLogout();
            SDKManager.getInstance().pay(bean(ORDER, SDKPayParam.class));
            // A wrong key makes init fail, so the first round of jobs reports that the SDK is not
            // initialised.
            SdkConfig.PRODUCT_KEY = "not-the-product-key";
            Game.start();
            Game.await("initFailed");
            NaNoUnityContext.callbacks.clear();
            callEachJob();
            List<String> failed = new ArrayList<>(NaNoUnityContext.callbacks);
            // With the right key back, start succeeds but nobody logs in, so the second round
            // reports that the user is not logged in.
            SdkConfig.PRODUCT_KEY = key;
            start();
            NaNoUnityContext.callbacks.clear();
            callEachJob();
            failed.addAll(NaNoUnityContext.callbacks);
            assertEquals(Arrays.asList("payFailed 1,SDK尚未初始化！", "gameAccountFailed 1,SDK尚未初始化", "chatFailed 1,SDK尚未初始化",
                    "payFailed 1,SDK尚未登录", "gameAccountFailed 1,SDK尚未登录", "chatFailed 1,SDK尚未登录"), failed);
        } finally {
            SdkConfig.PRODUCT_KEY = key;
            field.set(null, manager);
        }
    }

    /**
     * Calls pay, the role report and chat in that order, the order in which the expected messages
     * are listed.
     */
    private static void callEachJob() {
        SDKHelper.pay(bean(ORDER, SDKPayParam.class));
        SDKHelper.gameAccount(bean(ROLE, SDKGameAccountParam.class));
        SDKHelper.chat("你好");
    }
}
