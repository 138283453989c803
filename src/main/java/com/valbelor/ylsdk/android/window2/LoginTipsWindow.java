/*
 * Shows a short tip with a user name over the current activity and removes it when the session
 * presenter's countdown calls closeDialog. showLoginTips reuses or builds a shared instance.
 * showTips adds the view, marks it showing and starts the countdown. dismissTips removes the view
 * and clears both the shared instance and its window manager, so the next tip starts from a new
 * object.
 */
package com.valbelor.ylsdk.android.window2;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.presenter.SessionPresenter;
import com.valbelor.ylsdk.util.LogUtil;
import com.valbelor.ylsdk.util.ResourceUtil;

public class LoginTipsWindow extends WindowBase
        implements com.valbelor.ylsdk.android.view.contract.SessionView {
    private static final String TAG = "LoginTipsWindow";

    private static LoginTipsWindow instance;

    /**
     * A separate window manager for the tip. dismissTips clears it together with instance.
     */
    private WindowManager tipsWindowManager;
    private WindowManager.LayoutParams layoutParams;

    private View tipsView;
    private boolean showing = false;

    /**
     * Presenter that runs the countdown; it reports back through the SessionView callbacks this
     * class implements.
     */
    private SessionPresenter<com.valbelor.ylsdk.android.view.contract.SessionView> listeners = new SessionPresenter<>();

    protected LoginTipsWindow(Activity activity){
        super(activity);
        // Registers this window as the presenter's view, so closeDialog can reach dismissTips.
        listeners.attachView(this);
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

        // Centred horizontally and moved up by a third of the screen height from its default
        // vertical place.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.y = -screenHeight / 3;
        layoutParams.format = PixelFormat.TRANSLUCENT;
    }

    private void addTipsView(Activity activity, String username) {
        // A new view is inflated for each show; the name is set after adding it to the window.
        tipsView = View.inflate(activity, ResourceUtil.getLayout(activity, "valbelor_dialog_login_tips"), null);
        tipsWindowManager.addView(tipsView, layoutParams);

        TextView tipsTitle = (TextView) tipsView.findViewById(ResourceUtil.getId(activity,"ylhd_login_tips_user"));
        tipsTitle.setText(username);
    }

    public void showTips(Activity activity, String username) {
        // A second request while a tip is on screen is ignored, and the username it carries is
        // dropped.
        if (showing) {
            return;
        }
        addTipsView(activity, username);
        showing = true;
        // showing is set before the countdown, so a dismiss callback coming from it can remove
        // the view.
        listeners.startCountdown();
    }

    private boolean isShowing() {
        return showing;
    }

    public static void showLoginTips(String username) {
        try {
            Activity activity = SDKManager.getInstance().getActivity();

            // The instance is reused until dismissTips clears it or another activity asks; the
            // next call then builds a new one.
            if (instance == null || instance.activity != activity) {
                instance = new LoginTipsWindow(activity);
            }

            if (!instance.isShowing() && !activity.isFinishing()) {
                instance.showTips(activity, username);
            }
        } catch (Exception e) {
            LogUtil.error(TAG,"showLoginTips:"+e.getMessage());
        }
    }

    private void dismissTips() {
        if (showing) {
           // Removes synchronously, then clears instance and tipsWindowManager, so this object is
           // never shown again.
           tipsWindowManager.removeViewImmediate(tipsView);
            instance = null;
            tipsWindowManager = null;
            showing = false;
        }
    }

    /**
     * Countdown callback from the presenter; it removes the tip only if it is showing.
     */
    @Override
    public void closeDialog() {
        dismissTips();
    }

    public void onAccountChanged(String nickName) {

    }
}
