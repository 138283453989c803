/*
 * Callbacks for a function list, covering loaded items, a chosen URL, and closing.
 */
package com.valbelor.ylsdk.android.window;

import com.valbelor.ylsdk.bean.UserFunctionInfo;

import java.util.List;

public interface FunctionListCallback {
    void onFunctionsLoaded(List<UserFunctionInfo> list);

    void onSelectUrl(String url);

    void onClose();
}
