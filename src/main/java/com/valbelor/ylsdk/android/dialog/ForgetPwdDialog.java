/*
 * Runs the forgot-password flow in one dialog: look up the phone bound to an account, verify it
 * with an SMS code, then set a new password. The state field holds the mode. It starts as passed
 * in and becomes TYPE_RESET_PASSWORD once a bound phone is found, while setViewState only chooses
 * which layouts are visible. The account field is reused: it holds the account in the first step
 * and the new password in the last, and the input watcher and setViewState adapt it. Requests go
 * through PhoneBindPresenter, and onPhoneInfoLoaded and onStateChange advance the steps. Appeal
 * and repair pages open in WebViewActivity.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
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

import com.valbelor.ylsdk.android.activity.WebViewActivity;
import com.valbelor.ylsdk.android.presenter.PhoneBindPresenter;
import com.valbelor.ylsdk.android.view.contract.DialogDismissListener;
import com.valbelor.ylsdk.android.view.contract.ForgetPwdView;
import com.valbelor.ylsdk.bean.PhoneInfo;
import com.valbelor.ylsdk.bean.SDKInitInfo;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.util.PhoneUtils;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ResourceUtil;
import com.valbelor.ylsdk.util.ToastUtil;

public class ForgetPwdDialog extends BaseDialog<ForgetPwdView, PhoneBindPresenter<ForgetPwdView>> implements ForgetPwdView {

    /**
     * Tells the first onStateChange in reset mode (code verified, go to new password) from later
     * ones (password reset, show success). It is never cleared.
     */
    private boolean sentOnce;
    private EditText accountInput;
    private ImageView closeImage;
    private EditText codeInput;
    private ImageView codeCloseImage;
    private ImageView clearImage;
    private Button getCodeButton;
    private TextView hintText;
    private Button nextButton;
    private Button nextCourseButton;
    private ImageView pwdCloseImage;
    private ImageView pwdToggleImage;
    private Button affirmButton;
    private Button codeNextButton;
    private LinearLayout findPwdOneLayout;
    private RelativeLayout findPwdTwoLayout;
    private TextView repairResultText;
    private RelativeLayout getCodeLayout;
    private RelativeLayout successLayout;
    private ImageView hintImage;
    private TextView showMessage;
    private TextView successMsg;
    private TextView waiveText;
    private LinearLayout backLayout;
    private TextView phoneText;
    /**
     * Created on the first startCountdown, reused afterwards, and cancelled in onStop.
     */
    private SendCodeTimer sendCodeTimer;
    private RelativeLayout pwdHideLayout;

    //记录手机号
    private String phone;
    /**
     * Code read by submitCode and later passed to the reset request in submit.
     */
    private String code;
    /**
     * Account from the constructor, replaced by the trimmed text at lookup. It is sent with the
     * reset, and openWebPage reads it, where "0" means the logged-in user's account is used.
     */
    private String account;
    /**
     * Notified from onStop, if set.
     */
    private DialogDismissListener listener;
    //管理视图状态
    private int state;
    private boolean pending = false;
    /**
     * Tracks whether the password in the account field is shown in plain text. It starts hidden.
     */
    private boolean passwordVisible = false;
    /**
     * Gate for the get-code button. Timer ticks clear it, and onFinish sets it again.
     */
    private boolean codeEnabled = true;

    protected PhoneBindPresenter createPresenter() {
        return new PhoneBindPresenter<>();
    }

    /**
     * initArgs stores the mode and account.
     */
    public ForgetPwdDialog(Activity activity, String account, int state) {
        super(activity);
        initArgs(account, state);
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_forget_pwd");
    }


    @Override
    public void bindViews(View rootView) {
        hintText = (TextView) rootView.findViewById(getIdRes("tv_ylhd_hint_message"));
        hintImage = (ImageView) rootView.findViewById(getIdRes("iv_ylhd_edit_img"));
        accountInput = (EditText) rootView.findViewById(getIdRes("et_ylhd_account"));
        closeImage = (ImageView) rootView.findViewById(getIdRes("iv_ylhd_close"));
        closeImage.setOnClickListener(this);
        // Filters by the last character only. Digits always stay, and letters stay in
        // TYPE_INPUT_ACCOUNT and TYPE_RESET_PASSWORD modes; anything else is deleted. In reset
        // mode, typing "pass1!" removes the "!". The same watcher serves both the account step and
        // the new-password step.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String contents = s.toString();
                    // On empty text, the substring call below throws and the catch ends the
                    // handler, so hiding the clear icon is all that happens.
                    if (s.toString().trim().length() < 1) {//隐藏清除按钮
                        pwdCloseImage.setVisibility(View.INVISIBLE);
                    }
                    int length = contents.length();
                    String newStr = contents.substring(length - 1, length);
                    char lastChar = newStr.toCharArray()[0];
                    if (lastChar >= '0' && lastChar <= '9') {//数字
                        pwdCloseImage.setVisibility(View.VISIBLE);
                    } else {
                        // The letter check depends on the mode field, so it follows mode changes
                        // made in onPhoneInfoLoaded without re-registering the watcher.
                        if (state == SdkConfig.TYPE_INPUT_ACCOUNT || state == SdkConfig.TYPE_RESET_PASSWORD) {
                            if (lastChar >= 'A' && lastChar <= 'Z') {//大写字母
                                pwdCloseImage.setVisibility(View.VISIBLE);
                                return;
                            } else if (lastChar >= 'a' && lastChar <= 'z') {//小写字母
                                pwdCloseImage.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        // Deleting from the Editable runs this watcher again, so a run of trailing
                        // disallowed characters is removed one by one.
                        s.delete(length - 1, length);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Clears the account field, as pwdCloseImage does.
        clearImage = (ImageView) rootView.findViewById(getIdRes("iv_ylhd_account_close"));
        clearImage.setOnClickListener(this);
        nextButton = (Button) rootView.findViewById(getIdRes("btn_ylhd_next"));
        nextButton.setOnClickListener(this);
        showMessage = (TextView) rootView.findViewById(getIdRes("tv_ylhd_show_message"));
        nextCourseButton = (Button) rootView.findViewById(getIdRes("btn_ylhd_next_course"));
        nextCourseButton.setOnClickListener(this);

        backLayout = (LinearLayout) rootView.findViewById(getIdRes("ll_ylhd_back"));
        backLayout.setOnClickListener(this);

        // findPwdOneLayout serves both account entry and new-password entry, findPwdTwoLayout is
        // the no-phone view, and getCodeLayout is the code step.
        findPwdOneLayout = (LinearLayout) rootView.findViewById(getIdRes("rl_ylhd_find_pwd_one"));
        findPwdTwoLayout = (RelativeLayout) rootView.findViewById(getIdRes("rl_ylhd_find_pwd_two"));
        repairResultText = (TextView) rootView.findViewById(getIdRes("tv_ylhd_repair_result"));
        repairResultText.setOnClickListener(this);
        getCodeLayout = (RelativeLayout) rootView.findViewById(getIdRes("rl_ylhd_get_code"));
        getCodeButton = (Button) rootView.findViewById(getIdRes("btn_ylhd_get_code"));
        getCodeButton.setOnClickListener(this);
        successLayout = (RelativeLayout) rootView.findViewById(getIdRes("rl_ylhd_success"));
        phoneText = (TextView) rootView.findViewById(getIdRes("tv_ylhd_phone"));

        // Holds the show/hide password toggle. It is made visible only in the new-password step of
        // reset mode.
        pwdHideLayout = (RelativeLayout) rootView.findViewById(getIdRes("rl_ylhd_pwd_hide"));

        pwdCloseImage = (ImageView) rootView.findViewById(getIdRes("iv_ylhd_pwd_close"));
        pwdCloseImage.setOnClickListener(this);
        pwdToggleImage = (ImageView) rootView.findViewById(getIdRes("iv_ylhd_pwd_show_hide"));
        pwdToggleImage.setOnClickListener(this);
        successMsg = (TextView) rootView.findViewById(getIdRes("tv_ylhd_success_msg"));
        affirmButton = (Button) rootView.findViewById(getIdRes("btn_ylhd_affirm"));
        affirmButton.setOnClickListener(this);


        codeInput = (EditText) rootView.findViewById(getIdRes("et_ylhd_code"));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    codeCloseImage.setVisibility(View.VISIBLE);
                } else {
                    codeCloseImage.setVisibility(View.GONE);
                }
            }
        });
        // The code watcher reads this field only when the text changes, so it is used after this
        // assignment.
        codeCloseImage = (ImageView) rootView.findViewById(getIdRes("iv_ylhd_close_code"));
        codeCloseImage.setOnClickListener(this);
        codeNextButton = (Button) rootView.findViewById(getIdRes("btn_ylhd_code_next"));
        codeNextButton.setOnClickListener(this);
        waiveText = (TextView) rootView.findViewById(getIdRes("tv_ylhd_phone_waive"));
        waiveText.setOnClickListener(this);
    }

    private void initArgs(String account, int state){
        this.state = state;
        this.account = account;
        // Only TYPE_INPUT_ACCOUNT mode pre-fills the field with the given account.
        if (state == SdkConfig.TYPE_INPUT_ACCOUNT){
            accountInput.setText(account+"");
        }
    }

    /**
     * An empty field only shows a message and sends no request. TYPE_INPUT_ACCOUNT mode looks up
     * the phone bound to the typed account and keeps that account for the reset. In
     * TYPE_RESET_PASSWORD mode the account field holds the typed password, so getAccount() returns
     * it. code holds what submitCode read from the code field, and phone is the
     * number stored by onPhoneInfoLoaded.
     */
    private void submit(){
        if (!TextUtils.isEmpty(getAccount())) {
            //查询账号绑定的手机号
            if (this.state == SdkConfig.TYPE_INPUT_ACCOUNT){
                // The assignment keeps the trimmed account so that the later reset and the appeal
                // link use the account that was looked up.
                presenter.loadPhoneInfo(account = getAccount());
            }else if (state == SdkConfig.TYPE_RESET_PASSWORD){//忘记密码
                // Sends the stored account, the new password from the field, the phone from
                // onPhoneInfoLoaded, the code from submitCode, and an empty last argument.
                presenter.resetPassword(account, getAccount(), phone, code, "");
            }
        } else {
            showToast("找回的账号不能为空！");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeImage.getId()){
            dismiss();
        }else if (v.getId() == clearImage.getId()){
            accountInput.setText("");
        }else if (v.getId() == nextButton.getId()){
            submit();
        }else if (v.getId() == nextCourseButton.getId()){
            openWebPage(SdkConfig.PAGE_ACCOUNT_APPEAL);
        }else if (v.getId() == backLayout.getId()){
            // backLayout is visible only in the no-phone view. If the lookup found no phone, the
            // mode is still TYPE_INPUT_ACCOUNT and this returns to account entry.
            if (state == SdkConfig.TYPE_INPUT_ACCOUNT) {
                setViewState(SdkConfig.STATE_INPUT_ACCOUNT);
            }else {
                setViewState(SdkConfig.STATE_GET_CODE);
            }
        }else if (v.getId() == repairResultText.getId()){
            openWebPage(SdkConfig.PAGE_ACCOUNT_REPAIR);
        }else if (v.getId() == getCodeButton.getId()){
            // Before a bound phone is found the mode is TYPE_INPUT_ACCOUNT, so the click sends
            // nothing. The first code is sent by onPhoneInfoLoaded.
            if (codeEnabled) {
                if (state == SdkConfig.TYPE_RESET_PASSWORD) {
                    presenter.sendPhoneCode(phone, SdkConfig.CODE_TYPE_RESET_PWD);
                }
            }else {
                ToastUtil.show(activity, "亲！不能重复点击获取验证码！");
            }
        }else if (v.getId() == pwdCloseImage.getId()){
            // Clears whatever the shared field holds, which is the account or the new password.
            accountInput.setText("");
        }else if (v.getId() == pwdToggleImage.getId()){
            togglePasswordVisible();
        }else if (v.getId() == affirmButton.getId()){
            dismiss();
        }else if (v.getId() == codeNextButton.getId()){
            submitCode();
        }else if (v.getId() == codeCloseImage.getId()){
            codeInput.setText("");
        }else if (v.getId() == waiveText.getId()){
            // The waive link leads to the no-phone view, with its appeal and repair links.
            setViewState(SdkConfig.STATE_NO_PHONE);
        }
    }

    /**
     * Reads the code field into code, which submit later passes on. A request is sent only
     * in reset mode.
     */
    private void submitCode(){
        //校验验证码
        code = getCode();
        if (state == SdkConfig.TYPE_RESET_PASSWORD){
            // In any other mode the code is only stored.
            presenter.verifyPhone(phone, code);
        }
    }

    /**
     * 打开账号申诉或账号修复的网页
     */
    private void openWebPage(int state) {
        String title = "";
        String url = "";
        final SDKInitInfo initInfo = PreferenceUtil.getInstance().getInitInfo();
        if (state == SdkConfig.PAGE_ACCOUNT_APPEAL) {//账号申诉
            title = "账号申诉";
            // For example, account "abc" gives the appeal page URL with "?account=abc" appended.
            // For "0", the stored user's account is used instead.
            if (!"0".equals(account)){
                url = initInfo.getH5_page().get("accountretrieve") + "?account=" + account;
            }else {
                //使用当前登录用户的账号
                UserInfo userInfo =PreferenceUtil.getInstance().getUserInfo();
                // With no stored user, url stays empty and the page still opens.
                if (userInfo != null){
                    url = initInfo.getH5_page().get("accountretrieve") + "?account=" + userInfo.getAccount();
                }
            }
        } else if (state == SdkConfig.PAGE_ACCOUNT_REPAIR) {//账号修复
            title = "账号修复";
            // The repair page URL is used as stored, with no account attached.
            url = initInfo.getH5_page().get("queryOrder");
        }
        // Any other page value opens WebViewActivity with an empty title and URL.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    private void togglePasswordVisible() {
        // Flips between masked and plain text on the shared account field and swaps the icon to
        // match.
        if (passwordVisible) {
            passwordVisible = false;
            pwdToggleImage.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_pwd_hide"));
            accountInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordVisible = true;
            pwdToggleImage.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_pwd_show"));
            accountInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    /**
     * The parameter shadows the mode field, so this.state below means the mode and state means the
     * requested layout.
     */
    private void setViewState(int state){
        if (state == SdkConfig.STATE_NO_PHONE) {//未绑定手机
            findPwdOneLayout.setVisibility(View.GONE);
            findPwdTwoLayout.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.VISIBLE);
            getCodeLayout.setVisibility(View.GONE);
        } else if (state == SdkConfig.STATE_INPUT_ACCOUNT) {//填写账号或设备号
            findPwdOneLayout.setVisibility(View.VISIBLE);
            findPwdTwoLayout.setVisibility(View.GONE);
            backLayout.setVisibility(View.INVISIBLE);
            getCodeLayout.setVisibility(View.GONE);
        }else if (state == SdkConfig.STATE_GET_CODE){//获取验证码
            findPwdOneLayout.setVisibility(View.GONE);
            findPwdTwoLayout.setVisibility(View.GONE);
            backLayout.setVisibility(View.GONE);
            getCodeLayout.setVisibility(View.VISIBLE);
        }else if (state == SdkConfig.STATE_SUCCESS){//success
            findPwdOneLayout.setVisibility(View.GONE);
            findPwdTwoLayout.setVisibility(View.GONE);
            backLayout.setVisibility(View.INVISIBLE);
            getCodeLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            // The message is chosen by the mode field. If it equals STATE_BIND_PHONE or
            // STATE_CHANGE_PHONE the bind message is shown; otherwise the password message is
            // shown.
            if (this.state == SdkConfig.STATE_BIND_PHONE || this.state == SdkConfig.STATE_CHANGE_PHONE){
                successMsg.setText("绑定手机号码成功");
            }else {
                successMsg.setText("修改密码成功");
            }
        } else if (state == SdkConfig.STATE_NEW_PASSWORD) {
            //输入新密码
            if (this.state == SdkConfig.TYPE_RESET_PASSWORD) {//忘记密码
                // Turns the account field into a password field: new icon, hint and length limit,
                // plus the visibility toggle.
                hintImage.setImageResource(ResourceUtil.getDrawable(activity, "valbelor_pwd"));
                hintText.setText("请输入新的密码，并妥善保存，防止泄露");
                accountInput.setHint("密码：6~20位数字或字母组合");
                // setFilters replaces any filters already set and caps input at 20 characters.
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                pwdHideLayout.setVisibility(View.VISIBLE);
            }
            // The first layout is reused for password entry.
            findPwdOneLayout.setVisibility(View.VISIBLE);
            findPwdTwoLayout.setVisibility(View.GONE);
            backLayout.setVisibility(View.INVISIBLE);
            getCodeLayout.setVisibility(View.GONE);
            // Clears the used code so the code field starts empty if the code step is shown again.
            codeInput.setText("");
        }
    }

    @Override
    public String getAccount() {
        return accountInput.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return codeInput.getText().toString().trim();
    }

    @Override
    public void startCountdown() {
        // The timer is created lazily, and the same instance is started for each send.
        if (sendCodeTimer == null) {
            sendCodeTimer = new SendCodeTimer(60 * 1000, 1000);
        }
        sendCodeTimer.start();
    }

    @Override
    public void onPhoneInfoLoaded(PhoneInfo phoneInfo) {
        // An empty phone shows the no-phone view and leaves the mode unchanged.
        if (TextUtils.isEmpty(phoneInfo.getPhone())){
            setViewState(SdkConfig.STATE_NO_PHONE);
        }else {
            // Switching to reset mode lets later get-code clicks, submitCode, submit and
            // onStateChange act.
            state = SdkConfig.TYPE_RESET_PASSWORD;
            setViewState(SdkConfig.STATE_GET_CODE);
            phone = phoneInfo.getPhone();
            phoneText.setText("验证码发送至："+ PhoneUtils.maskPhone(phoneInfo.getPhone()));
            // Sends the first code straight away. Later codes come from the get-code button.
            presenter.sendPhoneCode(phoneInfo.getPhone(), SdkConfig.CODE_TYPE_RESET_PWD);
        }
    }

    @Override
    public void onStateChange(int state) {
        if (this.state == SdkConfig.TYPE_RESET_PASSWORD) {
            if (!sentOnce){
                sentOnce = true;
                // Clears the account text so the field starts empty for the new password. The
                // account itself is still kept in the account field.
                accountInput.setText("");
                setViewState(SdkConfig.STATE_NEW_PASSWORD);
            }else {
                setViewState(SdkConfig.STATE_SUCCESS);
            }
        }
    }


    /**
     * Counts down 60 s in 1 s steps. For example, 12800 ms left shows "12s" on the button.
     */
    private class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeEnabled = false;
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("重新获取");
            codeEnabled = true;
        }
    }

    @Override
    protected void onStop() {
        if (listener != null){
            listener.refresh();
        }
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
        super.onStop();
    }

    /**
     * Replaces any earlier listener. Passing null stops the onStop notification.
     */
    public void setListener(DialogDismissListener listener){
        this.listener = listener;
    }
}
