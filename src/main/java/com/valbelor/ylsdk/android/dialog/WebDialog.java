/*
 * Shows a web page inside a dialog, either a plain URL or a payment page from a PayResponse, and
 * reports payment results to the SDK's PayController. The static show and showPay keep one shared
 * instance per activity, load the content and then show it; while it is showing, further calls are
 * ignored. bindViews configures the WebView, sends payment-app schemes to external activities, and
 * routes page file uploads through an image picker whose result comes back via SDKManager's
 * activity-result listener. onPayFinished is the JsBridge.Host callback for the page. The back key
 * and back button both go through goBackOrDismiss, and dismiss wipes the WebView and the image
 * cache folder.
 */
package com.valbelor.ylsdk.android.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.api.PayController;
import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.bean.PayResponse;
import com.valbelor.ylsdk.framework.image.FileCallback;
import com.valbelor.ylsdk.framework.image.ImageChooser;
import com.valbelor.ylsdk.framework.pay.JsBridge;
import com.valbelor.ylsdk.util.FileUtil;
import com.valbelor.ylsdk.util.LogUtil;
import com.valbelor.ylsdk.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView dialog.
 */
public class WebDialog extends BaseDialog implements View.OnClickListener, JsBridge.Host {
    private static final String TAG = "WebViewDialog";

    /**
     * Shared dialog, rebuilt when the SDK's current activity changes.
     */
    private static WebDialog instance = null;
    private WebView webView;
    private View backButton;
    private TextView titleView;

    /**
     * Last title shown; onPayFinished and goBackOrDismiss use it to decide whether the page is a
     * payment page.
     */
    private String currentTitle;
    /**
     * Address first loaded; goBackOrDismiss stops going back once the current URL contains it.
     */
    private String currentUrl;
    /**
     * Single-file upload callback stored by the openFileChooser hook; it is set to null after a
     * value is delivered.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Multi-file upload callback from onShowFileChooser; it is set to null after a value is
     * delivered.
     */
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * Request code passed to startActivityForResult; the result listener ignores every other code.
     */
    private int requestCode = 107;

    private WebDialog(Activity activity) {
        super(activity);
    }

    /**
     * No presenter; the dialog drives the WebView itself.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * If the shared dialog is already showing, the new title and URL are ignored.
     */
    public static void show(String title, String url) {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (instance == null || instance.activity != activity) {
            instance = new WebDialog(activity);
        }
        if (!instance.isShowing()) {
            instance.loadUrl(title, url);
            instance.show();
        }
    }

    /**
     * Same reuse rule as show, but loads through loadPayResponse so the payment Referer handling
     * applies.
     */
    public static void showPay(String title, PayResponse response) {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (instance == null || instance.activity != activity) {
            instance = new WebDialog(activity);
        }
        if (!instance.isShowing()) {
            instance.loadPayResponse(title, response);
            instance.show();
        }
    }

    public void setTitle(String title) {
        this.currentTitle = title;
        titleView.setText(title);
    }

    /**
     * An empty or null URL loads a fixed default address instead, and currentUrl is set to that
     * address.
     */
    private void loadUrl(String title, String url) {
        setTitle(title);
        currentUrl = url;
        if (TextUtils.isEmpty(url)) {
            currentUrl = "http://www.valbelor.com";
            webView.loadUrl(currentUrl);
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * URLs containing the tenpay host need the response's referer. Other URLs load without extra
     * headers.
     */
    private void loadPayResponse(String title, PayResponse response) {
        setTitle(title);
        String url = response.getUrl();
        currentUrl = url;
        if (url.contains("https://wx.tenpay.com")) {
            // On these two release strings, the page is instead a script redirect loaded with the
            // referer as its base URL, rather than a Referer header.
            if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                webView.loadDataWithBaseURL(response.getReferer(), "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
                return;
            }
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", response.getReferer());
            webView.loadUrl(url, extraHeaders);
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_webview");
    }

    @Override
    public void bindViews(View view) {
        backButton = view.findViewById(getIdRes("ylhd_webview_back"));
        backButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(getIdRes("tv_ylhd_title"));
        webView = (WebView) view.findViewById(getIdRes("wv_ylhd_webview"));
        // JavaScript, DOM storage and automatic windows are enabled, and caching is off. The user
        // agent gets a fixed suffix that page code can match.
        WebSettings webSettings = this.webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            String userAgentStr = webSettings.getUserAgentString() + "/YILEGAME-ANDROIDH5";
            webSettings.setUserAgentString(userAgentStr);
            LogUtil.error(TAG, "User-Agent\n" + userAgentStr);
        }
        this.webView.setWebChromeClient(new WebChromeClient());

        webView.setBackgroundColor(Color.parseColor("#eeeeee"));
        // Page scripts reach the JsBridge under the name JSObjHandlers.
        webView.addJavascriptInterface(new JsBridge(this), "JSObjHandlers");
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // Any SSL error cancels that load.
                handler.cancel();
            }

            // Payment-app schemes open through ACTION_VIEW. If no app handles them, the result is
            // reported as a failure with code 1, a toast is shown and the dialog closes. Every
            // other URL is loaded in this same WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("weixin://") // 微信
                            || url.startsWith("alipays://") // 支付宝
                    ) {
                        activity.startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                        return true;
                    }

                } catch (ActivityNotFoundException e) {
                    PayController payController = SDKManager.getInstance().getPayController();
                    if (payController != null) {
                        payController.onPayFailed(1, "手机还没有安装支持此支付的应用！");
                    }
                    ToastUtil.show(activity, "手机还没有安装支持此支付的应用！");
                    dismiss();
                    return false;
                }
                view.loadUrl(url);
                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {

            // Not an override; this hook for older WebViews delivers a single Uri and shares the
            // picker flow with onShowFileChooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                filePathCallback = uploadMsg;
                WebDialog.this.openFileChooser();
            }

            // Returning true tells the WebView that filePathsCallback will be answered later from
            // the activity result.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                filePathsCallback = filePathCallback;
                WebDialog.this.openFileChooser();
                return true;
            }
        });

        SDKManager.getInstance().setActivityResultListener(new SDKManager.ActivityResultListener() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Ignores results for other request codes and results that arrive when no upload
                // is pending.
                if (requestCode != WebDialog.this.requestCode || filePathCallback == null && filePathsCallback == null) {
                    return;
                }
                // uri stays null when the picker was cancelled or returned no data; the
                // single-file path passes it to ImageChooser as is.
                Uri uri = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    uri = data.getData();
                }
                // The array callback takes priority; handleFileResult answers it.
                if (filePathsCallback != null) {
                    handleFileResult(requestCode, resultCode, data);
                } else if (filePathCallback != null) {
                    ImageChooser.handleImage(activity, uri, new FileCallback() {

                        @Override
                        public void onSuccess(File file) {
                            LogUtil.error(TAG, "回调：" + file.getPath());
                            filePathCallback.onReceiveValue(Uri.fromFile(file));
                            filePathCallback = null;
                        }

                        @Override
                        public void onFailed() {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                    });
                }
            }
        });

        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    goBackOrDismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Opens the system chooser for images only; the result returns through the listener set in
     * bindViews.
     */
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), requestCode);
    }

    /**
     * On success the URI from getDataString is processed by ImageChooser and delivered as a
     * one-element array. On cancel or missing data, null is delivered, which closes the WebView's
     * pending request.
     */
    @TargetApi(21)
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || filePathsCallback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            Uri[] uris = null;
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    uris[i] = item.getUri();
                }
            }
            ImageChooser.handleImage(activity, Uri.parse(dataString), new FileCallback() {
                @Override
                public void onSuccess(File file) {
                    LogUtil.error(TAG, "回调：" + file.getPath());
                    filePathsCallback.onReceiveValue(new Uri[]{Uri.fromFile(file)});
                    filePathsCallback = null;
                }

                @Override
                public void onFailed() {
                    filePathsCallback.onReceiveValue(null);
                    filePathsCallback = null;
                }
            });
        } else {
            filePathsCallback.onReceiveValue(null);
            filePathsCallback = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == backButton.getId()) {
            goBackOrDismiss();
        }
    }

    /**
     * Success is reported only when the title contains the payment string; the dialog closes in
     * every case.
     */
    @Override
    public void onPayFinished() {
        if (!TextUtils.isEmpty(currentTitle) && currentTitle.contains("支付")) {
            PayController payController = SDKManager.getInstance().getPayController();
            if (payController != null) {
                payController.onPaySuccess();
            }
        }
        dismiss();
    }

    /**
     * Clearing history and cache and loading about:blank stops a reused instance from showing the
     * old page. The image cache folder used by uploads is deleted too.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        FileUtil.deleteRecursively(new File(ImageChooser.getImageCacheDir(activity)));
    }

    /**
     * A title that exactly equals the payment string reports a failure with code 1 and closes.
     * Otherwise the WebView goes back only while it can and its URL does not contain currentUrl.
     * For example, with currentUrl "a/start", the URL "a/start?x" closes the dialog.
     */
    private void goBackOrDismiss() {
        if ("支付".equals(currentTitle)) {
            PayController payController = SDKManager.getInstance().getPayController();
            if (payController != null) {
                payController.onPayFailed(1, "支付关闭");
            }
            dismiss();
        } else if (webView.canGoBack() && !webView.getUrl().contains(currentUrl)) {
            webView.goBack();
        } else {
            dismiss();
        }
    }
}
