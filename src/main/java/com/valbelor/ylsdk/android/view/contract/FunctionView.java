/*
 * Load cycle for a UserFunctionInfo list: a loading state, then either the loaded list or a
 * failure message.
 */
package com.valbelor.ylsdk.android.view.contract;

import com.valbelor.ylsdk.bean.UserFunctionInfo;

import java.util.List;

public interface FunctionView {
    void showLoading();

    void onFunctionsLoaded(List<UserFunctionInfo> infos);

    void onFunctionsFailed(String msg);
}
