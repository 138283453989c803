/*
 * Subclasses supply a layout id, a holder factory and a bind step. getView calls getLayoutId and
 * createHolder only when no recycled view is passed in, and it calls bindItem for every row. The
 * itemClickListener field is left for subclasses to invoke from their own click handlers. getIdRes
 * and getLayoutRes turn resource names into ids through ResourceUtil.
 */
package com.valbelor.ylsdk.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valbelor.ylsdk.util.ResourceUtil;

import java.util.List;

/**
 * Base list adapter that inflates a layout once per row, caches a holder in the
 * view's tag and delegates binding to subclasses.
 */
public abstract class CommonAdapter <T, V extends CommonAdapter.ViewHolder> extends BaseAdapter {
    private List<T> items;
    protected Context context;
    protected ItemClickListener<T> itemClickListener;

    protected List<T> getItems(){
        return items;
    }

    public void setItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public CommonAdapter(Context context, List<T> items){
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
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        V holder;
        if (view == null) {
            view = View.inflate(context, getLayoutId(), null);
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            // Unchecked cast that holds as long as every recycled view came from this adapter's
            // getView, which stores a V in each tag it sets.
            holder = (V) view.getTag();
        }

        bindItem(items.get(position), holder);

        return view;
    }

    /**
     * Empty base type that bounds V; subclasses declare their own view fields.
     */
    public static class ViewHolder {}

    public abstract int getLayoutId();

    public abstract V createHolder(View view);

    public abstract void bindItem(T item, V holder);

    /**
     * Subclass holders call this while they are being built, which works because the constructor
     * has already set context.
     */
    protected int getIdRes(String idName){
        return ResourceUtil.getId(context, idName);
    }

    public int getLayoutRes(String layoutName) {
        return ResourceUtil.getLayout(context, layoutName);
    }
}
