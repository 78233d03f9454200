/*
 * Shows a list of strings in a modal dialog, reports the tapped row's position to a registered
 * listener, then closes. The constructor copies the given array into mTextList and builds the view
 * at once, so the rows are fixed for the life of the dialog. SelectListAdapter reads that list to
 * render one padded white TextView per row. show() sizes the window before displaying it:
 * centered, 80% of the shorter display side wide, with height wrapping the content. The click
 * handler calls the listener directly, so setOnItemSelectedListener has to be called before a row
 * can be tapped.
 */
package com.evdavan.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.util.DensityUtil;

import java.util.ArrayList;

/**
 * 选择提示框
 */
public class SelectDialog extends Dialog {
    private LibOnItemSelectedListener mOnItemSelectedListener;
    private Context mContext;
    private ArrayList<String> mTextList;

    public SelectDialog(Context context, String[] textArgs) {
        // The dialog theme is looked up by resource name and type through ResourceUtils rather
        // than through a generated constant.
        super(context, ResourceUtils.getResourceId(context, "LibDialog", "style"));
        mTextList = new ArrayList<String>();
        mContext = context;
        // Copies the elements in order and keeps duplicates; an empty array yields an empty list
        // and a dialog with no rows.
        for (int i = 0, count = textArgs.length; i < count; i++) {
            mTextList.add(textArgs[i]);
        }
        // Runs only after mTextList and mContext are set, because the adapter and the inflater
        // depend on both.
        initView();
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with a null parent, so the root's layout params are not applied until
        // setContentView attaches it.
        View contentView = inflater.inflate(ResourceUtils.getResourceId(mContext, "lib_dialog_select", "layout"), null);
        ListView selectlistView = (ListView) contentView.findViewById(ResourceUtils.getResourceId(mContext, "lib_select_list", "id"));
        selectlistView.setAdapter(new SelectListAdapter());
        selectlistView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is a zero-based index into mTextList, which keeps the order of
                // textArgs, so it also indexes the original array.
                mOnItemSelectedListener.onItemSelected(position);
                // Dismisses after notifying, so the listener runs while the dialog is still
                // showing.
                SelectDialog.this.dismiss();
            }
        });
        setContentView(contentView);
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        localLayoutParams.gravity = Gravity.CENTER;// 设置显示位置
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();// 在不同分辨率设备上动态设置窗口大小
        int width = display.getWidth();
        int heigt = display.getHeight();
        // Taking the smaller side keeps the width the same in portrait and landscape; e.g. a
        // 1080x1920 display gives (int)(1080*0.8) = 864 px.
        localLayoutParams.width = (int) ((width < heigt ? width : heigt) * 0.8);
        localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applied before super.show() so the window opens at this size and position.
        window.setAttributes(localLayoutParams);
        super.show();
    }

    public void setOnItemSelectedListener(LibOnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Receives the zero-based index of the tapped row.
     */
    public interface LibOnItemSelectedListener {
        public void onItemSelected(int position);
    }

    private class SelectListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTextList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTextList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, which is also what onItemClick receives as id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Only a newly created TextView gets the selector background; a recycled one keeps the
            // background it got when it was created.
            if (convertView == null) {
                textView = new TextView(mContext);
                textView.setBackgroundResource(ResourceUtils.getResourceId(mContext, "lib_select_dialog_item_selector", "drawable"));
            } else {
                textView = (TextView) convertView;
            }
            // Text, color, size and padding are reapplied on every bind, for both new and recycled
            // views.
            textView.setText(mTextList.get(position));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // 15 dp is converted to pixels once per bind and used on all four sides.
            int padding = DensityUtil.dp2px(mContext, 15);
            textView.setPadding(padding, padding, padding, padding);
            return textView;
        }
    }

}
