/*
 * The only level; LogInterceptor checks only that one is set.
 */
package com.valbelor.ylsdk.framework.http.log;

/**
 * 日志级别。BASIC：请求行与响应行（状态、耗时、长度）
 */
public enum LogLevel {
    BASIC
}
