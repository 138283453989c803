package com.valbelor.ylsdk.android.service;

import com.valbelor.ylsdk.bean.UserFunctionInfo;

import java.util.List;

public interface FunctionService {

    void clearCache(FunctionCallback callback);

    interface FunctionCallback {
        void onSuccess(List<UserFunctionInfo> functionInfos);

        void onError(String error);
    }
}
