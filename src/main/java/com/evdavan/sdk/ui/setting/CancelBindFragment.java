/*
 * Shows the email or phone currently bound to the account, in one of two modes chosen by the
 * bindEmailOrPhoneState argument. When it is true, a completion notice is shown and the button
 * just closes the activity; InitPasswordFragment opens this screen that way after a password is
 * set. Otherwise the button sends a verification code to the bound address or number through
 * VerifyAccountTask, and on success switches to CancelBindAuthFragment with that value.
 * StringUtil2.isEmail on the account argument decides email or phone for the title, button label,
 * icon and tips, and any value that is not an email is handled as a phone.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ViewInjector;

public class CancelBindFragment extends BaseFragment2 {

    /*解绑界面提示*/
	@Binding(name = "bind_remind_info_layout", description = "id")
    private View bindRemindInfoLayout;
    
    /*账号前面的图标*/
    @Binding(name = "lib_cancle_bind_imageview", description = "id")
    private ImageView cancelBindImage;
    
    /*需要解绑的账号名称*/
    @Binding(name = "lib_nickname", description = "id")
    private TextView nicknameView;
    @Binding(name = "lib_bind_account", description = "id")
    private TextView bindAccountView;
    @Binding(name = "lib_bind_tips", description = "id")
    private TextView bindTipsView;
    
    /*解绑提交按钮*/
    @Binding(name = "lib_change_bind", description = "id")
    private Button changeBindButton;
    /**
     * Read from the "account" argument and passed on unchanged to CancelBindAuthFragment.
     */
    private String accountName;//邮箱或手机号
    private Account account;
    
    /*为true时显示绑定完成提示，按钮关闭界面*/
    private boolean bindEmailOrPhoneState;

    @Override
    protected void onInitData() {
    	setIsSameLayoutBetweenLandAndPort(false);
        account = mCorePlatform.getAccount(mContext);
        // Without arguments both fields keep their defaults, so bindEmailOrPhoneState is false and
        // the verify mode is used.
        if (getArguments() != null) {
        	accountName = getArguments().getString("account");
            bindEmailOrPhoneState = getArguments().getBoolean("bindEmailOrPhoneState");
        }
    }

    @Override
    protected void onInitTitle(boolean showBack) {
        super.onInitTitle(true);
        if(StringUtil2.isEmail(accountName)){
          mTitleLayout.setTitle( getResString("BindAuthFragment_1"));
        }else{
          mTitleLayout.setTitle( getResString("BindAuthFragment_2"));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected View onInitView(View viewByLayout) {
        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_cancel_bind",
                "layout"), null);
        ViewInjector.inject(this, rootView);
        // Completion mode: the red confirm button finishes the whole activity instead of returning
        // to an earlier fragment.
        if(bindEmailOrPhoneState){
        	bindRemindInfoLayout.setVisibility(View.VISIBLE);
        	changeBindButton.setBackgroundResource(getResDrawableId("lib_button_red_background"));
        	changeBindButton.setText(getResString("lib_confirm"));
            changeBindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	getActivity().finish();
                }
            });
        }else{
        	//解绑邮箱或手机按钮显示
            if(StringUtil2.isEmail(accountName)){
        		changeBindButton.setText(getResString("lib_change_email"));
        	}else{
        		changeBindButton.setText(getResString("lib_change_phone"));
        	}
        	bindRemindInfoLayout.setVisibility(View.GONE);
            changeBindButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // With no network the tap is dropped and no request is sent.
                    if (!NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                        return;
                    }
                    new VerifyAccountTask(mContext).execute();
                }
            });
        }
        if(account!=null){
        	// The resource label is joined in front of the format string, and the nickname is
        	// inserted inside a coloured font tag. The result is parsed as HTML, so only the
        	// nickname shows in that colour.
        	nicknameView.setText(Html.fromHtml(String.format(getResString("lib_bind_account")+"<font color = '#d45c51'>%s</font>", account.getNick())));
        }
        if(StringUtil2.isEmail(accountName)){
            bindAccountView.setText(accountName);
            // The orientation at the moment the view is built picks the landscape or portrait
            // icon. The email and phone branches differ only in the drawable names and the tips
            // text.
            boolean onLand = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if(onLand){
            	cancelBindImage.setBackgroundResource(getResDrawableId("lib_mail_change_bind_land"));
            }else{
            	cancelBindImage.setBackgroundResource(getResDrawableId("lib_mail_change_bind_port"));
            }
            bindTipsView.setText(getResString("lib_bind_email_tips"));
        }else{
            boolean onLand = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if(onLand){
            	cancelBindImage.setBackgroundResource(getResDrawableId("lib_phone_change_bind_land"));
            }else{
            	cancelBindImage.setBackgroundResource(getResDrawableId("lib_phone_change_bind_port"));
            }
        	bindAccountView.setText(accountName);
        	bindTipsView.setText(getResString("lib_bind_phone_tips"));
        }
        return rootView;
    }
    
   //发送验证码，成功后进入验证界面
    final class VerifyAccountTask extends StandardResultTask {

        public VerifyAccountTask(Context context) {
            super(context, getResString("BindEmailFragment_3"));
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(mContext);
            // Sends the code to the same address or number shown on screen, for the account cached
            // in onInitData.
            return StringUtil2.isEmail(accountName) ? apiClient.sendEmailVerify(account, accountName)
                    : apiClient.sendPhoneVerify(account, accountName);
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
        	// The address or number is handed on as "account" so the next screen checks the code
        	// against the same value.
        	Bundle bundle = new Bundle();
        	bundle.putString("account", accountName);
        	switchFragment(CancelBindAuthFragment.class, bundle);
        }
        
    }

    /**
     * goBack pops just this fragment off the activity's stack, whereas onBackPressed below
     * finishes the whole activity.
     */
    @Override
    public void goBack() {
        ((BaseActivity)mActivity).popFragment();
    }

    @Override
    public void onBackPressed() {
        mActivity.finish();
    }

}
