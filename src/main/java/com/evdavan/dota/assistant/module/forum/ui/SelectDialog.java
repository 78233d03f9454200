/*
 * Shows a list of strings in a dialog styled by R.style.Dialog and reports which row the user
 * taps. Either constructor fills mTextList and then calls initView. initView inflates
 * common_dialog_select, attaches SelectListAdapter to its select_list ListView and sets the
 * dialog's content. A tap stores the position, passes it to the LibOnItemSelectedListener and
 * dismisses the dialog, so setOnItemSelectedListener must be called first. show() makes the window
 * fill the screen before it appears.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetro.util.LayoutUtil;
import com.evdavan.dota.assistant.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 选择列表
 */
public class SelectDialog extends Dialog {

	/**
	 * Called on every row tap, so it must be set through setOnItemSelectedListener before the
	 * dialog is shown.
	 */
	private LibOnItemSelectedListener mOnItemSelectedListener;
	
	/**
	 * The ArrayList constructor replaces this list with the caller's own list, so the adapter
	 * reads that list directly. The array constructor adds into this initial list instead.
	 */
	private ArrayList<String> mTextList = new ArrayList<String>();
	/**
	 * Stays 0 until a row is tapped, so getSelectedItemPosition cannot tell "first row chosen"
	 * from "nothing chosen yet".
	 */
	private int mSelectItemPositionIndex;
	
	private Context mContext;
	
	public SelectDialog(Context context, ArrayList<String> textList) {
		super(context, 
				R.style.Dialog);
		mTextList = textList;
		mContext = context;
		initView();
	}
	
	public SelectDialog(Context context, String[] textList) {
		super(context, 
				R.style.Dialog);
		mContext = context;
		for (String s : textList) {
			mTextList.add(s);
		}
		initView();
	}
	
	public int getSelectedItemPosition() {
		return mSelectItemPositionIndex;
	}
	
	public void initView() {
		View view = LayoutInflater.from(this.mContext).inflate(R.layout.common_dialog_select, null);
		ListView list = (ListView) view.findViewById(R.id.select_list);
		
		list.setAdapter(new SelectListAdapter());
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectItemPositionIndex = position;
				mOnItemSelectedListener.onItemSelected(position);
				dismiss();
			}
		});
		setContentView(view);
	}
	

	
    @Override
    public void show() {
    	// The attributes are changed before super.show() so the window appears centered at
    	// MATCH_PARENT width and height.
    	Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// 设置显示在屏幕中
		params.gravity = Gravity.CENTER;
		
		DisplayMetrics dm = this.mContext.getResources().getDisplayMetrics();
		int width = 0;
		int height = 0;
		if (dm.widthPixels < dm.heightPixels) {
			width = dm.widthPixels;
		} else {
			height = dm.heightPixels;
		}
		
		//设置对话框大小
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		super.show();
    }
    
    /**
     * Receives the zero-based row position, which indexes the list given to the constructor.
     */
    public interface LibOnItemSelectedListener {
        public void onItemSelected(int positionIndex);
    }
    
    public void setOnItemSelectedListener(LibOnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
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
			return position;
		}

		/**
		 * Reuses convertView when the ListView passes one. Text color, 17sp size, padding (30 on
		 * each side, 18 top and bottom, passed through LayoutUtil.GetPixelByDIP) and the
		 * background selector are set only on a newly made TextView, while the text is set on
		 * every call. If the color state list cannot be parsed, the stack trace is printed and the
		 * row keeps its default text color.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = null;
			if(convertView == null) {
				view = new TextView(mContext);
				XmlResourceParser xrp = mContext.getResources().getXml(
						R.drawable.personcenter_select_photo_text_color);
				ColorStateList csl = null;
				try {
					csl = ColorStateList.createFromXml(mContext.getResources(), xrp);
					view.setTextColor(csl);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				int paddingLeft = LayoutUtil.GetPixelByDIP(mContext, 30);
				int paddingRight = LayoutUtil.GetPixelByDIP(mContext, 30);
				int paddingTop = LayoutUtil.GetPixelByDIP(mContext, 18);
				int paddingBotton = LayoutUtil.GetPixelByDIP(mContext, 18);
				view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBotton);
				view.setBackgroundResource(R.drawable.select_dialog_item_selector);
				
			} else {
				view = (TextView) convertView;
			}
			view.setText(mTextList.get(position));
			return view;
		}
		
	}
	
}
