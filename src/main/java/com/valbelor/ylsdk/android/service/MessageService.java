package com.valbelor.ylsdk.android.service;

import com.valbelor.ylsdk.bean.AiftBagInfo;
import com.valbelor.ylsdk.bean.AiftMessageInfo;

import java.util.List;

/**
 * Gift message queries and the bag list. The impl hands both to SdkApi.
 */
public interface MessageService {
    void queryMessages(int giftId, MessageCallback callback);

    void queryBags(BagCallback callback);

    interface MessageCallback {
        void onSuccess(AiftMessageInfo data);

        void onError(String error);
    }

    interface BagCallback {
        void onSuccess(List<AiftBagInfo> data);

        void onError(String error);
    }
}
