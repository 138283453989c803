/*
 * Helpers for the request layer. sign hashes the request params with the product key. encode,
 * encrypt and decrypt turn text into one-line Base64. Most get* methods read app and device facts
 * and return "" rather than throw when a value is missing or the platform call fails. sign and the
 * AES key derivation share the same MD5 helper, and toHex renders digests. encrypt and decrypt
 * agree on one layout: a 16-byte IV first, then the ciphertext.
 */
package com.valbelor.ylsdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.valbelor.ylsdk.api2.RequestParams;
import com.valbelor.ylsdk.api2.SdkConfig;

import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名、加解密与设备信息
 */
public class CipherUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String AES = "AES/CBC/PKCS5Padding";

    /**
     * Sign: MD5 over the UTF-8 bytes of "k1=v1&k2=v2&...&key=PRODUCT_KEY", where k/v are the params
     * put so far in insertion order, with raw (not URL-encoded) values, and PRODUCT_KEY is
     * SdkConfig.PRODUCT_KEY ("" when not loaded); with no params the text is "key=PRODUCT_KEY".
     * The result is 32 lower-case hex digits.
     */
    public static String sign(RequestParams params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            // Every pair ends with '&', so the key can be appended directly: params a=1, b=2 with
            // key K give a=1&b=2&key=K.
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        builder.append("key=").append(SdkConfig.PRODUCT_KEY == null ? "" : SdkConfig.PRODUCT_KEY);
        return toHex(md5(builder.toString().getBytes(UTF_8)));
    }

    /**
     * Base64（NO_WRAP）编码的 UTF-8 文本，null 为 ""
     */
    public static String encode(String text) {
        // For example, "ab" encodes to YWI=; no line breaks are inserted, even for long text.
        return text == null ? "" : Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * AES/CBC/PKCS5Padding，密钥为 MD5(key)，随机 IV 放在密文前，整体 Base64（NO_WRAP），结果为一行
     */
    public static String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV on every call means the same text and key give different output
            // each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(AES);
            // MD5 yields 16 bytes, so any key string becomes an AES-128 key; a null key or null
            // plain text ends in IllegalStateException through the catch below.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(key.getBytes(UTF_8)), "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(UTF_8));
            // The ciphertext is padded up to a multiple of 16: 5 bytes of text give 16 + 16 = 32
            // bytes, which become 44 Base64 characters.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * encrypt 的逆运算；文件读取时追加的换行会被去掉
     */
    public static String decrypt(String cipherText, String key) {
        try {
            // The first 16 decoded bytes are the IV written by encrypt, and the rest is
            // ciphertext. Bad Base64, input shorter than 16 bytes, or a failed padding check (as a
            // wrong key usually causes) all surface as IllegalStateException.
            byte[] in = Base64.decode(cipherText.trim(), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(key.getBytes(UTF_8)), "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 当前时间（秒）
     */
    public static long getCurrentTime() {
        // Integer division truncates: 12,345 ms gives 12.
        return System.currentTimeMillis() / 1000L;
    }

    public static String getAppName(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            // A null versionName and a missing package both give "".
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException without the phone-state permission; the
            // catch turns that into "".
            return emptyIfNull(manager.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return emptyIfNull(manager.getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac() {
        try {
            // A missing wlan0 interface or hardware address gives "".
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address == null) {
                return "";
            }
            // Bytes print as two lower-case hex digits joined by colons, with negative bytes shown
            // unsigned: 0x0a and (byte) 0xbc give 0a:bc.
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel() {
        return emptyIfNull(Build.MODEL);
    }

    /**
     * 可用内存（字节）
     */
    public static String getFreeMemory(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        return info == null ? "" : String.valueOf(info.availMem);
    }

    /**
     * 总内存（字节）
     */
    public static String getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        return info == null ? "" : String.valueOf(info.totalMem);
    }

    /**
     * 网络类型，如 WIFI、MOBILE
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network gives ""; otherwise the platform's type name is returned.
            return info == null ? "" : emptyIfNull(info.getTypeName());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 电量百分比
     */
    public static String getBattery(Context context) {
        try {
            BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int capacity = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // The platform reports Integer.MIN_VALUE when the capacity property is unsupported,
            // and that becomes "".
            return capacity == Integer.MIN_VALUE ? "" : String.valueOf(capacity);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return emptyIfNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWifiName(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // The SSID comes wrapped in double quotes, or as <unknown ssid> when it cannot be
            // read. The quotes are stripped and the placeholder becomes "", so a network named
            // home in quotes gives home.
            return ssid == null || ssid.equals("<unknown ssid>") ? "" : ssid.replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shared by both memory getters; null tells them the ActivityManager call failed.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two digits, so 16 MD5 bytes give 32 characters; 0x0f, 0xa0 give
            // 0fa0.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
