/*
 * Resolves resource ids by name at runtime. It looks first in the host app's package, then, for
 * ids, drawables, styles and colors, in the SDK's own R classes by reflection. getLayout uses a
 * qualified name with no R fallback, and the styleable helpers read R$styleable fields directly.
 * Misses are logged and return 0 or null instead of throwing.
 */
package com.valbelor.ylsdk.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class ResourceUtil {
    private static final String TAG = ResourceUtil.class.getName();
    /**
     * R classes are looked up under this package when the host package lacks the resource.
     */
    private static final String PACKAGE_NAME = "com.valbelor.ylsdk";
    private static final String TYPE_COLOR = "color";
    private static final String TYPE_STYLE = "style";
    private static final String TYPE_DRAWABLE = "drawable";
    private static final String TYPE_ID = "id";
    private static final String TYPE_LAYOUT = "layout";

    public static int getId(Context context, String name) {
        return getResourceId(context, name, TYPE_ID);
    }

    public static int getLayout(Context context, String name) {
        // Uses the qualified "package:layout/name" form; a miss is logged and 0 is returned, with
        // no R fallback.
        String fullName = context.getPackageName() + ":layout/" + name;
        int identifier = context.getResources().getIdentifier(fullName, null, null);
        if (identifier == 0) {
            Log.e(TAG, "错误：" + identifier);
        }

        return identifier;
    }

    public static int getDrawable(Context context, String name) {
        return getResourceId(context, name, TYPE_DRAWABLE);
    }

    public static int getStyle(Context context, String name) {
        return getResourceId(context, name, TYPE_STYLE);
    }

    public static int getColor(Context context, String name) {
        return getResourceId(context, name, TYPE_COLOR);
    }

    /**
     * Tries the host package first. If that gives 0, the name is tried as a static field of the
     * SDK's R class for the type, and 0 is returned if that also fails.
     */
    private static int getResourceId(Context context, String name, String type) {
        int identifier = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (identifier == 0) {
            Log.e(TAG, context.getPackageName() + ".R." + type + "." + name);
            identifier = getResourceFromR(type, name);
        }

        return identifier;
    }

    private static int getResourceFromR(String type, String name) {
        int resourceId;
        try {
            // A nested class such as R$drawable; getInt on the static field ignores its object
            // argument.
            Class rClass = Class.forName(PACKAGE_NAME + ".R$" + type);
            Field field = rClass.getField(name);
            resourceId = field.getInt(rClass);
        } catch (Exception e) {
            Log.e(TAG, "缺少" + name + "文件!");
            resourceId = 0;
        }

        return resourceId;
    }

    public static int[] getStyleableArray(Context context, String name) {
        int[] styleable = null;

        try {
            if (context != null) {
                // Checks the host app's R$styleable first, then the SDK's. With a null context no
                // lookup happens and null is returned.
                styleable = (int[]) Class.forName(context.getPackageName() + ".R$styleable").getDeclaredField(name).get(null);
            }
        } catch (Throwable e) {
            try {
                styleable = (int[]) Class.forName(PACKAGE_NAME + ".R$styleable").getDeclaredField(name).get(null);
            } catch (Throwable e1) {
                Log.e(TAG, "StyleableIntArray Name:" + name);
                styleable = null;
            }
        }

        return styleable;
    }

    public static int getStyleableIndex(Context context, String name) {
        int index = 0;

        try {
            if (context != null) {
                // Same two-step lookup for a styleable index; returns 0 when neither class has the
                // field or when the context is null.
                index = (Integer) Class.forName(context.getPackageName() + ".R$styleable").getDeclaredField(name).get(null);
            }
        } catch (Throwable e) {
            try {
                index = (Integer) Class.forName(PACKAGE_NAME + ".R$styleable").getDeclaredField(name).get(null);
            } catch (Throwable e1) {
                Log.e(TAG, "StyleableIntArrayIndex Name:" + name);
                index = 0;
            }
        }

        return index;
    }
}
