/*
 * Runs a password reset for the stored account in one dialog with three panels: code entry, new
 * password and success. showStep makes one panel visible at a time. bindViews loads the stored
 * UserInfo, takes its bound phone and opens on the code panel. The get-code button asks the
 * AccountBindPresenter to send a code, and showCodeSent starts a 60-second resend countdown.
 * onStateChange moves to the password or success panel, and the password next button sends
 * account, new password, phone, code and token to resetPassword. The step field, separate from the
 * visible panel, decides which presenter calls the buttons make.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelor.ylsdk.android.presenter.AccountBindPresenter;
import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.android.view.contract.UpdatePwdView;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.util.PhoneUtils;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ResourceUtil;
import com.valbelor.ylsdk.util.ToastUtil;

/**
 * 名称：验证绑定的手机号码，修改密码<br></>
 */

public class UpdatePwdDialog extends BaseDialog implements UpdatePwdView {

    /**
     * The AccountBindPresenter from buildPresenter is returned as a BasePresenter; each presenter
     * cast in onClick relies on it.
     */
    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    protected AccountBindPresenter buildPresenter() {
        return new AccountBindPresenter<>();
    }

    public UpdatePwdDialog(Activity activity) {
        super(activity);
    }

    private ImageView logoImage;
    private ImageView closeButton;

    /**
     * Created on the first sent code and reused afterwards; while it runs, canResend is false.
     */
    private ResendTimer resendTimer;

    private LinearLayout backLayout;
    private RelativeLayout getCodeLayout;
    private TextView phoneText;
    private Button getCodeButton;
    private EditText codeEdit;
    private ImageView closeCodeIcon;
    private Button nextButton;
    private TextView waiveText;
    private RelativeLayout successLayout;
    private Button affirmButton;
    private LinearLayout updatePwdLayout;
    private EditText pwdEdit;
    private ImageView pwdCloseIcon;
    private ImageView showHideIcon;
    private Button pwdNextButton;

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_update_pwd");
    }

    @Override
    public void bindViews(View v) {
        logoImage = v.findViewById(getIdRes("iv_ylhd_logo"));
        closeButton = v.findViewById(getIdRes("iv_ylhd_close"));
        closeButton.setOnClickListener(this);

        backLayout = v.findViewById(getIdRes("ll_ylhd_back"));
        backLayout.setOnClickListener(this);

        getCodeLayout = v.findViewById(getIdRes("rl_ylhd_get_code"));
        phoneText = v.findViewById(getIdRes("tv_ylhd_phone"));
        getCodeButton = v.findViewById(getIdRes("btn_ylhd_get_code"));
        getCodeButton.setOnClickListener(this);
        codeEdit = v.findViewById(getIdRes("et_ylhd_code"));
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code's clear icon shows only while the trimmed code is non-empty and is
                // removed from the layout with GONE otherwise.
                if (s.toString().trim().length() > 0) {
                    closeCodeIcon.setVisibility(View.VISIBLE);
                } else {
                    closeCodeIcon.setVisibility(View.GONE);
                }
            }
        });
        closeCodeIcon = v.findViewById(getIdRes("iv_ylhd_close_code"));
        closeCodeIcon.setOnClickListener(this);
        nextButton = v.findViewById(getIdRes("btn_ylhd_code_next"));
        nextButton.setOnClickListener(this);
        waiveText = v.findViewById(getIdRes("tv_ylhd_phone_waive"));
        waiveText.setOnClickListener(this);

        successLayout = v.findViewById(getIdRes("rl_ylhd_success"));
        affirmButton = v.findViewById(getIdRes("btn_ylhd_affirm"));
        affirmButton.setOnClickListener(this);

        updatePwdLayout = v.findViewById(getIdRes("ll_ylhd_update_pwd"));
        pwdEdit = v.findViewById(getIdRes("et_ylhd_pwd"));
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // 只保留数字和字母，其他字符输入后立即删除
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // An empty field hides the clear icon first; the last-character lookup below
                    // then throws on the empty string and the catch ends the call.
                    if (s.toString().trim().length() < 1) {
                        pwdCloseIcon.setVisibility(View.INVISIBLE);
                    }
                    String content = s.toString();
                    // Only the last character is checked; a digit or an ASCII letter is kept and
                    // shows the clear icon when the trimmed text is non-empty.
                    char c = content.substring(content.length() - 1, content.length()).toCharArray()[0];
                    if (c >= '0' && c <= '9') {
                        if (s.toString().trim().length() > 0) {
                            pwdCloseIcon.setVisibility(View.VISIBLE);
                        }
                    } else if (c >= 'A' && c <= 'Z') {
                        if (s.toString().trim().length() > 0) {
                            pwdCloseIcon.setVisibility(View.VISIBLE);
                        }
                    } else if (c >= 'a' && c <= 'z') {
                        if (s.toString().trim().length() > 0) {
                            pwdCloseIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Removing the character fires this watcher again: typing "ab#" deletes
                        // '#', the new call sees "ab", and 'b' brings the icon back.
                        s.delete(content.length() - 1, content.length());
                    }
                } catch (Exception e) {
                }
            }
        });
        pwdCloseIcon = v.findViewById(getIdRes("iv_ylhd_pwd_close"));
        pwdCloseIcon.setOnClickListener(this);
        showHideIcon = v.findViewById(getIdRes("iv_ylhd_pwd_show_hide"));
        showHideIcon.setOnClickListener(this);
        pwdNextButton = v.findViewById(getIdRes("btn_ylhd_pwd_next"));
        pwdNextButton.setOnClickListener(this);

        // userInfo and phone are read once per view binding and reused by every code, verify and
        // reset request.
        userInfo = PreferenceUtil.getInstance().getUserInfo();
        phone = userInfo.getBind_phone();
        // step is assigned only here, so onClick takes the STEP_UPDATE_PWD branches: codes are
        // sent with ACTION_RESET_PASSWORD and the next button calls verifyPhone. The visible panel
        // is chosen separately through showStep.
        step = SdkConfig.STEP_UPDATE_PWD;
        showStep(SdkConfig.STEP_GET_CODE);
        // The shown text uses the result of maskPhone, while requests carry the unmasked phone.
        phoneText.setText("验证码发送至：" + PhoneUtils.maskPhone(phone));
        waiveText.setVisibility(View.INVISIBLE);
    }

    private UserInfo userInfo;
    private String phone;
    private int step;
    private boolean canResend = true;
    private boolean pwdVisible = false;

    // 控制是否可以看到密码
    private void togglePasswordVisibility() {
        // pwdVisible starts false to match hidden input; each call flips it and swaps the icon and
        // the transformation method together.
        if (pwdVisible) {
            pwdVisible = false;
            showHideIcon.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_pwd_hide"));
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            pwdVisible = true;
            showHideIcon.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_pwd_show"));
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    // 选择显示哪些view
    private void showStep(int step) {
        // Each branch makes exactly one panel visible, with INVISIBLE keeping the hidden panels'
        // space; any other step value leaves visibility unchanged.
        if (step == SdkConfig.STEP_GET_CODE) {
            getCodeLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.INVISIBLE);
            updatePwdLayout.setVisibility(View.INVISIBLE);
        } else if (step == SdkConfig.STEP_SUCCESS) {
            getCodeLayout.setVisibility(View.INVISIBLE);
            successLayout.setVisibility(View.VISIBLE);
            updatePwdLayout.setVisibility(View.INVISIBLE);
        } else if (step == SdkConfig.STEP_UPDATE_PWD) {
            getCodeLayout.setVisibility(View.INVISIBLE);
            successLayout.setVisibility(View.INVISIBLE);
            updatePwdLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeButton.getId()) {
            dismiss();
        } else if (v.getId() == nextButton.getId()) {
            // The trimmed code from getCode is verified against the stored bound phone.
            if (step == SdkConfig.STEP_UPDATE_PWD) {
                ((AccountBindPresenter) presenter).verifyPhone(phone, getCode());
            }
        } else if (v.getId() == closeCodeIcon.getId()) {
            codeEdit.setText("");
        } else if (v.getId() == backLayout.getId()) {

        } else if (v.getId() == getCodeButton.getId()) {
            // canResend is false from the first countdown tick until onFinish, so presses during
            // the countdown only show a toast.
            if (canResend) {
                if (step == SdkConfig.STEP_UPDATE_PWD) {
                    ((AccountBindPresenter) presenter).sendPhoneCode(phone, SdkConfig.ACTION_RESET_PASSWORD);
                } else if (step == SdkConfig.STEP_PHONE_CHECK) {
                    ((AccountBindPresenter) presenter).sendPhoneCode(phone, SdkConfig.ACTION_UNBIND);
                }
            } else {
                ToastUtil.show(activity, "亲，不能重复提交，稍后提交！");
            }
        } else if (v.getId() == affirmButton.getId()) {
            dismiss();
        } else if (v.getId() == waiveText.getId()) {
            showStep(SdkConfig.STEP_PHONE_WAIVE);
        } else if (v.getId() == pwdNextButton.getId()) {
            ((AccountBindPresenter) presenter).resetPassword(userInfo.getAccount(), getNewPassword(), phone, getCode(), userInfo.getToken());
        } else if (v.getId() == showHideIcon.getId()) {
            togglePasswordVisibility();
        } else if (v.getId() == pwdCloseIcon.getId()) {
            pwdEdit.setText("");
        }
    }

    @Override
    public String getCode() {
        return codeEdit.getText().toString().trim();
    }

    @Override
    public String getNewPassword() {
        return pwdEdit.getText().toString().trim();
    }

    @Override
    public void showCodeSent() {
        // Returns to the code panel and refreshes the phone text; the same timer object is reused
        // and started again.
        showStep(SdkConfig.STEP_GET_CODE);
        phoneText.setText("验证码发送至：" + PhoneUtils.maskPhone(phone));
        if (resendTimer == null) {
            resendTimer = new ResendTimer(60000, 1000);
        }
        resendTimer.start();
    }

    @Override
    public void onStateChange(int state) {
        // A STEP_GET_CODE state opens the new-password panel and STEP_SUCCESS opens the success
        // panel; other states change nothing.
        if (state == SdkConfig.STEP_GET_CODE) {
            showStep(SdkConfig.STEP_UPDATE_PWD);
        } else if (state == SdkConfig.STEP_SUCCESS) {
            showStep(state);
        }
    }

    /**
     * Counts down 60000 ms in 1000 ms steps, driving both the button label and canResend.
     */
    private class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            canResend = false;
            // Whole seconds left, rounded down: 59999 ms remaining shows "59s".
            getCodeButton.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // When the count ends, the label is reset and another code may be requested.
            getCodeButton.setText("重新获取");
            canResend = true;
        }
    }

}
