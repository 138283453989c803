/*
 * Shows a small centered loading spinner over the current activity, shared as one instance per
 * activity through showDialog and dismissDialog. It needs no presenter, and it overrides width,
 * height and gravity so the window wraps the spinner and sits in the middle of the screen.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.android.widgets.LoadingIndicatorView;

public class LoadingDialog extends BaseDialog {
    /**
     * One shared dialog, rebuilt only when the current activity changes.
     */
    private static LoadingDialog instance = null;

    /**
     * A no-op when there is no live activity; calling it while the spinner is already showing
     * leaves it alone.
     */
    public static void showDialog() {
        Activity ac = SDKManager.getInstance().getActivity();
        if (ac != null && !ac.isFinishing()) {
            if (instance == null || instance.activity != ac) {
                instance = new LoadingDialog(ac);
            }
            if (!instance.isShowing()) {
                instance.show();
            }
        }
    }

    public static void dismissDialog() {
        Activity ac = SDKManager.getInstance().getActivity();
        if (ac != null && !ac.isFinishing() && instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    private LoadingDialog(Activity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_loading");
    }

    @Override
    public void bindViews(View view) {
        LoadingIndicatorView indicatorView = view.findViewById(getIdRes("ylhd_loading_indicator"));
        // Dark grey spinner; the indicator style is picked by its class name as a string.
        indicatorView.setIndicatorColor(Color.parseColor("#333333"));
        indicatorView.setIndicator("BallClipRotatePulseIndicator");
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter, because the dialog loads nothing.
        return null;
    }

    @Override
    public int getWidth() {
        // Width and height wrap the spinner's own size.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

}
