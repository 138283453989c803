/*
 * Shows a centered toast with a custom layout through a lazily created singleton, and drops a
 * repeat of the same message text within 3 seconds of the last time it was shown. The first
 * Context given to getInstance is kept and used for every later toast, and contexts passed
 * afterwards are ignored.
 */
package com.valbelor.ylsdk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

/**
 * toast 工具 Toast
 */
public class ToastUtil {

    private Context    context;
    private static ToastUtil instance;
    /**
     * Keyed by the exact message text, with the time in milliseconds at which that text was last
     * shown.
     */
    private HashMap<String, Long> lastToastTimes = new HashMap<>();

    public static void show(Context context, String message) {
        getInstance(context).showMessage(message);
    }

    private ToastUtil(Context context) {
        this.context = context;
    }

    public static ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil(context);
        }
        return instance;
    }

    public void showMessage(String message) {
        showWithDuration(message, Toast.LENGTH_SHORT);
    }

    public void showWithDuration(String message, int duration) {
        Long lastTime = lastToastTimes.get(message);
        // Example: a message shown at t=0 is skipped at 2500 ms and shown again at 3000 ms;
        // skipped calls don't update the time, so the window runs from the last toast actually
        // shown.
        if (lastTime != null && System.currentTimeMillis() - lastTime < 3000) {
            // 如果上次调用的时间小于 3 秒，则不再显示
            return;
        }

        // The layout and the text view id are looked up by name on each call, not cached.
        int layoutId = ResourceUtil.getLayout(context, "valbelor_toast");
        View view = View.inflate(context, layoutId, null);

        TextView tip = (TextView) view.findViewById(ResourceUtil.getId(context, "ylhd_toast_text"));
        tip.setText(message);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        lastToastTimes.put(message, System.currentTimeMillis());
    }
}
