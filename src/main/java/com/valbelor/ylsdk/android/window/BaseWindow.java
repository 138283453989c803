/*
 * Base for the SDK's overlay windows. It keeps the host activity and its WindowManager, and reads
 * the default display size once at construction. Subclasses look up layouts and view ids by name
 * through ResourceUtil.
 */
package com.valbelor.ylsdk.android.window;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.valbelor.ylsdk.util.ResourceUtil;

public class BaseWindow {
    protected Activity activity;
    protected int screenWidth, screenHeight;
    protected WindowManager windowManager;

    protected BaseWindow(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // If no window manager is returned, screenWidth and screenHeight stay 0. They are never
        // updated later, so a rotation after construction is not reflected in them.
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    protected int getIdRes(String name) {
        return ResourceUtil.getId(activity, name);
    }

    protected int getLayoutRes(String name) {
        return ResourceUtil.getLayout(activity, name);
    }
}
