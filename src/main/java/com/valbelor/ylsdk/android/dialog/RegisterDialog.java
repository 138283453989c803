/*
 * Account registration form. bindViews asks the UserInfoPresenter for user info, which comes back
 * through fillUserInfo to prefill the token, account and password. When register is tapped, the
 * presenter reads the form through getAccount, getPassword, getToken and isAgreed. On success,
 * onRegisterSuccess reports the registration, saves the credentials, signals a login, shows
 * ScreenshotDialog with the account and password, and closes. Other taps toggle password
 * visibility and agreement, clear fields, open the agreement page or switch to account or phone
 * login.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.activity.WebViewActivity;
import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.android.presenter.UserInfoPresenter;
import com.valbelor.ylsdk.android.view.contract.RegisterView;
import com.valbelor.ylsdk.api2.ApiService;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.bean.SDKInitInfo;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ResourceUtil;

import java.util.Map;

public class RegisterDialog extends BaseDialog implements RegisterView {

    private EditText accountEdit;
    private EditText passwordEdit;
    private ImageView showPwdIcon;
    private ImageView clearPwdIcon;
    private ImageView clearAccountIcon;
    private ImageView manualIcon;
    private Button registerButton;

    private TextView privacyText;
    private TextView accountLoginText;
    private TextView phoneLoginText;

    /**
     * Set only by fillUserInfo, so getToken returns null until the presenter has filled the form.
     */
    private String token;
    /**
     * Starts unchecked; toggleAgreement flips it and the presenter reads it through isAgreed.
     */
    private boolean agreed = false;
    /**
     * True while the password shows as plain text; togglePasswordVisibility flips it and
     * fillUserInfo sets it to true.
     */
    private boolean pwdVisible = false;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public RegisterDialog(Activity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_register");
    }

    @Override
    public void bindViews(View view) {
        //账号输入框
        accountEdit = (EditText) view.findViewById(getIdRes("et_ylhd_account"));
        // Shows the clear icon only when the trimmed account is not empty, so an entry of only
        // spaces keeps it hidden.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                if (text.length() > 0) {
                    clearAccountIcon.setVisibility(View.VISIBLE);
                } else {
                    clearAccountIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        //密码输入框
        passwordEdit = (EditText) view.findViewById(getIdRes("et_ylhd_pwd"));
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming is only for the empty check; the characters are deleted from the
                // untrimmed Editable.
                String text = s.toString().trim();
                if (text.length() > 0) {
                    clearPwdIcon.setVisibility(View.VISIBLE);
                    //删除密码中的汉字
                    for (int i = 0; i < s.length(); i++) {
                        char c = s.charAt(i);
                        // 0x4E00 to 0x9FFF is the Unicode CJK Unified Ideographs range; deleting
                        // from the Editable here edits the field in place and calls this watcher
                        // again.
                        if (c >= 0x4E00 && c <= 0x9FFF)
                            s.delete(i, i + 1);
                    }
                } else {
                    clearPwdIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        //隐藏密码图标
        showPwdIcon = view.findViewById(getIdRes("iv_ylhd_pwd_show_hide"));
        showPwdIcon.setOnClickListener(this);
        //清除密码按钮
        clearPwdIcon = view.findViewById(getIdRes("iv_ylhd_pwd_close"));
        clearPwdIcon.setOnClickListener(this);
        //清除账号按钮
        clearAccountIcon = view.findViewById(getIdRes("iv_ylhd_account_close"));
        clearAccountIcon.setOnClickListener(this);
        //协议选中图标
        manualIcon = view.findViewById(getIdRes("iv_ylhd_manual"));
        manualIcon.setOnClickListener(this);
        //注册按钮
        registerButton = view.findViewById(getIdRes("btn_ylhd_register"));
        registerButton.setOnClickListener(this);
        //用户协议
        privacyText = view.findViewById(getIdRes("ylhd_register_privacy_view"));
        privacyText.setOnClickListener(this);
        //账号登录
        accountLoginText = view.findViewById(getIdRes("tv_ylhd_account_login"));
        accountLoginText.setOnClickListener(this);
        //手机登录
        phoneLoginText = view.findViewById(getIdRes("tv_ylhd_phone_login"));
        phoneLoginText.setOnClickListener(this);
        //load userInfo
        ((UserInfoPresenter) presenter).loadUserInfo();
    }

    protected UserInfoPresenter<RegisterView> newPresenter() {
        return new UserInfoPresenter<>();
    }

    @Override
    public void onClick(View view) {
        // The field icons are handled in a separate if-chain from the remaining buttons; each view
        // matches at most one branch.
        if (view.getId() == showPwdIcon.getId()) {
            togglePasswordVisibility();
        } else if (view.getId() == clearPwdIcon.getId()) {
            passwordEdit.setText("");
        } else if (view.getId() == clearAccountIcon.getId()) {
            accountEdit.setText("");
        }
        if (view.getId() == manualIcon.getId()) {
            toggleAgreement();
        } else if (view.getId() == registerButton.getId()) {
            //注册
            ((UserInfoPresenter) presenter).register();
        } else if (view.getId() == privacyText.getId()) {
            //用户协议
            SDKInitInfo info = PreferenceUtil.getInstance().getInitInfo();
            if (info != null) {
                Map<String, String> h5Page = info.getH5_page();
                if (h5Page != null) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("title", "用户注册服务协议");
                    intent.putExtra("url", h5Page.get("agreement"));
                    activity.startActivity(intent);
                }
            }
        } else if (view.getId() == accountLoginText.getId()) {
            // Opens the chosen login dialog first and then dismisses this one.
            LoginDialog.showLogin(SdkConfig.LOGIN_TYPE_ACCOUNT);
            dismiss();
        } else if (view.getId() == phoneLoginText.getId()) {
            LoginDialog.showLogin(SdkConfig.LOGIN_TYPE_PHONE);
            dismiss();
        }
    }

    /**
     * Hidden uses PasswordTransformationMethod to mask characters and visible uses
     * HideReturnsTransformationMethod to show plain text; the icon changes to match.
     */
    private void togglePasswordVisibility() {
        if (pwdVisible) {
            pwdVisible = false;
            showPwdIcon.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_pwd_hide"));
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            pwdVisible = true;
            showPwdIcon.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_pwd_show"));
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    private void toggleAgreement() {
        if (agreed) {
            agreed = false;
            manualIcon.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_chebox_off"));
        } else {
            agreed = true;
            manualIcon.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_chebox_on"));
        }
    }

    @Override
    public String getAccount() {
        // Trimmed, so leading and trailing spaces never reach the presenter.
        return accountEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public boolean isAgreed() {
        return agreed;
    }

    /**
     * Besides filling the fields, this forces plain-text display, keeping pwdVisible, the icon and
     * the field's transformation in step.
     */
    @Override
    public void fillUserInfo(UserInfo info) {
        token = info.getToken();
        accountEdit.setText(info.getAccount());
        passwordEdit.setText(info.getPassword());
        pwdVisible = true;
        showPwdIcon.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_pwd_show"));
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    @Override
    public void onRegisterSuccess(UserInfo info) {
        // Order on success: report the registration, save the account and password locally, tell
        // the login controller with an empty second argument, then show the credentials in
        // ScreenshotDialog and close this form.
        String account = info.getAccount();
        String pwd = info.getPassword();
        ApiService.reportRegister(activity, account, pwd);
        PreferenceUtil.getInstance().saveAccountPassword(account, pwd);
        SDKManager.getInstance().getLoginController().onLoginSuccess(info, "");
        ScreenshotDialog.showDialog(account, pwd);
        dismiss();
    }
}
