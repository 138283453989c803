/*
 * Opens each SDK dialog, window, toast and web page over the game's activity in a single
 * Robolectric run, after init has answered, then checks that nothing was logged under
 * ResourceUtil's class-name tag. The user, pay config and account map built first give the
 * data-driven screens something to lay out. Screens are opened one after another without being
 * closed. The main looper is drained only once, at the end, so work they posted runs before the
 * log is read.
 */
package com.valbelor.ylsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.valbelor.ylsdk.android.activity.WebViewActivity;
import com.valbelor.ylsdk.android.dialog.AccountAuthDialog;
import com.valbelor.ylsdk.android.dialog.AccountDialog;
import com.valbelor.ylsdk.android.dialog.AlertDialog;
import com.valbelor.ylsdk.android.dialog.BindPhoneDialog;
import com.valbelor.ylsdk.android.dialog.ForgetPwdDialog;
import com.valbelor.ylsdk.android.dialog.GiftCodeDialog;
import com.valbelor.ylsdk.android.dialog.LoadingDialog;
import com.valbelor.ylsdk.android.dialog.LoginDialog;
import com.valbelor.ylsdk.android.dialog.RegisterDialog;
import com.valbelor.ylsdk.android.dialog.ReportRequiteDialog;
import com.valbelor.ylsdk.android.dialog.ScreenshotDialog;
import com.valbelor.ylsdk.android.dialog.SelectPayDialog;
import com.valbelor.ylsdk.android.dialog.SubscriptionDialog;
import com.valbelor.ylsdk.android.dialog.UpdatePwdDialog;
import com.valbelor.ylsdk.android.dialog.WebDialog;
import com.valbelor.ylsdk.android.window.FloatMenuWindow;
import com.valbelor.ylsdk.android.window.HomePageWindow;
import com.valbelor.ylsdk.android.window.LoginTipsWindow;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.bean.PayConfig;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKPayParam;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.util.AccountDropdown;
import com.valbelor.ylsdk.util.GsonUtil;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ResourceUtil;
import com.valbelor.ylsdk.util.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;

/** Every screen opens with ResourceUtil finding each name it asks for. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyScreenFindsItsResources() {
        Activity game = Game.start();
        Game.await("init");
        // The report-requite entry parsed here is what ReportRequiteDialog is later given, so that
        // dialog has a row to build.
        UserInfo user = GsonUtil.json2Bean("{\"uid\":\"7\",\"token\":\"t7\",\"account\":\"player07\","
                + "\"report_requite\":[{\"update_at\":\"2026-12-16\",\"repot_role\":\"r\",\"type\":\"1\"}]}", UserInfo.class);
        // Saving the user leaves an account and token in preferences for screens that read the
        // saved user.
        PreferenceUtil.getInstance().saveUserInfo(user);
        // A single pay channel marked as default, later passed to SelectPayDialog as its choices.
        PayConfig config = GsonUtil.json2Bean("{\"config_info\":[{\"pay_channel\":\"ali\",\"type\":\"ali\","
                + "\"name\":\"支付宝\",\"is_default\":1}]}", PayConfig.class);
        // One saved account with its password for the dropdown to list.
        HashMap<String, String> accounts = new HashMap<>();
        accounts.put("player07", "pw");

        LoginDialog.showLogin(SdkConfig.LOGIN_TYPE_ACCOUNT);
        new RegisterDialog(game).show();
        new ForgetPwdDialog(game, "player07", SdkConfig.TYPE_INPUT_ACCOUNT).show();
        BindPhoneDialog.showDialog();
        new UpdatePwdDialog(game).show();
        AccountDialog.showDialog();
        AccountAuthDialog.showAuthDialog(false);
        AlertDialog.getInstance().showExitGame().show();
        LoadingDialog.showDialog();
        // The pay param holds only an amount and the role param is empty, since only resource
        // lookups are checked here.
        SelectPayDialog.showDialog(config.getConfig_info(), GsonUtil.json2Bean("{\"amount\":\"6\"}", SDKPayParam.class),
                new SDKGameAccountParam());
        GiftCodeDialog.showDialog();
        SubscriptionDialog.showSubscription();
        ScreenshotDialog.showDialog("player07", "pw");
        ReportRequiteDialog.showDialog(user.getReport_requite());
        WebDialog.show("网页", "https://sdk-api.example/h5/agreement");
        // setup() takes WebViewActivity through create, start and resume with a title and URL in
        // its extras.
        Robolectric.buildActivity(WebViewActivity.class, new Intent(game, WebViewActivity.class)
                .putExtra("title", "网页").putExtra("url", "https://sdk-api.example/h5/agreement")).setup();
        FloatMenuWindow.showFloatMenu();
        HomePageWindow.showHome(game, 0, 0, true);
        LoginTipsWindow.showLoginTips("player07");
        ToastUtil.show(game, "ok");
        AccountDropdown.getInstance().showAccountDropdown(game, new EditText(game), new EditText(game),
                new ImageView(game), accounts);
        // Runs what the screens posted to the main thread, so lookups made in posted work are
        // logged before the check.
        shadowOf(Looper.getMainLooper()).idle();

        // An empty list means no entry at all was logged under that tag, and any entry fails the
        // test and shows in the diff.
        assertEquals(new ArrayList<>(), ShadowLog.getLogsForTag(ResourceUtil.class.getName()));
    }
}
