package com.valbelor.ylsdk.android.service.impl;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.service.MessageService;

/**
 * Thin delegate to SdkApi; page is passed on without any range check.
 */
public class MessageServiceImpl implements MessageService {

    @Override
    public void queryBags(BagCallback callback) {
        SDKManager sdkManager = SDKManager.getInstance();
        sdkManager.getSdkApi().queryBagList(callback);
    }

    @Override
    public void queryMessages(int page, MessageCallback callback) {
        SDKManager sdkManager = SDKManager.getInstance();
        sdkManager.getSdkApi().queryMessage(page, callback);
    }
}
