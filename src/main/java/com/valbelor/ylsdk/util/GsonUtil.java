/*
 * Thin wrappers over one shared Gson instance, for object-to-JSON, JSON-to-class and JSON-to-map
 * conversion.
 */
package com.valbelor.ylsdk.util;

import com.valbelor.gson.Gson;
import com.valbelor.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Gson 工具类
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String bean2Json(Object bean) {
        return GSON.toJson(bean);
    }

    /**
     * 空字符串得到 null
     */
    public static <T> T json2Bean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * 得到保持 JSON 中顺序的 LinkedHashMap
     */
    public static <K, V> HashMap<K, V> json2Map(String json, Class<K> keyClass, Class<V> valueClass) {
        // The map type is built at run time from the two classes, so {"b":1,"a":2} read with
        // String and Integer keeps the keys in the order b, a.
        return GSON.fromJson(json, TypeToken.getParameterized(LinkedHashMap.class, keyClass, valueClass).getType());
    }
}
