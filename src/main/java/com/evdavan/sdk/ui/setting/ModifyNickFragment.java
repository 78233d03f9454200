/*
 * Lets the user edit the account nickname. onInitData caches the current account and its nick, and
 * onInitView prefills the input with it. The confirm tap sends a changed, trimmed nick through
 * mCorePlatform.bindAccount and goes back when the callback reports status 0.
 */
package com.evdavan.sdk.ui.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ViewInjector;

public class ModifyNickFragment extends BaseFragment2 {

    @Binding(name = "lib_nick", description = "id")
    private EditText nickInput;
    @Binding(name = "lib_confirm", description = "id")
    private Button confirmButton;

    private long userId;
    private String nick;
    private Account account;

    @Override
    protected void onInitData() {
        account = mCorePlatform.getAccount(mContext);
        if (account != null) {
            userId = account.getUserId();
            nick = account.getNick();
        }
    }

    @Override
    protected void onInitTitle(boolean showBack) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("ModifyNickFragment_1"));

    }

    @Override
    protected View onInitView(View viewByLayout) {
        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_modifynick", "layout"), null);
        ViewInjector.inject(this, rootView);
        if (!TextUtils.isEmpty(nick)) {
            nickInput.setText(nick);
            // Places the cursor after the prefilled text.
            nickInput.setSelection(nick.length());
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without network, or when onInitData found no account.
                if (!NetworkUtil2.getInstance(mContext).isNetworkAvailable() || account == null) {
                    return;
                }
                String tmpNick = nickInput.getText().toString().trim();
                // An unchanged nickname goes back without any request. The comparison uses the
                // trimmed input, so " Tom " against the nick "Tom" counts as unchanged.
                if (tmpNick.equals(account.getNick())) {
                    goBack();
                    return;
                }
                mCorePlatform.bindAccount(mContext, tmpNick, new EvdavanPlatform.OnAccountListener() {
                    @Override
                    public void onCallBack(int statusCode) {
                        // Only status 0 closes the screen; any other code leaves the user here
                        // with the input intact.
                        switch (statusCode) {
                            case 0:
                                goBack();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });

        return rootView;
    }

}
