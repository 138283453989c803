/*
 * Shows a list of UserInfo.ReportRequiteBean entries in a dialog that has only a close button, as
 * one shared instance per current activity. showDialog skips null or empty lists, and showList
 * puts a fresh adapter on the ListView before showing.
 */
package com.valbelor.ylsdk.android.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.adapter.ReportRequiteAdapter;
import com.valbelor.ylsdk.android.presenter.BasePresenter;
import com.valbelor.ylsdk.bean.UserInfo;

import java.util.List;

public class ReportRequiteDialog extends BaseDialog {

    private static ReportRequiteDialog instance = null;
    private View closeView;
    private ListView reportList;

    /**
     * When the dialog is already showing, a new list is ignored rather than replacing the one on
     * screen.
     */
    public static void showDialog(List<UserInfo.ReportRequiteBean> list) {
        if (list == null || list.size() == 0) {// 避免空数据显示dialog
            return;
        }
        final Activity activity = SDKManager.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (instance == null || instance.activity != activity) {
                instance = new ReportRequiteDialog(activity);
            }
            if (!instance.isShowing()) {
                instance.showList(list);
            }
        }
    }

    /**
     * The adapter is set before show(), so the dialog appears with its rows already bound.
     */
    private void showList(List<UserInfo.ReportRequiteBean> list) {
        //设置适配器
        ReportRequiteAdapter adapter = new ReportRequiteAdapter(activity,list);
        reportList.setAdapter(adapter);
        show();
    }

    public ReportRequiteDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_dialog_report_requite");
    }

    @Override
    public void bindViews(View view) {
        closeView = view.findViewById(getIdRes("ylhd_dialog_close"));
        closeView.setOnClickListener(this);
        reportList = (ListView) view.findViewById(getIdRes("report_requite_list"));

    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; the data arrives as the showDialog argument.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Close is the only tap handled.
        if (v.getId() == closeView.getId()){
            dismiss();
        }
    }
}
