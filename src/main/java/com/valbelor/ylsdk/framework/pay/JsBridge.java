package com.valbelor.ylsdk.framework.pay;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * 注册为"JSObjHandlers"的Js交互类：支付页面完成时调用 JSObjHandlers.onPayFinished()。
 */
public class JsBridge {

    private final Host host;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JsBridge(Host host) {
        this.host = host;
    }

    /**
     * Called by the page on the WebView's JS thread; the host runs on the main thread.
     */
    @JavascriptInterface
    public void onPayFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                host.onPayFinished();
            }
        });
    }

    /**
     * 承载网页的对话框或Activity
     */
    public interface Host {

        void onPayFinished();
    }
}
