/*
 * Holds each presenter's view in a weak reference so pending callbacks don't keep a closed screen
 * alive; attachView must come before detachView or getView.
 */
package com.valbelor.ylsdk.android.presenter;

import java.lang.ref.WeakReference;

public class BasePresenter<T> {
    protected WeakReference<T> view;

    public  void attachView(T view) {
        this.view = new WeakReference<T>(view);
    }

    public void detachView() {
        view.clear();
    }

    protected T getView() {
        return view.get();
    }
}
