/*
 * Checks the SDK's two web screens, WebViewActivity and WebDialog, through the same steps: the
 * first page loaded, a link followed inside the page, the back button, an image picked for the
 * page, and pay links with an app scheme. The game start and the view lookups come from
 * PayJobsTest. The field picked records what the page's file chooser callback receives, so each
 * pickImage call overwrites the last result.
 */
package com.valbelor.ylsdk;

import static com.valbelor.ylsdk.PayJobsTest.click;
import static com.valbelor.ylsdk.PayJobsTest.started;
import static com.valbelor.ylsdk.PayJobsTest.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.hugenstar.nanobox.NaNoUnityContext;
import com.valbelor.ylsdk.android.activity.WebViewActivity;
import com.valbelor.ylsdk.android.dialog.LoginDialog;
import com.valbelor.ylsdk.android.dialog.WebDialog;
import com.valbelor.ylsdk.api2.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    private static final String SERVICE = ApiUrls.BASE_URL + "h5/service";

    /**
     * Holds the picked image's Uri after a successful pick and null after a cancelled one.
     */
    private Uri[] picked;

    /** The first page follows a link, both load (in the page's history); back goes back. */
    private static void followLinkThenBack(Object screen, WebView web, String first) {
        String link = ApiUrls.BASE_URL + "h5/queryOrder";
        // A true return means the client loads the link in the same WebView, which the next check
        // confirms.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory(link);
        // Back is checked by counting goBack calls, so with history present the back button must
        // go back in the page.
        int backs = shadowOf(web).getGoBackInvocations();
        click(screen, "ylhd_webview_back");
        assertEquals(backs + 1, shadowOf(web).getGoBackInvocations());
    }

    /** The page asks for an image; returns what the game or page activity sends to the picker. */
    private Intent pickImage(Activity from, WebView web) {
        // The chooser is opened with no parameters. Its callback keeps whatever the screen passes
        // back.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked = value;
            }
        }, null);
        return started(from);
    }

    private static Intent image(byte[] bytes) throws Exception {
        // Writes the bytes to a temporary file, so assertPageGot can check that the page gets a
        // file with the same content.
        File file = File.createTempFile("picked", ".png");
        Files.write(file.toPath(), bytes);
        return new Intent().setData(Uri.fromFile(file));
    }

    private void assertPageGot(byte[] bytes) throws Exception {
        assertArrayEquals(bytes, Files.readAllBytes(new File(picked[0].getPath()).toPath()));
    }

    /** The login dialog's agreement link opens the page screen. */
    @Test
    public void webViewActivityLoadsGoesBackHandsOnPayLinksAndPicksImages() throws Exception {
        Activity game = PayJobsTest.start();
        SDKHelper.login();
        click(PayJobsTest.settle(LoginDialog.class), "ylhd_login_privacy_view");
        Activity page = Robolectric.buildActivity(WebViewActivity.class, started(game)).setup().get();
        WebView web = view(page, "wv_ylhd_webview");
        String agreement = ApiUrls.BASE_URL + "h5/agreement";
        assertEquals(agreement, shadowOf(web).getLastLoadedUrl());
        followLinkThenBack(page, web, agreement);

        byte[] bytes = {1, 2, 3, 4};
        shadowOf(page).receiveResult(pickImage(page, web), Activity.RESULT_OK, image(bytes));
        assertPageGot(bytes);
        shadowOf(page).receiveResult(pickImage(page, web), Activity.RESULT_CANCELED, null);
        // A cancelled pick must still answer the page, with null.
        assertNull(picked);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://app/pay?order=1"));
        assertEquals("weixin", started(page).getData().getScheme());
        // From here an intent that no installed activity can handle fails to start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NaNoUnityContext.callbacks.clear();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?order=1");
        // An alipays link with no app to open it reports payFailed with code 1 and closes the
        // page.
        assertEquals(Arrays.asList("payFailed 1,手机还没有安装支持此支付的应用！"), NaNoUnityContext.callbacks);
        assertTrue(page.isFinishing());

        // a page opened with no address shows the default one, and back still goes back
        page = Robolectric.buildActivity(WebViewActivity.class, new Intent(game, WebViewActivity.class)).setup().get();
        web = view(page, "wv_ylhd_webview");
        followLinkThenBack(page, web, shadowOf(web).getLastLoadedUrl());
    }

    /** The image picked for the dialog's page comes back through the game's onActivityResult. */
    @Test
    public void webDialogLoadsGoesBackHandsOnPayLinksAndPicksImages() throws Exception {
        Activity game = PayJobsTest.start();
        WebDialog.show("客服中心", SERVICE);
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        WebView web = view(dialog, "wv_ylhd_webview");
        assertEquals(SERVICE, shadowOf(web).getLastLoadedUrl());
        followLinkThenBack(dialog, web, SERVICE);

        byte[] bytes = {5, 6, 7};
        // The result goes to the game activity, not the dialog.
        shadowOf(game).receiveResult(pickImage(game, web), Activity.RESULT_OK, image(bytes));
        assertPageGot(bytes);
        shadowOf(game).receiveResult(pickImage(game, web), Activity.RESULT_CANCELED, null);
        assertNull(picked);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?order=1"));
        assertEquals("alipays", started(game).getData().getScheme());
        // Once the history has been used, back closes the dialog.
        click(dialog, "ylhd_webview_back");
        assertFalse(dialog.isShowing());

        WebDialog.show("客服中心", SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NaNoUnityContext.callbacks.clear();
        // A weixin link with no app to open it reports the same failure and closes the dialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://app/pay?order=1");
        assertEquals(Arrays.asList("payFailed 1,手机还没有安装支持此支付的应用！"), NaNoUnityContext.callbacks);
        assertFalse(dialog.isShowing());

        // A null address loads a default page, and back still goes back without closing the
        // dialog.
        WebDialog.show("客服中心", null);
        followLinkThenBack(dialog, web, shadowOf(web).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
    }
}
