/*
 * Shows a subscription dialog holding a background image and a code image, one dialog per
 * activity. Before confirmSubscription has been called on an instance, each show request asks the
 * PasswordPresenter to load images instead of showing. confirmSubscription marks the instance
 * confirmed and shows it, after which later requests show it directly. The subscribe text asks the
 * presenter to copy a name, with onCopySuccess showing a toast.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.android.presenter.PasswordPresenter;
import com.valbelor.ylsdk.android.view.contract.SubscriptionView;
import com.valbelor.ylsdk.util.ToastUtil;

/**
 * 名称：关注公众号<br></>
 */

public class SubscriptionDialog extends BaseDialog implements SubscriptionView {
    private static SubscriptionDialog instance;

    /**
     * Set only by confirmSubscription and never cleared; a new instance built for a new activity
     * starts unconfirmed again.
     */
    private boolean confirmed = false;

    private SubscriptionDialog(Activity activity) {
        super(activity);
    }

    public static void showSubscription() {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A different current activity replaces the cached dialog, which also resets confirmed.
        if (instance == null || instance.activity != activity) {
            instance = new SubscriptionDialog(activity);
        }

        if (!instance.isShowing())
            instance.showOrRequest();
    }

    public static void dismissSubscription() {
        if (SDKManager.getInstance().getActivity() == null || SDKManager.getInstance().getActivity().isFinishing())
            return;
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    // 确认之后再显示
    private void showOrRequest() {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Stops a second request while the dialog is already on screen.
        if (instance == null || instance.isShowing()) {
            return;
        }
        // Before confirmation nothing is shown here; an image load is requested instead.
        if (!confirmed) {
            ((PasswordPresenter) presenter).loadImages();
        } else {
            instance.show();
        }
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_subscription");
    }

    @Override
    public void bindViews(View v) {
        // 关闭按钮
        v.findViewById(getIdRes("ylhd_subscription_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSubscription();
            }
        });
        bgImage = v.findViewById(getIdRes("ylhd_subscription_bg"));
        codeImage = v.findViewById(getIdRes("ylhd_subscription_code"));

        subscribeView = v.findViewById(getIdRes("ylhd_subscription_tv"));
        subscribeView.setOnClickListener(this);
        // This is the same view as the close button above, and setOnClickListener keeps only the
        // latest listener, so this registration replaces the anonymous one; both call
        // dismissSubscription.
        closeView = v.findViewById(getIdRes("ylhd_subscription_close"));
        closeView.setOnClickListener(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    protected PasswordPresenter<SubscriptionView> buildPresenter() {
        return new PasswordPresenter<>();
    }

    private ImageView bgImage;
    private ImageView codeImage;

    @Override
    public ImageView getBgImage() {
        return bgImage;
    }

    @Override
    public ImageView getCodeImage() {
        return codeImage;
    }

    private View subscribeView;
    private View closeView;

    @Override
    public void confirmSubscription() {
        // Setting confirmed before show lets later showSubscription calls skip the loadImages
        // request.
        confirmed = true;
        show();
    }

    @Override
    public void onCopySuccess() {
        ToastUtil.show(activity, "复制成功");
    }

    @Override
    public void onClick(View v) {
        // dismissSubscription is static and closes the cached instance, which is this dialog while
        // its activity is current.
        if (v.getId() == subscribeView.getId()) {
            ((PasswordPresenter) presenter).copyName();
        } else if (v.getId() == closeView.getId()) {
            dismissSubscription();
        }
    }

}
