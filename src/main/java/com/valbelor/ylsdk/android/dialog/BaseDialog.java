/*
 * Base for the SDK dialogs. The constructor builds a title-less, non-cancelable, full-screen
 * transparent window, inflates the subclass layout, creates and attaches the optional presenter,
 * and then calls bindViews. getLayoutId, createPresenter and bindViews all run inside this
 * constructor, before subclass field initialisers, so they must not depend on subclass instance
 * state. Resources are looked up by name through ResourceUtil.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.android.view.contract.DialogCallback;
import com.valbelor.ylsdk.util.ResourceUtil;
import com.valbelor.ylsdk.util.ToastUtil;

public abstract class BaseDialog<V, T extends BasePresenter<V>> extends Dialog
        implements View.OnClickListener, DialogCallback {

    protected Activity activity;
    public T presenter;

    public BaseDialog(Activity context) {
        this(context, ResourceUtil.getStyle(context, "ylhd_dialog_style"));
    }

	public BaseDialog(Activity activity, int theme) {
        super(activity, theme);

        this.activity = activity;

        // Must come before setContentView, as Android requires for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Width and height come from overridable getters and default to MATCH_PARENT.
        attributes.width = getWidth();
        attributes.height = getHeight();
        getWindow().setAttributes(attributes);
        // A getGravity of 0 leaves the window's default gravity untouched.
        if (getGravity() != 0) {
            attributes.gravity = getGravity();
        }

        View view = View.inflate(activity, getLayoutId(), null);

        presenter = createPresenter();
        if (presenter != null) {
            // Unchecked cast: each subclass must itself implement V, as AlertDialog does with
            // DialogView.
            presenter.attachView((V) this);
        }
        setContentView(view);

        // Runs after setContentView and receives the inflated root for its lookups.
        bindViews(view);
    }

    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getGravity() {
        return 0;
    }

	public abstract int getLayoutId();

	public abstract void bindViews(View view);

    protected int getIdRes(String idName) {
        return ResourceUtil.getId(activity, idName);
    }

    public int getLayoutRes(String name) {
        return ResourceUtil.getLayout(activity, name);
    }

    public int getDrawableRes(String name) {
        return ResourceUtil.getDrawable(activity, name);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Setting a dismiss listener also detaches the presenter at that moment.
        super.setOnDismissListener(listener);
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(activity, msg);
    }

    @Override
    public void dismissView() {
        dismiss();
    }

    @Override
    public void onClick(View v) {

    }

    protected abstract T createPresenter();
}
