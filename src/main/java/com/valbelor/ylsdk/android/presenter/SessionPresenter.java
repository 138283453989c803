/*
 * Presenter that starts a countdown in CountdownServiceImpl and closes the SessionView's dialog
 * when it finishes, provided the view is still held.
 */
package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.android.service.CountdownService;
import com.valbelor.ylsdk.android.service.impl.CountdownServiceImpl;
import com.valbelor.ylsdk.android.view.contract.SessionView;

public class SessionPresenter<T extends SessionView> extends BasePresenter<T> {
    private CountdownService model;

    public  SessionPresenter() {
        this.model = new CountdownServiceImpl();
    }

    public void startCountdown() {
        model.startCountdown(new CountdownService.CountdownCallback() {
            @Override
            public void onFinish() {
                if (view.get() == null) return;
                getView().closeDialog();
            }
            // Errors are swallowed, so a failed countdown leaves the dialog open and the view is
            // never told.
            @Override
            public void onError(String s) {
                // 错误时不做处理
            }
        });
    }
}
