/*
 * Shows one dialog per current activity that lists claimable gift bags, then a single bag's detail
 * with its redeem code, and a usage-instructions panel. showInternal asks the AiftBagPresenter to
 * load the bag list and then shows the dialog; the presenter answers through showGiftBags, whose
 * adapter claim listener asks the presenter for that bag's message, which comes back through
 * showGiftMessage. The list, detail and usage layouts are switched by switchState, which only
 * toggles their visibility. onClick routes taps on close, copy, usage and back, and every callback
 * writes into the views that bindViews looked up.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelor.glide.Glide;
import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.adapter.AiftBagAdapter;
import com.valbelor.ylsdk.android.presenter.AiftBagPresenter;
import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.android.view.contract.GiftCodeView;
import com.valbelor.ylsdk.api2.SdkConfig;
import com.valbelor.ylsdk.bean.AiftBagInfo;
import com.valbelor.ylsdk.bean.AiftMessageInfo;
import com.valbelor.ylsdk.util.ResourceUtil;
import com.valbelor.ylsdk.util.ToastUtil;

import java.util.List;

public class GiftCodeDialog extends BaseDialog implements GiftCodeView {
    /**
     * Static, so every showDialog call shares one dialog; it is rebuilt only when the current
     * activity differs from the one it was made for.
     */
    private static GiftCodeDialog instance;

    private ListView giftList;
    private ImageView closeIcon;
    private LinearLayout backLayout;

    private Button copyButton;
    /**
     * A new adapter is built each time showGiftBags receives a list; switchState refreshes it when
     * the user goes back to the list.
     */
    private AiftBagAdapter adapter;

    private RelativeLayout listLayout;
    private RelativeLayout messageLayout;

    private ImageView giftImage;

    private TextView nameText;
    private TextView contentText;
    private TextView codeText;

    private TextView funcButton;
    private RelativeLayout funcLayout;
    private TextView funcText;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter so the presenter is an AiftBagPresenter, which showInternal
        // and the claim listener cast it to.
        return newPresenter();
    }

    /**
     * Does nothing when there is no current activity or it is finishing; an already showing dialog
     * is left as it is, so repeated calls do not reload the list.
     */
    public static void showDialog() {
        Activity ac = SDKManager.getInstance().getActivity();
        if (ac != null && !ac.isFinishing()) {
            if (instance == null || instance.activity != ac) {
                instance = new GiftCodeDialog(ac);
            }
            if (!instance.isShowing()) {
                instance.showInternal();
            }
        }
    }

    /**
     * A no-op unless the current activity is alive and the shared dialog is showing.
     */
    public static void dismissDialog() {
        Activity ac = SDKManager.getInstance().getActivity();
        if (ac != null && !ac.isFinishing() && instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    private GiftCodeDialog(Activity context) {
        super(context);
    }

    /**
     * Loading starts before show(), so the dialog can appear empty and fill in when the presenter
     * calls showGiftBags.
     */
    private void showInternal() {
        ((AiftBagPresenter) presenter).loadAiftBags();
        show();
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_get_aift");
    }

    @Override
    public void bindViews(View view) {
        //礼包列表
        giftList = view.findViewById(getIdRes("lv_ylhd_aift_list"));
        //关闭按钮
        closeIcon = view.findViewById(getIdRes("ylhd_dialog_close"));
        // Taps on the close icon, back button, copy button and usage button all go to onClick,
        // which tells them apart by view id.
        closeIcon.setOnClickListener(this);
        //礼包详情返回按钮
        backLayout = view.findViewById(getIdRes("ll_ylhd_back"));
        backLayout.setOnClickListener(this);

        //礼包列表
        listLayout = view.findViewById(getIdRes("rl_ylhd_aift_list"));
        //礼包详情
        messageLayout = view.findViewById(getIdRes("rl_ylhd_aift_mssage"));

        //礼包图标
        giftImage = view.findViewById(getIdRes("iv_ylhd_aift_img"));

        //礼包名称
        nameText = view.findViewById(getIdRes("tv_ylhd_aift_name"));
        //礼包内容
        contentText = view.findViewById(getIdRes("tv_ylhd_aift_content"));
        //礼包兑换码
        codeText = view.findViewById(getIdRes("tv_ylhd_aift_code"));
        //复制按钮
        copyButton = view.findViewById(getIdRes("btn_ylhd_copy_code"));
        copyButton.setOnClickListener(this);
        //使用说明按钮
        funcButton = view.findViewById(getIdRes("tv_ylhd_aift_func_btn"));
        funcButton.setOnClickListener(this);

        //使用说明
        funcLayout = view.findViewById(getIdRes("rl_ylhd_aift_func"));
        //使用说明数据
        funcText = view.findViewById(getIdRes("tv_ylhd_aift_func"));
    }

    /**
     * Each known state shows one content layout and hides the rest, and the back button is visible
     * only in the detail and usage states; any other value changes nothing.
     */
    private void switchState(int state) {
        if (state == SdkConfig.STATE_GIFT_DETAIL) {
            //礼包详情
            backLayout.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.INVISIBLE);
            funcLayout.setVisibility(View.INVISIBLE);
        } else if (state == SdkConfig.STATE_GIFT_LIST) {
            //可领取礼包列表
            listLayout.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.INVISIBLE);
            messageLayout.setVisibility(View.INVISIBLE);
            funcLayout.setVisibility(View.INVISIBLE);
            // Makes the list redraw its rows from the adapter's data when the user comes back from
            // detail or usage.
            adapter.notifyDataSetChanged();
        } else if (state == SdkConfig.STATE_GIFT_USAGE) {
            //使用说明
            backLayout.setVisibility(View.VISIBLE);
            funcLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.INVISIBLE);
            messageLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected AiftBagPresenter<GiftCodeView> newPresenter() {
        return new AiftBagPresenter<>();
    }

    //创建礼包列表
    @Override
    public void showGiftBags(List<AiftBagInfo> list) {
        // Replaces any earlier adapter; tapping claim on a row becomes a loadAiftMessage request
        // with that bag's gift id.
        adapter = new AiftBagAdapter(activity, list);
        adapter.setClaimListener(new AiftBagAdapter.ClaimListener() {
            @Override
            public void onClaim(AiftBagInfo info) {
                ((AiftBagPresenter) presenter).loadAiftMessage(info.getGift_id());
            }
        });
        giftList.setAdapter(adapter);
    }

    //创建礼包中的信息
    @Override
    public void showGiftMessage(AiftMessageInfo info) {
        //切换为礼包中的信息
        switchState(SdkConfig.STATE_GIFT_DETAIL);
        // Concatenating with "" turns a null field into the text "null" instead of passing null to
        // setText.
        nameText.setText("" + info.getGift_title());
        contentText.setText("" + info.getContent());
        codeText.setText("" + info.getCode());
        funcText.setText("" + info.getFunc());
        // The same "valbelor_aift" drawable is shown while the image loads and when the URL is
        // null; dontAnimate turns off the load animation.
        Glide.with(activity)
                .load(info.getImage_url())
                .placeholder(ResourceUtil.getDrawable(activity, "valbelor_aift"))
                .fallback(ResourceUtil.getDrawable(activity, "valbelor_aift"))
                .dontAnimate()
                .into(giftImage);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == closeIcon.getId()) {
            dismiss();
        } else if (view.getId() == copyButton.getId()) {
            //复制礼包码
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
            // Copies whatever showGiftMessage last put in codeText, trimmed of surrounding spaces.
            cm.setText(codeText.getText().toString().trim());
            ToastUtil.show(activity, "亲！已经保存到粘贴板！");
        } else if (view.getId() == funcButton.getId()) {
            //使用说明
            switchState(SdkConfig.STATE_GIFT_USAGE);
        } else if (view.getId() == backLayout.getId()) {
            //返回礼包列表
            switchState(SdkConfig.STATE_GIFT_LIST);
        }
    }
}
