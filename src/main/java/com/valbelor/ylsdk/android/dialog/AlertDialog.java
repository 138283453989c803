/*
 * Reuses one alert dialog per activity for confirmations and notices. Each show method fills the
 * buttons, records the type and forceExit flag, and passes the title and message to the
 * AccountPresenter. None of these methods displays the dialog; each returns the instance so the
 * caller can call show(). The DialogView getters expose the views, type and flag to the presenter.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.presenter.AccountPresenter;
import com.valbelor.ylsdk.android.view.contract.DialogView;

public class AlertDialog extends BaseDialog<DialogView, AccountPresenter<DialogView>> implements DialogView{

	private TextView titleView, contentView;

	private TextView cancelButton, confirmButton;

	private TextView singleButton;

	private View singleButtonLayout;
	private View doubleButtonLayout;

	/**
	 * Codes returned by getType; TYPE_TRIAL serves both the trial notice and showLogoutOrAuth.
	 */
	public static final int TYPE_EXIT_ACCOUNT = 0;
	public static final int TYPE_EXIT_GAME = 1;
	public static final int TYPE_PERMISSION = 2;
	public static final int TYPE_TRIAL = 3;
	public static final int TYPE_ANTI_ADDICTION = 4;
	public static final int TYPE_OFFLINE = 5;

	private int type;

	/**
	 * When true, cancel and single-button clicks log out through the presenter instead of only
	 * closing the dialog.
	 */
	private boolean forceExit;

	private static AlertDialog instance = null;

	/**
	 * If the SDK activity is missing or finishing, the existing instance, possibly null, is
	 * returned unchanged. Otherwise a new one is built when the activity has changed.
	 */
	public static AlertDialog getInstance() {
		Activity activity = SDKManager.getInstance().getActivity();
		if (activity == null || activity.isFinishing()) {
			return instance;
		}

		if (instance == null || instance.activity != activity) {
			instance = new AlertDialog(activity);
		}

		return instance;
	}

	public static void dismissInstance() {
		Activity activity = SDKManager.getInstance().getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (instance != null && instance.isShowing()) {
			instance.dismiss();
		}
	}

	private AlertDialog(Activity activity) {
		super(activity);
	}

	@Override
	public int getLayoutId() {
		return getLayoutRes("valbelor_dialog_alert");
	}

	@Override
	public void bindViews(View view) {
		titleView = view.findViewById(getIdRes("ylhd_alert_title"));
		contentView = view.findViewById(getIdRes("ylhd_alert_content"));

		cancelButton = view.findViewById(getIdRes("ylhd_alert_cancel"));
		confirmButton = view.findViewById(getIdRes("ylhd_alert_confirm"));

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		singleButton = view.findViewById(getIdRes("ylhd_alert_single"));
		singleButton.setOnClickListener(this);

		doubleButtonLayout = view.findViewById(getIdRes("ylhd_alert_double_btn_layout"));
		singleButtonLayout = view.findViewById(getIdRes("ylhd_alert_single_btn_layout"));
	}

	@Override
	protected AccountPresenter<DialogView> createPresenter() {
		return newPresenter();
	}

	/**
	 * Overridable factory that createPresenter delegates to.
	 */
	protected AccountPresenter<DialogView> newPresenter() {
		return new AccountPresenter<>();
	}

	/**
	 * 1 selects the single-button row with start-aligned text; any other value shows the
	 * two-button row with centred text.
	 */
	private void setButtonLayout(int showBtnType) {
		if (showBtnType == 1) {
			singleButtonLayout.setVisibility(View.VISIBLE);
			doubleButtonLayout.setVisibility(View.GONE);

			contentView.setGravity(Gravity.START);
		} else {
			doubleButtonLayout.setVisibility(View.VISIBLE);
			singleButtonLayout.setVisibility(View.GONE);

			contentView.setGravity(Gravity.CENTER);
		}
	}

	public AlertDialog showExitGame(){
		setButtonLayout(2);

		type = TYPE_EXIT_GAME;
		forceExit = false;
		cancelButton.setText("取消");
		confirmButton.setText("确定退出");
		presenter.setDialogTexts("退出游戏", "您确定要退出当前游戏吗？");
		return this;
	}

	public AlertDialog showExitAccount(){
		setButtonLayout(2);

		type = TYPE_EXIT_ACCOUNT;
		forceExit = false;
		cancelButton.setText("取消");
		confirmButton.setText("确定退出");
		presenter.setDialogTexts("退出账号", "您确定要退出当前账号吗？");
		return this;
	}

	public AlertDialog showPermissionDialog(){
		setButtonLayout(2);

		type = TYPE_PERMISSION;
		forceExit = false;
		cancelButton.setText("取消");
		confirmButton.setText("确定");
		presenter.setDialogTexts("权限提示", "我们需要一些权限，来实现更好的体验，是否去设置？");
		return this;
	}

	public AlertDialog showTrialDialog(){
		setButtonLayout(2);

		forceExit = false;
		type = TYPE_TRIAL;
		cancelButton.setText("知道了");
		confirmButton.setText("去认证");
		presenter.setDialogTexts("试玩模式说明", "根据国家规定，未实名的用户只能试玩1小时，期间不能付费");
		return this;
	}

	/**
	 * Same texts and type as the trial notice, but the cancel button reads as logout, and force
	 * decides whether pressing it logs out or only closes.
	 */
	public AlertDialog showLogoutOrAuth(boolean force){
		setButtonLayout(2);

		forceExit = force;
		type = TYPE_TRIAL;
		cancelButton.setText("退出登录");
		confirmButton.setText("去认证");
		presenter.setDialogTexts("试玩模式说明", "根据国家规定，未实名的用户只能试玩1小时，期间不能付费");
		return this;
	}

	/**
	 * With force, the single button logs out; without it, the button only dismisses. msg is shown
	 * as given.
	 */
	public AlertDialog showAntiAddiction(boolean force, String msg){
		setButtonLayout(1);

		forceExit = force;
		type = TYPE_ANTI_ADDICTION;
		if (force) {
			singleButton.setText("退出登录");
		} else {
			singleButton.setText("确定");
		}
		presenter.setDialogTexts("防沉迷提示", msg);
		return this;
	}

	public AlertDialog showOfflineNotice(String msg){
		setButtonLayout(1);

		// Offline notices always force a logout.
		forceExit = true;
		type = TYPE_OFFLINE;
		singleButton.setText("退出登录");
		presenter.setDialogTexts("下线提示", msg);
		return this;
	}

	@Override
	public void onClick(View v) {
		// Confirm always goes to dispatchAction, and the presenter can use getType to tell the
		// cases apart.
		if (v.getId() == cancelButton.getId()) {
			if (forceExit) {
				presenter.logout();
			} else {
				// dismissInstance does nothing when the SDK activity is gone or finishing.
				dismissInstance();
			}
		} else if (v.getId() == confirmButton.getId()) {
			presenter.dispatchAction();
		} else if (v.getId() == singleButton.getId()) {
			if (forceExit) {
				presenter.logout();
			} else {
				dismissInstance();
			}
		}
	}

	@Override
	public TextView getTitleView() {
		return titleView;
	}

	@Override
	public TextView getContentView() {
		return contentView;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public boolean isForceExit() {
		return forceExit;
	}
}
