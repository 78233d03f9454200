/*
 * Shows the signed-in user's profile (avatar, nickname, gender, real name, mobile, QQ, address)
 * and lets each item be edited. onCreate reads the current Account and CmsUserInfo from
 * AccountManager once and fills the views. Text items open EditUserInfoDetailActivity for a
 * result, and onActivityResult routes the returned string to an update method that refreshes both
 * the view and the shared model object. The avatar goes through PhotoSelect and is uploaded with
 * EvdavanPlatform before being reloaded. Gender is changed through a dialog fragment, whose choice
 * reaches submitGender and is sent to the server by a background task.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.StringUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.more.bean.CmsUserInfo;
import com.evdavan.dota.assistant.module.more.net.UserInfoDownloader;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;

/**
 * This annotation supplies the layout, and the field annotations below supply view ids, when
 * onCreate calls ViewMappingUtil.mapView.
 */
@ViewMapping(id = R.layout.edit_user_info_main)
public class UserInfoDetailActivity extends FragmentActivity implements View.OnClickListener {

	@ViewMapping(id = R.id.top_title)
	private TextView titleTextView;

	@ViewMapping(id = R.id.top_return)
	private TextView backTextView;

	@ViewMapping(id = R.id.editUserAvatarLayout)
	private RelativeLayout editUserAvatarLayout;

	@ViewMapping(id = R.id.user_avatar_imageView)
	private ImageView userAvatarImageView;

	@ViewMapping(id = R.id.nickName)
	private TextView nickNameTextView;

	@ViewMapping(id = R.id.gender)
	private TextView genderTextView;

	@ViewMapping(id = R.id.realname)
	private TextView realnameTextView;

	@ViewMapping(id = R.id.mobile)
	private TextView mobileTextView;

	@ViewMapping(id = R.id.qq)
	private TextView qqTextView;

	@ViewMapping(id = R.id.address)
	private TextView addressTextView;

	@ViewMapping(id = R.id.bodyLayout)
	private RelativeLayout bodyLayout;

	/**
	 * Shared fetcher taken from ImageWorkerManager; setUserInfo and updateAvatar both load the
	 * avatar through it.
	 */
	private ImageFetcherSizeOpen imageFetcherSizeOpen;

	/**
	 * Request codes 1 to 5 each pair with one KEY_NEW_* extra, which onActivityResult reads from
	 * the edit screen's result intent.
	 */
	private static final int REQUEST_CODE_MODIFY_NICKNAME = 1;

	private static final int REQUEST_CODE_MODIFY_REAL_NAME = 2;

	private static final int REQUEST_CODE_MODIFY_QQ = 3;

	private static final int REQUEST_CODE_MODIFY_MOBILE = 4;

	private static final int REQUEST_CODE_MODIFY_ADDRESS = 5;

	/**
	 * 头像选择上传
	 */
	public static final int REQUEST_CODE_LAUNCHCAMERA = 20;

	/**
	 * onActivityResult hands camera (20) and album (21) results back to PhotoSelect, and uploads
	 * the image from a 22 result.
	 */
	public static final int REQUEST_CODE_LAUNCHALBUM = 21;

	public static final int REQUEST_CODE_PHOTOPICKED = 22;

	private PhotoSelect mPhotoSelect;

	/**
	 * Names of the string extras that carry the edited value back, one per text request code.
	 */
	public static final String KEY_NEW_NICKNAME_STRING = "key_new_nickname_string";

	public static final String KEY_NEW_REAL_NAME_STRING = "key_new_real_name_string";

	public static final String KEY_NEW_QQ_STRING = "key_new_qq_string";

	public static final String KEY_NEW_MOBILE_STRING = "key_new_mobile_string";
	public static final String KEY_NEW_ADDRESS_STRING = "key_new_address_string";

	/**
	 * 个人中心model 其中包括头像、昵称等
	 */
	Account mAccount;
    /**
     * Holds gender, real name, mobile, QQ and address; the update methods reassign it from
     * AccountManager before changing it.
     */
    CmsUserInfo userInfoModel;
    /**
     * Kept so dismissGenderModifyDialog can close the dialog; stays null until the dialog is first
     * shown.
     */
    private GenderChangeDialogFragment genderFragmentDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because every init step below dereferences the mapped view fields.
		ViewMappingUtil.mapView(this, this);
		
		initTopbar();
		initImageFetcher();
		initViewActions();
        mPhotoSelect = new PhotoSelect(this);
        // Must come after initImageFetcher, since setUserInfo loads the avatar with
        // imageFetcherSizeOpen.
        initStartDataAndSetView();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking, paired with the call in onPause.
        UmengUtil.onResumeFragmentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPauseFragmentActivity(this);
    }

	private void initStartDataAndSetView() {
		// setUserInfo dereferences both objects without a null check, so both must exist when this
		// screen opens.
		mAccount = AccountManager.getInstance().getCurrentAccount(
				UserInfoDetailActivity.this);
		userInfoModel = AccountManager.getInstance().getCurrentCmsUserInfo(
				UserInfoDetailActivity.this);
		setUserInfo(mAccount);
	}

	private void initTopbar() {
		titleTextView.setText(R.string.editUserInfo);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(this);
	}

	private void initImageFetcher() {
		imageFetcherSizeOpen = ImageWorkerManager.getImageFetcher();
	}

	private void initViewActions() {
		editUserAvatarLayout.setOnClickListener(this);
		nickNameTextView.setOnClickListener(this);
		genderTextView.setOnClickListener(this);
		realnameTextView.setOnClickListener(this);
		mobileTextView.setOnClickListener(this);
		qqTextView.setOnClickListener(this);
		addressTextView.setOnClickListener(this);

	}

	public static Intent getStartIntent(Context context) {

		// A null context is rejected with IllegalArgumentException instead of building an intent
		// that cannot be started.
		if (context == null) {
			throw new IllegalArgumentException("context cant be null!");
		}

		Intent intent = new Intent(context, UserInfoDetailActivity.class);
		return intent;

	}

	private void setUserInfo(Account accountModel) {

		// A null or blank avatar, such as "  ", shows the bundled default; any other value is
		// fetched with a blank placeholder while it loads.
		if (accountModel.getAvatar() == null
				|| "".equals(accountModel.getAvatar().trim())) {
			userAvatarImageView.setImageResource(R.drawable.default_avatar);
		} else {
			imageFetcherSizeOpen.setLoadingImage(R.drawable.image_blank_large);
			imageFetcherSizeOpen.loadImage(accountModel.getAvatar(),
					userAvatarImageView);
		}

		// The nickname is always set, while each field below is set only when non-empty, so the
		// layout's initial text stays for missing values.
		nickNameTextView.setText(accountModel.getNick());

		if (!StringUtil.isNullOrEmpty(userInfoModel.getGender())) {
			genderTextView.setText(userInfoModel.getGender());
		}

		if (!StringUtil.isNullOrEmpty(userInfoModel.getFamilyName())) {
			realnameTextView.setText(userInfoModel.getFamilyName());
		}

		if (!StringUtil.isNullOrEmpty(userInfoModel.getMobile())) {
			mobileTextView.setText(userInfoModel.getMobile());
		}

		if (!StringUtil.isNullOrEmpty(userInfoModel.getQq())) {
			qqTextView.setText(userInfoModel.getQq());
		}

		if (!StringUtil.isNullOrEmpty(userInfoModel.getAddress())) {
			addressTextView.setText(userInfoModel.getAddress());
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results change nothing; for the handled codes, data is expected to
		// be non-null.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case REQUEST_CODE_MODIFY_NICKNAME:
				String nickNameString = data.getStringExtra(KEY_NEW_NICKNAME_STRING);
				updateNickName(nickNameString);
				break;
			case REQUEST_CODE_MODIFY_REAL_NAME:
				String realNameString = data.getStringExtra(KEY_NEW_REAL_NAME_STRING);
				updateRealName(realNameString);
				break;
			case REQUEST_CODE_MODIFY_QQ:
				String qqString = data.getStringExtra(KEY_NEW_QQ_STRING);
				updateQq(qqString);
				break;
			case REQUEST_CODE_MODIFY_MOBILE:
				String mobileString = data.getStringExtra(KEY_NEW_MOBILE_STRING);
				updateMobile(mobileString);
				break;
			case REQUEST_CODE_MODIFY_ADDRESS:
				String addressString = data.getStringExtra(KEY_NEW_ADDRESS_STRING);
				updateAddress(addressString);
				break;

			// The extra names are read in separate methods so each update keeps its own view and
			// model field in step.
			case REQUEST_CODE_PHOTOPICKED:
				// 截图后上传图片返回
				uploadAvatar(data);
				break;
			// Both raw picks fall through to PhotoSelect with their own request code.
			case REQUEST_CODE_LAUNCHCAMERA:
			case REQUEST_CODE_LAUNCHALBUM:
				mPhotoSelect.modifyImage(requestCode, data);
				break;
			default:
				break;
			}
		}
	}

    /**
     * 上传用户头像
     */
    private void uploadAvatar(Intent data) {
        // The uploaded file path comes from the "save-path" extra of the picked-photo result.
        String tempFilePath = data.getStringExtra("save-path");
        EvdavanPlatform.getInstance().changeAccountHeadPhoto(this, tempFilePath, new EvdavanPlatform.OnAccountListener() {

            @Override
            public void onCallBack(int code) {
                // Only code 0 is handled; any other code leaves the old avatar in place with no
                // message.
                switch (code) {
                    case 0:
                        // The new avatar URL is read back from the platform's account after the
                        // upload, not built from the local file path.
                        Account evdavanAccount = EvdavanPlatform.getInstance().getCurrentAccount(getApplicationContext());
                        updateAvatar(evdavanAccount.getAvatar());
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        break;
                    default:
                        break;
                }
            }
        });
    }

	private void updateAvatar(String avatarUrl) {
        // Writes the new URL into AccountManager's cached account so other readers see it; the
        // view is updated even when no account is cached.
        Account currentAccount = AccountManager.getInstance().getCurrentAccount(getApplicationContext());
        if(currentAccount!=null) {
            currentAccount.setAvatar(avatarUrl);
        }
		// The exit-early flag is cleared before loading so that this load is not skipped.
		imageFetcherSizeOpen.setExitTasksEarly(false);

		imageFetcherSizeOpen.setLoadingImage(R.drawable.default_avatar);
		// Loads at the view's current width and height, which are known because the screen is
		// already laid out by this point.
		imageFetcherSizeOpen.loadImage(avatarUrl, userAvatarImageView, userAvatarImageView.getWidth(), userAvatarImageView.getHeight());
	}



	/**
	 * Like the four updates below, this sets the view first, then fetches the shared model from
	 * AccountManager and changes it there; a null model skips only the model change.
	 */
	private void updateNickName(String newNickName) {
		if(nickNameTextView != null) {
			nickNameTextView.setText(newNickName);
		}
		mAccount = AccountManager.getInstance().getCurrentAccount(getApplicationContext());
        if(mAccount!=null) {
            mAccount.setNick(newNickName);
        }
	}

	private void updateRealName(String newRealName) {
		if(realnameTextView != null) {
			// The doubled semicolon is an empty statement and has no effect.
			realnameTextView.setText(newRealName);;
		}
		userInfoModel = AccountManager.getInstance().getCurrentCmsUserInfo(getApplicationContext());
        if(userInfoModel!=null) {
            userInfoModel.setFamilyName(newRealName);
        }
	}

	private void updateQq(String newQq) {
		if(qqTextView != null) {
			qqTextView.setText(newQq);;
		}
		userInfoModel = AccountManager.getInstance().getCurrentCmsUserInfo(getApplicationContext());
        if(userInfoModel!=null) {
            userInfoModel.setQq(newQq);
        }
	}

	private void updateMobile(String newMobile) {
		if(mobileTextView != null) {
			mobileTextView.setText(newMobile);;
		}
		userInfoModel = AccountManager.getInstance().getCurrentCmsUserInfo(getApplicationContext());
        if(userInfoModel!=null) {
            userInfoModel.setMobile(newMobile);
        }
	}
	
	private void updateAddress(String newAddress) {
		if(addressTextView != null) {
			addressTextView.setText(newAddress);;
		}
		userInfoModel = AccountManager.getInstance().getCurrentCmsUserInfo(getApplicationContext());
        if(userInfoModel!=null) {
            userInfoModel.setAddress(newAddress);
        }
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; each id here was given this listener in initTopbar or
		// initViewActions.
		switch (v.getId()) {
		case R.id.top_return:
			finishSelf();
			break;
		case R.id.editUserAvatarLayout:
			showChangeAvatarSelect();
			break;

		case R.id.nickName:
			startEditNickNameActivity();
			break;

		case R.id.gender:
			showChangeGenderSelect();
			break;

		case R.id.realname:
			startEditRealNameActivity();
			break;
			
		case R.id.mobile:
			startEditMobileActivity();
			break;

		case R.id.qq:
			startEditQQActivity();
			break;
		case R.id.address:
			startEditAddressActivity();
			break;

		default:
			break;
		}
	}

	private void showChangeAvatarSelect() {
		if (mPhotoSelect != null) {
			mPhotoSelect.show();
		}
	}

	private void startEditNickNameActivity() {
		// The nickname editor is seeded from the displayed text, while the editors below are
		// seeded from userInfoModel, whose values may be null.
		Intent startEditUserInfoDetailActivity = EditUserInfoDetailActivity.getStartIntent(getApplicationContext(), nickNameTextView.getText().toString(), EditDetailType.NICK_NAME);
		startActivityForResult(startEditUserInfoDetailActivity, REQUEST_CODE_MODIFY_NICKNAME);
	}

	private void startEditRealNameActivity() {
		// Reads userInfoModel, which updateRealName may have replaced with AccountManager's
		// current instance.
		Intent startEditUserInfoDetailActivity = EditUserInfoDetailActivity.getStartIntent(getApplicationContext(), userInfoModel.getFamilyName(), EditDetailType.REAL_NAME);
		startActivityForResult(startEditUserInfoDetailActivity, REQUEST_CODE_MODIFY_REAL_NAME);
	}

	private void startEditQQActivity() {
		Intent startEditUserInfoDetailActivity = EditUserInfoDetailActivity.getStartIntent(getApplicationContext(), userInfoModel.getQq(), EditDetailType.QQ);
		startActivityForResult(startEditUserInfoDetailActivity, REQUEST_CODE_MODIFY_QQ);
	}

	private void startEditMobileActivity() {
		Intent startEditUserInfoDetailActivity = EditUserInfoDetailActivity.getStartIntent(getApplicationContext(), userInfoModel.getMobile(), EditDetailType.MOBILE);
		startActivityForResult(startEditUserInfoDetailActivity, REQUEST_CODE_MODIFY_MOBILE);
	}
	
	private void startEditAddressActivity() {
		Intent startEditUserInfoDetailActivity = EditUserInfoDetailActivity.getStartIntent(getApplicationContext(), userInfoModel.getAddress(), EditDetailType.ADDRESS);
		startActivityForResult(startEditUserInfoDetailActivity, REQUEST_CODE_MODIFY_ADDRESS);
	}

	private void showChangeGenderSelect() {
		// A dialog is used instead of an edit screen, so gender returns through submitGender, not
		// onActivityResult.
		showGenderModifyDialog();
	}



	@Override
	public void onBackPressed() {
		finishSelf();
	}

	private void finishSelf() {
		finish();
	}

    private void showGenderModifyDialog() {
        // The dialog starts from the gender shown now, which is the layout's initial text if the
        // profile had none.
        genderFragmentDialog = GenderChangeDialogFragment.newInstance(genderTextView.getText().toString());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Shows through a transaction with a fade and the tag "dialog"; the instance is stored so
        // it can be dismissed later.
        genderFragmentDialog.show(ft, "dialog");
    }

    public void submitGender(String gender) {
            // Each call starts a separate task; nothing prevents two submissions from running at
            // once.
            new SubmitGenderTask(UserInfoDetailActivity.this,gender).execute();
    }

    public void dismissGenderModifyDialog() {
        if(genderFragmentDialog!=null) {
            genderFragmentDialog.dismiss();
        }
    }

    private void updateGender(String gender) {
        // Only the exact string "男" maps to 0; any other string, for example an unexpected server
        // value, maps to 1. A null gender would throw here.
        int i = gender.equals("男")?0:1;
        genderTextView.setText(gender);
        userInfoModel = AccountManager.getInstance().getCurrentCmsUserInfo(getApplicationContext());
        if(userInfoModel!=null) {
            userInfoModel.setGender(i);
        }
    }

    /**
     * Sends the chosen gender off the main thread and applies or reports the outcome on it; the
     * task keeps the context it was given for the downloader and the toast.
     */
    private class SubmitGenderTask extends PriorityAsyncTask<Void,Void,Result<CmsUserInfo>> {
        private Context mContext;
        private String gender;

        public SubmitGenderTask(Context ctx, String gender) {
            mContext = ctx;
            this.gender = gender;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
        }

        @Override
        protected Result<CmsUserInfo> doInBackground(Void... params) {

            UserInfoDownloader userInfoDownloader = new UserInfoDownloader(mContext);
            // modifyUserGender performs the network request and wraps the outcome, including error
            // codes, in a Result.
            Result<CmsUserInfo> modifyResult = userInfoDownloader.modifyUserGender(gender);
            return modifyResult;
        }

        @Override
        protected void onPostExecute(Result<CmsUserInfo> result) {
            super.onPostExecute(result);
            String errorTipsString;
            // Success needs both a valid return code and a payload; the gender shown is the
            // server's value from that payload, not the one submitted.
            if (result.isHasReturnValidCode() && result.getResult() != null) {
                updateGender(result.getResult().getGender());
                errorTipsString = getString(R.string.modifyGenderSuccess);
            } else {
                // -1: no network, 6: login expired
                if (result.getErrorCode() == -1) {
                    errorTipsString = getString(R.string.check_network);
                } else if (result.getErrorCode() == 6) {
                    // An expired login logs the account out before asking the user to log in
                    // again.
                    AccountManager.getInstance().logout(getApplicationContext());
                    errorTipsString = getString(R.string.reLogin_retry_tips);
                } else {
                    errorTipsString = getString(R.string.modifyGenderFailed);
                }
            }
            // Every branch ends here with exactly one toast, whether the change succeeded or
            // failed.
            ToastManager.getInstance(mContext).makeToast(errorTipsString, false);
        }
    }

}
