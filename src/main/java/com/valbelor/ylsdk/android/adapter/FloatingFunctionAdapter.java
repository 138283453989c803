/*
 * Shows a list of UserFunctionInfo entries, each row being an image loaded by Glide from the
 * entry's functionImg and a label with its function name. Views are inflated once, and their image
 * and label are kept in a tag holder for reuse. No click handling is set up here.
 */
package com.valbelor.ylsdk.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.glide.Glide;
import com.valbelor.ylsdk.bean.UserFunctionInfo;
import com.valbelor.ylsdk.util.ResourceUtil;

import java.util.List;

public class FloatingFunctionAdapter extends BaseAdapter {
    private Context context;
    private List<UserFunctionInfo> items;

    public FloatingFunctionAdapter(Context context, List<UserFunctionInfo> items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null){
            view = View.inflate(context, ResourceUtil.getLayout(context, "valbelor_item_flotation_home_page"), null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_ylhd_flotation_img"));
            holder.name = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_ylhd_flotation_name"));
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        Glide.with(context)
                .load(items.get(position).getFunctionImg())
                .into(holder.image);
        // Appending "" makes a null name appear as the text null.
        holder.name.setText(items.get(position).getFunctionName() + "");
        return view;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
    }
}
