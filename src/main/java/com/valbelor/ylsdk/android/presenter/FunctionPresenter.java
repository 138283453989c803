/*
 * Presenter that puts a FunctionView into its loading state and then asks FunctionServiceImpl for
 * the list of UserFunctionInfo entries. The list or the error message goes to onFunctionsLoaded or
 * onFunctionsFailed, unless the weakly held view has been released by the time the service
 * answers.
 */
package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.bean.UserFunctionInfo;
import com.valbelor.ylsdk.android.service.FunctionService;
import com.valbelor.ylsdk.android.service.impl.FunctionServiceImpl;
import com.valbelor.ylsdk.android.view.contract.FunctionView;

import java.util.List;

public class FunctionPresenter<T extends FunctionView> extends BasePresenter<T> {
    FunctionService model = new FunctionServiceImpl();

    public void loadFunctions() {
        // With no view attached nothing happens at all: no loading indicator is shown and no
        // request is sent.
        if (view.get() != null) {
            view.get().showLoading();
            if (model != null) {
                model.loadFunctions(new FunctionService.FunctionCallback() {
                    @Override
                    public void onSuccess(List<UserFunctionInfo> infos) {
                        if (view.get() == null) return;
                        view.get().onFunctionsLoaded(infos);
                    }

                    @Override
                    public void onError(String message) {
                        if (view.get() == null) return;
                        view.get().onFunctionsFailed(message);
                    }
                });
            }
        }
    }
}
