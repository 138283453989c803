/*
 * Routes a dialog action code to logout, game exit, the app permission settings screen or the
 * account auth dialog, and fills dialog title and content views. Logout and exit are delegated to
 * the login controller along with the caller's callback. The settings and auth-dialog paths report
 * onSuccess themselves, right after starting their screen.
 */
package com.valbelor.ylsdk.android.service.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.valbelor.permission.AndPermission;
import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.service.DialogService;
import com.valbelor.ylsdk.android.dialog.AccountAuthDialog;
import com.valbelor.ylsdk.android.dialog.AlertDialog;

/**
 * Maps action codes to flows: 0 logout, 1 exit game, 2 permission settings, 3 auth dialog.
 */
public class DialogServiceImpl implements DialogService {

    @Override
    public void dispatchAction(int action, boolean forceExit, DialogCallback callback) {
        // Codes are compared against the AlertDialog constants in turn; a code matching none of
        // them runs nothing and the callback is not called.
        if (action == AlertDialog.TYPE_EXIT_ACCOUNT) {
            logout(callback);
        } else if (action == AlertDialog.TYPE_EXIT_GAME) {
            exitGame(callback);
        } else if (action == AlertDialog.TYPE_PERMISSION) {
            openPermissionSettings(callback);
        } else if (action == AlertDialog.TYPE_TRIAL) {
            showAuthDialog(forceExit, callback);
        }
    }

    @Override
    public void setDialogTexts(TextView title, TextView content, String titleText, String contentText) {
        // A null view is skipped. An empty or null titleText falls back to a fixed default title,
        // while an empty contentText leaves the content view as it was.
        if (title != null) {
            if (!TextUtils.isEmpty(titleText)) {
                title.setText(titleText);
            } else {
                title.setText("温情提示");
            }
        }

        if (content != null && !TextUtils.isEmpty(contentText)) {
            content.setText(contentText);
        }
    }

    @Override
    public void logout(DialogCallback callback) {
        SDKManager.getInstance().getLoginController().requestLogout(callback);
    }

    //打开应用权限设置界面
    private void openPermissionSettings(DialogCallback callback) {
        // The settings screen is opened only from a live, unfinished activity, but onSuccess below
        // is reported in either case.
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            AndPermission.with(activity)
                    .runtime()
                    .setting()
                    .start();
        }
        callback.onSuccess();
    }

    private void showAuthDialog(boolean forceExit, DialogCallback callback) {
        // forceExit is passed to the auth dialog as given, and success is reported as soon as this
        // call returns.
        AccountAuthDialog.showAuthDialog(forceExit);
        callback.onSuccess();
    }

    private void exitGame(DialogCallback callback) {
        SDKManager.getInstance().getLoginController().exitGame(callback);
    }

}
