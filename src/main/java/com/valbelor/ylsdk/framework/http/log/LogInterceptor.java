/*
 * OkHttp interceptor, active only when enabled with a non-null level. It logs one request line
 * with the body length, then up to methodCount caller frames, then one response line with status,
 * elapsed milliseconds and body length. A failed call is logged under the response tag and
 * rethrown unchanged. The settings stay in the builder, and each intercept reads them from there.
 */
package com.valbelor.ylsdk.framework.http.log;

import android.util.Log;

import com.valbelor.okhttp3.Interceptor;
import com.valbelor.okhttp3.Request;
import com.valbelor.okhttp3.Response;

import java.io.IOException;

/**
 * 打印请求与响应日志的拦截器
 */
public class LogInterceptor implements Interceptor {

    private final LogInterceptorBuilder builder;

    private LogInterceptor(LogInterceptorBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!builder.enable || builder.level == null) {
            return chain.proceed(request);
        }
        // A request without a body, such as a GET, logs 0; a body of unknown length logs whatever
        // contentLength reports, which OkHttp gives as -1.
        long length = request.body() == null ? 0 : request.body().contentLength();
        Log.i(builder.requestTag, "--> " + request.method() + " " + request.url() + " (" + length + "-byte body)");
        // 调用栈中的前 methodCount 个方法
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Skips the first two frames; methodCount 0 prints none, and methodCount 3 prints frames 2
        // to 4 when the stack is that deep.
        for (int i = 2; i < trace.length && i < 2 + builder.methodCount; i++) {
            Log.i(builder.requestTag, "    at " + trace[i]);
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.e(builder.responseTag, "<-- HTTP FAILED: " + request.url() + " " + e);
            throw e;
        }
        // Nanoseconds become whole milliseconds by truncation: 2,500,000 ns logs 2ms.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        Log.i(builder.responseTag, "<-- " + response.code() + " " + response.message() + " " + request.url()
                + " (" + tookMs + "ms, " + response.body().contentLength() + "-byte body)");
        return response;
    }

    public static class LogInterceptorBuilder {
        /**
         * Defaults to false, so a builder left untouched produces an interceptor that logs
         * nothing.
         */
        private boolean enable;
        private LogLevel level = LogLevel.BASIC;
        private int methodCount;
        private String requestTag = "Request";
        private String responseTag = "Response";

        public LogInterceptorBuilder enableLog(boolean enable) {
            this.enable = enable;
            return this;
        }

        public LogInterceptorBuilder setLevel(LogLevel level) {
            this.level = level;
            return this;
        }

        public LogInterceptorBuilder setMethodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public LogInterceptorBuilder setRequestTag(String requestTag) {
            this.requestTag = requestTag;
            return this;
        }

        public LogInterceptorBuilder setResponseTag(String responseTag) {
            this.responseTag = responseTag;
            return this;
        }

        public LogInterceptor build() {
            return new LogInterceptor(this);
        }
    }
}
