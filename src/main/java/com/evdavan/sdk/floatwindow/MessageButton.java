/*
 * A message-center button inside a FrameLayout, with a 4 by 4 px "new" dot in the top-right
 * corner. Clicking it opens system messages and then stops FloatService. While the control is
 * being built, if the network is available, a background task fetches the app config. The whole
 * control is shown only when the returned string is non-empty. Without a network no request is
 * made and the visibility is left unchanged.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.ui.message.MessageActivity;
import com.evdavan.sdk.util.NetworkUtil2;

public final class MessageButton extends FrameLayout {
    private View newMarkView;
    private Button messageButton;

    public MessageButton(Context context) {
        super(context);
        messageButton = new Button(context);
        messageButton.setWidth(50);
        messageButton.setHeight(-1);
        messageButton.setPadding(0, 3, 0, 0);
        messageButton.setCompoundDrawablesWithIntrinsicBounds(0,
                ResourceUtils.getResourceId(context, "lib_floatview_message_selector", "drawable"), 0, 0);
        messageButton.setText(ResourceUtils.getString3(context, "FloatView_Btn_Message"));
        messageButton.setTextSize(10.0f);
        messageButton.setTextColor(ResourceUtils.getColor2(context, "lib_floatview_textcolor_selector"));
        messageButton.setBackgroundColor(ResourceUtils.getColor2(context, "lib_transparent"));
        messageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessageCenter();
            }
        });
        newMarkView = new View(context);
        // Sizes and margins here are raw pixels: the dot is 4 by 4, placed 4 from the top and 11
        // from the right.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(4, 4);
        params.setMargins(0, 4, 11, 0);
        params.gravity = Gravity.RIGHT;
        newMarkView.setLayoutParams(params);
        newMarkView.setBackgroundResource(ResourceUtils.getResourceId(
                context, "lib_floatview_message_new", "drawable"));
        // The task runs only when the network is available. Otherwise the control keeps its
        // default visibility.
        if (NetworkUtil2.getInstance(this.getContext()).isNetworkAvailable()) {
            new MessageCountTask(this.getContext()).start();
        }

        addView(messageButton);
        addView(newMarkView);
    }

    final class MessageCountTask extends StandardResultTask {

        private Context taskContext;

        public MessageCountTask(Context context){
            super(context, "", false);
            this.taskContext = context;
        }

        @Override
        protected void showMessage(StandardBaseResult<?> result) {

        }

        @Override
        protected Object doInBackground(Object... params) {
            return new ApiClient(taskContext).getAppConfig();
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // Casts the result to String. TextUtils.isEmpty treats null and "" the same, so either
            // one hides the whole control, button and dot together.
            if (TextUtils.isEmpty(((String)result.getResult()))) {
                MessageButton.this.setVisibility(View.GONE);
            } else {
                MessageButton.this.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void openMessageCenter() {
        getContext().startActivity(MessageActivity.newSystemMessageIntent(getContext()));
        getContext().stopService(new Intent(getContext(), FloatService.class));
    }

    /**
     * Exposes the dot so other code can show or hide it. Nothing in this class changes the dot's
     * visibility.
     */
    public final View getNewMarkView() {
        return newMarkView;
    }
}
