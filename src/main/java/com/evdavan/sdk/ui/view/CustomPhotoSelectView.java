/*
 * Builds a photo-picking panel from a horizontal photo strip, two buttons for camera and album,
 * and a tip view shown when there are no photos. Construction inflates the layout and injects the
 * four bound views. setAdapter passes the adapter to the inner strip and keeps it here, so update
 * can choose between the strip and the tip by item count. The buttons forward clicks to a
 * PhotoPicker with a camera or album source. resetLayout shows or hides the panel according to
 * another view's selected state.
 */
package com.evdavan.sdk.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.community.PhotoPicker;
import com.evdavan.sdk.util.ViewInjector;

public class CustomPhotoSelectView extends LinearLayout {

    // The photo gallery
    @Binding(name = "image_content", description = "id")
    private CustomHorizontalView mPhotoContentView;
    // Take pictures of controls
    @Binding(name = "take_picture", description = "id")
    private TextView mTakePictureView;
    // Select album controls
    @Binding(name = "select_album", description = "id")
    private TextView mSelectAlbumView;
    // Default tips view
    @Binding(name = "phone_total_num_tips", description = "id")
    private View mDefaultTipsView;

    private Context mContext;
    /**
     * Stays null until setAdapter is called; while it is null, update leaves both the strip and
     * the tip as they are.
     */
    private BaseAdapter mAdapter;

    public CustomPhotoSelectView(Context context) {
        super(context);
        initProperty(context);
        initView();
    }

    public CustomPhotoSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProperty(context);
        initView();
    }

    /**
     * The three-argument LinearLayout constructor needs API level 11.
     */
    @TargetApi(11)
    public CustomPhotoSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProperty(context);
        initView();
    }

    /**
     * Hide the view
     */
    private void hiddenLayout() {
        setVisibility(GONE);
    }

    /**
     * Initialize the property
     */
    private void initProperty(Context context) {
        mContext = context;
    }

    /**
     * Initialize the various views and data
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View totalView = inflater.inflate(ResourceUtils.getResourceId(mContext, "lib_custom_photo_select_view", "layout"), this, true);
        // The bound fields are used by later calls, so this injection must run during
        // construction.
        ViewInjector.inject(this, totalView);
    }

    /**
     * Show the view
     */
    private void showLayout() {
        setVisibility(VISIBLE);
        // Showing the panel refreshes it with the strip scrolled to the start.
        update(false);
    }

    /**
     * Update data, generate a specific view
     */
    private void update(boolean isScrollToEnd) {
        if (null != mAdapter) {
            // Exactly one of the strip and the tip is visible: one or more items shows the strip
            // and refreshes it, zero items shows the tip.
            if (mAdapter.getCount() > 0) {
                mPhotoContentView.setVisibility(VISIBLE);
                // INVISIBLE rather than GONE keeps the tip's space, so the panel's size doesn't
                // change between the two states.
                mDefaultTipsView.setVisibility(INVISIBLE);
                mPhotoContentView.refreshLayout(isScrollToEnd);
            } else {
                mPhotoContentView.setVisibility(INVISIBLE);
                mDefaultTipsView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This refreshes the strip directly without re-checking the item count, so the visibility
        // of the strip and the tip is left as it was.
        mPhotoContentView.refreshLayout(false);
    }

    /**
     * Adjust the layout according to the number of images, constantly updated display
     */
    public void refreshLayout(boolean isScrollToEnd) {
        // Passing true scrolls the strip to its newest item when the adapter is not empty.
        update(isScrollToEnd);
    }

    /**
     * Reset the current layout
     */
    public void resetLayout(View selectedView) {
        // A selected view shows and updates the panel; otherwise the panel is removed from layout
        // with GONE.
        if (selectedView.isSelected()) {
            showLayout();
        } else {
            hiddenLayout();
        }
    }

    /**
     * Set adapters and processing data
     */
    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        // The adapter must be set after construction, because mPhotoContentView is dereferenced
        // here.
        mPhotoContentView.setAdapter(mAdapter);
    }

    /**
     * Set up an image gallery listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mPhotoContentView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Set the take-picture and select-album button listeners
     */
    public void setPhotoSelectListener(final PhotoPicker photoSelector) {
        // The picker is captured by both listeners, so it is called only when a button is clicked,
        // not when it is set.
        mTakePictureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera button launches the camera source and the album button launches the
                // album source; both go through the same picker.
                photoSelector.launchSource(PhotoPicker.PhotoSource.LAUNCH_CAMERA);
            }
        });

        mSelectAlbumView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoSelector.launchSource(PhotoPicker.PhotoSource.LAUNCH_ALBUM);
            }
        });
    }
}
