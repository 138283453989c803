package com.valbelor.ylsdk.android.service.impl;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.service.MessageService;

/**
 * Thin delegate to SdkApi; giftId is passed on without any range check.
 */
public class MessageServiceImpl implements MessageService {

    @Override
    public void queryBags(BagCallback callback) {
        SDKManager.getInstance().getSdkApi().queryBagList(callback);
    }

    @Override
    public void queryMessages(int giftId, MessageCallback callback) {
        SDKManager.getInstance().getSdkApi().queryMessage(giftId, callback);
    }
}
