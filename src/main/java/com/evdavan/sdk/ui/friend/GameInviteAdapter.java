/*
 * Lists game invites. Each row shows the inviter's avatar and nickname, the game name, and a
 * button label that depends on whether the game is installed. The agree button launches the
 * installed game's launcher activity when there is one, then sends an accept through
 * GameInviteResponseTask whether the game is installed or not; the deny button sends an ignore. On
 * success the task stores the new state on the invite and rebinds the list, and an accept notifies
 * OnInviteAcceptedListener only when the game was not installed. As the scroll listener, the
 * adapter holds back avatar downloads while scrolling and rebinds once the list settles.
 */
package com.evdavan.sdk.ui.friend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.GameInvite;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.Iterator;
import java.util.List;

public final class GameInviteAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private List<GameInvite>               invites;
    private boolean                        idle = true;
    Context                                context;
    private OnInviteAcceptedListener onInviteAcceptedListener;

    public GameInviteAdapter(Context context, List<GameInvite> invites) {
        this.context = context;
        this.invites = invites;
    }

    public final void setOnInviteAcceptedListener(OnInviteAcceptedListener onInviteAcceptedListener) {
        this.onInviteAcceptedListener = onInviteAcceptedListener;
    }

    /**
     * This only swaps the reference. The caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public final void setInvites(List<GameInvite> invites) {
        this.invites = invites;
    }

    @Override
    public final int getCount() {
        return invites == null ? 0 : invites.size();
    }

    @Override
    public final Object getItem(int position) {
        return getInviteAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        GameInviteViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "lib_item_game_invite_list", "layout"), null);
            holder = new GameInviteViewHolder();
            ViewInjector.inject(holder, convertView);
            convertView.setTag(holder);
        }
        holder = (GameInviteViewHolder) convertView.getTag();
        final GameInvite invite = getInviteAt(position);
        ImageLoader.getInstance(context).showHeadOrDownload(holder.headImage, invite.getHeadImg(), idle);
        holder.nickname.setText(invite.getNickname());

        // whether the invited game is already installed on this device
        boolean exist = false;
        // The installed-package list is fetched and scanned on every bind, so binding cost grows
        // with the number of installed apps. A null package name never matches, because
        // equals(null) is false, so exist stays false.
        Context packageContext = context;
        String packageName = invite.getPackageName();
        List<PackageInfo> list = packageContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo info : list) {
            if (info.packageName.equals(packageName)) {
                exist = true;
                break;
            }
        }


        // The button label is the only visible sign of whether the game was found.
        if (exist) {
            holder.agreeButton.setText("启动");
        } else {
            holder.agreeButton.setText("下载");
        }
        // Only IGNORE hides the buttons and shows the status text. ACCEPT, or any other state,
        // keeps the buttons visible.
        if (invite.getAgreeState() == GameInvite.AgreeState.IGNORE) {
            holder.operateLayout.setVisibility(View.GONE);
            holder.operateStatus.setVisibility(View.VISIBLE);
            holder.operateStatus.setText("已忽略邀请");
        } else {
            holder.operateLayout.setVisibility(View.VISIBLE);
            holder.operateStatus.setVisibility(View.GONE);
            holder.denyButton.setVisibility(View.VISIBLE);
        }
        // TextView.setWidth takes pixels, so this width does not scale with screen density.
        holder.agreeButton.setWidth(170);
        holder.status.setText("邀你玩  " + invite.getGameName());

        // exist is copied into a final local so the click listeners can capture it. The same value
        // becomes the task's silent flag.
        final boolean finalExist = exist;
        holder.denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A deny always reports an ignore. The silent flag has no effect here because
                // onSuccess only reads it on the accept path.
                new GameInviteResponseTask(context, false, invite, finalExist).start();
            }
        });
        holder.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalExist) {
                    // launch the installed game through its launcher activity
                    final String pkg = invite.getPackageName();
                    // getPackageInfo throws NameNotFoundException if the game was removed after
                    // this row was bound; the user then gets a toast instead of a launch.
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
                        PackageManager manager = context.getPackageManager();
                        Intent intent = new Intent(Intent.ACTION_MAIN, null);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setPackage(packageInfo.packageName);
                        // Resolves the package's launcher activity. info stays null if the query
                        // returns nothing, and then no activity is started.
                        Iterator<ResolveInfo> iterator = manager.queryIntentActivities(intent, 0).iterator();
                        ResolveInfo info = iterator.hasNext() ? iterator.next() : null;
                        if (info != null) {
                            String packageAndroidmenifest = info.activityInfo.packageName;
                            String className = info.activityInfo.name;
                            Intent handler = new Intent(Intent.ACTION_MAIN);
                            handler.addCategory(Intent.CATEGORY_LAUNCHER);
                            ComponentName cn = new ComponentName(packageAndroidmenifest, className);
                            handler.setComponent(cn);
                            context.startActivity(handler);
                        }
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        ToastUtil.show(context, "无法打开本地应用");
                    }
                }
                // This runs after the launch attempt, even if the launch failed or was skipped.
                // With silent equal to finalExist, the accepted listener fires only for games that
                // were not installed.
                new GameInviteResponseTask(context, true, invite, finalExist).start();
            }
        });
        return convertView;
    }

    private GameInvite getInviteAt(int position) {
        return invites.get(position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Called after an accept succeeds, but only when the game was not installed at bind time.
     */
    public interface OnInviteAcceptedListener {
        public void onInviteAccepted(GameInvite gameInvite);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Touch scrolling falls through to fling, so both pause avatar downloads.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                setIdle(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                setIdle(true);
                break;
            default:
                break;

        }
    }

    /**
     * Every idle event rebinds all rows so avatars deferred during the scroll load; going busy
     * only records the flag.
     */
    private void setIdle(boolean idle) {
        this.idle = idle;
        if (this.idle) {
            notifyDataSetChanged();
        }
    }

    private final class GameInviteViewHolder {

        @Binding(name = "friend_avatar", description = "id")
        private ImageView headImage;

        @Binding(name = "friend_nickname", description = "id")
        private TextView  nickname;


        @Binding(name = "friend_status", description = "id")
        private TextView  status;

        @Binding(name = "new_friend_operate_layout", description = "id")
        private View      operateLayout;

        @Binding(name = "agree_friend_request", description = "id")
        private Button    agreeButton;

        @Binding(name = "deny_friend_request", description = "id")
        private Button    denyButton;

        @Binding(name = "new_friend_operate_status", description = "id")
        private TextView  operateStatus;

    }

    /**
     * Sends one accept or ignore for an invite and is started with start(). StandardResultTask
     * shows the progress message and passes a successful result to onSuccess.
     */
    final class GameInviteResponseTask extends StandardResultTask {

        private Context context;
        private boolean accept;
        private GameInvite invite;
        private boolean silent;

        private GameInviteResponseTask(Context context, boolean accept, GameInvite invite, boolean silent) {
            super(context, "正在发送请求，请稍候...");
            this.context = context;
            this.accept = accept;
            this.invite = invite;
            this.silent = silent;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Sends the current account, the decision and the whole invite.
            return new ApiClient(context).respondGameInvite(SdkCore.getInstance().getAccount(context), accept, invite);
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // The new state is stored on the shared invite object, so the rebind after it reads
            // the updated state.
            if (accept) {
                invite.setAgreeState(GameInvite.AgreeState.ACCEPT);
                if (!silent && onInviteAcceptedListener != null) {
                    onInviteAcceptedListener.onInviteAccepted(invite);
                }
            } else {
                invite.setAgreeState(GameInvite.AgreeState.IGNORE);
            }
            notifyDataSetChanged();
        }
    }
}
