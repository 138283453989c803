/*
 * Shows a login dialog with an account-and-password tab and a phone-and-code tab, and passes
 * button actions to a VerifyPresenter. The static showLogin keeps one shared instance per activity
 * and re-applies the requested tab and the saved history each time it opens the dialog.
 * applyLoginType prefills the inputs from PreferenceUtil and calls updateTabs, which switches the
 * visible layouts and records loginType; onPrimaryAction later reads loginType to choose the
 * presenter call. The DialogDismissListener overrides expose the trimmed inputs, the agreement
 * flag, the countdown start and a refresh to outside callers. While the countdown runs,
 * codeEnabled blocks repeated code requests.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelor.ylsdk.android.activity.WebViewActivity;
import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.android.presenter.VerifyPresenter;
import com.valbelor.ylsdk.android.view.contract.DialogDismissListener;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.bean.SDKInitInfo;
import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.util.AccountDropdown;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ResourceUtil;
import com.valbelor.ylsdk.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Login entry dialog.
 */
public class LoginDialog extends BaseDialog implements DialogDismissListener {

    /**
     * Shared dialog used by showLogin; it is replaced whenever the SDK's current activity differs
     * from the one it was built for.
     */
    private static LoginDialog instance = null;
    /**
     * One of the SdkConfig login types. applyLoginType and updateTabs set it, and onPrimaryAction
     * reads it to pick account or phone login.
     */
    private int loginType;
    /**
     * Countdown for the get-code button, created in bindViews with a 60 000 ms span and a 1 000 ms
     * tick; startCountdown starts it.
     */
    private SmsCountdownTimer countDownTimer;
    /**
     * Saved account-to-password pairs from PreferenceUtil. They prefill the inputs, decide whether
     * accountPull shows and feed the account dropdown.
     */
    private HashMap<String, String> accountHistory;

    /**
     * Input account
     */
    public EditText accountInput;

    /**
     * Tab account label
     */
    private TextView accountTab;

    /**
     * Tab account back selected
     */
    private View accountPitch;

    /**
     * Tab phone number label
     */
    private TextView phoneTab;

    /**
     * Tab phone number back selected
     */
    private View phonePitch;

    /**
     * Account layout
     */
    private RelativeLayout accountLayout;

    /**
     * Phone number layout
     */
    private RelativeLayout phoneLayout;

    /**
     * Forget password
     */
    private RelativeLayout findPwdLayout;

    /**
     * Agreement layout
     */
    private RelativeLayout manualLayout;

    /**
     * Register
     */
    private Button registerButton;

    /**
     * Login
     */
    private Button loginButton;

    /**
     * Clear account input
     */
    private ImageView accountClear;

    /**
     * Input password
     */
    private EditText pwdInput;

    /**
     * Clear password
     */
    private ImageView pwdClear;

    /**
     * Input phone number
     */
    private EditText phoneInput;

    /**
     * Clear phone number
     */
    private ImageView phoneClear;

    /**
     * Input verification code
     */
    private EditText codeInput;

    /**
     * Clear verification code
     */
    private ImageView codeClear;

    /**
     * Show/hide password
     */
    private ImageView pwdToggle;

    /**
     * Check mark for agreement
     */
    private ImageView manualCheck;

    /**
     * Get verification code flag: true = can click false = not yet reached interval
     */
    private boolean codeEnabled = true;

    /**
     * Get verification code button
     */
    private Button getCodeButton;

    /**
     * Arrow that opens the saved-account dropdown; applyLoginType makes it visible only when more
     * than one account is stored.
     */
    private ImageView accountPull;
    /**
     * Tapping it opens the agreement page in WebViewActivity, using the URL from the init info.
     */
    private TextView privacyView;

    /**
     * Current password field show/hide status false = hidden true = visible
     */
    private boolean pwdVisible = false;

    /**
     * Whether user agreed to agreement false = not agreed true = agreed
     */
    private boolean agreed = false;
    /**
     * Returns the presenter from newPresenter; onClick and onPrimaryAction cast the stored
     * presenter back to VerifyPresenter, so a replacement must stay of that type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Used only by showLogin, which leaves loginType unset here because showInternal applies the
     * requested type just before showing.
     */
    private LoginDialog(Activity activity) {
        super(activity);
    }
    /**
     * Applies the type at once; applyLoginType writes to views that bindViews assigns, so those
     * views must already be bound by the time this line runs.
     */
    public LoginDialog(Activity activity, int type) {
        super(activity);
        this.loginType = type;
        applyLoginType(loginType);
    }

    /**
     * Does nothing when there is no activity or it is finishing. If the shared dialog is already
     * showing, the requested type is ignored rather than switching tabs.
     */
    public static void showLogin(int type) {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (instance == null || instance.activity != activity) {
            instance = new LoginDialog(activity);
        }
        if (!instance.isShowing()) {
            instance.showInternal(type);
        }
    }

    /**
     * Re-applying the type on each show re-reads the saved accounts and phone, so values saved
     * since the last show appear.
     */
    private void showInternal(int type) {
        applyLoginType(type);
        if (instance != null && !instance.isShowing()) {
            instance.show();
        }
    }

    /**
     * For account or phone type the tabs switch. Any other value, for example
     * LOGIN_TYPE_ACCOUNT_KEEP_TAB, only updates loginType and leaves the current tab as it is.
     */
    private void applyLoginType(int type) {
        this.loginType = type;
        if (type == SdkConfig.LOGIN_TYPE_ACCOUNT) {
            updateTabs(SdkConfig.LOGIN_TYPE_ACCOUNT);
        } else if (type == SdkConfig.LOGIN_TYPE_PHONE) {
            updateTabs(SdkConfig.LOGIN_TYPE_PHONE);
        }

        accountHistory = PreferenceUtil.getInstance().getAccountPasswordMap();
        if (accountHistory != null) {
            for (String key : accountHistory.keySet()) {
                // Only the first entry in the map's iteration order fills the inputs; the loop
                // breaks after one pass.
                accountInput.setText(key + "");
                pwdInput.setText(accountHistory.get(key) + "");
                break;
            }
        }


        // Example: one saved account hides the arrow, three show it; a null map leaves the arrow's
        // visibility unchanged.
        if (accountHistory != null) {
            if (accountHistory.size() > 1) {
                accountPull.setVisibility(View.VISIBLE);
            } else {
                accountPull.setVisibility(View.INVISIBLE);
            }
        }

        // The phone is written only when a non-empty one is stored, so an empty preference does
        // not wipe what is already in the field.
        String phone = PreferenceUtil.getInstance().getPhone();
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_login");
    }

    @Override
    public void bindViews(View view) {
        // Each tick shows the remaining whole seconds, and onFinish re-enables code requests after
        // 60 seconds.
        countDownTimer = new SmsCountdownTimer(60 * 1000, 1000);

        accountTab = (TextView) view.findViewById(getIdRes("tv_ylhd_account"));
        accountTab.setOnClickListener(this);
        accountPitch = view.findViewById(getIdRes("view_ylhd_account_pitch"));
        phoneTab = (TextView) view.findViewById(getIdRes("tv_ylhd_phone"));
        phoneTab.setOnClickListener(this);
        phonePitch = view.findViewById(getIdRes("view_ylhd_phone_pitch"));
        accountLayout = (RelativeLayout) view.findViewById(getIdRes("rl_ylhd_account"));
        phoneLayout = (RelativeLayout) view.findViewById(getIdRes("rl_ylhd_phone"));
        findPwdLayout = (RelativeLayout) view.findViewById(getIdRes("rl_ylhd_find_pwd"));
        findPwdLayout.setOnClickListener(this);
        manualLayout = (RelativeLayout) view.findViewById(getIdRes("rl_ylhd_manual"));
        registerButton = (Button) view.findViewById(getIdRes("btn_ylhd_register"));
        registerButton.setOnClickListener(this);
        loginButton = (Button) view.findViewById(getIdRes("btn_ylhd_login"));
        loginButton.setOnClickListener(this);
        accountInput = (EditText) view.findViewById(getIdRes("et_ylhd_account"));
        accountClear = (ImageView) view.findViewById(getIdRes("iv_ylhd_account_close"));
        pwdToggle = (ImageView) view.findViewById(getIdRes("iv_ylhd_pwd_show_hide"));
        pwdToggle.setOnClickListener(this);
        accountClear.setOnClickListener(this);
        // This watcher and the three below it follow one pattern: a field's clear icon is visible
        // only while its trimmed text is non-empty, so text made only of spaces hides the icon.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0) {
                    accountClear.setVisibility(View.VISIBLE);
                } else {
                    accountClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        pwdInput = (EditText) view.findViewById(getIdRes("et_ylhd_pwd"));
        pwdClear = (ImageView) view.findViewById(getIdRes("iv_ylhd_pwd_close"));
        pwdClear.setOnClickListener(this);
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0) {
                    pwdClear.setVisibility(View.VISIBLE);
                } else {
                    pwdClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        phoneInput = (EditText) view.findViewById(getIdRes("et_ylhd_phone"));
        phoneClear = (ImageView) view.findViewById(getIdRes("tv_ylhd_phone_close"));
        phoneClear.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0) {
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        codeInput = (EditText) view.findViewById(getIdRes("et_ylhd_code"));
        codeClear = (ImageView) view.findViewById(getIdRes("iv_ylhd_code_close"));
        codeClear.setOnClickListener(this);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0) {
                    codeClear.setVisibility(View.VISIBLE);
                } else {
                    codeClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        manualCheck = (ImageView) view.findViewById(getIdRes("iv_ylhd_manual"));
        manualCheck.setOnClickListener(this);
        getCodeButton = (Button) view.findViewById(getIdRes("btn_ylhd_get_code"));
        getCodeButton.setOnClickListener(this);
        accountPull = (ImageView) view.findViewById(getIdRes("iv_ylhd_account_pull"));
        accountPull.setOnClickListener(this);
        privacyView = (TextView) view.findViewById(getIdRes("ylhd_login_privacy_view"));
        privacyView.setOnClickListener(this);
    }

    protected VerifyPresenter<DialogDismissListener> newPresenter() {
        return new VerifyPresenter<>();
    }

    /**
     * Switch between account and phone number logins.
     */
    private void updateTabs(int type) {
        // INVISIBLE rather than GONE keeps each hidden view's space, so both layouts occupy the
        // same area. The agreement row and the get-code button belong only to the phone tab, and
        // forget-password belongs only to the account tab.
        this.loginType = type;
        if (type == SdkConfig.LOGIN_TYPE_ACCOUNT) {
            accountPitch.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.VISIBLE);
            findPwdLayout.setVisibility(View.VISIBLE);
            phonePitch.setVisibility(View.INVISIBLE);
            phoneLayout.setVisibility(View.INVISIBLE);
            manualLayout.setVisibility(View.INVISIBLE);
            getCodeButton.setVisibility(View.INVISIBLE);
        } else if (type == SdkConfig.LOGIN_TYPE_PHONE) {
            accountPitch.setVisibility(View.INVISIBLE);
            accountLayout.setVisibility(View.INVISIBLE);
            findPwdLayout.setVisibility(View.INVISIBLE);
            phonePitch.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            manualLayout.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switch between showing and hiding password.
     */
    private void togglePwdVisibility() {
        // HideReturnsTransformationMethod shows the password as plain text and
        // PasswordTransformationMethod masks it; the icon changes together with the mode.
        if (pwdVisible) {
            pwdVisible = false;
            pwdToggle.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_pwd_hide"));
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            pwdVisible = true;
            pwdToggle.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_pwd_show"));
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    /**
     * Switch between agreed and not agreed agreement.
     */
    private void toggleAgreement() {
        // The flag starts false on every new instance and is not reset by applyLoginType. The
        // presenter-facing isAgreed returns it.
        if (agreed) {
            agreed = false;
            manualCheck.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_chebox_off"));
        } else {
            agreed = true;
            manualCheck.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_chebox_on"));
        }
    }

    @Override
    public void onClick(View view) {
        // Handles every clickable view bound in bindViews by comparing view ids, one branch per
        // control.
        if (view.getId() == accountTab.getId()) {
            updateTabs(SdkConfig.LOGIN_TYPE_ACCOUNT);
        } else if (view.getId() == phoneTab.getId()) {
            updateTabs(SdkConfig.LOGIN_TYPE_PHONE);
        } else if (view.getId() == pwdToggle.getId()) {
            togglePwdVisibility();
        } else if (view.getId() == accountClear.getId()) {
            accountInput.setText("");
        } else if (view.getId() == phoneClear.getId()) {
            phoneInput.setText("");
            // Clearing the phone also sets the get-code button's text to the off colour resource.
            getCodeButton.setTextColor(activity.getResources().getColor(ResourceUtil.getColor(activity, "yile_text_off_code_bg")));
        } else if (view.getId() == codeClear.getId()) {
            codeInput.setText("");
        } else if (view.getId() == manualCheck.getId()) {
            toggleAgreement();
        } else if (view.getId() == registerButton.getId()) {
            // The register dialog is shown before this one is dismissed, so one of the two dialogs
            // stays on screen.
            new RegisterDialog(activity).show();
            dismiss();
        } else if (view.getId() == loginButton.getId()) {
            onPrimaryAction();
        } else if (view.getId() == findPwdLayout.getId()) {
            // The typed account goes to the forgot-password dialog, and this dialog is registered
            // as its DialogDismissListener.
            ForgetPwdDialog dialog = new ForgetPwdDialog(activity, getAccount(), SdkConfig.TYPE_INPUT_ACCOUNT);
            dialog.setListener(this);
            dialog.show();
        } else if (view.getId() == pwdClear.getId()) {
            pwdInput.setText("");
        } else if (view.getId() == getCodeButton.getId()) {
            // codeEnabled is false only between the countdown's first tick and onFinish; during
            // that time the click shows a toast instead of asking for a code.
            if (codeEnabled) {
                ((VerifyPresenter) presenter).sendPhoneCode();
            } else {
                ToastUtil.show(activity, "亲！不能重复点击获取验证码！");
            }
        } else if (view.getId() == accountPull.getId()) {
            // The dropdown receives both inputs and the saved map so that picking an entry can
            // fill the account and password.
            AccountDropdown.getInstance().showAccountDropdown(activity, accountInput, pwdInput, accountPull, accountHistory);
        } else if (view.getId() == privacyView.getId()) {
            // The page opens only when init info and its H5 page map exist; otherwise the click
            // does nothing. The URL is the map's "agreement" entry.
            SDKInitInfo info = PreferenceUtil.getInstance().getInitInfo();
            if (info != null) {
                Map<String, String> map = info.getH5_page();
                if (map != null) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("title", "用户注册服务协议");
                    intent.putExtra("url", map.get("agreement"));
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * LOGIN_TYPE_ACCOUNT_KEEP_TAB also logs in with account and password. Any loginType other than
     * the three listed makes the login button do nothing.
     */
    private void onPrimaryAction() {
        if (loginType == SdkConfig.LOGIN_TYPE_ACCOUNT || loginType == SdkConfig.LOGIN_TYPE_ACCOUNT_KEEP_TAB) {
            ((VerifyPresenter) presenter).login();
        } else if (loginType == SdkConfig.LOGIN_TYPE_PHONE) {
            ((VerifyPresenter) presenter).loginByPhone();
        }
    }

    /**
     * Each getter trims surrounding whitespace, so "  abc " is read as "abc".
     */
    @Override
    public String getAccount() {
        return accountInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return pwdInput.getText().toString().trim();
    }

    @Override
    public String getPhone() {
        return phoneInput.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return codeInput.getText().toString().trim();
    }

    @Override
    public boolean isAgreed() {
        return agreed;
    }

    /**
     * The timer restarts from the full 60 seconds; codeEnabled turns false only at its first tick.
     */
    @Override
    public void startCountdown() {
        countDownTimer.start();
    }

    /**
     * Re-runs applyLoginType with the current loginType, which reloads the saved accounts and
     * phone into the inputs.
     */
    @Override
    public void refresh() {
        applyLoginType(loginType);
    }

    /**
     * Inner class, so its callbacks change the dialog's codeEnabled flag and getCodeButton
     * directly.
     */
    private class SmsCountdownTimer extends CountDownTimer {

        public SmsCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds are truncated by integer division; for example 59 400 ms left shows 59.
            codeEnabled = false;
            getCodeButton.setText(millisUntilFinished / 1000 + "s倒计时");
        }

        @Override
        public void onFinish() {
            // Resets the label and allows a new code request.
            getCodeButton.setText("重新获取");
            codeEnabled = true;
        }
    }
}
