/*
 * Adapts a list of Game beans to list rows that each show an icon, a name and a status. getView
 * inflates a row layout by resource name only when no recycled view is given. It binds that row's
 * views into a ViewHolder stored as the view's tag, and on every call it refills the holder from
 * the game at the position. Tapping a row opens ActivityFriend hosting GameWebFragment, with the
 * Game passed as the extra extraGame.
 */
package com.evdavan.sdk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.ui.friend.ActivityFriend;
import com.evdavan.sdk.ui.game.GameWebFragment;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public final class GameListAdapter extends BaseAdapter {
    private Context         context;
    private List<Game> games;

    public GameListAdapter (final Context context, final List<Game> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public final int getCount() {
    	// A null list counts as empty, so the list shows no rows instead of failing.
    	return games == null ? 0 : games.size();
    }

    
    @Override
    public final Object getItem(final int position) {
	return games.get(position);
    }

    @Override
    public final long getItemId(final int position) {
	// The position doubles as the id, so an item's id changes if items before it are added or
	// removed.
	return position;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup group) {
	if (view == null) {
	    view = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "lib_item_game", "layout"), null);
	    final ViewHolder holder = new ViewHolder();
	    ViewInjector.inject(holder, view);
	    view.setTag(holder);
	}

	final ViewHolder holder = (ViewHolder)view.getTag();

	final Game game = games.get(position);
	// The placeholder is set first so a recycled row does not keep the previous game's icon until
	// the new one arrives.
	holder.avatar.setImageResource(ResourceUtils.getResourceId(context, "lib_account_mygame", "drawable"));
	ImageLoader.getInstance(context).showHeadWithAdapter(holder.avatar, game.getIcon(), this);

	holder.nameText.setText(game.getName());
	holder.statusText.setText(game.getStatus());
	// A new listener is set on each call so a recycled row opens the game now at this position.
	view.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    Intent intent = ActivityFriend.newIntent(context, GameWebFragment.class);
		    intent.putExtra("extraGame", game);
			context.startActivity(intent);
		}
	});
	return view;
    }

    private final class ViewHolder {

        @Binding(name = "lib_game_avatar", description = "id")
        private ImageView avatar;

        @Binding(name = "lib_game_name", description = "id")
        private TextView  nameText;
        
        @Binding(name = "lib_game_status", description = "id")
        private TextView  statusText;


    }
}
