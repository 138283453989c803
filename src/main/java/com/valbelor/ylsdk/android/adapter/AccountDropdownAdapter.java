/*
 * Backs a dropdown list of saved accounts, where each row shows an account string and a close
 * icon, and the last row gets a different background. Tapping close passes the account to the
 * DropdownListener and removes it from the list given to the constructor, which is the caller's
 * own list object because only the reference is stored. It then signals onListShrunk when fewer
 * than two accounts remain and redraws the rows. setListener must be called before any close icon
 * is tapped, because the click handler calls the listener directly.
 */
package com.valbelor.ylsdk.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelor.ylsdk.bean.AccountPwdInfo;
import com.valbelor.ylsdk.util.ResourceUtil;

import java.util.List;

public class AccountDropdownAdapter extends BaseAdapter {

    private DropdownListener listener;
    Context context;
    List<AccountPwdInfo> items;
    LayoutInflater inflater;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public void setListener(DropdownListener listener) {
        this.listener = listener;
    }

    public AccountDropdownAdapter(Context context, List<AccountPwdInfo> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row in that case.
        return items != null ? items.size() : 0;
    }

    public AccountPwdInfo getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids shift down after a removal.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A view is inflated and its three child views are looked up only when no recycled view is
        // passed in; recycled views bring their holder back through the tag.
        if (view == null) {
            view = inflater.inflate(ResourceUtil.getLayout(context, "valbelor_item_accoount_list"), null);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) view.findViewById(ResourceUtil.getId(context, "rl_ylhd_dropdown"));
            holder.account = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_ylhd_account"));
            holder.closeButton = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_ylhd_account_close"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The last row uses the background with rounded bottom corners
        if (items.size() == position + 1) {
            holder.container.setBackgroundResource(ResourceUtil.getDrawable(context, "valbelor_dropdown_buttom_bg"));
        } else {
            holder.container.setBackgroundResource(ResourceUtil.getDrawable(context, "valbelor_dropdown_bg"));
        }
        // Prepending "" makes a null account show as the text null instead of reaching setText as
        // null.
        holder.account.setText("" + items.get(position).getAccount());
        // A fresh listener is attached on every bind because a recycled view may now show a
        // different position, and the handler must use the position bound here.
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the account before removal, while the entry still exists. For
                // example, with three accounts one tap leaves two and only the rows refresh, while
                // with two accounts one tap leaves one and onListShrunk fires.
                listener.onAccountRemoved("" + items.get(position).getAccount());
                items.remove(position);
                if (items.size() < 2) {
                    listener.onListShrunk();
                } else if (items.size() == 1) {
                    listener.onSingleAccount(items.get(position));
                }
                // Refreshing reruns getView, so the row that is now last picks up the bottom
                // background.
                notifyDataSetChanged();
            }
        });
        return view;
    }


    public class ViewHolder {
        RelativeLayout container;
        TextView account;
        ImageView closeButton;
    }


    /**
     * Callbacks fired only from the close icon's handler, where onAccountRemoved is always the
     * first call.
     */
    public interface DropdownListener {
        void onAccountRemoved(String account);

        void onListShrunk();

        void onSingleAccount(AccountPwdInfo info);
    }
}
