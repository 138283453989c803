/*
 * Lists PayConfig.ListBean payment channels through CommonAdapter, with each row showing a
 * Glide-loaded image, the channel name and an optional amount label. A tap on the row's layout
 * view passes the bean to itemClickListener when one is set. The holder's four views are looked up
 * once per inflated row. Binding, including the amount label's visibility, runs on every bind.
 */
package com.valbelor.ylsdk.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.glide.Glide;
import com.valbelor.ylsdk.bean.PayConfig;

import java.util.List;

public class PayChannelAdapter extends CommonAdapter<PayConfig.ListBean, PayChannelAdapter.ViewHolder> {
    public PayChannelAdapter(Context context, List<PayConfig.ListBean> items) {
        super(context, items);
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes("valbelor_item_select_pay");
    }

    @Override
    public ViewHolder createHolder(View view) {
        return buildHolder(view);
    }

    @Override
    public void bindItem(PayConfig.ListBean item, ViewHolder viewHolder) {
        bindPayConfig(item, viewHolder);
    }

    public PayChannelAdapter.ViewHolder buildHolder(View view) {
        return new ViewHolder(view);
    }

    public void bindPayConfig(final PayConfig.ListBean bean, PayChannelAdapter.ViewHolder holder) {
        // dontAnimate drops Glide's fade-in for the channel image.
        Glide.with(context)
                .load(bean.getImage())
                .dontAnimate()
                .into(holder.image);

        holder.name.setText(bean.getName());


        // Show the remaining balance only for non-default channels that have one
        if (bean.getIs_default() == null && bean.getCount() != null && bean.getCount() > 0) {
            holder.currency.setVisibility(View.VISIBLE);
            String currency = "(剩余:\u00a5"+bean.getCount()+")";
            holder.currency.setText(currency);
        }else {
            holder.currency.setVisibility(View.GONE);
        }
        // The handler captures the bean bound here; with a null listener the tap has no effect.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null){
                    itemClickListener.accept(bean);
                }
            }
        });
    }

    class ViewHolder extends CommonAdapter.ViewHolder {
        private View layout;
        private ImageView image;
        private TextView name;
        private TextView currency;

        public ViewHolder(View view) {
            layout = view.findViewById(getIdRes("ylhd_select_pay_item_layout"));
            image = (ImageView) view.findViewById(getIdRes("ylhd_select_pay_item_image"));
            name = (TextView) view.findViewById(getIdRes("ylhd_select_pay_item_name"));
            currency = (TextView) view.findViewById(getIdRes("ylhd_select_pay_item_currency"));
        }
    }
}
