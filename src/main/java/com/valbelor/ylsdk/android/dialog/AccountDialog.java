/*
 * Shows an account panel for the SDK's current activity, keeping one shared instance that is
 * rebuilt whenever that activity changes. Before each show it rereads the stored UserInfo and
 * switches the phone-binding and real-name buttons between their pending and completed looks.
 * Clicks open the binding, password or authentication dialog and then close this one.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.util.PreferenceUtil;

public class AccountDialog extends BaseDialog {

	private UserInfo userInfo;

	private ImageView closeButton;
	private Button bindingButton;
	private Button updatePwdButton;
	private Button authenticationButton;

	private View bindingDot;
	private View authenticationDot;

	private static AccountDialog instance = null;

	public static void showDialog(){
		Activity activity = SDKManager.getInstance().getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// A Dialog belongs to the activity it was built with, so a new one is made when the SDK's
		// activity differs.
		if (instance == null || instance.activity != activity) {
			instance = new AccountDialog(activity);
		}

		// If the dialog is already showing, nothing is refreshed.
		if (!instance.isShowing()) {
			instance.updateAndShow();
		}
	}

	public static void dismissDialog() {
		Activity activity = SDKManager.getInstance().getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (instance != null && instance.isShowing()) {
			instance.dismiss();
		}
	}

	private AccountDialog(Activity activity) {
		super(activity);
	}

	private void updateAndShow() {
		userInfo = PreferenceUtil.getInstance().getUserInfo();
		// Without stored user info the dialog is not shown at all.
		if (userInfo == null) {
			return;
		}
		// binded_phone 0 means no phone is bound: the dot is shown and the button invites binding.
		// Any other value shows the change-phone style.
		if (userInfo.getBinded_phone() == 0) {
			bindingDot.setVisibility(View.VISIBLE);
			bindingButton.setText("立即绑定");
			bindingButton.setBackgroundResource(getDrawableRes("valbelor_account_btn_selector"));
			bindingButton.setTextColor(Color.parseColor("#ffffff"));
		} else {
			bindingDot.setVisibility(View.GONE);
			bindingButton.setBackgroundResource(getDrawableRes("valbelor_update_phone_button_bg"));
			bindingButton.setTextColor(Color.parseColor("#ffae00"));
			bindingButton.setText("更换手机");
		}
		// An empty identity means not yet verified. Only then does the authentication button get a
		// click listener, so for a verified account the button does nothing.
		if (TextUtils.isEmpty(userInfo.getIdentity())) {
			authenticationDot.setVisibility(View.VISIBLE);
			authenticationButton.setOnClickListener(this);
			authenticationButton.setBackgroundResource(getDrawableRes("valbelor_account_btn_selector"));
		} else {
			authenticationButton.setOnClickListener(null);
			authenticationButton.setBackgroundResource(getDrawableRes("valbelor_authentication_bg"));
			authenticationDot.setVisibility(View.GONE);
		}
		show();
	}

	@Override
	public int getLayoutId() {
		return getLayoutRes("valbelor_dialog_account_message");
	}

	@Override
	public void bindViews(View view) {
		closeButton = view.findViewById(getIdRes("tv_ylhd_close"));
		closeButton.setOnClickListener(this);
		bindingButton = view.findViewById(getIdRes("btn_ylhd_binding"));
		bindingButton.setOnClickListener(this);
		updatePwdButton = view.findViewById(getIdRes("btn_ylhd_update_pwd"));
		updatePwdButton.setOnClickListener(this);
		// No listener is set here; updateAndShow adds or removes it depending on the identity.
		authenticationButton = view.findViewById(getIdRes("btn_ylhd_authentication"));
		bindingDot = view.findViewById(getIdRes("ylhd_binding_dot"));
		authenticationDot = view.findViewById(getIdRes("ylhd_authentication_dot"));
	}

	@Override
	protected BasePresenter createPresenter() {
		// Returns no presenter, so BaseDialog skips attaching one.
		return null;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == closeButton.getId()) {
			dismiss();
		} else if (view.getId() == bindingButton.getId()) {
			BindPhoneDialog.showDialog();
			dismiss();
		} else if (view.getId() == updatePwdButton.getId()) {
			onUpdatePwdClicked();
		} else if (view.getId() == authenticationButton.getId()) {
			AccountAuthDialog.showAuthDialog(false);
			dismiss();
		}
	}

	private void onUpdatePwdClicked() {
		userInfo = PreferenceUtil.getInstance().getUserInfo();
		// Changing the password requires a bound phone, so an account without one is sent to
		// binding instead. The user info is reread here rather than reusing the copy from
		// updateAndShow.
		if (userInfo.getBinded_phone() == 0) {
			BindPhoneDialog.showDialog();
			dismiss();
		} else {
			UpdatePwdDialog dialog = new UpdatePwdDialog(activity);
			dialog.show();
			dismiss();
		}
	}
}
