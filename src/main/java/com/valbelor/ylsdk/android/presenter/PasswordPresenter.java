/*
 * Presenter that gives SubscriptionServiceImpl the background and code image targets of a
 * PasswordView to load, and asks the service to copy a name. A successful image load leads to
 * confirmSubscription and a successful copy to onCopySuccess; errors become toasts.
 */
package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.android.service.SubscriptionService;
import com.valbelor.ylsdk.android.service.impl.SubscriptionServiceImpl;
import com.valbelor.ylsdk.android.view.contract.PasswordView;

public class PasswordPresenter<T extends PasswordView> extends BasePresenter<T> {
    SubscriptionService model = new SubscriptionServiceImpl();

    public void loadImages() {
        // Both image targets are read from the view when the call starts, so the view must be
        // attached.
        model.loadImages(getView().getBgImage(), getView().getCodeImage(),
                new SubscriptionService.SubscriptionCallback() {
            @Override
            public void onSuccess() {
                if (view.get() == null) return;
                getView().confirmSubscription();
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }

    public void copyName() {
        // Unlike loadImages, these callbacks use the view without checking the weak reference, so
        // the view must still be attached when the service answers.
        model.copyName(new SubscriptionService.SubscriptionCallback() {
            @Override
            public void onSuccess() {
                getView().onCopySuccess();
            }

            @Override
            public void onError(String message) {
                getView().showToast(message);
            }
        });
    }
}
