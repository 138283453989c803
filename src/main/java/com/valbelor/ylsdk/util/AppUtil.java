/*
 * Static Android helpers: an orientation check, content-inset toggling, a reflective status-bar
 * dark-mode switch, a network check, a clipboard copy and a cache-folder lookup. The methods share
 * no state. The reflective, network and cache helpers catch their failures instead of throwing.
 */
package com.valbelor.ylsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.ClipboardManager;
import android.view.ViewGroup;
import android.view.Window;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppUtil {

    private static final String TAG = AppUtil.class.getSimpleName();

    public AppUtil() {
    }

    // true when the current orientation is landscape (2)
    public static boolean isLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Acts on the first child of the activity's content frame, so setContentView must already have
     * run. Passing true makes that view pad itself for the system bars and keeps children out of
     * the padding.
     */
    public static void applyContentInsets(Activity activity, boolean applyInset) {
        ViewGroup contentChild = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        contentChild.setFitsSystemWindows(applyInset);
        contentChild.setClipToPadding(applyInset);
    }
    /**
     * Reads the dark-mode flag from a vendor window class by reflection. On devices without that
     * class or method, the exception is caught and printed and nothing changes.
     */
    public static void setMiuiStatusBarDark(boolean isDart,Activity activity){
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is passed as the mask in both cases, and as the value only when dark, so
            // only that one bit is set or cleared.
            extraFlagField.invoke(activity.getWindow(),isDart? darkModeFlag:0,darkModeFlag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists, is connected or connecting, and reports
     * itself available. A missing service, no active network or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;

        try {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    available = networkInfo.isAvailable();
                    return available;
                }

                available = false;
            }
        } catch (Exception e) {
        }
        return available;
    }

    public static void copyToClipboard(Context context,String string){
        ClipboardManager clipboardManager= (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(string);
    }

    /**
     * Prefers a subfolder of the external cache dir and falls back to one in the internal cache.
     * getExternalCacheDir can return null; the resulting NullPointerException lands in the catch,
     * which builds the internal folder. Example: name "img" gives <external cache>/img, otherwise
     * <internal cache>/img. mkdirs results are not checked.
     */
    public static File getCacheFolder(Context context, String name) {
        File folder = null;

        try {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                cacheDir = new File(cacheDir, name);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                folder = cacheDir;
            } else {
                folder = new File(context.getCacheDir(), name);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            folder = new File(context.getCacheDir(), name);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return folder;
        }

        return folder;
    }
}
