package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Loading spinner: it turns while shown, so starting and stopping show and hide it.
 */
public class ViewProgress extends ProgressBar {

    public ViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set once; start and stop only toggle visibility.
        setIndeterminate(true);
    }

    public void startAnimation() {
        setVisibility(VISIBLE);
    }

    public void stopAnimation() {
        // INVISIBLE keeps its space, so hiding it does not shift neighbouring views.
        setVisibility(INVISIBLE);
    }
}
