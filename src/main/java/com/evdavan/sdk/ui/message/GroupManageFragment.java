/*
 * Screen for renaming a chat session. It reads the Session from the "session" argument, prefills
 * the input with its subject, and on save sends the trimmed name to the server through
 * RequestExecutor. On success it updates the local ChatDataManager copy and returns the new name
 * to the previous screen under "groupChatName". Without a session argument the input stays empty
 * and saving does nothing.
 */
package com.evdavan.sdk.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.db.ChatDataManager;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ApiRequest;
import com.evdavan.sdk.api2.RequestExecutor;
import com.evdavan.sdk.api2.RequestExecutor.DefaultResultCallback;
import com.evdavan.sdk.api2.RequestExecutor.NetworkOperation;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class GroupManageFragment extends BaseFragment2 {
	
	/**
	 * Filled by ViewInjector from the view inflated in onInitView.
	 */
	@Binding(name="save_groupchat_name", description = "id")
    private Button              saveButton;
	@Binding(name = "groupchat_name", description = "id")
    EditText                        groupNameInput;

    Session session;

    @Override
    protected void onInitData() 
    {
    	super.onInitData();
    	
        // Without arguments session stays null, and later steps check for that.
        if(getArguments() != null)
        {
            this.session = getArguments().getParcelable("session");
        }
    }

    @Override
    protected void onInitTitle(boolean showBottom) 
    {
        // Always passes true, whatever showBottom was.
        super.onInitTitle(true);
        this.mTitleLayout.setTitle(getResString("lib_FragmentModifyGroupChatSubject_title"));
    }

    @Override
    protected View onInitView(View inflatedView) 
    {
    	LayoutInflater inflater = this.mActivity.getLayoutInflater();
        View rootView = inflater.inflate(getResLayoutId("lib_fragment_modify_groupchat_name"), null);
    	// Must run before groupNameInput and saveButton are used, since injection is what fills
    	// them.
    	ViewInjector.inject(GroupManageFragment.this, rootView);
    	
        if(this.session != null)
        {
            this.groupNameInput.setText(session.getSubject());
        }
        
        this.saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(session != null) {

                    // Trimming means input of only spaces counts as empty and is rejected with a
                    // toast.
                    final String groupName = groupNameInput.getText().toString().trim();
                    if(TextUtils.isEmpty(groupName))
                    {
                        ToastUtil.show(mContext, getResString("lib_FragmentModifyGroupChatSubject_name_null_limit"));
                        return;
                    }
                    
                    // The request carries a loading message, the network operation to run, and the
                    // callback for its result.
                    ApiRequest r = new ApiRequest();
                    r.setLoadingMessage(getResString("lib_in_handle"));
                    r.setOperation(new NetworkOperation() {

                        @Override
                        public StandardBaseResult onExecuteEvdavanNetworkInterface() {

                            // groupName is final so that this inner class and the callback can
                            // capture it.
                            return new ApiClient(mContext).setSessionSubject(mCorePlatform.getAccount(mContext), session.getSessionId(), groupName);
                        }
                    });
                    r.setCallback(new DefaultResultCallback() {

						@Override
                        public void onSuccess(StandardBaseResult result) {
                            // Keeps the default success handling before the screen-specific steps.
                            super.onSuccess(result);
                            ToastUtil.show(mContext, getResString("lib_FragmentModifyGroupChatSubject_name_modify_success"));
                            // The local copy is changed only after the server accepts the new
                            // name, so both stay in step.
                            ChatDataManager.getInstance(mContext).updateSubject(mCorePlatform.getAccount(mContext), session, groupName);
                            Bundle bundle = new Bundle();      
                            bundle.putString("groupChatName", groupName);
                            // The bundle hands the new name back to the screen being returned to.
                            goBack(bundle);
                        }
                    });
                    RequestExecutor.getInstance().sendRequest(mContext, r);
                }
            }
        });
        return rootView;
    }
}
