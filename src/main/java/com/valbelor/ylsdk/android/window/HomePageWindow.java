/*
 * Shows the home panel beside the floating button as a WindowManager overlay. It holds the user
 * name, switch-user, close and attestation controls, plus a grid of functions built from stored
 * init info. A full-screen transparent mask sits under the panel, and tapping it closes the panel.
 * One static instance is kept per activity: showHome builds or reuses it, showPanel fills and
 * positions it, and hidePanel removes both views and tells FloatMenuWindow to restart its idle
 * countdown. FloatMenuWindow reads the showing flag through isHomeShowing to hold off its
 * auto-hide and drag while the panel is open.
 */
package com.valbelor.ylsdk.android.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.activity.WebViewActivity;
import com.valbelor.ylsdk.android.adapter.FloatingFunctionItemAdapter;
import com.valbelor.ylsdk.android.adapter.ItemClickListener;
import com.valbelor.ylsdk.android.dialog.AccountAuthDialog;
import com.valbelor.ylsdk.android.dialog.AccountDialog;
import com.valbelor.ylsdk.android.dialog.GiftCodeDialog;
import com.valbelor.ylsdk.android.dialog.SubscriptionDialog;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.bean.SDKInitInfo;
import com.valbelor.ylsdk.bean.UserFunctionInfo;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.util.ChannelUtils;
import com.valbelor.ylsdk.util.LogUtil;
import com.valbelor.ylsdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomePageWindow extends BaseWindow implements View.OnClickListener, ItemClickListener<UserFunctionInfo> {
    private static final String TAG = "HomePageWindow";
    private static final int FADE_DURATION = 50;
    /**
     * Reused while the activity stays the same, so the function grid and its data are built only
     * once per activity.
     */
    private static HomePageWindow instance;

    // 面板根视图
    private View panelView, closeButton, cutUserButton, attestationButton, attestationLayout;
    private View maskView; // 遮罩视图
    private TextView userNameText;
    private WindowManager.LayoutParams panelParams, maskParams; // 窗口参数
    private boolean showing = false; // 是否显示

    /**
     * Reloaded from PreferenceUtil each time the panel is shown.
     */
    private UserInfo userInfo; // 用户信息

    private HomePageWindow(Activity activity) {
        super(activity);
        initLayoutParams();
        //加载布局资源文件
        panelView = View.inflate(activity, getLayoutRes("valbelor_dialog_home_page"), null);
        closeButton = panelView.findViewById(getIdRes("iv_ylhd_close"));
        cutUserButton = panelView.findViewById(getIdRes("tv_ylhd_cut_user"));
        userNameText = panelView.findViewById(getIdRes("tv_ylhd_user_name"));

        //特权
        attestationLayout = panelView.findViewById(getIdRes("rl_ylhd_attestation_win"));
        attestationButton = panelView.findViewById(getIdRes("iv_ylhd_attrstation"));
        // The attestation listener is set once here, while the close and switch-user listeners are
        // set again on each show.
        attestationButton.setOnClickListener(this);

        GridView gvUserFunctions = panelView.findViewById(getIdRes("gv_ylhd_user_function"));
        // Functions are read from init info only at construction.
        FloatingFunctionItemAdapter adapter = new FloatingFunctionItemAdapter(activity, loadFunctions());
        adapter.setItemClickListener(this);
        gvUserFunctions.setAdapter(adapter);
        // 生成全屏遮罩视图
        maskView = new View(activity);
        maskView.setBackgroundColor(Color.TRANSPARENT);
        // The mask shares the close button's id, so onClick handles a tap on the mask as a close.
        maskView.setId(closeButton.getId());
        maskView.setOnClickListener(this);
    }

    /**
     * 初始化布局参数
     */
    private void initLayoutParams() {
        // 初始化主面板布局参数
        panelParams = new WindowManager.LayoutParams();
        panelParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // The panel is non-focusable and not touch-modal. Touches outside it land on the mask
        // below, which covers the whole screen.
        panelParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        panelParams.format = PixelFormat.TRANSLUCENT;
        panelParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        panelParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 初始化遮罩布局参数
        maskParams = new WindowManager.LayoutParams();
        maskParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        maskParams.format = PixelFormat.TRANSLUCENT;
        maskParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        maskParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        maskParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    private void showPanel(int offsetX, int offsetY, boolean onLeft) {
        if (showing) {
            return;
        }
        cutUserButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        userInfo = PreferenceUtil.getInstance().getUserInfo();
        // When no user info is stored, the name and attestation views keep whatever they showed
        // before.
        if (userInfo != null) {
            userNameText.setText(userInfo.getAccount());
            // With an empty identity the attestation button shows and its layout hides; otherwise
            // the reverse.
            if (TextUtils.isEmpty(userInfo.getIdentity())) {
                attestationButton.setVisibility(View.VISIBLE);
                attestationLayout.setVisibility(View.GONE);
            } else {
                attestationButton.setVisibility(View.GONE);
                attestationLayout.setVisibility(View.VISIBLE);
            }
        }

        // With END gravity, x is measured from the right edge, so the panel keeps the same gap
        // from whichever edge the button snapped to.
        if (onLeft) {
            panelParams.gravity = Gravity.TOP | Gravity.START;
        } else {
            panelParams.gravity = Gravity.TOP | Gravity.END;
        }
        panelParams.x = offsetX + 10;
        // Example: offsetX = 120 (button width) and offsetY = 384 give x = 130 and y = 120 / 3 +
        // 384 = 424.
        panelParams.y = offsetX / 3 + offsetY;
        // 设置显示标记
        showing = true;
        try {
            // showing is set first because updateWindows uses it to choose between adding and
            // removing the views.
            updateWindows();
        } catch (RuntimeException e) {
            showing = false; // not added, so a later show tries again
            throw e;
        }
    }

    private void hidePanel() {
        // windowManager is null only when the system service lookup in BaseWindow returned
        // nothing.
        if (windowManager == null) {
            return;
        }
        // 设置显示标记
        showing = false;
        // FloatMenuWindow's poller stopped while the panel was open, so this restarts its idle
        // countdown.
        FloatMenuWindow.onUserTouch();
        if (panelView != null) {
            updateWindows();
        }
    }

    private boolean isPanelShowing() {
        return showing;
    }

    public static boolean isHomeShowing() {
        return instance != null ? instance.isPanelShowing() : false;
    }

    public static void showHome(Activity act, int offsetX, int offsetY, boolean onLeft) {
        try {
            if (act == null || act.isFinishing()) {
                return;
            }
            if (instance == null || instance.activity != act) {
                instance = new HomePageWindow(act);
            }
            if (!instance.isPanelShowing() && !act.isFinishing()) {
                instance.showPanel(offsetX, offsetY, onLeft);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "showHome error--->" + e.getMessage());
        }
    }

    public static void hideHome() {
        if (instance != null && instance.isPanelShowing()) {
            instance.hidePanel();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. The mask carries the close id, so mask taps also close the
        // panel.
        if (v.getId() == closeButton.getId()) {
            hidePanel();
        } else if (v.getId() == cutUserButton.getId()) {
            SDKManager.getInstance().logout();
            hidePanel();
        } else if (v.getId() == attestationButton.getId()) {
            AccountAuthDialog.showAuthDialog(false);
            hidePanel();
        }
    }

    /**
     * 更新窗口状态
     */
    private synchronized void updateWindows() {
        // 确定需要作用于主面板的动画类型
        ObjectAnimator objectAnimator = null;
        // The mask is added before the panel so the panel stacks above it.
        if (showing) {  // 如果当前状态为显示，则将面板和遮罩加入到窗口中
            objectAnimator = ObjectAnimator.ofFloat(panelView, "alpha", 0.0f, 1.0f);
            if (windowManager != null) {
                windowManager.addView(maskView, maskParams);
                windowManager.addView(panelView, panelParams);
            }
        } else if (windowManager != null) { // 如果当前状态为隐藏，则将面板和遮罩从窗口中移除
            windowManager.removeView(maskView);
            windowManager.removeView(panelView);
        }

        if (objectAnimator != null) { // 执行主面板过渡动画
            objectAnimator.setDuration(FADE_DURATION).start();
            AnimatorSet anSet = new AnimatorSet();
            anSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // objectAnimator exists only on the show path. This removal therefore runs
                    // only if the panel was hidden during the 50 ms fade and is still attached; a
                    // normal hide removes the views directly above.
                    if (!showing && windowManager != null && panelView.isAttachedToWindow()) {
                        windowManager.removeView(panelView);
                        windowManager.removeView(maskView);
                    }
                }
            });
            anSet.play(objectAnimator);
            anSet.start();
        }
    }

    private List<UserFunctionInfo> loadFunctions() {
        Map<String, SDKInitInfo.AppModuleBean> map = PreferenceUtil.getInstance().getInitInfo().getApp_module();
        List<UserFunctionInfo> list = new ArrayList<>();

        if (map != null) {
            // Only modules whose is_open equals 1 are kept, in the map's iteration order. A null
            // map yields an empty grid.
            for (String key : map.keySet()) {
                SDKInitInfo.AppModuleBean module = map.get(key);
                if (module != null && module.getIs_open() == 1) {
                    UserFunctionInfo info = new UserFunctionInfo();
                    info.setFunctionName(module.getName());
                    info.setFunctionImg(module.getImg_url());
                    info.setFunctionType(module.getType());
                    info.setUrl(module.getUrl());
                    list.add(info);
                }
            }
        }

        return list;
    }

    @Override
    public void accept(UserFunctionInfo functionBean) {
        // Three fixed names open SDK dialogs; any other item opens its URL in WebViewActivity.
        if ("账号".equals(functionBean.getFunctionName())) {
            AccountDialog.showDialog();
        } else if ("礼包".equals(functionBean.getFunctionName())) {
            GiftCodeDialog.showDialog();
        } else if ("公众号".equals(functionBean.getFunctionName())) {
            SubscriptionDialog.showSubscription();
        } else {
            String title = functionBean.getFunctionName();
            String url = functionBean.getUrl();
            // The separator is "&" when the URL already has "?", otherwise "?". Example: "a?b=1"
            // becomes "a?b=1&game_id=G&channel_id=C&uid=U", and "a" becomes
            // "a?game_id=G&channel_id=C&uid=U".
            url += (url != null && url.contains("?") ? "&" : "?") + "game_id=" + SdkConfig.getGameId(activity)
                    + "&channel_id=" + ChannelUtils.getSDKChannel(activity) + "&uid=" + PreferenceUtil.getInstance().getUid();
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
        // The panel closes after any item is chosen.
        hidePanel();
    }
}
