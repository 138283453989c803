/*
 * Static entry point for HTTP. init stores the shared OkHttpClient, which RequestCall later reads
 * through getClient, so init must run before any request is executed. post and get each return a
 * new builder: HttpApi for a form POST, HttpRequest for a GET.
 */
package com.valbelor.ylsdk.framework.http;

import com.valbelor.okhttp3.OkHttpClient;
import com.valbelor.ylsdk.framework.http.request.HttpApi;
import com.valbelor.ylsdk.framework.http.request.HttpRequest;

/**
 * 网络请求入口，SDKHelper.initOkHttp 设置的 OkHttpClient 发送所有请求
 */
public class HttpClient {

    private static OkHttpClient okHttpClient;

    public static void init(OkHttpClient client) {
        okHttpClient = client;
    }

    public static OkHttpClient getClient() {
        return okHttpClient;
    }

    /**
     * POST 表单请求，url() 之后转成 HttpApi 设置参数
     */
    public static HttpRequest post() {
        return new HttpApi();
    }

    /**
     * GET 请求
     */
    public static HttpRequest get() {
        return new HttpRequest();
    }
}
