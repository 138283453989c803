/*
 * Presenter that lets DialogServiceImpl drive a DialogView: it hands the service the view's title
 * and content widgets to fill, and passes the view's dialog type and force-exit flag when an
 * action is dispatched. Action and logout outcomes come back through DialogCallback, dismissing
 * the dialog on success and toasting the message on failure.
 */
package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.android.service.DialogService;
import com.valbelor.ylsdk.android.service.impl.DialogServiceImpl;
import com.valbelor.ylsdk.android.view.contract.DialogView;

public class AccountPresenter<T extends DialogView> extends BasePresenter<T> {
    private DialogService model;

    public AccountPresenter() {
        this.model = new DialogServiceImpl();
    }

    public void setDialogTexts(String title, String content) {
        // The widgets are read straight from the view without a null check, so this must only run
        // while the view is attached.
        model.setDialogTexts(getView().getTitleView(), getView().getContentView(),
                title, content);
    }

    public void dispatchAction() {
        model.dispatchAction(getView().getType(), getView().isForceExit(),
                new DialogService.DialogCallback() {
            @Override
            public void onSuccess() {
                if (view.get() == null) return;
                getView().dismiss();
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }

    public void logout() {
        model.logout(new DialogService.DialogCallback() {
            @Override
            public void onSuccess() {
                if (view.get() == null) return;
                getView().dismiss();
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }
}
