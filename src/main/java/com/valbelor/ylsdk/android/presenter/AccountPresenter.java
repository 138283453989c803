package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.android.service.DialogService;
import com.valbelor.ylsdk.android.service.impl.DialogServiceImpl;
import com.valbelor.ylsdk.android.view.contract.DialogView;

public class AccountPresenter<T extends DialogView> extends BasePresenter<T> {
    private DialogService model;

    public AccountPresenter() {
        this.model = new DialogServiceImpl();
    }

    public void login(String account, String password) {
        model.setDialogTexts(getView().getTitleText(), getView().getContentText(),
                account, password);
    }

    public void bindAccount() {
        model.bindAccount(getView().getBindAccount(), getView().getBindPassword(),
                new DialogService.DialogCallback() {
            @Override
            public void onSuccess() {
                getView().dismiss();
            }

            @Override
            public void onError(String message) {
                getView().showError(message);
            }
        });
    }

    public void unbindAccount() {
        model.showDialog(new DialogService.DialogCallback() {
            @Override
            public void onSuccess() {
                getView().dismiss();
            }

            @Override
            public void onError(String message) {
                getView().showError(message);
            }
        });
    }
}
