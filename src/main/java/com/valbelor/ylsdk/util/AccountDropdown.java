/*
 * Shows a popup list of saved account and password pairs under a username field, and fills the
 * username and password fields when a row is picked. showAccountDropdown turns the supplied map
 * into AccountPwdInfo rows for an AccountDropdownAdapter and anchors a PopupWindow below the
 * username field. While the popup is open it swaps the arrow icon and the field background. The
 * adapter calls back through DropdownListener when an account is removed, when the list shrinks,
 * and with a single account; removals are written back through PreferenceUtil.
 */
package com.valbelor.ylsdk.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valbelor.ylsdk.android.adapter.AccountDropdownAdapter;
import com.valbelor.ylsdk.bean.AccountPwdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 账号下拉列表
 */

public class AccountDropdown {

    /**
     * Shared popup and adapter. Each showAccountDropdown call replaces both, and the row-click
     * handler sets popupWindow to null after dismissing it.
     */
    private PopupWindow popupWindow;
    private AccountDropdownAdapter adapter;
    private static AccountDropdown instance;
    /**
     * Lazily created synchronized singleton; the instance keeps the last popup and adapter between
     * calls.
     */
    public static synchronized AccountDropdown getInstance() {
        if (instance == null){
            instance = new AccountDropdown();
        }
        return instance;
    }
    /**
     * 显示登录列表
     */
    public void showAccountDropdown(Context context, final EditText usernameEdit, final EditText passwordEdit, final ImageView arrowView, final HashMap<String,String> map) {

        // Selected background while the popup is open; the dismiss listener restores the normal
        // one.
        usernameEdit.setBackgroundResource(ResourceUtil.getDrawable(context, "valbelor_login_edit_text_select_bg"));

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout accountLayout = (LinearLayout) inflater.inflate(ResourceUtil.getLayout(context,"valbelor_dropdown_account"), null);

        ListView listView = (ListView) accountLayout.findViewById(ResourceUtil.getId(context,"lv_ylhd_account_list"));


        // One row per map entry, in the map's own iteration order; a HashMap gives no fixed order.
        List<AccountPwdInfo> dataList = new ArrayList<>();
        for (Object key : map.keySet()) {
            String k = key.toString();
            AccountPwdInfo accountPwd = new AccountPwdInfo();
            accountPwd.setAccount(k);
            accountPwd.setPwd(map.get(k));
            dataList.add(accountPwd);
        }
        adapter = new AccountDropdownAdapter(context, dataList);
        listView.setAdapter(adapter);
        popupWindow = new PopupWindow(usernameEdit);

        // The popup takes the field's current width, which is 0 if the field has not been laid out
        // yet.
        popupWindow.setWidth(usernameEdit.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with the outside-touchable and focusable settings below,
        // lets PopupWindow close on outside touches and the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(accountLayout);

        // 设置位置
        popupWindow.showAsDropDown(usernameEdit, 0, 0);
        arrowView.setImageResource(ResourceUtil.getDrawable(context,"valbelor_upward"));

        // Runs on every dismissal path (row click, outside touch, onListShrunk), so the arrow and
        // background are restored here once rather than in each path.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                arrowView.setImageResource(ResourceUtil.getDrawable(context,"valbelor_down"));
                usernameEdit.setBackgroundResource(ResourceUtil.getDrawable(context, "valbelor_login_edit_text_bg"));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 选择item使可编辑框取得值
                usernameEdit.setText(""+adapter.getItemAt(position).getAccount());
                passwordEdit.setText(""+adapter.getItemAt(position).getPwd());

                popupWindow.dismiss();
                popupWindow = null;

            }
        });

        adapter.setListener(new AccountDropdownAdapter.DropdownListener() {
            @Override
            public void onAccountRemoved(String account) {
                //account为要删除的
                map.remove(account);
                PreferenceUtil.getInstance().saveAccountPasswordMap(map);
            }

            @Override
            public void onListShrunk() {
                // Closes the popup and hides the arrow, so the dropdown can no longer be opened
                // from it.
                popupWindow.dismiss();
                arrowView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSingleAccount(AccountPwdInfo infoHD) {
                // Fills both fields straight from the given account without closing the popup.
                usernameEdit.setText(""+infoHD.getAccount());
                passwordEdit.setText(""+infoHD.getPwd());
            }
        });
    }
}
