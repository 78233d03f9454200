/*
 * Builds the screen for posting a new forum topic with a title, a body, an optional category and
 * photos. onInitData creates the photo picker and keeps its selected-items list as selectedPhotos,
 * which the gallery adapter, photo view and listener classes then work on. onInitRequest starts
 * LoadCategoriesTask, and onInitView binds the views and wires the listeners. The publish button
 * stays disabled until both trimmed fields have text, and a click checks the body length in GBK
 * bytes before PublishTask uploads new photos and creates the thread.
 */
package com.evdavan.sdk.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.GalleryItem;
import com.evdavan.sdk.bean.ImageUploadResult;
import com.evdavan.sdk.bean.ReplyLimit;
import com.evdavan.sdk.bean.ThemeType;
import com.evdavan.sdk.bean.ThemeTypeList;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.CustomPhotoSelectView;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：PublishNewThemeFragment<br>
 * 类描述：发表新主题<br>
 */
public class PublishNewThemeFragment extends BaseFragment2 {

    @Binding(name = "lib_top_layout", description = "id")
    private View topLayout;

    /**
     * Read directly by CategoryClickListener and CategoryItemClickListener. The label shows the
     * chosen category, the layout is the tap target, and anchorView positions and sizes the popup.
     */
    @Binding(name = "lib_category_text", description = "id")
    TextView categoryText;
    @Binding(name = "lib_category_layout", description = "id")
    View categoryLayout;
    @Binding(name = "lib_anchor", description = "id")
    View anchorView;

    @Binding(name = "lib_function", description = "id")
    private View functionView;
    /**
     * Its selected state means the photo panel is open. TogglePanelClickListener flips it,
     * ToggleOnSelectedClickListener only clears it, and onBackPressed, updateFunctionLayout and
     * the save hook read it.
     */
    @Binding(name = "lib_add_picture", description = "id")
    View addPictureView;
    @Binding(name = "photo_num_tips", description = "id")
    private TextView photoNumTips;

    @Binding(name = "lib_theme_title_edit", description = "id")
    private EditText themeTitleEdit;
    @Binding(name = "lib_content_edit", description = "id")
    private EditText contentEdit;
    @Binding(name = "lib_image_content", description = "id")
    private CustomPhotoSelectView imageContent;

    /**
     * Parallel to categoryNames: index i in both is the same category. Both stay null until
     * LoadCategoriesTask succeeds, and selectedCategory stays null until the user picks one.
     */
    List<ThemeType> themeTypes;
    String[] categoryNames;
    ThemeType selectedCategory;

    /**
     * 基本属性
     */
    private int fid;
    /**
     * Only assigned in the publish click handler, which falls back to a 10 to 10000 byte range
     * while it is still null.
     */
    private ReplyLimit replyLimit;
    /**
     * Non-null while a publish is running. handleResult sets it back to null, so extra clicks
     * meanwhile start no second task.
     */
    private PublishTask publishTask;

    /**
     * 图片（添加和移除）
     */
    private GalleryAdapter2 photoAdapter;
    private PhotoPicker photoPickerHelper;
    /**
     * The picker's selected-items list, also handed to GalleryAdapter2. PhotoRemoveListener
     * removes entries from it, and PublishTask reads it to upload.
     */
    ArrayList<GalleryItem> selectedPhotos;

    /**
     * Filled by saveDataBeforeConfigurationChanged and read back by
     * restoreDataFromLastConfiguration. Empty text is saved as an empty string.
     */
    private String savedTitle;
    private String savedContent;
    private boolean savedFunctionSelected;
    private boolean savedCategoryVisible;

    CategoryAdapter categoryAdapter;

    /**
     * Attached to both edit fields, so a change in either one re-checks both.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both values are trimmed, so a title of only spaces counts as empty and keeps the
            // publish button disabled.
            final String title = themeTitleEdit.getText().toString().trim();
            final String content = contentEdit.getText().toString().trim();
            if (StringUtil2.isEmpty(title) || StringUtil2.isEmpty(content)) {
                mTitleLayout.setRightTextViewEnable(false);
            } else {
                mTitleLayout.setRightTextViewEnable(true);
            }
        }

    };

    /**
     * INVISIBLE keeps the badge's space in the layout when nothing is selected. With three photos
     * the badge shows "3".
     */
    private void refreshPhotoCount() {
        if (selectedPhotos.size() > 0) {
            photoNumTips.setVisibility(View.VISIBLE);
            photoNumTips.setText(selectedPhotos.size() + "");
        } else {
            photoNumTips.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * packup goes straight to the photo view: onActivityResult passes true after a pick, and
     * PhotoRemoveListener passes false after a removal.
     */
    void refreshLayouts(boolean packup) {
        refreshPhotoCount();
        imageContent.refreshLayout(packup);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves selectedPhotos and the layout as they were.
        if (resultCode == Activity.RESULT_OK) {
            photoPickerHelper.handleResult(requestCode, data);
            refreshLayouts(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Untrimmed, unlike the publish check, so text of only spaces still counts as worth
        // keeping and brings up the confirm dialog.
        final String title = themeTitleEdit.getText().toString();
        final String content = contentEdit.getText().toString();
        boolean hasPreciousInfo = !TextUtils.isEmpty(title)
                || !TextUtils.isEmpty(content);
        // With the panel closed, any selected photo counts. With it open, more than one entry is
        // needed: one entry and an open panel let the screen close without asking.
        if (!addPictureView.isSelected()) {
            hasPreciousInfo = hasPreciousInfo || (selectedPhotos != null && !selectedPhotos.isEmpty());
        } else {
            hasPreciousInfo = hasPreciousInfo || (selectedPhotos != null && selectedPhotos.size() > 1);
        }

        if (hasPreciousInfo) {
            showConfirmDialog(getResString("PublishNewThemeFragment_5"));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);

        // Without arguments fid keeps its default 0, which is then sent to every API call.
        if (getArguments() != null) {
            fid = getArguments().getInt("fid");
        }

        // Created here, but given a list, adapter and item listener only once categories load.
        mHiddenSectionPopUp = new HiddenPopUp(mContext);

        photoPickerHelper = new PhotoPicker(mContext);
        // selectedPhotos must be set before GalleryAdapter2 is built from it on the next line.
        selectedPhotos = photoPickerHelper.getSelectedItems();

        photoAdapter = new GalleryAdapter2(mContext, selectedPhotos);
        categoryAdapter = new CategoryAdapter();
    }

    @Override
    protected void onInitRequest() {
        // The category row stays hidden unless this load returns a non-empty list.
        new LoadCategoriesTask().execute();
    }

    @Override
    protected void onInitTitle(boolean flag) {
        // The flag argument is ignored, and the base title setup always receives true.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PublishNewThemeFragment_1"));

        mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_red_background"));
        mTitleLayout.setRightTextViewSize(DensityUtil.dip2px(mContext, 55), DensityUtil.dip2px(mContext, 35));
        mTitleLayout.setRightText("发布");
        mTitleLayout.setRightTextViewColor(Color.WHITE);
        // Starts disabled; textWatcher enables it once both trimmed fields have text.
        mTitleLayout.setRightTextViewEnable(false);

        mTitleLayout.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String title = themeTitleEdit.getText().toString().trim();
                final String content = contentEdit.getText().toString().trim();
                boolean validData = false;
                // Whitespace alone fails this check and shows the empty-field toast.
                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(title)) {
                    validData = true;

                    // Fallback range of 10 to 10000 GBK bytes, used while no limits are set.
                    if (replyLimit == null) {
                        replyLimit = new ReplyLimit();
                        replyLimit.setMaxpostsize(10000);
                        replyLimit.setMinpostsize(10);
                    }
                    // check content length
                    if (!isContentLengthValid(content)) {
                        validData = false;
                    }
                } else {
                    ToastUtil.show(mContext, getResString("PublishNewThemeFragment_2"));
                }

                if (validData) {
                    // A new task starts only when none is running or the last one was cancelled.
                    if (publishTask == null || publishTask.isCancelled()) {
                        publishTask = new PublishTask(title, content);
                        publishTask.execute();
                    }
                }
            }
        });
    }

    @Override
    protected View onInitView(View view) {
        View layout = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_publish_new_theme"), null);
        ViewInjector.inject(this, layout);

        // Hidden until LoadCategoriesTask finds at least one category.
        categoryLayout.setVisibility(View.GONE);

        // This wiring needs the injected fields plus photoAdapter and photoPickerHelper from
        // onInitData, so onInitData must run first.
        functionView.setOnClickListener(new ToggleOnSelectedClickListener(this));
        addPictureView.setOnClickListener(new TogglePanelClickListener(this));
        categoryLayout.setOnClickListener(new CategoryClickListener(this));

        photoAdapter.setOnItemClickListener(new PhotoRemoveListener(this));
        imageContent.setAdapter(photoAdapter);
        imageContent.setPhotoSelectListener(photoPickerHelper);
        imageContent.setOnItemClickListener(new PhotoItemClickListener(this));
        themeTitleEdit.addTextChangedListener(textWatcher);

        contentEdit.addTextChangedListener(textWatcher);
        return layout;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        // Empty saved strings are skipped, leaving whatever the fields already hold.
        if (!TextUtils.isEmpty(savedTitle)) {
            themeTitleEdit.setText(savedTitle);
        }

        // The save hook does not touch selectedCategory, so the chosen label is put back from it.
        if (selectedCategory != null && !TextUtils.isEmpty(selectedCategory.getName())) {
            categoryText.setText(selectedCategory.getName());
        }

        if (!TextUtils.isEmpty(savedContent)) {
            contentEdit.setText(savedContent);
        }
        // The selected state must be set before updateFunctionLayout, which reads it to lay out
        // the panel and title bar.
        addPictureView.setSelected(savedFunctionSelected);
        updateFunctionLayout();
        categoryLayout.setVisibility(savedCategoryVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // Saved untrimmed so the text comes back exactly as typed.
        final String title = themeTitleEdit.getText().toString();
        final String content = contentEdit.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            savedTitle = title;
        } else {
            savedTitle = "";
        }

        if (!TextUtils.isEmpty(content)) {
            savedContent = content;
        } else {
            savedContent = "";
        }

        savedFunctionSelected = addPictureView.isSelected();
        savedCategoryVisible = categoryLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 按 GBK 字节数检测主题内容长度
     */
    private boolean isContentLengthValid(String content) {
        try {
            // Length is counted in GBK bytes, where a Chinese character takes two bytes and an
            // ASCII character one. With the fallback minimum of 10, five Chinese characters give
            // 10 bytes and pass, while five letters give 5 and fail.
            int length = content.getBytes("GBK").length;
            if (length < replyLimit.getMinpostsize()) {
                // The resource string is a format pattern filled with the limit, so the toast
                // states the required size.
                String insufficientWithMin = String.format(getResString("PublishNewThemeFragment_3"),
                        replyLimit.getMinpostsize());
                ToastUtil.show(mContext, insufficientWithMin);
                return false;
            }

            if (length > replyLimit.getMaxpostsize()) {
                String insufficientWithMax = String.format(getResString("PublishNewThemeFragment_4"),
                        replyLimit.getMaxpostsize());
                ToastUtil.show(mContext, insufficientWithMax);
                return false;
            }
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return true;
    }

    final void updateFunctionLayout() {
        // Opening the panel hides the keyboard first.
        if (addPictureView.isSelected()) {
            hiddenInputKeyboard();
        }

        imageContent.resetLayout(addPictureView);
        refreshPhotoCount();

        // While the panel is open, the top layout and the title bar, which holds the publish
        // button, are hidden.
        if (addPictureView.isSelected()) {
            topLayout.setVisibility(View.GONE);
            mTitleLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            mTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 类描述：发表主题到服务器
     */
    private final class PublishTask extends ForumResultTask {
        private String title;
        private String content;

        /**
         * The second argument is the progress message passed to ForumResultTask.
         */
        public PublishTask(String title, String content) {
            super(PublishNewThemeFragment.this.mContext,
                    PublishNewThemeFragment.this.getResString("PublishNewThemeFragment_6"));
            this.title = title;
            this.content = content;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return publishTheme();
        }

        private ForumBaseResult publishTheme() {
            // Uploads run one after another before the thread is created, so every attachment id
            // is known when the create call is made.
            final ApiClient apiHelper = new ApiClient(mContext);
            ForumBaseResult<?> response = null;

            // 图片主题
            ArrayList<Integer> attachmentIds = new ArrayList<Integer>();
            if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                for (int i = 0; i < selectedPhotos.size(); i++) {
                    // Only type-0 items are uploaded; other types are skipped and add no
                    // attachment.
                    if (selectedPhotos.get(i).getType() == 0) {
                        // 上传图片并取回附件id
                        final ForumBaseResult<ImageUploadResult> uploadResult = apiHelper.uploadForumImage(selectedPhotos
                                .get(i).getFilePath());
                        // A non-zero code, null content or a non-positive id drops that photo
                        // without notice, and the thread is still posted with the ids collected.
                        if (uploadResult.getCode() == 0) {
                            ImageUploadResult uploadResultObject = uploadResult.getContent();
                            if (uploadResultObject != null && uploadResultObject.getAttachmentId() > 0) {
                                attachmentIds.add(uploadResultObject.getAttachmentId());
                            }
                        }
                    }
                }
            }

            // With no categories loaded, the default call is used. Otherwise the selected
            // category's id is sent, or 0 when none was picked, because the NullPointerException
            // from a null selectedCategory is caught.
            if (themeTypes == null || themeTypes.isEmpty()) {
                response = apiHelper.createThreadDefault(fid, title, content, attachmentIds);
            } else {
                int categoryId = 0;
                try {
                    categoryId = selectedCategory.getId();
                } catch (NullPointerException ex) {
                    // ignore
                }
                response = apiHelper.createThread(fid, categoryId, title, content, attachmentIds);
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Routes the result through handleResult, which this class overrides to clear
            // publishTask.
            handleResult((ForumBaseResult) result);
        }

        @Override
        protected void handleResult(ForumBaseResult result) {
            // Clearing publishTask after the base handling lets a later click publish again.
            super.handleResult(result);
            publishTask = null;
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            ToastUtil.show(mContext, "发帖成功！");
            // Sets result code 3 on the host activity before leaving the screen.
            getActivity().setResult(3);
            goBack();
        }

        @Override
        protected void onFailure(ForumBaseResult result) {
            // Only code 101161 shows the server message and leaves the screen. Any other failure
            // code does nothing in this override, so the form stays open.
            if (result.getCode() == 101161) {
                ToastUtil.show(mContext, result.getMessage());
                goBack();
            }
        }

        @Override
        protected void showNetworkError() {
            ToastUtil.show(mContext, getResString("PublishNewThemeFragment_12"));
        }

    }

    private final class LoadCategoriesTask extends ForumResultTask {

        public LoadCategoriesTask() {
            // Passes an empty message and a false flag, unlike PublishTask, which passes a
            // progress message.
            super(PublishNewThemeFragment.this.mContext, "", false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            final ApiClient apiHelper = new ApiClient(mContext);
            return apiHelper.getThreadTypes(fid);
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            final ThemeTypeList types = (ThemeTypeList) result.getContent();
            themeTypes = types.getThemeTypeList();
            // Names are copied in list order, so categoryNames[i] matches themeTypes.get(i), which
            // CategoryItemClickListener relies on.
            if (themeTypes != null && themeTypes.size() != 0) {
                categoryLayout.setVisibility(View.VISIBLE);
                final int length = themeTypes.size();
                categoryNames = new String[length];
                for (int i = 0; i < length; i++) {
                    final ThemeType type = themeTypes.get(i);
                    categoryNames[i] = type.getName();
                }

                // The popup gets its list, adapter and item listener only here, and only when
                // categories exist; otherwise the category row stays hidden.
                mHiddenSectionPopUp.setBackground(getResDrawableId("lib_select_account_pop_window_background"));
                mHiddenSectionPopUp.setListView(getResLayoutId("lib_listview_select_account"));
                mHiddenSectionPopUp.setAdapter(categoryAdapter);
                mHiddenSectionPopUp.setOnItemClickListener(new CategoryItemClickListener(PublishNewThemeFragment.this));
            } else {
                categoryLayout.setVisibility(View.GONE);
            }
        }
    }

    final class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty name array gives zero rows.
            return categoryNames == null || categoryNames.length == 0 ? 0 : categoryNames.length;
        }

        @Override
        public Object getItem(int position) {
            return categoryNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_item_theme_category"), null);
                // The row's TextView is kept in the tag, so recycled rows skip the lookup.
                convertView.setTag((TextView) convertView.findViewById(getResViewId("lib_category_name")));
            }

            TextView textView = (TextView) convertView.getTag();
            String categoryName = categoryNames[position];
            textView.setText(categoryName);
            // Rows are matched by name, so every row whose name equals the selected one is
            // highlighted.
            if (selectedCategory != null && selectedCategory.getName().equals(categoryName)) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }

            return convertView;
        }

    }

}
