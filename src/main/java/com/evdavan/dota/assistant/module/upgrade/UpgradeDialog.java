/*
 * Builds an AlertDialog whose message is rendered from HTML. The Builder creates a single dialog
 * up front, and each setter configures that instance at once and returns the builder for chaining.
 * create hands the same instance back without showing it.
 */
package com.evdavan.dota.assistant.module.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

/**
 * 发现新版本的对话框，消息内容为 html
 */
public class UpgradeDialog extends AlertDialog {

    protected UpgradeDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final UpgradeDialog mDialog;

        public Builder(Context context) {
            mDialog = new UpgradeDialog(context);
        }

        public Builder setTitle(int titleId) {
            mDialog.setTitle(titleId);
            return this;
        }

        public Builder setMessage(String message) {
            // Tags in the message become styling and are not shown as literal text.
            mDialog.setMessage(Html.fromHtml(message));
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // Button text is looked up through the dialog's own context.
            mDialog.setButton(BUTTON_POSITIVE, mDialog.getContext().getString(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEGATIVE, mDialog.getContext().getString(textId), listener);
            return this;
        }

        public Dialog create() {
            // Returns the same instance on every call, so calling create twice yields one dialog.
            return mDialog;
        }
    }
}
