/*
 * Form POST builder. newRequest adds each RequestParams entry as a form field, then turns the base
 * GET builder into a POST with that body.
 */
package com.valbelor.ylsdk.framework.http.request;

import com.valbelor.okhttp3.FormBody;
import com.valbelor.okhttp3.Request;
import com.valbelor.ylsdk.api2.RequestParams;

import java.util.Map;

/**
 * POST 请求构建器，参数按放入的顺序作为表单发送
 */
public class HttpApi extends HttpRequest {

    private RequestParams params = new RequestParams();

    public HttpApi params(RequestParams params) {
        this.params = params;
        return this;
    }

    @Override
    protected Request.Builder newRequest() {
        FormBody.Builder body = new FormBody.Builder();
        // An empty RequestParams still sends a POST, with an empty form body.
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        return super.newRequest().post(body.build());
    }
}
