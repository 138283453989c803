/*
 * Base for the overlay windows: holds the activity they attach to, its window manager and the
 * display size read once when built, plus lookups of layout and id resources by name.
 */
package com.valbelor.ylsdk.android.window2;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.valbelor.ylsdk.util.ResourceUtil;

public class WindowBase {
    protected Activity activity;
    protected WindowManager windowManager;
    protected int screenWidth;
    protected int screenHeight;
    protected WindowBase(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        // The size is read only here, so a window built before a rotation keeps the old values;
        // both stay 0 if no window manager is returned.
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    //获取资源ID
    protected int getIdRes(String name) {
        return ResourceUtil.getId(activity, name);
    }

    //获取布局ID
    protected int getLayoutRes(String name) {
        return ResourceUtil.getLayout(activity, name);
    }
}
