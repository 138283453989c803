/*
 * Drives the account centre screens end to end under Robolectric after a login, reusing
 * UserCentreJobsTest's login, view lookup and looper-waiting helpers. Each test opens an SDK
 * dialog through its static show method, types into views found by resource id name and clicks
 * them. It then waits until no LoadingDialog is shown before checking the views, the saved
 * UserInfo, the newest toast or the clipboard. SMS codes are read back from
 * BackendServer.lastSmsCode for the phone just used, so a code must be requested and settled
 * before it is read.
 */
package com.valbelor.ylsdk;

import static com.valbelor.ylsdk.UserCentreJobsTest.click;
import static com.valbelor.ylsdk.UserCentreJobsTest.find;
import static com.valbelor.ylsdk.UserCentreJobsTest.login;
import static com.valbelor.ylsdk.UserCentreJobsTest.shown;
import static com.valbelor.ylsdk.UserCentreJobsTest.text;
import static com.valbelor.ylsdk.UserCentreJobsTest.waitFor;
import static com.valbelor.ylsdk.UserCentreJobsTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.hugenstar.nanobox.NaNoUnityContext;
import com.valbelor.stub.backend.BackendServer;
import com.valbelor.ylsdk.android.dialog.AccountAuthDialog;
import com.valbelor.ylsdk.android.dialog.AccountDialog;
import com.valbelor.ylsdk.android.dialog.BindPhoneDialog;
import com.valbelor.ylsdk.android.dialog.GiftCodeDialog;
import com.valbelor.ylsdk.android.dialog.LoadingDialog;
import com.valbelor.ylsdk.android.dialog.LoginDialog;
import com.valbelor.ylsdk.android.dialog.SubscriptionDialog;
import com.valbelor.ylsdk.android.dialog.UpdatePwdDialog;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** Account centre (phone, password, real name), gifts and the WeChat subscription, after a login. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreJobsTest {

    @Before
    @After
    public void closeAll() {
        new UserCentreJobsTest().closeAll();
    }

    /**
     * Always gives an 11-digit number starting with 139: the offset keeps the suffix in
     * 10000000..99999999, so nextInt returning 5 gives 13910000005. The random suffix means runs
     * rarely pick a number used before.
     */
    static String newPhone() {
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    /**
     * Casts to EditText, so the id must name an EditText in the dialog's layout or the test ends
     * with a ClassCastException.
     */
    static void type(Dialog dialog, String id, String text) {
        ((EditText) find(dialog, id)).setText(text);
    }

    /**
     * Called afresh at each assertion so it reflects what the SDK stored after the last request
     * came back.
     */
    static UserInfo user() {
        return PreferenceUtil.getInstance().getUserInfo();
    }

    /** Waits for the request to come back, then the dialog's panel. */
    static void settle() {
        // Returns once shown finds no LoadingDialog, so a step that shows no loading dialog at all
        // passes straight through.
        waitFor(() -> shown(LoadingDialog.class) == null);
    }

    /** Sends a code to the phone and enters it. */
    static void enterCode(Dialog dialog, String button, String phone) {
        // The button sends the SMS request; settle must follow so the backend has recorded a code
        // before lastSmsCode reads it for this phone.
        click(dialog, button);
        settle();
        type(dialog, "et_ylhd_code", BackendServer.lastSmsCode(phone));
        click(dialog, "btn_ylhd_code_next");
        // This second settle waits for the code check, so callers can inspect whichever panel
        // comes next.
        settle();
    }

    /**
     * Expects the logged-in user to have no phone yet: only then does the binding button lead
     * straight to the phone entry field. It ends on the success panel and closes it with the
     * affirm button.
     */
    static void bindPhone(String phone) {
        AccountDialog.showDialog();
        click(shown(AccountDialog.class), "btn_ylhd_binding");
        BindPhoneDialog bind = shown(BindPhoneDialog.class);
        type(bind, "et_ylhd_account", phone);
        enterCode(bind, "btn_ylhd_next", phone);
        assertEquals(View.VISIBLE, find(bind, "rl_ylhd_success").getVisibility());
        click(bind, "btn_ylhd_affirm");
    }

    @Test
    public void bindPhoneThenChangeIt() {
        login();
        String phone = newPhone();
        bindPhone(phone);
        // getBinded_phone reads 1 once a binding has succeeded, and getBind_phone holds the number
        // itself.
        assertEquals(1, user().getBinded_phone());
        assertEquals(phone, user().getBind_phone());

        // With a phone already bound, the same button opens the change flow, which first verifies
        // the old phone by code before the entry panel ll_ylhd_find_pwd_one appears.
        AccountDialog.showDialog();
        click(shown(AccountDialog.class), "btn_ylhd_binding");
        BindPhoneDialog change = shown(BindPhoneDialog.class);
        enterCode(change, "btn_ylhd_get_code", phone); // the old phone's code
        assertEquals(View.VISIBLE, find(change, "ll_ylhd_find_pwd_one").getVisibility());
        // Entering the old phone again is refused: the toast is read straight after the click,
        // with no settle, so the refusal needs no request.
        type(change, "et_ylhd_account", phone);
        click(change, "btn_ylhd_next");
        assertEquals("更换绑定的手机不能和之前绑定的一致！", toast());
        String newPhone = newPhone();
        type(change, "et_ylhd_account", newPhone);
        enterCode(change, "btn_ylhd_next", newPhone);
        assertEquals(View.VISIBLE, find(change, "rl_ylhd_success").getVisibility());
        // The saved user now holds the new phone instead of the old one.
        assertEquals(newPhone, user().getBind_phone());
    }

    @Test
    public void changePasswordThroughBoundPhoneThenLogIn() {
        String account = login();
        AccountDialog.showDialog();
        click(shown(AccountDialog.class), "btn_ylhd_update_pwd");
        // Without a bound phone the password button opens BindPhoneDialog instead of
        // UpdatePwdDialog; it is dismissed so bindPhone can open its own.
        assertNotNull(shown(BindPhoneDialog.class)); // no phone yet: binding first
        shown(BindPhoneDialog.class).dismiss();
        String phone = newPhone();
        bindPhone(phone);

        AccountDialog.showDialog();
        click(shown(AccountDialog.class), "btn_ylhd_update_pwd");
        UpdatePwdDialog update = shown(UpdatePwdDialog.class);
        enterCode(update, "btn_ylhd_get_code", phone);
        type(update, "et_ylhd_pwd", "newPass88");
        click(update, "btn_ylhd_pwd_next");
        settle();
        assertEquals(View.VISIBLE, find(update, "rl_ylhd_success").getVisibility());
        click(update, "btn_ylhd_affirm");

        // Logs out and clears the recorded callbacks, so Game.await("login") below can only match
        // the callback from the new login.
        SDKHelper.quickLogout();
        Game.await("logoutSuccess");
        NaNoUnityContext.callbacks.clear();
        SDKHelper.login();
        UserCentreJobsTest.idle();
        LoginDialog loginDialog = shown(LoginDialog.class);
        // The login dialog is prefilled with the account just used, so only the new password is
        // typed.
        assertEquals(account, text(loginDialog, "et_ylhd_account"));
        type(loginDialog, "et_ylhd_pwd", "newPass88");
        click(loginDialog, "btn_ylhd_login");
        // The success callback carries the uid of the user this login saved.
        assertTrue(Game.await("login").startsWith("loginSuccess " + user().getUid()));
    }

    @Test
    public void realNameAuthSavesIdentityOrShowsServerMessage() {
        login();
        AccountAuthDialog.showAuthDialog(false);
        // idle lets the dialog's show-time clearing run before typing; otherwise the typed name
        // and number could be wiped.
        UserCentreJobsTest.idle(); // the dialog clears its fields as it shows
        AccountAuthDialog auth = shown(AccountAuthDialog.class);
        type(auth, "et_ylhd_compellation", "张三");
        type(auth, "et_ylhd_identity_card", "110101199913320011");
        // The first number is refused: the toast carries the server's message and the dialog stays
        // open.
        click(auth, "btn_ylhd_authentication");
        settle();
        assertEquals("身份证号码格式不正确", toast());
        assertTrue(auth.isShowing());
        type(auth, "et_ylhd_identity_card", "11010119900307001X");
        click(auth, "btn_ylhd_authentication");
        // A number the server accepts closes the dialog and stores that identity in the saved
        // user.
        settle();
        assertFalse(auth.isShowing());
        assertEquals("11010119900307001X", user().getIdentity());

        // With false the skip view only closes the dialog; with true it is labelled as a logout
        // option, and clicking it logs the user out through the logout callback.
        AccountAuthDialog.showAuthDialog(false);
        click(shown(AccountAuthDialog.class), "tv_ylhd_skip");
        assertEquals(null, shown(AccountAuthDialog.class));
        AccountAuthDialog.showAuthDialog(true);
        assertEquals("退出登录", text(shown(AccountAuthDialog.class), "tv_ylhd_skip"));
        click(shown(AccountAuthDialog.class), "tv_ylhd_skip");
        assertEquals("logoutSuccess", Game.await("logout"));
        assertEquals(null, shown(AccountAuthDialog.class));
    }

    @Test
    public void giftListClaimCopyAndBack() {
        login();
        GiftCodeDialog.showDialog();
        GiftCodeDialog gifts = shown(GiftCodeDialog.class);
        ListView list = (ListView) find(gifts, "lv_ylhd_aift_list");
        // Waits until the list has an adapter before counting its three rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Claims the first gift through a row view made by the adapter; after the request, the
        // result panel shows that gift's name and a 12-character code.
        click(list.getAdapter().getView(0, null, list), "btn_ylhd_aift_get");
        settle();
        assertEquals(View.VISIBLE, find(gifts, "rl_ylhd_aift_mssage").getVisibility());
        assertEquals("新手礼包", text(gifts, "tv_ylhd_aift_name"));
        String code = text(gifts, "tv_ylhd_aift_code");
        assertEquals(12, code.length());
        // The copy button puts exactly the shown code on the clipboard.
        click(gifts, "btn_ylhd_copy_code");
        assertEquals(code, clipboard());
        // Back makes the list visible again and hides the result panel (INVISIBLE, not GONE).
        click(gifts, "ll_ylhd_back");
        assertEquals(View.VISIBLE, find(gifts, "rl_ylhd_aift_list").getVisibility());
        assertEquals(View.INVISIBLE, find(gifts, "rl_ylhd_aift_mssage").getVisibility());
    }

    @Test
    public void subscriptionLoadsImagesThenCopiesName() {
        login();
        SubscriptionDialog.showSubscription();
        // The dialog is awaited with waitShown rather than looked up once, and both of its images
        // must have drawables by then.
        SubscriptionDialog dialog = waitShown(SubscriptionDialog.class);
        assertNotNull(((ImageView) find(dialog, "ylhd_subscription_bg")).getDrawable());
        assertNotNull(((ImageView) find(dialog, "ylhd_subscription_code")).getDrawable());
        click(dialog, "ylhd_subscription_tv");
        assertEquals("游戏官方服务号", clipboard());
    }

    /**
     * Reads the text view inside the newest toast's custom view; if no toast was shown,
     * getLatestToast returns null and the test ends with a NullPointerException.
     */
    static String toast() {
        return text(ShadowToast.getLatestToast().getView(), "ylhd_toast_text");
    }

    /**
     * String.valueOf turns a null clipboard text into the string "null", so a missing copy fails
     * the equality check instead of throwing.
     */
    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return String.valueOf(cm.getText());
    }
}
