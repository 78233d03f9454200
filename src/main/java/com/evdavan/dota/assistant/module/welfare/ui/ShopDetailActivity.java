/*
 * Shows one shop welfare item passed in through the Intent and lets the user exchange it for tiger
 * tickets. onCreate binds the views, reads the WelfareShopModel extra and fills the fixed item
 * fields. It then renders the exchange button and contact section for the current login state;
 * when logged in, LoginCmsTask refreshes the user info in the background. An exchange goes from
 * the buy button to a confirm dialog, then startExchangeShopTask to ConfirmUserInfoActivity, whose
 * OK result starts ExchangeShopTask to submit it. cmsUserInfoModel is the shared contact state
 * read by the dialog, the confirm screen and the exchange request.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetro.net.HttpConnection;
import com.syvetro.net.HttpRequest;
import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.more.bean.CmsUserInfo;
import com.evdavan.dota.assistant.module.more.net.UserInfoDownloader;
import com.evdavan.dota.assistant.module.more.ui.MyCdkeyListActivity;
import com.evdavan.dota.assistant.module.more.ui.MyShopListActivity;
import com.evdavan.dota.assistant.module.welfare.bean.ExchangeResult;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareShopModel;
import com.evdavan.dota.assistant.module.welfare.net.ShopDownloader;
import com.evdavan.dota.assistant.util.DialogUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.text.SimpleDateFormat;

/**
 * ViewMappingUtil.mapView in onCreate reads these annotations to set the layout and fill the
 * annotated view fields, so every method touching those fields runs after that call.
 */
@ViewMapping(id = R.layout.welfare_shop_detail)
public class ShopDetailActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Extra key under which getStartIntent stores the serialized item and initData reads it back.
	 */
	private static final String KEY_WELFARE = "key_welfare";
	/**
	 * Request code 1 only saves edited contact info and re-renders; code 2 saves it and then
	 * submits the exchange (see onActivityResult).
	 */
	private static final int REQUEST_CODE_CONFIRM_USERIFO = 1;
	private static final int REQUEST_CODE_CONFIRM_USERIFO_TO_SUBMIT = 2;

	@ViewMapping(id = R.id.top_return)
	private TextView backTextView;
	@ViewMapping(id = R.id.top_rightBtn)
	private ImageView myWelfareListBtn;
	@ViewMapping(id = R.id.top_title)
	private TextView titleTextView;

	@ViewMapping(id = R.id.exchangeWelfareMain)
	private View welfareDetailMainLayout;
	@ViewMapping(id = R.id.buyWelfareBtn)
	private Button buyBtn;
	@ViewMapping(id = R.id.editUserInfoTextView)
	private TextView editUserInfoTextView;
	@ViewMapping(id = R.id.welfareNameTextView)
	private TextView nameTextView;
	@ViewMapping(id = R.id.welfareLogoImageView)
	private ImageView logoImageView;
	@ViewMapping(id = R.id.buyPriceTextView)
	private TextView buyPriceTextView;
	@ViewMapping(id = R.id.nameMobileTextView)
	private TextView nameMobileTextView;
	@ViewMapping(id = R.id.addressTextView)
	private TextView addressTextView;
	@ViewMapping(id = R.id.ruleTextView)
	private TextView ruleTextView;
	@ViewMapping(id = R.id.descriptionTextView)
	private TextView descriptionTextView;
	@ViewMapping(id = R.id.getCreditHelp)
	private TextView getCreditHelp;

	/**
	 * Item shown on this screen, taken from the intent once; exchangeSuccess changes its flags and
	 * stock locally after a successful exchange.
	 */
	private WelfareShopModel welfareDetail;
	private ImageFetcherSizeOpen imageFetcherSizeOpen;
	private Dialog mDialog;
	private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	/**
	 * Holds the account-cached user info last fetched by updateCmsUserInfo.
	 */
	CmsUserInfo userInfoModel;
	/**
	 * Contact and ticket info currently shown, set by setViewData and onActivityResult and handed
	 * to the exchange dialog, the confirm screen and the exchange request.
	 */
	private CmsUserInfo cmsUserInfoModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because every later init step uses the mapped view fields.
		ViewMappingUtil.mapView(this, this);
		// Must come before loadBaseData and loadLoginData, which both dereference welfareDetail.
		initData();
		initTopBar();
		initImageFetcher();
		setViewActions();
		// Creates the loading dialog before any task can try to show it.
		initLodingView();
		loadBaseData();
		// Runs last so the button reflects both the item flags and the login state.
		loadLoginData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the shared image fetcher resume work while visible; onPause tells it to end pending
		// loads early.
		imageFetcherSizeOpen.setExitTasksEarly(false);
		UmengUtil.onResumeFragmentActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageFetcherSizeOpen.setExitTasksEarly(true);
		UmengUtil.onPauseFragmentActivity(this);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Stays null when the extra is missing.
			welfareDetail = (WelfareShopModel) intent.getSerializableExtra(KEY_WELFARE);
		}
	}

	private void initTopBar() {
		titleTextView.setText(R.string.shopDetail);
		backTextView.setOnClickListener(this);
		myWelfareListBtn.setOnClickListener(this);
	}

	private void initImageFetcher() {
		// Shared fetcher handed out by ImageWorkerManager rather than created here.
		imageFetcherSizeOpen = ImageWorkerManager.getImageFetcher();
	}

	private void setViewActions() {
		buyBtn.setOnClickListener(this);
		editUserInfoTextView.setOnClickListener(this);
		getCreditHelp.setOnClickListener(this);
	}

	private void loadLoginData() {
		// Renders at once from the cached account info, then LoginCmsTask fetches fresh info and
		// renders again.
		if (AccountManager.getInstance().isHasLogin(getApplicationContext())) {
			setViewData(true,AccountManager.getInstance().getCurrentCmsUserInfo(this));
			new LoginCmsTask(this).execute();
		} else {
			setViewData(false, null);
		}
	}

	private void loadBaseData() {
		nameTextView.setText(welfareDetail.name);
		imageFetcherSizeOpen.setLoadingImage(R.drawable.image_blank_large);
		// Called from onCreate before layout, so the view width and height passed here are still
		// 0.
		imageFetcherSizeOpen.loadImage("http://bbs.portal.example/" + welfareDetail.picUrl, logoImageView,
				logoImageView.getWidth(), logoImageView.getHeight());
		// Rule, description and price text are HTML and are rendered with Html.fromHtml.
		ruleTextView.setText(Html.fromHtml(welfareDetail.getRule()));
		descriptionTextView.setText(Html.fromHtml(welfareDetail.getDescription()));
		buyPriceTextView.setText(Html.fromHtml(String.format(getString(R.string.welfarePriceText),
				welfareDetail.getExchangePrice())));
	}

	/**
	 * Logged in, the button state is chosen in the order ended, already exchanged, not enough
	 * tickets, otherwise enabled. Logged out, only an ended item disables it, so a tap can start
	 * login. Stores the passed info in cmsUserInfoModel, so the logged-out path clears it to null.
	 */
	private void setViewData(boolean isLogin, CmsUserInfo cmsUserInfoModel) {
		this.cmsUserInfoModel = cmsUserInfoModel;

		if (isLogin) {
			if (welfareDetail.isOver) {
				buyBtn.setBackgroundResource(R.drawable.btn_duihuan_background_endtime);
				buyBtn.setEnabled(false);
			} else if (welfareDetail.isExchanged) {
				buyBtn.setBackgroundResource(R.drawable.btn_duihuan_background_has);
				buyBtn.setEnabled(false);
			} else {
				AccountManager.getInstance().getCurrentAccount(this);
				// The credit check reads the account-cached info, not the parameter. Example: 30
				// tickets against a price of 50 gives the not-enough background and a disabled
				// button, while 50 against 50 stays enabled because only a strictly smaller count
				// disables it.
				CmsUserInfo cmsUserInfo = AccountManager.getInstance().getCurrentCmsUserInfo(this);
				int credit = cmsUserInfo.getTigerTicketCount();
				if (credit < welfareDetail.getExchangePrice()) {
					buyBtn.setBackgroundResource(R.drawable.btn_duihuan_background_normal_not_enough);
					buyBtn.setEnabled(false);
				} else {
					buyBtn.setBackgroundResource(R.drawable.btn_duihuan_background_selector);
					buyBtn.setEnabled(true);
				}
			}
		} else {
			if (welfareDetail.isOver) {
				buyBtn.setBackgroundResource(R.drawable.btn_duihuan_background_endtime);
				buyBtn.setEnabled(false);
			} else {
				buyBtn.setBackgroundResource(R.drawable.btn_duihuan_background_selector);
				buyBtn.setEnabled(true);
			}
		}
		// When the name, mobile and address are all blank after trimming, the name/mobile line is
		// hidden and a hint replaces the address. Otherwise the line shows "name    mobile" with
		// the address below. Each getter must return non-null, since trim is called on it.
		if (isLogin && cmsUserInfoModel != null) {
			if (cmsUserInfoModel.getFamilyName().trim().equals("")
					&& cmsUserInfoModel.getMobile().trim().equals("")
					&& cmsUserInfoModel.getAddress().trim().equals("")) {
				nameMobileTextView.setVisibility(View.GONE);
				addressTextView.setText("预填地址抢兑几率更高");
			} else {
				nameMobileTextView.setVisibility(View.VISIBLE);
				nameMobileTextView.setText(cmsUserInfoModel.getFamilyName() + "    " + cmsUserInfoModel.getMobile());
				addressTextView.setText(cmsUserInfoModel.getAddress());
			}
			Drawable img_off = getResources().getDrawable(R.drawable.common_edit_icon_selector);  
			// setCompoundDrawables draws nothing without explicit bounds, so the icon gets its
			// minimum size here.
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
			editUserInfoTextView.setCompoundDrawables(img_off, null, null, null); 
			editUserInfoTextView.setText("修改");
		} else {
			nameMobileTextView.setVisibility(View.GONE);
			addressTextView.setText("预填地址抢兑几率更高");
			editUserInfoTextView.setText("添加地址");
		}
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the top bar, the buy button, the edit-contact link and the
		// credit-help link.
		switch (v.getId()) {
		case R.id.top_return:
			finish();
			break;
		case R.id.top_rightBtn:
			startMyWelfareList();
			break;
		case R.id.editUserInfoTextView:
			startConfirmUserInfoList();
			break;
		case R.id.buyWelfareBtn:
			buyCDKeyWelfareWithTigerTicket();
			break;
		case R.id.getCreditHelp:
			displayGetTicket();
		default:
			break;
		}
	}

	private void displayGetTicket() {
		Intent intent = WebviewActivity.getIntent(this, "http://www.portal.example/dtcq/m/huquan.html");
		startActivity(intent);
	}

	private void initLodingView() {
		if (mDialog == null) {
			mDialog = DialogUtil.createSimpleLoadingDialog(this);
		}
	}

	/**
	 * 功能：通过url获取网页文本内容。
	 * 
	 * @param url
	 *            链接地址
	 * @return 网页内容
	 */
	private String getArticleHtml(String url) {
		// Does a blocking network read, so it is only called from GetHtmlTask's background thread.
		HttpConnection httpConn = new HttpConnection();
		HttpRequest httpRequest = HttpRequest.getRequest(this, url, Short.valueOf("0"));
		return httpConn.getContent(httpRequest);
	}

	/**
	 * When logged in, opens the confirm dialog with the price and name. Otherwise it shows the SDK
	 * login, and a successful login only re-renders through loadLoginData, so the user must tap
	 * buy again.
	 */
	private void buyCDKeyWelfareWithTigerTicket() {
		if (AccountManager.getInstance().isHasLogin(getApplicationContext())) {
			showExchangeDialog(String.format(getString(R.string.exchangeTips),
					welfareDetail.exchangePrice, welfareDetail.name));
		} else {
			AccountManager.getInstance().showSdkLogin(this, new AccountManager.OnLoginResultListener() {

				@Override
				public void onLoginSuccess() {
					loadLoginData();
				}

				@Override
				public void onLoginFailed() {

				}

				@Override
				public void onLogout() {
					
				}
			});
		}
	}

	private void showVerifyDialog(String tip) {
		ConfirmHelpDialogFragment fragment = ConfirmHelpDialogFragment.newInstance(tip);
		fragment.setCancelable(true);
		fragment.show(getSupportFragmentManager(), "verifyDialog");
	}

	/**
	 * The dialog gets the item id and the current cmsUserInfoModel, which may be the cached info
	 * or edited info.
	 */
	private void showExchangeDialog(String tip) {
		ConfirmExchangeDialogFragment fragment = ConfirmExchangeDialogFragment.newInstance(tip, welfareDetail.getWelfareId(),
				cmsUserInfoModel);
		fragment.setCancelable(true);
		fragment.show(getSupportFragmentManager(), "verifyDialog");
	}

	/**
	 * Only RESULT_OK is handled. Both codes read the edited info from the "key_cms_user_info"
	 * extra and copy it into the account cache. Code 1 re-renders as logged in, while code 2
	 * starts the exchange without re-rendering.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CONFIRM_USERIFO:
				cmsUserInfoModel = (CmsUserInfo) data.getSerializableExtra("key_cms_user_info");
				updateCmsUserInfo(cmsUserInfoModel);
				setViewData(true, cmsUserInfoModel);
				break;
			case REQUEST_CODE_CONFIRM_USERIFO_TO_SUBMIT:
				cmsUserInfoModel = (CmsUserInfo) data.getSerializableExtra("key_cms_user_info");
				updateCmsUserInfo(cmsUserInfoModel);
				// ExchangeShopTask reads cmsUserInfoModel on its background thread, so the field
				// is assigned before the task starts.
				new ExchangeShopTask(welfareDetail.getWelfareId(), this).execute();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * When logged out, shows login instead of the edit screen, and success re-renders through
	 * loadLoginData.
	 */
	private void startConfirmUserInfoList() {
		if (AccountManager.getInstance().isHasLogin(getApplicationContext())) {
			Intent intent = ConfirmUserInfoActivity.getStartIntent(getApplicationContext(), cmsUserInfoModel);
			startActivityForResult(intent, REQUEST_CODE_CONFIRM_USERIFO);
		} else {
			AccountManager.getInstance().showSdkLogin(this, new AccountManager.OnLoginResultListener() {

				@Override
				public void onLoginSuccess() {
					loadLoginData();
				}

				@Override
				public void onLoginFailed() {
					
				}

				@Override
				public void onLogout() {
					
				}
			});
		}
	}

	private void startMyWelfareList() {
		if (AccountManager.getInstance().isHasLogin(getApplicationContext())) {
			Intent intent = MyCdkeyListActivity.getStartIntent(getApplicationContext());
			startActivity(intent);
		} else {
			// With a null listener, nothing on this screen refreshes after login.
			AccountManager.getInstance().showSdkLogin(this, null);
		}
	}

	/**
	 * Rejects a null context or item with IllegalArgumentException, and stores the item under
	 * KEY_WELFARE for initData.
	 */
	public static Intent getStartIntent(Context context, WelfareShopModel welfareShopDetail) {
		if (context == null || welfareShopDetail == null) {
			throw new IllegalArgumentException("context or welfare is null  !!");
		}
		Intent intent = new Intent(context, ShopDetailActivity.class);
		intent.putExtra(KEY_WELFARE, welfareShopDetail);
		return intent;
	}

	/**
	 * Starts the submit path; the edited info comes back in onActivityResult under
	 * REQUEST_CODE_CONFIRM_USERIFO_TO_SUBMIT.
	 */
	public void startExchangeShopTask() {
		Intent intent = ConfirmUserInfoActivity.getStartIntent(getApplicationContext(), cmsUserInfoModel);
		startActivityForResult(intent, REQUEST_CODE_CONFIRM_USERIFO_TO_SUBMIT);
	}

	/**
	 * Updates local state after the server reports success: marks the item exchanged, lowers its
	 * stock by one, lowers the shown ticket count by one and disables the button. cmsUserInfoModel
	 * must be non-null here.
	 */
	private void exchangeSuccess() {
		welfareDetail.isExchanged = true;
		welfareDetail.left = welfareDetail.left - 1;
		cmsUserInfoModel.setTigerTicketCount(cmsUserInfoModel.getTigerTicketCount() - 1);

		buyBtn.setBackgroundResource(R.drawable.btn_duihuan_background_has);
		buyBtn.setEnabled(false);
	}

	// Copies the edited contact fields into the cached account user info
	private void updateCmsUserInfo(CmsUserInfo cmsUserInfoModel) {
		// Nothing is copied when no cached info exists; the ticket count is left as it was.
		userInfoModel = AccountManager.getInstance().getCurrentCmsUserInfo(getApplicationContext());
		if (userInfoModel != null) {
			userInfoModel.setFamilyName(cmsUserInfoModel.getFamilyName());
			userInfoModel.setAddress(cmsUserInfoModel.getAddress());
			userInfoModel.setMobile(cmsUserInfoModel.getMobile());
			userInfoModel.setQq(cmsUserInfoModel.getQq());
		}
	}

	/**
	 * A valid code with a non-null result re-renders as logged in, and a valid code with a null
	 * result changes nothing. Any other code logs the account out and renders the logged-out view.
	 */
	private class LoginCmsTask extends PriorityAsyncTask<Void, Void, Result<CmsUserInfo>> {

		private Context mContext;

		public LoginCmsTask(Context mContext) {
			this.mContext = mContext;
		}

		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
		}

		@Override
		protected Result<CmsUserInfo> doInBackground(Void... params) {
			UserInfoDownloader downloader = new UserInfoDownloader(mContext);
			return downloader.loginCms();
		}

		protected void onPostExecute(Result<CmsUserInfo> result) {
			super.onPostExecute(result);
			// The Result itself must be non-null, since it is dereferenced without a check.
			if (result.isHasReturnValidCode()) {
				if (result.getResult() != null) {
					setViewData(true,result.getResult());
				}
			} else {
				AccountManager.getInstance().logout(mContext);
				setViewData(false,result.getResult());
			}
		};
	}

	/**
	 * Shows the loading dialog, submits the item id with cmsUserInfoModel, then dismisses the
	 * dialog and reports the outcome.
	 */
	private class ExchangeShopTask extends PriorityAsyncTask<Void, Void, Result<ExchangeResult>> {
		private String welfareId;
		private Context mContext;

		public ExchangeShopTask(String welfareId, Context mContext) {
			this.welfareId = welfareId;
			this.mContext = mContext;
		}

		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			if (ShopDetailActivity.this.mDialog != null && !ShopDetailActivity.this.mDialog.isShowing()) {
				ShopDetailActivity.this.mDialog.show();
			}
		}

		@Override
		protected Result<ExchangeResult> doInBackground(Void... params) {
			ShopDownloader downloader = new ShopDownloader(mContext);
			return downloader.exchangeWelfare(welfareId, cmsUserInfoModel);
		}

		protected void onPostExecute(Result<ExchangeResult> result) {
			super.onPostExecute(result);
			if (ShopDetailActivity.this.mDialog != null) {
				ShopDetailActivity.this.mDialog.dismiss();
			}
			// On success, it shows a toast, opens MyShopListActivity and applies exchangeSuccess
			// to this screen.
			if (result.isHasReturnValidCode()) {
				if (result.isHasReturnValidCode()) {
					ToastManager.getInstance(mContext).makeToast("兑换成功", false);
					Intent intent = MyShopListActivity.getStartIntent(getApplicationContext());
					startActivity(intent);
					exchangeSuccess();
				} else {
					ToastManager.getInstance(mContext).makeToast("兑换失败...", false);
				}
			} else {
				// Error code 6 logs out and shows the re-login tip, skipping the generic failure
				// toast.
				if (result.getErrorCode() == 6) {
					AccountManager.getInstance().logout(mContext);
					ToastManager.getInstance(mContext).makeToast(getString(R.string.reLogin_retry_tips), false);
					return;
				}
				String msgTips = "兑换失败...";
				// A non-empty server message replaces the fallback failure text.
				if (result.getMsg() != null && !"".equals(result.getMsg())) {
					msgTips = result.getMsg();
				}
				ToastManager.getInstance(mContext).makeToast(msgTips, false);
			}
		};
	}

	/**
	 * Fetches page text with the loading dialog shown and passes it to showVerifyDialog.
	 * doInBackground always returns true, so the dialog opens with whatever text getArticleHtml
	 * returned.
	 */
	private class GetHtmlTask extends PriorityAsyncTask<Void, Void, Boolean> {

		private String htmlString = "";
		private String urlString;

		public GetHtmlTask(String urlString) {
			this.urlString = urlString;
		}

		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			if (ShopDetailActivity.this.mDialog != null && !ShopDetailActivity.this.mDialog.isShowing()) {
				ShopDetailActivity.this.mDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			htmlString = getArticleHtml(urlString);
			return true;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				showVerifyDialog(htmlString);
			}
			mDialog.dismiss();
		};
	}
}
