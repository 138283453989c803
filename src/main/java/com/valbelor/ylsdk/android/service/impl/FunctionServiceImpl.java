/*
 * loadFunctions reads the stored init info from the PreferenceUtil singleton.
 */
package com.valbelor.ylsdk.android.service.impl;

import com.valbelor.ylsdk.android.service.FunctionService;
import com.valbelor.ylsdk.util.PreferenceUtil;

public class FunctionServiceImpl implements FunctionService {

    @Override
    public void loadFunctions(FunctionCallback callback) {
        PreferenceUtil.getInstance().getInitInfo();
    }

}
