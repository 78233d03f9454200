/*
 * Turns a list of winners into rows that show a masked user name and the time of the win. The list
 * is held by reference, so changes the caller makes show up once it calls notifyDataSetChanged.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvetro.util.StringUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareCdkeyDetail;

import java.text.SimpleDateFormat;
import java.util.List;

public class CdkeyDetailWinnerAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflator;

	private List<WelfareCdkeyDetail.Winner> mWinnerList;

	private SimpleDateFormat mFormatter;

	public CdkeyDetailWinnerAdapter(Context context, List<WelfareCdkeyDetail.Winner> buyHistories) {
		mContext = context;
		mWinnerList = buyHistories;
		mInflator = LayoutInflater.from(mContext);
		// Uses the device's default locale and time zone for every row.
		mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int getCount() {
		return mWinnerList.size();
	}

	@Override
	public Object getItem(int position) {
		return mWinnerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs change whenever the list is reordered or
		// refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated fresh when there is no recycled view or the recycled one carries no
		// ViewHolder tag.
		if ((convertView == null) || (convertView.getTag() == null)) {
			holder = new ViewHolder();
			convertView = mInflator.inflate(R.layout.welfare_cdkey_detail_winner_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.buy_history_name);
			holder.time = (TextView) convertView.findViewById(R.id.buy_history_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row's old text is cleared before it is rebound.
			holder.name.setText("");
			holder.time.setText("");
		}

		WelfareCdkeyDetail.Winner winner = mWinnerList.get(position);
		String userName = winner.username;
		// mask every character of the user name except the first and the last
		if (!StringUtil.isNullOrEmpty(userName)) {
			// Names of one or two characters are shown unchanged; longer ones keep the first and
			// last characters, and [\s\S] matches any character, so "player" becomes "p****r".
			if (userName.length() > 2) {
			    
			    char start = userName.charAt(0);
			    char end = userName.charAt(userName.length() - 1);
			    userName = start + userName.substring(1, userName.length() - 1).replaceAll("[\\s\\S]", "*") + end;
			}
		}

		holder.name.setText(userName);
		// winner.time is multiplied by 1000 to turn seconds into the milliseconds that format
		// expects, and the long literal makes the product long, so it cannot overflow int.
		holder.time.setText(mFormatter.format(winner.time * 1000L));

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView time;
	}

}
