/*
 * Shows a grid of share targets over a transparent background and runs the chosen one. onInitData
 * reads the share fields from the arguments and builds six ShareMethod entries in fixed order,
 * each with its own click action. ShareMethodAdapter renders shareMethods into the GridView and
 * attaches each entry's listener to its row. Mail, SMS and the two Weixin targets share at once.
 * The two Weibo targets check the account's BindInfo and either switch to that service's share
 * fragment or start the login flow with a share bundle. Touching the surrounding layout goes back.
 */
package com.evdavan.sdk.ui.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ShareMethod;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;

public class ShareMethodPickerFragment extends BaseFragment2 {

	private GridView pickerView;

	private LinearLayout pickerLayout;

	private ShareMethod mailMethod;
	private ShareMethod messageMethod;
	private ShareMethod sinaMethod;
	private ShareMethod qqWeiboMethod;
	private ShareMethod weixinFriendMethod;
    private ShareMethod weixinCommunityMethod;

	/**
	 * The adapter reads this list directly, so its order is the grid order.
	 */
	private ArrayList<ShareMethod> shareMethods = new ArrayList<ShareMethod>();

	/**
	 * Refreshed in onResume as well as onInitData, so a binding made in another screen is seen
	 * when the picker returns.
	 */
	Account account;

	String shareTitle;
	String shareUrl;
	String shareContent;
	String sharePicUrl;
    String sharePicPath;

	@Override
	protected void onInitData() {
		account = mCorePlatform.getAccount(mContext);

		if (getArguments() != null) {
			shareTitle = getArguments().getString("share_title");
			shareUrl = getArguments().getString("share_url");
			shareContent = getArguments().getString("share_content");
			sharePicUrl = getArguments().getString("share_pic_url");
            sharePicPath = getArguments().getString("share_pic_path");
		}

		// Clearing first keeps a repeated onInitData from adding the six entries twice.
		shareMethods.clear();
		mailMethod = new ShareMethod(getResId("lib_share_icon_mail", "drawable"), getResString("ShareMethodPickerFragment_1"));
		mailMethod.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent data = new Intent(android.content.Intent.ACTION_SEND);
						data.setType("text/plain");
						// EXTRA_EMAIL carries an empty string, so no recipient is filled in.
						data.putExtra(android.content.Intent.EXTRA_EMAIL, "");
						data.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
						data.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);

                        // With a picture path, the file is attached and the last setType wins,
                        // giving message/rfc822. Without one, the type stays text/plain.
                        if (!TextUtils.isEmpty(sharePicPath)) {
                            data.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sharePicPath));
                            data.setType("image/*");
                            data.setType("message/rfc822");
                        }

                        startActivity(Intent.createChooser(data, getResString("ShareMethodPickerFragment_10")));
						// Goes back right after the chooser starts, so the picker does not stay
						// under it.
						goBack();
					}
				});
		shareMethods.add(mailMethod);

		messageMethod = new ShareMethod(getResId("lib_share_icon_message", "drawable"), getResString("ShareMethodPickerFragment_2"));
		messageMethod.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// smsto: carries no number, so the user picks a recipient. If no app
							// handles it, startActivity throws before goBack, and the picker stays
							// open with a toast.
							Uri smsUri = Uri.parse("smsto:");
							Intent shareIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
							shareIntent.putExtra("sms_body", shareContent);
							startActivity(shareIntent);

							goBack();
						} catch (ActivityNotFoundException e) {
							ToastUtil.show(mContext, getResString("ShareMethodPickerFragment_3"));
						}
					}
				});
		shareMethods.add(messageMethod);

		sinaMethod = new ShareMethod(getResId("lib_share_icon_sina", "drawable"), getResString("ShareMethodPickerFragment_4"));
		sinaMethod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sina needs only shareContent, while QQ below needs title, URL and content. When
				// account is null, neither does anything.
				if (TextUtils.isEmpty(shareContent)) {
					ToastUtil.show(mContext, getResString("ShareMethodPickerFragment_9"));
				} else {
					if (account != null) {
						if (account.getBindInfo() == null) {
							ToastUtil.show(mContext, getResString("lib_not_get_bind_info"));
						} else {
							final Bundle bundle = new Bundle();
							bundle.putString("share_content", shareContent);
                            bundle.putString("share_pic_path", sharePicPath);

                            // An unbound account starts the login flow with type 2 and the share
                            // bundle, then finishes this activity. A bound account switches
                            // straight to the share fragment with the same bundle.
                            if (!account.getBindInfo().isSinaBind()) {
								// 2 = Sina Weibo
								SdkCore.getInstance().startLoginActivity(mContext, (short) 2, bundle);
								finishActivity();
							} else {
								switchFragment(SinaWeiboShareFragment.class, bundle);
							}
						}
					}
				}
			}
		});
		shareMethods.add(sinaMethod);

		qqWeiboMethod = new ShareMethod(getResId("lib_share_icon_qq_weibo", "drawable"), getResString("ShareMethodPickerFragment_5"));
		qqWeiboMethod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(shareContent)) {
					ToastUtil.show(mContext, getResString("ShareMethodPickerFragment_8"));
				} else {
					if (account != null) {
						if (account.getBindInfo() == null) {
							ToastUtil.show(mContext, getResString("lib_not_get_bind_info"));
						} else {
							final Bundle bundle = new Bundle();
							bundle.putString("share_content", shareContent);
                            bundle.putString("share_pic_path", sharePicPath);

                            // Same flow as Sina, with type 0. The bundle carries only
                            // share_content and share_pic_path.
                            if (!account.getBindInfo().isQQBind()) {
							    // 0 = QQ
							    SdkCore.getInstance().startLoginActivity(mContext, (short) 0, bundle);
	                            finishActivity();
							} else {
								switchFragment(QqWeiboShareFragment.class, bundle);
							}
						}
					}
				}
			}
		});
		shareMethods.add(qqWeiboMethod);

		weixinFriendMethod = new ShareMethod(getResId("lib_weixin_friend_icon", "drawable"), getResString("ShareMethodPickerFragment_6"));
        weixinFriendMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The Weixin targets check no fields and pass sharePicUrl, not the local
				// sharePicPath.
				EvdavanPlatform.getInstance().shareToWeixinFriend(mContext, shareUrl, shareTitle, shareContent, sharePicUrl);
				goBack();
			}
		});
		shareMethods.add(weixinFriendMethod);

		weixinCommunityMethod = new ShareMethod(getResId("lib_weixin_friend_community_icon", "drawable"), getResString("ShareMethodPickerFragment_7"));
		weixinCommunityMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				EvdavanPlatform.getInstance().shareToWeixinCommunity(mContext, shareUrl, shareTitle, shareContent, sharePicUrl);
				goBack();
			}
		});
		shareMethods.add(weixinCommunityMethod);
	}

	@Override
	protected View onInitView(View parentView) {

		// 设置背景为透明
		setBackgroundTransparent();

		View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_share_method_picker", "layout"), null);
        pickerView = (GridView) contentView.findViewById(getResId("picker_view", "id"));
		// The adapter is set after onInitData has filled shareMethods.
		pickerView.setAdapter(new ShareMethodAdapter(mContext));

        pickerLayout = (LinearLayout) contentView.findViewById(getResId("picker_layout", "id"));
        // Any touch that reaches pickerLayout's own listener closes the picker. Returning false
        // leaves the event unconsumed.
        pickerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				goBack();
				return false;
			}
		});

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		account = mCorePlatform.getAccount(mContext);

		// The keyboard is hidden on every resume, including a return from the login flow.
		hiddenInputKeyboard();
	}

	final class ShareMethodAdapter extends BaseAdapter {

		private Context context;

		public ShareMethodAdapter(Context context) {
			this.context = context;
		}

		@Override
		public final int getCount() {
			return shareMethods.size();
		}

		@Override
		public final Object getItem(int position) {
			return shareMethods.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// The id is just the position, which matches the fixed list order.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and binds a holder only for a fresh view. Recycled views reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(getResId("lib_item_share_method_picker", "layout"), null);

                ShareMethodViewHolder holder = new ShareMethodViewHolder();
                ViewInjector.inject(holder, convertView);
				convertView.setTag(holder);
			}

			ShareMethodViewHolder holder = (ShareMethodViewHolder) convertView.getTag();
			ShareMethod shareMethod = shareMethods.get(position);
			// A null entry leaves a recycled view showing whatever it last displayed.
			if (shareMethod != null) {
				holder.icon.setBackgroundResource(shareMethod.getIcon());
				holder.description.setText(shareMethod.getDescription());

				// The listener is reset on every bind, so a recycled row always runs the action
				// for its current position.
				holder.layout.setOnClickListener(shareMethod.getOnClickListener());
			}

			return convertView;
		}
	}

    /**
     * These fields are filled by ViewInjector.inject in getView when a row is first inflated.
     */
    final class ShareMethodViewHolder {
        @Binding(name="picker_method_layout", description="id")
        LinearLayout layout;
        @Binding(name="picker_method_icon", description="id")
        ImageView icon;
        @Binding(name="picker_method_description", description="id")
        TextView description;
    }

}
