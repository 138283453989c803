/*
 * Holds the URL. build asks newRequest, which subclasses override to add a body, and wraps the
 * finished Request in a RequestCall.
 */
package com.valbelor.ylsdk.framework.http.request;

import com.valbelor.okhttp3.Request;

/**
 * GET 请求构建器，HttpApi 在此基础上发送 POST 表单
 */
public class HttpRequest {

    protected String url;

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    protected Request.Builder newRequest() {
        return new Request.Builder().url(url);
    }

    public RequestCall build() {
        return new RequestCall(newRequest().build());
    }
}
