/*
 * Backs a list of saved accounts, where each row shows the account's nickname, an icon chosen by
 * its platform and a delete button. The adapter holds the caller's list by reference, and
 * setAccounts swaps it and redraws. Rows are recycled through a view holder stored in each row's
 * tag. Tapping delete hands the row's Account to the listener set by setOnDeleteListener; the
 * adapter itself never removes anything, so updating the list is up to that listener's owner.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceUtils;

import java.util.List;

/**
 * 已经登录的帐户
 * @see BaseAdapter
 * @see Account
 * 
 */
public final class AccountListAdapter extends BaseAdapter {
    public interface OnAccountDeleteListener {
        void onAccountDelete(Account account);
    }

    private List<Account> accounts;
    private Context context;
    private LayoutInflater inflater;
    private OnAccountDeleteListener listener;

    public AccountListAdapter(Context context, List<Account> accounts) {
        this.context = context;
        this.accounts = accounts;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * 设置删除按钮监听器
     * 
     */
    public final void setOnDeleteListener(OnAccountDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * 设置帐户列表
     * 
     */
    public final void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
        // Only the reference is stored, so later changes made to this same list show only after
        // another notify.
        notifyDataSetChanged();
    }

    public final int getCount() {
        // A null or empty list counts as zero rows, so the list view asks for no items.
        if (accounts != null && accounts.size() != 0) {
            return accounts.size();
        }
        return 0;
    }

    public final Object getItem(int position) {
        return accounts.get(position);
    }

    public final long getItemId(int position) {
        // The position doubles as the id, so an account's id changes whenever rows before it are
        // added or removed.
        return position;
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
        AccountViewHolder viewHolder;
        if (convertView == null) {
            // Only a fresh row inflates the layout and looks up its child views by resource name.
            // The holder goes into the tag so recycled rows skip these lookups.
            convertView = inflater.inflate(ResourceUtils.getResourceId(context, "lib_item_myaccount", "layout"), null);

            viewHolder = new AccountViewHolder();
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(ResourceUtils.getResourceId(context,
                    "lib_account_item", "id"));
            viewHolder.nameText = (TextView) convertView
                    .findViewById(ResourceUtils.getResourceId(context, "lib_name", "id"));
            viewHolder.deleteButton = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context,
                    "lib_delete", "id"));
            viewHolder.platformIcon = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context,
                    "lib_platform_tip", "id"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AccountViewHolder) convertView.getTag();
        }
        // Text and icon are set on every bind, so a recycled row is rewritten for its new account.
        // A platform outside the five cases leaves whatever icon the row already had.
        String name = accounts.get(position).getNick();
        viewHolder.nameText.setText(name);
        // misc :platform icon
        switch (accounts.get(position).getPlatform()) {
        case Account.PLATFORM_TEMP:
            viewHolder.platformIcon.setImageResource(ResourceUtils.getResourceId(context, "lib_nick_icon_temp",
                    "drawable"));
            break;
        case Account.PLATFORM_EVDAVAN:
            viewHolder.platformIcon.setImageResource(ResourceUtils.getResourceId(context, "lib_platform_tip_evdavan",
                    "drawable"));
            break;
        case Account.PLATFORM_QQ:
            viewHolder.platformIcon.setImageResource(ResourceUtils.getResourceId(context, "lib_platform_tip_qq",
                    "drawable"));
            break;
        case Account.PLATFORM_SINA:
            viewHolder.platformIcon.setImageResource(ResourceUtils.getResourceId(context, "lib_platform_tip_sina",
                    "drawable"));
            break;
        case Account.PLATFORM_PWRD:
            viewHolder.platformIcon.setImageResource(ResourceUtils.getResourceId(context, "lib_platform_tip_pwrd",
                    "drawable"));
            break;
        } // end switch
          // misc : delete button's on click listener
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Account account = accounts.get(position);
                listener.onAccountDelete(account);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views found once at inflate time.
     */
    static final class AccountViewHolder {
        RelativeLayout itemLayout;
        TextView nameText;
        ImageView deleteButton;
        ImageView platformIcon;
    }
}
