/*
 * Shows a tip overlay with given text on the SDK's current activity, using its own WindowManager
 * reference. showLoginTips builds or reuses the single instance and adds the view. Showing then
 * starts a countdown on a SessionPresenter that has this window attached as its DialogCallback.
 * closeDialog, that callback's close hook, removes the view, clears the instance and drops the
 * window manager, so the next call builds a fresh window.
 */
package com.valbelor.ylsdk.android.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.presenter.SessionPresenter;
import com.valbelor.ylsdk.android.view.callback.DialogCallback;
import com.valbelor.ylsdk.util.LogUtil;
import com.valbelor.ylsdk.util.ResourceUtil;

public class LoginTipsWindow extends BaseWindow implements DialogCallback {
    private static final String TAG = "LoginTipsWindow";
    private static LoginTipsWindow instance;

    private WindowManager.LayoutParams layoutParams;
    /**
     * Separate from BaseWindow's windowManager. dismissTips sets it to null, so a dismissed
     * instance cannot be shown again.
     */
    private WindowManager tipsWindowManager;
    private View tipsView;
    private boolean showing = false;
    /**
     * The presenter is bound to this window in the constructor, before any tips are shown.
     */
    private SessionPresenter<DialogCallback> sessionPresenter = new SessionPresenter<>();

    protected LoginTipsWindow(Activity activity) {
        super(activity);
        sessionPresenter.attachView(this);
        initLayoutParams(activity);
    }

    private void initLayoutParams(Context context) {
        tipsWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Shifts the window up by a third of the screen height, for example -640 on a 1920-high
        // screen.
        layoutParams.y = -screenHeight / 3;
        layoutParams.format = PixelFormat.TRANSLUCENT;
    }

    private void addTipsView(Activity activity, String tips) {
        // The view is inflated fresh on each show. Its text is set after it has been added to the
        // window.
        tipsView = View.inflate(activity, ResourceUtil.getLayout(activity, "valbelor_dialog_login_tips"), null);
        tipsWindowManager.addView(tipsView, layoutParams);
        TextView tvLoginTips = tipsView.findViewById(ResourceUtil.getId(activity, "ylhd_login_tips_user"));
        tvLoginTips.setText(tips);
    }

    public void showTips(Activity activity, String tips) {
        if (!showing) {
            addTipsView(activity, tips);
            showing = true;
            // The countdown starts only after the view is on screen.
            sessionPresenter.startCountdown();
        }
    }

    private boolean isShowing() {
        return showing;
    }

    /**
     * Reuses a pending instance built for the same activity. Shows only when not already showing
     * and the activity is not finishing. Errors are logged.
     */
    public static void showLoginTips(String tips) {
        try {
            Activity activity = SDKManager.getInstance().getActivity();
            if (instance == null || instance.activity != activity) {
                instance = new LoginTipsWindow(activity);
            }
            if (!instance.isShowing() && !activity.isFinishing()) {
                instance.showTips(activity, tips);
            }
        } catch (Exception e) {
            LogUtil.debug(TAG, "showLoginTips:" + e.getMessage());
        }
    }

    private void dismissTips() {
        if (showing) {
            tipsWindowManager.removeViewImmediate(tipsView);
            // Clearing the static instance lets showLoginTips build a new window next time.
            instance = null;
            tipsWindowManager = null;
            showing = false;
        }
    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void closeDialog() {
        dismissTips();
    }
}
