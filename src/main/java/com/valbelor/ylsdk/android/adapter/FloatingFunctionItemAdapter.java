/*
 * Binds UserFunctionInfo entries through CommonAdapter, using the same row layout and image and
 * name ids as FloatingFunctionAdapter, plus a clickable layout view. CommonAdapter's getView
 * reaches buildHolder through createHolder once per inflated row, and reaches bindFunction through
 * bindItem on every bind. Tapping the row's layout view hands its entry to the shared
 * itemClickListener if one is set.
 */
package com.valbelor.ylsdk.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.glide.Glide;
import com.valbelor.ylsdk.bean.UserFunctionInfo;

import java.util.List;

public class FloatingFunctionItemAdapter extends CommonAdapter<UserFunctionInfo, FloatingFunctionItemAdapter.ViewHolder> {
    public FloatingFunctionItemAdapter(Context context, List<UserFunctionInfo> items) {
        super(context, items);
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_item_flotation_home_page");
    }

    @Override
    public ViewHolder createHolder(View view) {
        return buildHolder(view);
    }

    @Override
    public void bindItem(UserFunctionInfo item, ViewHolder viewHolder) {
        bindFunction(item, viewHolder);
    }

    public FloatingFunctionItemAdapter.ViewHolder buildHolder(View view) {
        return new ViewHolder(view);
    }

    public void bindFunction(final UserFunctionInfo bean, FloatingFunctionItemAdapter.ViewHolder holder) {
        Glide.with(context)
                .load(bean.getFunctionImg())
                .into(holder.image);

        holder.name.setText(bean.getFunctionName());
        // The click handler is replaced on each bind so a recycled row reports the entry it now
        // shows; with a null listener the tap does nothing.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null){
                    itemClickListener.accept(bean);
                }
            }
        });
    }

    /**
     * A non-static inner class, so its constructor can call the adapter's getIdRes, which relies
     * on the adapter's context.
     */
    class ViewHolder extends CommonAdapter.ViewHolder {
        private View layout;
        private ImageView image;
        private TextView name;


        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(getIdRes("iv_ylhd_flotation_img"));
            name = (TextView) view.findViewById(getIdRes("tv_ylhd_flotation_name"));
            layout = view.findViewById(getIdRes("tv_ylhd_flotation_layout"));
        }
    }

}
