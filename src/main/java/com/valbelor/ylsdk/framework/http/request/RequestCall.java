/*
 * Wraps a built Request. execute creates the Call from HttpClient's shared client, so
 * HttpClient.init must have run first, and leaves sending to the callback's enqueue.
 */
package com.valbelor.ylsdk.framework.http.request;

import com.valbelor.okhttp3.Request;
import com.valbelor.ylsdk.framework.http.HttpClient;
import com.valbelor.ylsdk.framework.http.callback.ResponseCallback;

/**
 * 构建好的请求，execute 异步发送并把结果交给回调
 */
public class RequestCall {

    private final Request request;

    RequestCall(Request request) {
        this.request = request;
    }

    public void execute(ResponseCallback callback) {
        callback.enqueue(HttpClient.getClient().newCall(request));
    }
}
