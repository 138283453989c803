/*
 * Declares loading of a list of UserFunctionInfo items, delivered or failed through
 * FunctionCallback.
 */
package com.valbelor.ylsdk.android.service;

import com.valbelor.ylsdk.bean.UserFunctionInfo;

import java.util.List;

public interface FunctionService {

    void loadFunctions(FunctionCallback callback);

    interface FunctionCallback {
        void onSuccess(List<UserFunctionInfo> functionInfos);

        void onError(String error);
    }
}
