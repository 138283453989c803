/*
 * Collects a real name and an ID card number in one dialog per activity and passes them to an
 * AuthPresenter when the confirm button is pressed. The static show and dismiss methods read the
 * current activity from SDKManager and build a new dialog when that activity has changed. They
 * also raise and lower SdkConfig.realNameVerified around showing and closing. Each showing clears
 * both fields through the show listener, and results come back through onVerifySuccess or
 * onVerifyError. The skip control either just closes the dialog or first asks the login controller
 * to log out, depending on the flag given to showAuthDialog.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.service.DialogService;
import com.valbelor.ylsdk.android.presenter.AuthPresenter;
import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.android.view.contract.AccountAuthView;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.util.ToastUtil;

public class AccountAuthDialog extends BaseDialog implements AccountAuthView {
    /**
     * One shared dialog, tied to the current activity and reused for every later call until the
     * activity changes.
     */
    private static AccountAuthDialog instance;

    /**
     *
     * @param isBack 是否退出时执行登出操作
     */
    public static void showAuthDialog(boolean isBack) {
        // With no live activity there is nothing to attach the dialog to, so the call is ignored.
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The cached dialog belongs to the activity it was built with; when SDKManager now returns
        // another activity, a new dialog replaces it.
        if (instance == null || instance.activity != activity) {
            instance = new AccountAuthDialog(activity);
        }
        // A dialog already on screen is left as it is, so a repeated call does not change its skip
        // mode or label.
        if (!instance.isShowing()) {
            instance.showWithFlag(isBack);
        }
    }

    public static void dismissAuthDialog() {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The cached dialog is closed through closeDialog, so the verified flag is reset as well.
        if (instance != null && instance.isShowing()) {
            instance.closeDialog();
        }
    }

    private void showWithFlag(boolean isBack) {
        // The label is set before show so that the text matches the action onClick will take for
        // the skip control.
        logoutOnSkip = isBack;
        if (isBack) {
            skipText.setText("退出登录");
        } else {
            skipText.setText("跳过");
        }
        show();
        // The flag is raised after show and lowered in closeDialog, so it stays true while a
        // dialog opened here is up.
        SdkConfig.realNameVerified = true;
    }

    // 跳过按钮，根据情况执行登出或者关闭
    private boolean logoutOnSkip;

    private TextView skipText;
    private EditText nameEdit;
    private EditText idEdit;
    private ImageView nameClearIcon;
    private ImageView idClearIcon;
    private Button confirmButton;

    private AccountAuthDialog(Activity activity) {
        super(activity);
        // Clearing on every show matters because the same instance is reused; each clear also
        // makes the text watchers hide the clear icons.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                clearName();
                clearId();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_account_authentication");
    }

    @Override
    public void bindViews(View v) {
        skipText = v.findViewById(getIdRes("tv_ylhd_skip"));
        skipText.setOnClickListener(this);
        nameEdit = v.findViewById(getIdRes("et_ylhd_compellation"));
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon appears once the trimmed name is non-empty; INVISIBLE keeps its
                // space in the layout, unlike the GONE used for the ID icon.
                if (s.toString().trim().length() > 0) {
                    nameClearIcon.setVisibility(View.VISIBLE);
                } else {
                    nameClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        idEdit = v.findViewById(getIdRes("et_ylhd_identity_card"));
        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    idClearIcon.setVisibility(View.VISIBLE);
                } else {
                    idClearIcon.setVisibility(View.GONE);
                }
            }
        });
        nameClearIcon = v.findViewById(getIdRes("iv_ylhd_account_close"));
        nameClearIcon.setOnClickListener(this);
        idClearIcon = v.findViewById(getIdRes("iv_ylhd_pwd_close"));
        idClearIcon.setOnClickListener(this);
        confirmButton = v.findViewById(getIdRes("btn_ylhd_authentication"));
        confirmButton.setOnClickListener(this);
    }

    /**
     * The typed presenter from buildPresenter is handed back as a BasePresenter; the AuthPresenter
     * cast in onClick relies on this.
     */
    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    protected AuthPresenter<AccountAuthView> buildPresenter() {
        return new AuthPresenter<>();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == skipText.getId()) {
            // Both logout outcomes close the dialog; on error the message is also shown as a
            // toast.
            if (logoutOnSkip) {
                SDKManager.getInstance().getLoginController().requestLogout(new DialogService.DialogCallback() {
                    @Override
                    public void onSuccess() {
                        closeDialog();
                    }

                    @Override
                    public void onError(String msg) {
                        closeDialog();
                        ToastUtil.show(activity, msg);
                    }
                });
            } else {
                closeDialog();
            }
        } else if (v.getId() == nameClearIcon.getId()) {
            nameEdit.setText("");
        } else if (v.getId() == idClearIcon.getId()) {
            idEdit.setText("");
        } else if (v.getId() == confirmButton.getId()) {
            ((AuthPresenter) presenter).authenticate();
        }
    }

    @Override
    public String getName() {
        // Surrounding spaces are dropped, so "  abc " comes back as "abc" and a blank field gives
        // an empty string.
        return nameEdit.getText().toString().trim();
    }

    @Override
    public String getIdCard() {
        return idEdit.getText().toString().trim();
    }

    @Override
    public void clearName() {
        nameEdit.setText("");
    }

    @Override
    public void clearId() {
        idEdit.setText("");
    }

    @Override
    public void onVerifySuccess() {
        ToastUtil.show(activity, "实名认证成功！");
        closeDialog();
    }

    @Override
    public void onVerifyError(int code, String msg) {
        // Error code 50085 replaces this dialog with the anti-addiction alert carrying the given
        // message; any other code only shows the message and keeps the dialog open for another
        // try.
        if (code == 50085) {
            AlertDialog.getInstance().showAntiAddiction(true, msg).show();
            closeDialog();
        } else {
            ToastUtil.show(activity, msg);
        }
    }

    @Override
    public void closeDialog() {
        // Every close in this dialog (skip, logout result, success, code 50085 and
        // dismissAuthDialog) passes through here, so the flag is reset before dismiss.
        SdkConfig.realNameVerified = false;
        this.dismiss();
    }
}
