/*
 * Parses the body as an envelope only to read code and message. On CODE_SUCCESS the whole raw
 * body, not just data, goes to onResponse and from there to onSuccess. Other codes go to onError
 * with the server message, and parse or network errors go to onError as CODE_NETWORK_ERROR.
 */
package com.valbelor.ylsdk.framework.http.callback;

import com.valbelor.okhttp3.Call;
import com.valbelor.okhttp3.Response;

/**
 * 以文本交付应答：成功的应答全文交给 onResponse（默认转给 onSuccess），
 * 非成功的 code 与网络异常交给 onError。
 */
public abstract class TextCallback extends ResponseCallback {

    public void onSuccess(String data) {
    }

    public void onError(int code, String message) {
    }

    public void onResponse(String response) {
        onSuccess(response);
    }

    @Override
    protected Object parseResponse(Response response) throws Exception {
        return new Envelope(response.body().string());
    }

    @Override
    protected void onResult(Object result) {
        Envelope envelope = (Envelope) result;
        if (envelope.code == CODE_SUCCESS) {
            onResponse(envelope.body);
        } else {
            onError(envelope.code, envelope.message);
        }
    }

    @Override
    protected void onFailed(Call call, Exception e) {
        onError(CODE_NETWORK_ERROR, "网络请求失败");
    }
}
