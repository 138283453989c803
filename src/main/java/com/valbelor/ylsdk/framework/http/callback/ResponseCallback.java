/*
 * Base of every HTTP callback. enqueue optionally shows the loading dialog and hands the call to
 * OkHttp; the subclass reads the response in parseResponse on the OkHttp thread. deliver then
 * moves to the main thread, dismisses the dialog and calls onResult, or onFailed on a network or
 * parse exception. Subclasses fill in those three methods. Envelope is the shared parse of the
 * JSON body that ApiCallback and TextCallback both use.
 */
package com.valbelor.ylsdk.framework.http.callback;

import android.os.Handler;
import android.os.Looper;

import com.valbelor.gson.JsonElement;
import com.valbelor.gson.JsonObject;
import com.valbelor.gson.JsonParser;
import com.valbelor.okhttp3.Call;
import com.valbelor.okhttp3.Callback;
import com.valbelor.okhttp3.Response;
import com.valbelor.ylsdk.android.dialog.LoadingDialog;
import com.valbelor.ylsdk.util.LogUtil;

import java.io.IOException;

/**
 * 网络请求回调。响应在 OkHttp 线程上读取，结果在主线程上交付（回调会弹出对话框）；
 * needLoading() 为 true 时请求期间显示加载框。
 */
public abstract class ResponseCallback {

    /**
     * 服务器应答 {"code": int, "message": String, "data": ...} 中表示成功的 code
     */
    public static final int CODE_SUCCESS = 200;
    /**
     * 网络异常或应答无法解析时交给 onError 的 code
     */
    public static final int CODE_NETWORK_ERROR = -1;

    /**
     * Returning false skips both showing and dismissing the dialog; it is asked once in enqueue
     * and again in deliver, so both answers must match or the dialog is left open.
     */
    protected boolean needLoading() {
        return true;
    }

    /**
     * 在 OkHttp 线程上读取响应，返回值交给 onResult
     */
    protected abstract Object parseResponse(Response response) throws Exception;

    protected abstract void onResult(Object result);

    protected abstract void onFailed(Call call, Exception e);

    public void enqueue(Call call) {
        if (needLoading()) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.showDialog();
                }
            });
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result = null;
                Exception error = null;
                try {
                    result = parseResponse(response);
                } catch (Exception e) {
                    error = e;
                } finally {
                    // The response is closed here whether or not parseResponse succeeded, so
                    // subclasses never close it themselves.
                    response.close();
                }
                deliver(call, error, result);
            }
        });
    }

    private void deliver(final Call call, final Exception error, final Object result) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (needLoading()) {
                    LoadingDialog.dismissDialog();
                }
                if (error != null) {
                    LogUtil.error("ResponseCallback", call.request().url() + " " + error);
                    onFailed(call, error);
                } else {
                    onResult(result);
                }
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 服务器的应答信封
     */
    protected static class Envelope {
        final String body;
        final int code;
        final String message;
        final JsonElement data;
        /**
         * Set later only by ApiCallback with the converted data; TextCallback leaves it null.
         */
        Object value;

        Envelope(String body) {
            // Throws if the body is not a JSON object or has no numeric code, and the caller turns
            // that into onFailed. A missing or null message becomes "", while data may stay null.
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            JsonElement message = json.get("message");
            this.body = body;
            this.code = json.get("code").getAsInt();
            this.message = message == null || message.isJsonNull() ? "" : message.getAsString();
            this.data = json.get("data");
        }
    }
}
