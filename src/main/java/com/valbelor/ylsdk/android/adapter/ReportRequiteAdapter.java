/*
 * Renders UserInfo.ReportRequiteBean entries via CommonAdapter. Each row holds a sentence built
 * from the entry's update time, reported role and type, plus separate text views for the type and
 * the role. Holders look up three TextViews by name once per inflated row. bindReport rebuilds the
 * styled sentence on every bind.
 */
package com.valbelor.ylsdk.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valbelor.ylsdk.bean.UserInfo;

import java.util.List;

public class ReportRequiteAdapter extends CommonAdapter<UserInfo.ReportRequiteBean, ReportRequiteAdapter.ViewHolder> {
    public ReportRequiteAdapter(Context context, List<UserInfo.ReportRequiteBean> items) {
        super(context, items);
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_item_report_requite");
    }

    @Override
    public ViewHolder createHolder(View view) {
        return buildHolder(view);
    }

    @Override
    public void bindItem(UserInfo.ReportRequiteBean item, ViewHolder viewHolder) {
        bindReport(item, viewHolder);
    }

    public ReportRequiteAdapter.ViewHolder buildHolder(View view) {
        return new ReportRequiteAdapter.ViewHolder(view);
    }

    public void bindReport(UserInfo.ReportRequiteBean bean, ReportRequiteAdapter.ViewHolder holder) {
        // A new builder is made per bind, so styling from a previous row never carries over.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("您于 ");
        sb.append(bean.getUpdate_at());
        // Each span starts at the current length minus the piece just appended, so it covers
        // exactly that piece. For example, after the three-character prefix, an update_at of
        // length 10 gets a span from 3 to 13. Because length() is read on each of the three
        // values, none of them may be null.
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#4b7eff")), sb.length() - bean.getUpdate_at().length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(" 提交了对玩家 ");
        sb.append(bean.getRepot_role());
        // Same pattern for the role, whose span starts right after the fixed connector text and
        // ends at the builder's new end.
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#4b7eff")), sb.length() - bean.getRepot_role().length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(" 的 ");
        sb.append(bean.getType());
        // The type is colored the same way, and it is the last value to get a span.
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#4b7eff")), sb.length() - bean.getType().length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(" 行为举报，经过系统审核，该玩家已被");
        // The closing text gets no span, so only the three field values appear in the #4b7eff
        // color.
        sb.append("处罚");

        // Passing the builder itself keeps its spans, since it is a Spanned CharSequence.
        holder.text.setText(sb);
        holder.type.setText(bean.getType());
        holder.role.setText(bean.getRepot_role());
    }

    class ViewHolder extends CommonAdapter.ViewHolder {
        private TextView text;
        private TextView type;
        private TextView role;

        /**
         * Runs once per inflated row from createHolder, and relies on the adapter's context
         * through getIdRes.
         */
        public ViewHolder(View view) {
            text = (TextView) view.findViewById(getIdRes("report_requite_text"));
            type = (TextView) view.findViewById(getIdRes("report_requite_type"));
            role = (TextView) view.findViewById(getIdRes("report_requite_repot_role"));
        }
    }
}
