/*
 * Progress dialog whose number text can come from a caller-supplied Formatter. Every change of
 * progress, max or formatter re-runs the formatter with the current values and installs the result
 * as the number format.
 */
package com.evdavan.dota.assistant.module.upgrade;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 升级用的进度对话框，进度数字可由 Formatter 格式化（如显示为 MB）
 */
public class UpgradeProgressDialog extends ProgressDialog {

    public interface Formatter {
        String format(int current, int max);
    }

    private Formatter mFormatter;

    public UpgradeProgressDialog(Context context) {
        super(context);
    }

    public void setProgressNumberFormatter(Formatter formatter) {
        mFormatter = formatter;
        updateProgressNumber();
    }

    @Override
    public void setProgress(int value) {
        super.setProgress(value);
        updateProgressNumber();
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        updateProgressNumber();
    }

    /**
     * ProgressDialog 用 String.format 显示进度数字，所以格式化好的文字里的 % 要转义
     */
    private void updateProgressNumber() {
        if (mFormatter != null) {
            // E.g. a result of "50%" becomes "50%%" and shows as 50%; when the text has no
            // placeholders, String.format ignores the progress and max it is still given.
            setProgressNumberFormat(mFormatter.format(getProgress(), getMax()).replace("%", "%%"));
        }
    }
}
