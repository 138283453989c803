/*
 * Masks the fourth to seventh characters: 13812345678 becomes 138****5678. Input under 7
 * characters comes back unchanged, and null comes back as "".
 */
package com.valbelor.ylsdk.util;

/**
 * 手机号工具类
 */
public class PhoneUtils {

    /**
     * 隐藏手机号中间四位，如 138****1234
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
