/*
 * After a registration, shows the new account, password and official account name, then saves an
 * image of the dialog through ScreenshotUtil. The constructor fills the texts and starts the
 * capture of the root view that bindViews kept, and the ImageSaveCallback result switches the
 * state icon and message to success or failure.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.bean.SDKInitInfo;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ResourceUtil;
import com.valbelor.ylsdk.util.ScreenshotUtil;

public class ScreenshotDialog extends BaseDialog {

    private static ScreenshotDialog instance = null;

    private ImageView stateIcon;
    private TextView msgText;
    private Button enterButton;
    private View rootView;

    private TextView accountText;
    private TextView pwdText;
    private TextView officialText;

    /**
     * Unlike the other dialogs, a new instance is built whenever none is showing, so each call
     * shows its own account and password; a call made while one is showing does nothing.
     */
    public static void showDialog(String account, String pwd) {
        final Activity activity = SDKManager.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (instance == null || !instance.isShowing()) {
                instance = new ScreenshotDialog(activity, account, pwd);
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

    public ScreenshotDialog(Activity context, String account, String pwd) {
        super(context);

        accountText.setText(account);
        pwdText.setText(pwd);

        // The official account name is set only when cached init info exists; otherwise the
        // layout's own text stays.
        SDKInitInfo info = PreferenceUtil.getInstance().getInitInfo();
        if (info != null) {
            String officialName = info.getOfficial_account_name();
            officialText.setText(officialName);
        }

        //保存账号截图
        ScreenshotUtil.captureView(activity, rootView, new ImageSaveCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    stateIcon.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_succeed"));
                    msgText.setText("图片保存成功！");
                } else {
                    stateIcon.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_error"));
                    msgText.setText("抱歉！图片保存失败！");
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_srceenshot");
    }

    @Override
    public void bindViews(View view) {
        rootView = view;
        stateIcon = (ImageView) view.findViewById(getIdRes("iv_ylhd_scrennshot_state"));
        msgText = (TextView) view.findViewById(getIdRes("tv_ylhd_scrennshot_msg"));
        accountText = (TextView) view.findViewById(getIdRes("tv_ylhd_account"));
        pwdText = (TextView) view.findViewById(getIdRes("tv_ylhd_pwd"));
        enterButton = (Button) view.findViewById(getIdRes("btn_ylhd_enter_game"));
        enterButton.setOnClickListener(this);
        officialText = (TextView) view.findViewById(getIdRes("tv_ylhd_official_account_name"));
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == enterButton.getId()) {
            dismiss();
        }
    }

    /**
     * onResult gets true when the image was saved and false otherwise.
     */
    public interface ImageSaveCallback {
        void onResult(boolean result);
    }
}
