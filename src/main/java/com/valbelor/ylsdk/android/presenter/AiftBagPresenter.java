/*
 * Presenter that loads lists of AiftBagInfo and single AiftMessageInfo entries through
 * MessageServiceImpl and pushes them to a GiftCodeView. Both queries are asynchronous; each
 * callback drops the result when the weakly held view has been released, and otherwise shows the
 * data or toasts the error.
 */
package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.bean.AiftBagInfo;
import com.valbelor.ylsdk.bean.AiftMessageInfo;
import com.valbelor.ylsdk.android.service.MessageService;
import com.valbelor.ylsdk.android.service.impl.MessageServiceImpl;
import com.valbelor.ylsdk.android.view.contract.GiftCodeView;

import java.util.List;

public class AiftBagPresenter<T extends GiftCodeView> extends BasePresenter<T> {
    /**
     * Package-private and created at field initialisation, so it exists before attachView is
     * called.
     */
    MessageService model = new MessageServiceImpl();

    public void loadAiftBags() {
        model.queryBags(new MessageService.BagCallback() {
            @Override
            public void onSuccess(List<AiftBagInfo> bags) {
                if (view.get() == null) return;
                view.get().showGiftBags(bags);
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                view.get().showToast(message);
            }
        });
    }

    /**
     * bagId goes to the service unchanged, and the view receives one AiftMessageInfo for it rather
     * than a list.
     */
    public void loadAiftMessage(int bagId) {
        model.queryMessages(bagId, new MessageService.MessageCallback() {
            @Override
            public void onSuccess(AiftMessageInfo infos) {
                if (view.get() == null) return;
                getView().showGiftMessage(infos);
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }
}
