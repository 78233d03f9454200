/*
 * Binds nearby users to list rows. Each row shows an avatar, a nickname with a sex icon, a rounded
 * distance label, game info, and either a say-hello button or a done label. Rows are recycled
 * through a ViewHolder kept in the view tag, so getView sets or clears each field on every bind.
 * The say-hello button passes the row position to a SayHelloListener that the owner sets, and a
 * tap on the row opens that user's profile. Its scroll callbacks track whether the list is idle,
 * pass that to the image loader and rebind rows when scrolling stops.
 */
package com.evdavan.sdk.ui.lbs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.UserLbsView;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.UserProfileFragment;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public final class NearbyUserAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * The owner implements this to act on a say-hello tap; position is the row's index in the
     * adapter's current list.
     */
    public interface SayHelloListener{
        public void onSayHello(int position);
    }

    private List<UserLbsView> users;
    private Activity activity;
    /**
     * Starts true and changes only through onScrollStateChanged; each bind passes it to
     * showHeadOrDownload.
     */
    private boolean idle = true;

	private SayHelloListener sayHelloListener;

    /**
     * ViewInjector fills these fields from the Binding names once per inflated row, and the holder
     * then lives in the row's tag.
     */
    private final class ViewHolder{
        @Binding(name = "head_portrait", type = "id")
        private ImageView headImage;
        @Binding(name = "nike_name", type = "id")
        private TextView nickname;
        @Binding(name = "source_msg", type = "id")
        private TextView sourceMsg;
        @Binding(name = "distance", type = "id")
        private TextView distance;
        @Binding(name = "add_button", type = "id")
        private TextView addButton;
        @Binding(name = "phone_icon", type = "id")
        private ImageView phoneIcon;
        @Binding(name = "added_text", type = "id")
        private TextView addedText;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * The caller's list is kept by reference, so changes made to it show once notifyDataSetChanged
     * runs.
     */
    public NearbyUserAdapter(Activity a, List<UserLbsView> l) {
        this.users = l;
        this.activity = a;
    }

    public final void setUsers(List<UserLbsView> users) {
        // Only swaps the reference; the caller must call notifyDataSetChanged, as SayHelloTask
        // does.
        this.users = users;
    }

    private int getDrawableId(String idString){
        // getIdentifier looks the name up in the app's own package and returns 0 when no such
        // resource exists.
        return activity.getResources().getIdentifier(idString, "drawable", activity.getPackageName());
    }

    private int getResourceId(String name,String type) {
        Resources r = activity.getResources();
        return r.getIdentifier(name, type,	activity.getPackageName());

    }

    @Override
    public final int getCount() {
        // A null list counts as empty; getItem and getView assume a non-null list.
        return (users == null) ? 0 :users.size();
    }

    @Override
    public final Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a fresh inflate creates and injects a holder; a recycled view reuses the one in its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResourceUtils.getResourceId(activity, "lib_item_friend_list_addfriend", "layout"), null);
            viewHolder = new ViewHolder();
            ViewInjector.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final UserLbsView user = users.get(position);

        ImageLoader.getInstance(activity).showHeadOrDownload(viewHolder.headImage, user.getHeadImg(), idle);
        viewHolder.nickname.setText(user.getNickname());
        // Portrait fixes the nickname at 125 dp wide, converted to pixels for the screen density;
        // landscape lifts the maximum width.
        if (activity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            viewHolder.nickname.setWidth(DensityUtil.dpToPx(activity, 125));
        }else{
            viewHolder.nickname.setMaxWidth(Integer.MAX_VALUE);
        }
        // "true" gets the boy icon and "false" the girl icon, the strings ChooseSexFragment
        // stores. Any other value leaves whatever drawable a recycled row already had.
        if (!TextUtils.isEmpty(user.getSex()) &&user.getSex().equals("true")) {
            Drawable drawable = activity.getResources().getDrawable(getDrawableId("lib_boy"));
            viewHolder.nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }else if (!TextUtils.isEmpty(user.getSex()) && user.getSex().equals("false")) {
            Drawable drawable = activity.getResources().getDrawable(getDrawableId("lib_girl"));
            viewHolder.nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }

        // Negative distance leaves the previous text on a recycled row; example 350 shows "4百米以内",
        // 2500 shows "3公里以内".
        if(user.getDistance()>=0){
            int distance = user.getDistance();
            String showDis = "";
            if(distance<0){
                showDis = null;
            }else if(distance<10){
                showDis = "10米以内";
            }else if(distance<50){
                showDis = "50米以内";
            }else if(distance<100){
                showDis = "100米以内";
            }else if(distance<=900){
                showDis = (distance + 99)/100  + "百米以内";
            }else{
                showDis = (distance + 999)/1000+"公里以内";
            }

            viewHolder.distance.setText(showDis);
        }

        // Distances under 10, negatives included, are drawn in red, and all others in the hint
        // colour.
        if(user.getDistance()<10){
            viewHolder.distance.setTextColor(activity.getResources().getColor(getResourceId("lib_red", "color")));
        }else{
            viewHolder.distance.setTextColor(activity.getResources().getColor(getResourceId("lib_hint_color", "color")));
        }

        viewHolder.phoneIcon.setVisibility(View.GONE);
        // Empty game info clears the recycled row's old text.
        if(!TextUtils.isEmpty(user.getGameInfo())){
            viewHolder.sourceMsg.setText(user.getGameInfo());
        }else{
            viewHolder.sourceMsg.setText("");
        }

        // Both labels are set on every bind, and only one of them is visible, as chosen below.
        viewHolder.addButton.setText(activity.getResources().getString(getResourceId("lib_say_hello","string")));
        viewHolder.addedText.setText(activity.getResources().getString(getResourceId("lib_say_hello_success","string")));

        // The listener is set again on each bind so a recycled row reports its current position,
        // not the one it was first built for.
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user!=null){
                    if(sayHelloListener!=null){
                    	sayHelloListener.onSayHello(position);
                    }
                }
            }
        });

        // A tap anywhere on the row opens the profile screen, passing the user id under "uid".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CommunityActivity.createFragmentIntent(activity, UserProfileFragment.class);
                intent.putExtra("uid", user.getUserId());
                activity.startActivity(intent);
            }
        });

        // A greeted row shows the done label instead of the button; SayHelloTask sets this flag
        // after the server confirms.
        if(user.isIfSayHello()){
            viewHolder.addButton.setVisibility(View.GONE);
            viewHolder.addedText.setVisibility(View.VISIBLE);
        }else{
            viewHolder.addButton.setVisibility(View.VISIBLE);
            viewHolder.addedText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Only the change to idle triggers a redraw, so rows bound during a scroll are bound again
     * with idle true once it stops.
     */
    private void setIdle(boolean idle) {
        this.idle = idle;
        if (this.idle) {
            this.notifyDataSetChanged();
        }
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and flinging both count as busy; any other state leaves idle as it was.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                this.setIdle(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            	this.setIdle(false);
                break;
            default:
                break;
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Until a listener is set, say-hello taps do nothing; NearbyLocateFragment sets one right
	 * after building the adapter.
	 */
	public void setSayHelloListener(SayHelloListener sayHelloListener) {
		this.sayHelloListener = sayHelloListener;
	}
}
