/*
 * Reads the server envelope from the response body. Only when the code is CODE_SUCCESS and data is
 * present does Gson convert data into the subclass's type argument. onResult then passes success
 * to onSuccess(data, message) and any other code to onError. A network or parse exception arrives
 * as onError(CODE_NETWORK_ERROR, ...).
 */
package com.valbelor.ylsdk.framework.http.callback;

import com.valbelor.gson.Gson;
import com.valbelor.okhttp3.Call;
import com.valbelor.okhttp3.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 把应答中的 data 解析成 T（取自匿名子类的泛型参数）。
 * 成功：onSuccess(T, message) -> onSuccess(T)；失败：onError(code, message) -> onFailure(code, message)。
 */
public abstract class ApiCallback<T> extends ResponseCallback {

    private static final Gson GSON = new Gson();

    public abstract void onSuccess(T data);

    public void onSuccess(T data, String message) {
        onSuccess(data);
    }

    public void onError(int code, String message) {
        onFailure(code, message);
    }

    public void onFailure(int code, String message) {
    }

    @Override
    protected Object parseResponse(Response response) throws Exception {
        Envelope envelope = new Envelope(response.body().string());
        // With a success code but missing or JSON-null data, value stays null and onSuccess
        // receives null.
        if (envelope.code == CODE_SUCCESS && envelope.data != null && !envelope.data.isJsonNull()) {
            // The type comes from the direct superclass, so the callback must be declared as, for
            // example, new ApiCallback<Foo>() {}; otherwise the cast throws, the exception reaches
            // onFailed and the caller sees CODE_NETWORK_ERROR.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            envelope.value = GSON.fromJson(envelope.data, type);
        }
        return envelope;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onResult(Object result) {
        Envelope envelope = (Envelope) result;
        if (envelope.code == CODE_SUCCESS) {
            onSuccess((T) envelope.value, envelope.message);
        } else {
            onError(envelope.code, envelope.message);
        }
    }

    @Override
    protected void onFailed(Call call, Exception e) {
        onError(CODE_NETWORK_ERROR, "网络请求失败");
    }
}
