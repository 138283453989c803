/*
 * Shows the home page panel next to the float menu button over a full-screen transparent mask that
 * closes it when tapped outside. showHomePage builds or reuses a shared instance for the current
 * activity. showAt fills in the account name and identity area, positions the panel beside the
 * button and calls updateVisibility, which adds or removes the mask and the panel according to
 * showing. Function items come from the open modules in the stored init info and are loaded once
 * when the instance is built. Each handled click or item ends with hidePanel, which also restarts
 * the float menu's idle timer.
 */
package com.valbelor.ylsdk.android.window2;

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

/**
 * 主页单例
 * Singleton class, home page window
 */
public class HomePageWindow extends WindowBase
        implements View.OnClickListener, ItemClickListener<UserFunctionInfo> {
    private static final String TAG = "HomePageWindow";

    /**
     * Once built, the instance is reused by every later showHomePage from the same activity. The
     * function grid is loaded once, in the constructor.
     */
    private static HomePageWindow instance;
    /**
     * Length of the panel's fade-in, in milliseconds.
     */
    private static final int FADE_DURATION = 50;//ms;

    private View panelView;
    //关闭按钮
    private View closeButton;
    //切换账号
    private View switchAccountButton;
    //用户名
    private TextView userNameView;
    //防沉迷区域
    private View attestationPanel;
    //防沉迷按钮
    private View attestationIcon;
    /**
     * Full-screen transparent view behind the panel; it shares the close button's id, so onClick
     * treats a tap on it as close.
     */
    private View maskView;
    private WindowManager.LayoutParams panelParams;
    private WindowManager.LayoutParams maskParams;
    /**
     * Set before the views are added and cleared before they are removed; FloatMenuWindow reads it
     * through isHomePageShowing to pause dragging and auto-hide.
     */
    private boolean showing = false;

    /**
     * Refreshed from preferences on each showAt.
     */
    private UserInfo userInfo;

    private HomePageWindow(Activity activity) {
        super(activity);

        initLayoutParams();

        //*实例化布局
        panelView = View.inflate(activity, getLayoutRes("valbelor_dialog_home_page"), null);
        closeButton = panelView.findViewById(getIdRes("iv_ylhd_close"));
        switchAccountButton = panelView.findViewById(getIdRes("tv_ylhd_cut_user"));
        userNameView = (TextView) panelView.findViewById(getIdRes("tv_ylhd_user_name"));
        attestationPanel = panelView.findViewById(getIdRes("rl_ylhd_attestation_win"));
        attestationIcon = panelView.findViewById(getIdRes("iv_ylhd_attrstation"));
        // The close and switch-account listeners are set in showAt instead; this one and the
        // mask's are set once here.
        attestationIcon.setOnClickListener(this);

        GridView gridView = (GridView) panelView.findViewById(getIdRes("gv_ylhd_user_function"));
        //*初始化gridView adapter
        FloatingFunctionItemAdapter itemAdapter = new FloatingFunctionItemAdapter(this.activity, loadFunctions());
        itemAdapter.setItemClickListener(this);//item 点击事件
        gridView.setAdapter(itemAdapter);

        maskView = new View(activity);
        maskView.setBackgroundColor(Color.TRANSPARENT);
        maskView.setId(closeButton.getId());
        maskView.setOnClickListener(this);//点击任意位置，关闭页面
    }

    /**
     * initialize layout params of home page
     * 首页 窗口参数设置
     */
    private void initLayoutParams() {
        //-------------------------*首页弹出页面参数
        panelParams = new WindowManager.LayoutParams();
        panelParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable and not touch-modal like the float button, so the panel does not take key
        // focus.
        panelParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        panelParams.format = PixelFormat.TRANSLUCENT;
        panelParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        panelParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //蒙版处理
        //-------------------------窗口参数设置
        maskParams = new WindowManager.LayoutParams();
        // Match-parent and added before the panel, so it lies under the panel and catches every
        // touch outside it.
        maskParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        maskParams.format = PixelFormat.TRANSLUCENT;
        maskParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        maskParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        maskParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /**
     * Ignores calls while already shown, so the views are never added twice.
     */
    private void showAt(int floatWidth, int floatY, boolean isLeftSide) {
        if (showing) return;
        closeButton.setOnClickListener(this);
        switchAccountButton.setOnClickListener(this);
        userInfo =  PreferenceUtil.getInstance().getUserInfo();
        // When no user info is stored, the name and identity views keep whatever they showed last.
        if (userInfo != null) {
            userNameView.setText(userInfo.getAccount());
            // An empty identity shows the icon that opens the identity dialog; a filled one shows
            // the panel area instead.
            if (TextUtils.isEmpty(userInfo.getIdentity())) {//防沉迷未填写
                attestationIcon.setVisibility(View.VISIBLE);
                attestationPanel.setVisibility(View.GONE);
            } else {
                attestationIcon.setVisibility(View.GONE);
                attestationPanel.setVisibility(View.VISIBLE);
            }
        }
        //弹窗位置设置
        if (isLeftSide) {
            // Gravity follows the button's side, so x is measured from that same edge.
            panelParams.gravity = Gravity.START | Gravity.TOP;
        } else {
            panelParams.gravity = Gravity.END | Gravity.TOP;
        }
        // Places the panel just beyond the button and a third of its width lower. For example,
        // width 120 at y 300 gives x = 130 and y = 340.
        panelParams.x = floatWidth + 10;
        panelParams.y = floatWidth / 3 + floatY;

        showing = true;
        try {
            updateVisibility();
        } catch (RuntimeException e) {
            showing = false; // not added, so a later show tries again
            throw e;
        }
    }

    private void hidePanel() {
        // Does nothing when no window manager is set, leaving showing unchanged.
        if (windowManager != null) {
            showing = false;
            // Restarts the float menu's idle polling, which stops while this page is open.
            FloatMenuWindow.onUserInteraction();
            if (panelView != null) {
                updateVisibility();
            }
        }
    }

    private boolean isPanelShowing() {
        return showing;
    }

    public static boolean isHomePageShowing() {
        return instance!=null?instance.isPanelShowing() : false;
    }

    /**
     * Show home page window
     * 显示主页
     *
     * @param activity 当前 Activity
     * @param floatWidth 悬浮窗宽度
     * @param floatY     悬浮窗 Y 坐标值
     * @param isLeft     悬浮窗在左侧
     */
    public static void showHomePage(Activity activity, int floatWidth, int floatY, boolean isLeft) {
        try {
            if (activity == null || activity.isFinishing()) return;

            // Rebuilt only when there is no instance or the activity has changed; otherwise the
            // same views and item list are reused.
            if (instance == null || instance.activity != activity) {
                instance = new HomePageWindow(activity);
            }

            if (!instance.isPanelShowing() && !activity.isFinishing()) {
                instance.showAt(floatWidth, floatY, isLeft);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG,"showHome error--->"+e.getMessage());
        }
    }

    public static void hideHomePage() {
        if (instance != null && instance.isPanelShowing()) {
            instance.hidePanel();
        }
    }

    @Override
    public void onClick(View v) {
        // The mask shares this id, so both the close button and a tap outside the panel land here.
        if (v.getId() == closeButton.getId()) {//关闭
            hidePanel();

        } else if (v.getId() == switchAccountButton.getId()) {//切换账户
            // Logs out through the SDK, then closes the panel.
            SDKManager.getInstance().logout();
            hidePanel();
        } else if (v.getId() == attestationIcon.getId()) {//防沉迷
            AccountAuthDialog.showAuthDialog(false);
            hidePanel();
        }
    }

    /**
     * 隐藏/显示
     */
    private synchronized void updateVisibility() {
        // Showing adds the mask, then the panel, and fades the panel in; hiding removes both at
        // once with no animation.
        ObjectAnimator animator = null;
        //首页展示
        if (showing) {//绘制动画，视图初始的显示
            animator = ObjectAnimator.ofFloat(panelView, "alpha", 0, 1);
            if (windowManager != null) {
                windowManager.addView(maskView, maskParams);
                windowManager.addView(panelView, panelParams);
            }
        } else if (windowManager != null) {
            windowManager.removeView(maskView);
            windowManager.removeView(panelView);
        }

        if (animator != null) {
            animator.setDuration(FADE_DURATION).start();

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removes the views only if, when the fade ends, showing has been cleared and
                    // the panel is still attached.
                    if (!showing && windowManager != null && panelView.isAttachedToWindow()) {
                        windowManager.removeView(panelView);
                        windowManager.removeView(maskView);
                    }
                }
            });

            animatorSet.play(animator);
            animatorSet.start();
        }
    }

    //加载悬浮窗功能分类
    private List<UserFunctionInfo> loadFunctions() {
        // Keeps only modules whose is_open is 1, in the map's key order; no modules or a null map
        // gives an empty grid.
        Map<String, SDKInitInfo.AppModuleBean> appModule = PreferenceUtil.getInstance().getInitInfo().getApp_module();
        //遍历数据
        List<UserFunctionInfo> list = new ArrayList<>();
        if(appModule != null) {
            for (String module_key: appModule.keySet()) {
                SDKInitInfo.AppModuleBean moduleBean = appModule.get(module_key);
                if (moduleBean != null && moduleBean.getIs_open() == 1) {
                    UserFunctionInfo userFunctionInfo = new UserFunctionInfo();
                    userFunctionInfo.setFunctionName(moduleBean.getName());
                    userFunctionInfo.setFunctionImg(moduleBean.getImg_url());
                    userFunctionInfo.setFunctionType(moduleBean.getType());
                    userFunctionInfo.setUrl(moduleBean.getUrl());
                    list.add(userFunctionInfo);
                }
            }

        }
        return list;
    }

    @Override
    public void accept(UserFunctionInfo info) {
        // Item names equal to these three literals open native dialogs; any other item opens its
        // url in the web view activity.
        if("账号".equals(info.getFunctionName())){
            AccountDialog.showDialog();
        }else if("礼包".equals(info.getFunctionName())){
            GiftCodeDialog.showDialog();
        }else if("公众号".equals(info.getFunctionName())){
            SubscriptionDialog.showSubscription();
        }else{
            // Adds the query with "&" when the url already has "?", otherwise with "?". For
            // example, "/page" becomes "/page?game_id=…&channel_id=…&uid=…".
            String name = info.getFunctionName();
            String clientUrl = info.getUrl();
            // Appends game_id, channel_id and uid.
            clientUrl = clientUrl + (clientUrl != null && clientUrl.contains("?") ? "&" : "?") + "game_id=" + SdkConfig.getGameId(activity) + "&channel_id=" + ChannelUtils.getSDKChannel(activity) +"&uid="+PreferenceUtil.getInstance().getUid();
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("title", name);
            intent.putExtra("url", clientUrl);
            activity.startActivity(intent);
        }
        // Closes the panel after any item, whichever branch ran.
        hidePanel();
    }
}
