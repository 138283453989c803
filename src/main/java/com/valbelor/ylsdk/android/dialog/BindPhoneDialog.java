/*
 * Shows one reusable dialog that either binds a phone number to the logged-in user or replaces the
 * number already bound. updateAndShow reads the stored UserInfo to pick the mode into viewState,
 * and setViewState switches among three layouts: number entry, code entry and success. Clicks call
 * the LoginPresenter to send codes, verify the old number or bind the new one. The BindPhoneView
 * callbacks showCodeSent and onStateChange then move the layouts on. SendCodeTimer and codeEnabled
 * together make the get-code button refuse new requests during a 60-second countdown.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.presenter.LoginPresenter;
import com.valbelor.ylsdk.android.view.contract.BindPhoneView;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.util.PhoneUtils;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.util.ToastUtil;

public class BindPhoneDialog extends BaseDialog<BindPhoneView, LoginPresenter<BindPhoneView>> implements BindPhoneView {

    /**
     * Shared dialog kept between showDialog and dismissDialog calls. It is rebuilt only when the
     * current activity differs from the one it was built for.
     */
    private static BindPhoneDialog instance;
    private ImageView logoImage;
    private ImageView closeImage;
    private LinearLayout backLayout;
    private LinearLayout findPwdOneLayout;
    private EditText accountInput;
    private ImageView accountCloseImage;
    private Button nextButton;
    private RelativeLayout getCodeLayout;
    private TextView phoneText;
    private Button getCodeButton;
    private EditText codeInput;
    private ImageView codeCloseImage;
    private Button codeNextButton;
    private TextView phoneWaiveText;
    private RelativeLayout successLayout;
    private Button affirmButton;
    private SendCodeTimer sendCodeTimer;

    /**
     * Gate for the get-code button. Each timer tick clears it, and it is set again when the
     * countdown ends or when onStateChange runs.
     */
    private boolean codeEnabled = true;
    //用户信息
    private UserInfo userInfo;
    //记住已绑定的手机号
    private String boundPhone;
    //管理当前视图状态
    private int viewState;

    protected LoginPresenter createPresenter() {
        return new LoginPresenter<>();
    }

    public BindPhoneDialog(Activity activity) {
        super(activity);
    }

    /**
     * Shows the shared dialog over the current activity. It does nothing when there is no
     * activity, the activity is finishing, or the dialog is already showing. The instance is
     * created once per activity and reused, so its fields keep their values between showings.
     */
    public static void showDialog(){
        final Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        //单例，避免重复弹窗
        if (instance == null || instance.activity != activity) {
            // Building a new dialog when the activity has changed keeps it from being shown over
            // an activity that is no longer current.
            instance = new BindPhoneDialog(activity);
        }
        if (instance.isShowing()) return;
        instance.updateAndShow();
    }

    public static void dismissDialog() {
        final Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A null instance means showDialog has never built a dialog, so there is nothing to
        // dismiss.
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    /**
     * Reloads the user info on every showing, so a number bound since the last showing is picked
     * up. viewState keeps the mode (bind or change) for the whole session, while setViewState only
     * picks the visible layout. In change mode the dialog opens directly on the code layout for
     * the old number.
     */
    private void updateAndShow() {
        //获取用户信息
        userInfo = PreferenceUtil.getInstance().getUserInfo();
        //更新视图
        if (userInfo.getBinded_phone() == 0) {//未绑定手机号
            viewState = SdkConfig.STATE_BIND_PHONE;
            setViewState(SdkConfig.STATE_BIND_PHONE);
            phoneWaiveText.setVisibility(View.VISIBLE);
        } else {//已绑定手机号
            // boundPhone is assigned only here, so while nothing is bound it keeps its earlier
            // value, which starts as null.
            boundPhone = userInfo.getBind_phone();
            viewState = SdkConfig.STATE_CHANGE_PHONE;
            setViewState(SdkConfig.STATE_GET_CODE);
            phoneText.setText("验证码发送至："+ PhoneUtils.maskPhone(boundPhone));
            // The waive link is hidden in change mode, and an invisible view receives no clicks,
            // so its click branch runs only in bind mode.
            phoneWaiveText.setVisibility(View.INVISIBLE);
        }
        show();
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_bing_phone");
    }

    @Override
    public void bindViews(View rootView) {
        logoImage = (ImageView) rootView.findViewById(getIdRes("iv_ylhd_logo"));
        closeImage = (ImageView) rootView.findViewById(getIdRes("iv_ylhd_close"));
        closeImage.setOnClickListener(this);

        backLayout = (LinearLayout) rootView.findViewById(getIdRes("ll_ylhd_back"));
        backLayout.setOnClickListener(this);

        findPwdOneLayout = (LinearLayout) rootView.findViewById(getIdRes("ll_ylhd_find_pwd_one"));
        accountInput = (EditText) rootView.findViewById(getIdRes("et_ylhd_account"));
        // Keeps the field to digits by checking only the last character after each edit and
        // deleting it when it is not 0-9. Deleting from the Editable runs this watcher again, so
        // pasting "12ab" strips "b", then "a", and stops at "2". Earlier characters are not
        // checked, so "1a2" stays as typed.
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
                    // On empty text, the substring(length - 1, ...) call below throws and the
                    // catch ends the handler, so hiding the clear icon is the only effect.
                    if (s.toString().trim().length() < 1) {
                        accountCloseImage.setVisibility(View.INVISIBLE);
                    }
                    String contents = s.toString();
                    int length = contents.length();
                    String newStr = contents.substring(length - 1, length);
                    char lastChar = newStr.toCharArray()[0];
                    if (lastChar >= '0' && lastChar <= '9') {//数字
                        if (s.toString().trim().length() > 0) {
                            accountCloseImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        s.delete(length - 1, length);
                    }
                } catch (Exception e) {
                }
            }
        });
        accountCloseImage = (ImageView) rootView.findViewById(getIdRes("iv_ylhd_account_close"));
        accountCloseImage.setOnClickListener(this);
        nextButton = (Button) rootView.findViewById(getIdRes("btn_ylhd_next"));
        nextButton.setOnClickListener(this);

        getCodeLayout = (RelativeLayout) rootView.findViewById(getIdRes("rl_ylhd_get_code"));

        phoneText = (TextView) rootView.findViewById(getIdRes("tv_ylhd_phone"));
        getCodeButton = (Button) rootView.findViewById(getIdRes("btn_ylhd_get_code"));
        getCodeButton.setOnClickListener(this);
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
                // The clear icon for the code field follows whether the trimmed text is non-empty.
                if (s.toString().trim().length() > 0) {
                    codeCloseImage.setVisibility(View.VISIBLE);
                } else {
                    codeCloseImage.setVisibility(View.GONE);
                }
            }
        });
        codeCloseImage = (ImageView) rootView.findViewById(getIdRes("iv_ylhd_close_code"));
        codeCloseImage.setOnClickListener(this);
        codeNextButton = (Button) rootView.findViewById(getIdRes("btn_ylhd_code_next"));
        codeNextButton.setOnClickListener(this);
        phoneWaiveText = (TextView) rootView.findViewById(getIdRes("tv_ylhd_phone_waive"));
        phoneWaiveText.setOnClickListener(this);

        successLayout = (RelativeLayout) rootView.findViewById(getIdRes("rl_ylhd_success"));
        affirmButton = (Button) rootView.findViewById(getIdRes("btn_ylhd_affirm"));
        affirmButton.setOnClickListener(this);
    }

    /**
     * Shows one of the three layouts and hides the other two. Any other state value leaves
     * visibility unchanged.
     */
    private void setViewState(int state) {
        if (state == SdkConfig.STATE_GET_CODE) {
            findPwdOneLayout.setVisibility(View.INVISIBLE);
            getCodeLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.INVISIBLE);
        } else if (state == SdkConfig.STATE_BIND_PHONE) {
            findPwdOneLayout.setVisibility(View.VISIBLE);
            getCodeLayout.setVisibility(View.INVISIBLE);
            successLayout.setVisibility(View.INVISIBLE);
        } else if (state == SdkConfig.STATE_SUCCESS) {
            findPwdOneLayout.setVisibility(View.INVISIBLE);
            getCodeLayout.setVisibility(View.INVISIBLE);
            successLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == accountCloseImage.getId()) {
            accountInput.setText("");
        }else if (v.getId() == closeImage.getId()){
            dismiss();
        }else if (v.getId() == nextButton.getId()){
            //判断是否与之前已绑定的手机号一致
            if (!getAccount().equals(boundPhone)){
                presenter.sendPhoneCode(getAccount(), SdkConfig.CODE_TYPE_BIND);
            }else {
                ToastUtil.show(activity, "更换绑定的手机不能和之前绑定的一致！");
            }
        }else if (v.getId() == codeNextButton.getId()){
            //判断当前是绑定还是更换手机
            if (viewState == SdkConfig.STATE_BIND_PHONE){//未绑定手机
                // In bind mode, the typed number, the code and the stored token bind the phone in
                // one request. In change mode, the code only verifies the old number first.
                presenter.bindPhone(getAccount(), getCode(), PreferenceUtil.getInstance().getToken());
            }else if (viewState == SdkConfig.STATE_CHANGE_PHONE){//已绑定手机
                presenter.verifyOldPhone(boundPhone, getCode());
            }
        }else if (v.getId() == codeCloseImage.getId()){
            codeInput.setText("");
        }else if (v.getId() == backLayout.getId()){
            // Returns to number entry without touching viewState, so the mode stays as it was.
            setViewState(SdkConfig.STATE_BIND_PHONE);
        }else if (v.getId() == getCodeButton.getId()){
            // codeEnabled is false only while the countdown runs. This branch then shows a toast
            // instead of sending.
            if (codeEnabled) {
                if (viewState == SdkConfig.STATE_BIND_PHONE) {
                    presenter.sendPhoneCode(getAccount(), SdkConfig.CODE_TYPE_BIND);
                } else if (viewState == SdkConfig.STATE_CHANGE_PHONE) {
                    // In change mode the code goes to the old number with the change code type,
                    // whatever is typed in the account field.
                    presenter.sendPhoneCode(boundPhone, SdkConfig.CODE_TYPE_CHANGE);
                }
            }else {
                ToastUtil.show(activity, "亲，不能重复提交，稍后提交！");
            }
        }else if (v.getId() == affirmButton.getId()){
            dismiss();
        }else if (v.getId() == phoneWaiveText.getId()){
            setViewState(SdkConfig.STATE_BIND_PHONE);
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

    /**
     * Moves to the code layout, shows the masked number the code went to and starts the countdown.
     * The typed number is shown when present. When the field is empty, as in change mode before a
     * new number is typed, boundPhone is shown instead.
     */
    @Override
    public void showCodeSent() {
        setViewState(SdkConfig.STATE_GET_CODE);
        //显示手机号
        if (!TextUtils.isEmpty(getAccount())) {
            phoneText.setText("验证码发送至：" + PhoneUtils.maskPhone(getAccount()));
        }else {
            phoneText.setText("验证码发送至：" + PhoneUtils.maskPhone(boundPhone));
        }

        // One timer is created lazily and reused for later sends.
        if (sendCodeTimer == null) {
            sendCodeTimer = new SendCodeTimer(60 * 1000, 1000);
        }
        sendCodeTimer.start();
    }

    @Override
    public void onStateChange(int response) {
        // Re-enables the get-code button at once. If the countdown is still running, its next tick
        // turns it off again.
        codeEnabled = true;
        // STATE_GET_CODE here marks the old number as verified. The mode switches to bind, the
        // used code is cleared and the entry layout returns so a new number can be typed. Any
        // other value, such as STATE_SUCCESS, goes to setViewState unchanged.
        if (response == SdkConfig.STATE_GET_CODE){
            viewState = SdkConfig.STATE_BIND_PHONE;
            codeInput.setText("");
            setViewState(SdkConfig.STATE_BIND_PHONE);
            phoneWaiveText.setVisibility(View.VISIBLE);
        }else {
            setViewState(response);
        }
    }


    /**
     * Counts down 60 s in 1 s steps and shows the whole seconds left on the get-code button. For
     * example, 45300 ms left shows "45s".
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
            // The label changes to a retry text and the button accepts requests again.
            getCodeButton.setText("重新获取");
            codeEnabled = true;
        }
    }
}
