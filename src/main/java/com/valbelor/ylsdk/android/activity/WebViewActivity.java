/*
 * Hosts a full-screen WebView that opens either a plain page or a payment page built from a JSON
 * PayResponse extra, chosen by the "type" intent extra. initViews sets up the WebView, its
 * JavaScript bridge and its clients before onCreate reads the extras and loads. Payment links with
 * the two app schemes are handed to other apps. File requests from the page open an image picker,
 * whose result returns through onActivityResult to whichever ValueCallback field is pending. The
 * title field also acts as a flag: when it contains the payment marker, closing reports a failed
 * payment and onPayFinished reports success to the SDK's PayController.
 */
package com.valbelor.ylsdk.android.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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
import com.valbelor.ylsdk.bean.PayResponse;
import com.valbelor.ylsdk.framework.image.FileCallback;
import com.valbelor.ylsdk.framework.image.ImageChooser;
import com.valbelor.ylsdk.framework.pay.JsBridge;
import com.valbelor.ylsdk.util.FileUtil;
import com.valbelor.ylsdk.util.GsonUtil;
import com.valbelor.ylsdk.util.LogUtil;
import com.valbelor.ylsdk.util.ResourceUtil;
import com.valbelor.ylsdk.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity implements View.OnClickListener, JsBridge.Host {
	private static final String TAG = "WebViewActivity";

	protected Activity activity;

	private String title;
	private String url;
	/**
	 * 0 loads url directly; any other value parses the "json" extra as a PayResponse instead.
	 */
	private int type;

	private WebView webView;

	private View backButton;
	private TextView titleView;

	/**
	 * Pending single-URI file request from the openFileChooser path; cleared once answered so a
	 * later result does not reach it.
	 */
	private ValueCallback<Uri> filePathCallback;

	/**
	 * Pending multi-URI request from onShowFileChooser; answered with null when the pick fails or
	 * is cancelled.
	 */
	private ValueCallback<Uri[]> filePathsCallback;

	/**
	 * Shared by openFileChooser and onActivityResult so the picker's result can be told apart from
	 * other results.
	 */
	private int requestCode = 107;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayout(this, "valbelor_dialog_webview"));

		this.activity = this;

		// Must run before setTitleText and any load, because titleView and webView are only
		// assigned there.
		initViews();

		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		type = getIntent().getIntExtra("type", 0);
		setTitleText(title);
		if (type == 0) {
			// With type 0 and no url extra, a fixed default page is loaded instead.
			if (TextUtils.isEmpty(url)) {
				url = "http://www.sdkvendor.example";
				webView.loadUrl(url);
			} else {
				webView.loadUrl(url);
			}
		} else {
			PayResponse payResponse = GsonUtil.json2Bean(getIntent().getStringExtra("json"), PayResponse.class);
			// If the JSON does not parse to a response, nothing is loaded and the page stays
			// blank.
			if(payResponse != null) {
				String url = payResponse.getUrl();
				this.url = url;
				// For this host the page is loaded with the response's referer. On the two
				// releases matched below this is done through a script redirect inside HTML whose
				// base URL is the referer; elsewhere the referer is sent as an explicit Referer
				// header.
				if(url.contains("https://wx.tenpay.com")){
					if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
						String data = "<script>window.location.href=\""+ url +
								"\";</script>";
						webView.loadDataWithBaseURL(payResponse.getReferer(),data, "text/html", "utf-8", null);
					} else {
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Referer",payResponse.getReferer());
						webView.loadUrl(url,extraHeaders);
					}
				} else{
					webView.loadUrl(url);
				}
			}
		}
	}

	private void initViews() {
		backButton = findViewById(getResId("ylhd_webview_back"));
		backButton.setOnClickListener(this);

		titleView = findViewById(getResId("tv_ylhd_title"));
		webView = findViewById(getResId("wv_ylhd_webview"));

		WebSettings webSettings = webView.getSettings();
		if (webSettings != null) {
			// 启用JavaScript
			webSettings.setJavaScriptEnabled(true);
			// 支持加载图片
			webSettings.setLoadsImagesAutomatically(true);
			// 是否使用缓存
			webSettings.setAppCacheEnabled(true);
			// 开启Dom Storage缓存
			webSettings.setDomStorageEnabled(true);
			// 设置网页的编码格式
			webSettings.setDefaultTextEncodingName("UTF-8");
			// 设置Html页面的JS调用打开窗口的权限
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// 设置缓存模式
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Keeps the device's default user agent and adds a fixed suffix; the combined string
			// is logged.
			webSettings.setUserAgentString(webSettings.getUserAgentString() + "/EXAMPLEGAME-ANDROIDH5");
			LogUtil.error(TAG,"User-Agent\n" + webSettings.getUserAgentString());
		}

		webView.setWebChromeClient(new WebChromeClient());
		// 设置背景色
		webView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		// 设置Js交互类
		JsBridge jsBridge = new JsBridge(this);
		// Pages reach the bridge as the global JSObjHandlers; this activity is passed in as its
		// JsBridge.Host, whose onPayFinished it implements.
		webView.addJavascriptInterface(jsBridge, "JSObjHandlers");
		// 设置页面加载内容客户端
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// 如果是跳转支付宝和微信的链接跳转原生
					if(url.startsWith("weixin://")||url.startsWith("alipays://")){
						Intent intent = new Intent();
						intent.setAction( Intent.ACTION_VIEW );
						intent.setData( Uri.parse( url ) );
						activity.startActivity( intent);
						return true;
					}
				}catch(ActivityNotFoundException e){
					//异常判断是否安装支付宝和微信客户端
					PayController listener = SDKManager.getInstance().getPayController();
					if (listener != null) {
						listener.onPayFailed(1, "手机还没有安装支持此支付的应用！");
					}
					ToastUtil.show(activity, "手机还没有安装支持此支付的应用！");
					finish();
					return false;
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			// Carries no @Override; it stores the single-URI callback and opens the same picker as
			// onShowFileChooser.
			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				filePathCallback = valueCallback;
				WebViewActivity.this.openFileChooser();
			}

			@Override
			public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
				filePathsCallback = filePath;
				WebViewActivity.this.openFileChooser();
				return true;
			}
		});
	}

	protected int getResId(String name) {
		return ResourceUtil.getId(this, name);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Results with another request code, or with no pending callback, are ignored.
		if (reqCode == requestCode && (filePathCallback != null || filePathsCallback != null)) {
			// Null on cancel or when no data came back; only the single-URI branch uses it.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			// When both callbacks are set, the multi-URI one takes precedence.
			if (filePathsCallback != null) {
				handleFileResult(reqCode, resultCode, data);
			} else if (filePathCallback != null) {
				// ImageChooser turns the picked URI into a File or reports failure; either way the
				// callback is answered and cleared.
				ImageChooser.handleImage(activity, result, new FileCallback() {
					@Override
					public void onFailed() {
						filePathCallback.onReceiveValue(null);
						filePathCallback = null;
					}

					@Override
					public void onSuccess(File file) {
						LogUtil.error(TAG, "回调：" + file.getPath());
						filePathCallback.onReceiveValue(Uri.fromFile(file));
						filePathCallback = null;
					}
				});
			}
		}
	}

	private void openFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Wraps the GET_CONTENT request in a system chooser, and the result comes back to
		// onActivityResult under requestCode.
		activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), requestCode);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileResult(int reqCode, int resultCode, Intent data) {
		// Only an OK result with data goes through ImageChooser. A cancel or missing data answers
		// the pending request with null so it does not stay open.
		if (reqCode == requestCode && filePathsCallback != null && resultCode == RESULT_OK && data != null) {
			String dataString = data.getDataString();
			ClipData clipData = data.getClipData();
			Uri[] result = null;
			if (clipData != null) {
				result = new Uri[clipData.getItemCount()];
				for (int j = 0; j < clipData.getItemCount(); j++) {
					ClipData.Item item = clipData.getItemAt(j);
					result[j] = item.getUri();
				}
			}
			// Only the single data URI is processed, and the page receives a one-element array
			// holding the resulting file.
			ImageChooser.handleImage(activity, Uri.parse(dataString), new FileCallback() {
				@Override
				public void onFailed() {
					filePathsCallback.onReceiveValue(null);
					filePathsCallback = null;
				}

				@Override
				public void onSuccess(File file) {
					LogUtil.error(TAG, "回调：" + file.getPath());
					filePathsCallback.onReceiveValue(new Uri[] { Uri.fromFile(file) });
					filePathsCallback = null;
				}
			});
		} else if (filePathsCallback != null) {
			filePathsCallback.onReceiveValue(null);
			filePathsCallback = null;
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == backButton.getId()) {
			this.closeOrGoBack();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed on both press and release but acts only on ACTION_UP, so one
		// press calls closeOrGoBack once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				this.closeOrGoBack();
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	private void closeOrGoBack() {
		// With a payment title, closing counts as a cancelled payment: the listener gets code 1
		// and the activity finishes without walking back through history.
		if (!TextUtils.isEmpty(title) && title.contains("支付")) {
			PayController listener = SDKManager.getInstance().getPayController();
			if (listener != null) {
				listener.onPayFailed(1, "支付关闭");
			}
			finish();
		} else if (webView.canGoBack() && !webView.getUrl().contains(url)) {
			webView.goBack();
		} else {
			this.finish();
		}
	}

	@Override
	public void onPayFinished() {
		// Success is reported only for payment titles; the activity finishes in every case.
		if (!TextUtils.isEmpty(title) && title.contains("支付")) {
			PayController listener = SDKManager.getInstance().getPayController();
			if (listener != null) {
				listener.onPaySuccess();
			}
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView along with the activity; onResume undoes this.
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the images ImageChooser cached for uploads, then tears down the WebView. Loading
		// about:blank and turning off JavaScript before destroy stops the page from running
		// further.
		FileUtil.deleteRecursively(new File(ImageChooser.getImageCacheDir(this.activity)));
		// 销毁
		if (webView != null) {
			webView.clearCache(true);
			webView.clearHistory();
			webView.loadUrl("about:blank");
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearView();
			webView.removeAllViews();
			webView.destroy();
		}
	}

	/**
	 * Updates both the title field, which gates payment reporting, and the header text.
	 */
	public void setTitleText(String title) {
		this.title = title;
		titleView.setText(title);
	}
}
