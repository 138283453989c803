/*
 * Backs a list of AiftBagInfo entries, with each row showing an image loaded by Glide, a title and
 * a button. The button label reflects the item's clickState flag. A tap sets that flag and passes
 * the item to the ClaimListener, which must be set before any tap. The flag changes on the item
 * object, but the label only changes when the row is bound again.
 */
package com.valbelor.ylsdk.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.glide.Glide;
import com.valbelor.ylsdk.bean.AiftBagInfo;
import com.valbelor.ylsdk.util.ResourceUtil;

import java.util.List;

public class AiftBagAdapter extends BaseAdapter {

    private Context context;
    private List<AiftBagInfo> items;
    private ClaimListener claimListener;

    public AiftBagAdapter(Context context, List<AiftBagInfo> items) {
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null){
            view = View.inflate(context, ResourceUtil.getLayout(context, "valbelor_item_aift_bag"), null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_ylhd_aift_img"));
            holder.name = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_ylhd_aift_name"));
            holder.button = (Button) view.findViewById(ResourceUtil.getId(context, "btn_ylhd_aift_get"));
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // The same local drawable is shown while the URL loads and when the URL is null, and
        // dontAnimate skips Glide's fade-in.
        Glide.with(context)
                .load(items.get(position).getImage_url())
                .placeholder(ResourceUtil.getDrawable(context, "valbelor_aift"))
                .fallback(ResourceUtil.getDrawable(context, "valbelor_aift"))
                .dontAnimate()
                .into(holder.image);

        holder.name.setText(items.get(position).getGift_title());
        // Both branches set the text because a recycled row may still carry the other label.
        if (items.get(position).isClickState()){
            holder.button.setText("查看");
        }else {
            holder.button.setText("领取");
        }
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the listener runs, so the listener already sees the item
                // marked; no notifyDataSetChanged follows, so the label stays as it was until the
                // next bind.
                items.get(position).setClickState(true);
                claimListener.onClaim(items.get(position));
            }
        });
        return view;
    }


    class ViewHolder {
        ImageView image;
        TextView name;
        Button button;
    }

    public void setClaimListener(ClaimListener listener) {
        claimListener = listener;
    }


    public interface ClaimListener {
        void onClaim(AiftBagInfo item);
    }
}
