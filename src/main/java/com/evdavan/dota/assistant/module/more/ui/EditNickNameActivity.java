/*
 * Lets the user edit the account nickname. A caller starts it with getStartIntent carrying the
 * current name, and onCreate maps the views and fills the edit field. The top-right button sends
 * the edited text to EvdavanPlatform. Only when that callback reports code 0 does it start a
 * background SyncBbsNickNameTask through ForumDownloader and return the new name with RESULT_OK.
 * Any other code leaves the page open, and the back button finishes without setting a result.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.module.forum.net.ForumDownloader;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.sdk.EvdavanPlatform;

/**
 * 修改昵称页面 <br>
 * 
 */
@ViewMapping(id = R.layout.edit_nickname_main)
public class EditNickNameActivity extends Activity implements View.OnClickListener {

    @ViewMapping(id = R.id.rootView)
    private LinearLayout rootViewLayout;

    @ViewMapping(id = R.id.top_title)
    private TextView titleTextView;

    @ViewMapping(id = R.id.top_return)
    private TextView backTextView;

    @ViewMapping(id = R.id.top_rightBtn)
    private ImageView submitButton;

    @ViewMapping(id = R.id.nickNameEditText)
    private EditText nickNameEditText;

    @ViewMapping(id = R.id.deleteNickNameButton)
    private Button deleteNickNameInputButton;

    private String originalNickName;

    /**
     * getStartIntent writes this extra and initData reads it; the returned name uses a separate
     * key.
     */
    private static final String KEY_NICKNAME = "key_nickname";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fills the @ViewMapping fields; initTopBar and initViewAndActions dereference them,
        // so it must run first.
        ViewMappingUtil.mapView(this, this);
        initTopBar();
        // initData must come before initViewAndActions, which copies originalNickName into the
        // edit field.
        initData();
        initViewAndActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResumeActivity(this, "EditNickNameActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPauseActivity(this, "EditNickNameActivity");
    }

    private void initTopBar() {
        titleTextView.setText(R.string.modifyNickName);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(this);

        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // If the intent lacks this extra, the field stays null and setText later shows an
            // empty field.
            originalNickName = intent.getStringExtra(KEY_NICKNAME);
        }

    }

    private void initViewAndActions() {
        deleteNickNameInputButton.setOnClickListener(this);
        nickNameEditText.setText(originalNickName);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            case R.id.top_rightBtn:
                submitNickName();
                break;
            case R.id.deleteNickNameButton:
                deleteInputedNickName();
                break;
        }
    }

    private void deleteInputedNickName() {
        // This only clears the field; nothing is sent until the submit button is pressed.
        nickNameEditText.setText("");
    }

    private void submitNickName() {
        // The text is sent exactly as typed, with no trimming or empty check, so an empty string
        // reaches the platform unchanged.
        final String newNickName = nickNameEditText.getText().toString();

        EvdavanPlatform.getInstance().changeAccountNickname(EditNickNameActivity.this, newNickName,
                new EvdavanPlatform.OnAccountListener() {

                    @Override
                    public void onCallBack(int errorCode) {
                        // Only code 0 is handled; any other error code leaves the activity open
                        // with no message shown.
                        switch (errorCode) {
                        // 修改昵称成功
                            case 0:
                                // The sync runs on a worker thread and is not awaited, so goBack
                                // finishes the page at once whatever its outcome.
                                new SyncBbsNickNameTask().execute();
                                goBack(newNickName);
                                break;
                        }
                    }
                });
    }

    private void goBack(String newNickName) {
        Intent intent = new Intent();
        // Callers receive the new name under this key together with RESULT_OK.
        intent.putExtra("key_new_nickname_string", newNickName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public static Intent getStartIntent(Context context, String nickName) {
        // Both arguments are required; a null name throws here instead of opening the page with an
        // empty field.
        if (context == null || nickName == null) {
            throw new IllegalArgumentException("context or nickName can't be null!");
        }

        Intent intent = new Intent(context, EditNickNameActivity.class);

        intent.putExtra(KEY_NICKNAME, nickName);
        return intent;
    }

    private class SyncBbsNickNameTask extends PriorityAsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // The application context is passed rather than the activity, which goBack may already
            // have finished by the time this runs.
            new ForumDownloader(getApplicationContext()).syncBbsNickName();
            return null;
        }

    }
}
