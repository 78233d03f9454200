/*
 * Binds a list of JinjieModel rows to list rows. Each row has a group title and up to six item
 * images. A group header is shown only on the first row that has a given name prefix, which is the
 * text before the first '+'. notifyDataSetChanged rebuilds the map from each prefix to its first
 * position, and getView reads that map to decide whether the header is visible. Clicking an image
 * that carries an item id sends the id to ShowPopCallBack. showPopupWindow then shows one
 * GoodsContentModel, sized from the screenWidth that getView stored when it inflated a row.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.simulator.bean.GoodsContentModel;
import com.evdavan.dota.assistant.module.simulator.bean.JinjieModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeroJinjieAdapter extends BaseAdapter implements View.OnClickListener {
    private Activity mContext;
    private LayoutInflater inflater;
    private ImageFetcherSizeOpen imageFetcher;
    private List<JinjieModel> heroList;
    /**
     * Pixel size passed to the image loader and used for placeholder bitmaps; the on-screen size
     * is the separate size field computed in getView.
     */
    private static final int IMAGE_SIZE = 85;
    private ShowPopCallBack mCallback;
    /**
     * Static lookups keyed by the group prefix, filled once in the static block and shared by
     * every adapter instance; titleDrawable picks the header icon and titleColor the description
     * text colour.
     */
    private static Map<String, Integer> titleDrawable = new HashMap<>();
    private static Map<String, Integer> titleColor = new HashMap<>();
    /**
     * Created lazily with the rest of the popup views on the first showPopupWindow call.
     */
    ImageView popupImage = null;

    static {
        titleDrawable.put("白色", R.drawable.hero_drawble_white);
        titleDrawable.put("绿色", R.drawable.hero_drawble_green);
        titleDrawable.put("蓝色", R.drawable.hero_drawble_blue);
        titleDrawable.put("紫色", R.drawable.hero_drawble_left_red);
        titleDrawable.put("橙色", R.drawable.home_orange_item);

        titleColor.put("白色", R.color.black);
        titleColor.put("绿色", R.color.text_green);
        titleColor.put("蓝色", R.color.color_blue);
        titleColor.put("紫色", R.color.color_purple);
        titleColor.put("橙色", R.color.lib_orange);
    }

    /**
     * These popup fields stay null until the first showPopupWindow call inflates them; later calls
     * reuse the same views because root is then non-null.
     */
    private PopupWindow popupWindow;
    private View root;
    private TextView textName;
    private TextView textDesc;
    private LinearLayout popupDesc;
    /**
     * Set only in getView when a new row view is inflated, so it is 0 until the first row has been
     * created.
     */
    private int screenWidth;

    public HeroJinjieAdapter(Activity mContext, ImageFetcherSizeOpen imageFetcher, List<JinjieModel> jinjieList, ShowPopCallBack mCallback) {
        this.mContext = mContext;
        this.imageFetcher = imageFetcher;
        heroList = jinjieList;
        inflater = LayoutInflater.from(mContext);
        this.mCallback = mCallback;
    }

    @Override
    public int getCount() {
        return heroList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing first drops positions left over from an earlier list, which would otherwise
        // hide headers. Example: names "A+1", "A+2", "B" give {A:0, B:2}.
        map.clear();
        for (int i = 0; i < heroList.size(); i++) {
            String name = heroList.get(i).getJinjieName();
            // Rows with a null name are skipped. The plus sign is escaped because split takes a
            // regular expression, and only the first occurrence of each prefix is recorded.
            if (name != null && !map.containsKey(name.split("\\+")[0])) {
                map.put(name.split("\\+")[0], i);
            }
        }
        // The map is rebuilt before the base call so that rows redrawn after the notification see
        // the new positions.
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            System.out.println("inflater为空");
            return null;
        }
        ViewHolder viewHolder;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            // Inflated without a parent, so the XML root's layout params are not applied; the
            // image sizes are set in code below.
            convertView = (LinearLayout) inflater.inflate(R.layout.jinjie_item,null);

            screenWidth = DeviceUtil.getScreenWidthInPixel(mContext);
            int listViewMarginSum = mContext.getResources().getDimensionPixelSize(R.dimen.listview_margin) * 2;
            int itemPaddingSum = mContext.getResources().getDimensionPixelSize(R.dimen.jinjiemargim) + mContext.getResources().getDimensionPixelSize(R.dimen.jinjiemargim_in) * 6;

            // Splits the width left after margins and paddings into three equal squares, with
            // integer division dropping the remainder. Example: width 1080, listview_margin 20
            // (sum 40), jinjiemargim 10 plus jinjiemargim_in 5×6 (sum 40) gives (1080−40−40)/3 =
            // 333.
            size = (screenWidth - listViewMarginSum - itemPaddingSum) / 3;
            viewHolder.jinjieTitle = (TextView) convertView.findViewById(R.id.titleText);
            viewHolder.jinjieDesc = (TextView) convertView.findViewById(R.id.jinjieDesc);

            viewHolder.jinjieImage1 = (ImageView) convertView.findViewById(R.id.jinjieImage1);
            viewHolder.jinjieImage1.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            // The adapter handles all six image clicks itself; onClick reads the item id that
            // binding stores in each image's tag.
            viewHolder.jinjieImage1.setOnClickListener(this);
            viewHolder.jinjieImage2 = (ImageView) convertView.findViewById(R.id.jinjieImage2);
            viewHolder.jinjieImage2.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            viewHolder.jinjieImage2.setOnClickListener(this);
            viewHolder.jinjieImage3 = (ImageView) convertView.findViewById(R.id.jinjieImage3);
            viewHolder.jinjieImage3.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            viewHolder.jinjieImage3.setOnClickListener(this);
            viewHolder.jinjieImage4 = (ImageView) convertView.findViewById(R.id.jinjieImage4);
            viewHolder.jinjieImage4.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            viewHolder.jinjieImage4.setOnClickListener(this);
            viewHolder.jinjieImage5 = (ImageView) convertView.findViewById(R.id.jinjieImage5);
            viewHolder.jinjieImage5.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            viewHolder.jinjieImage5.setOnClickListener(this);
            viewHolder.jinjieImage6 = (ImageView) convertView.findViewById(R.id.jinjieImage6);
            viewHolder.jinjieImage6.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            viewHolder.jinjieImage6.setOnClickListener(this);

            // The holder is stored under a key and read back when a row view is recycled; the
            // image views keep their plain tag free for item ids.
            convertView.setTag(R.id.key_viewHolder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
        }
        JinjieModel model = heroList.get(position);

        String name = model.getJinjieName();
        // If the name is null, this key matches no titleColor entry, so the description falls back
        // to black further down.
        String titleKey = "";
        if (name != null) {
            String[] details = name.split("\\+");
            if (details != null) {
                title = details[0] + "进阶装备";
                titleKey = details[0];
                // 每种颜色的标题只在该颜色第一次出现的位置显示
                if (!map.containsKey(details[0])) {
                    // If this prefix is reached before notifyDataSetChanged recorded it, the
                    // current position becomes the group's header position.
                    map.put(details[0], position);
                    viewHolder.jinjieTitle.setText(title);
                    if (titleDrawable.containsKey(details[0])) {
                        viewHolder.jinjieTitle.setCompoundDrawablesWithIntrinsicBounds(titleDrawable.get(details[0]), 0, 0, 0);
                    } else {
                        // Prefixes with no entry in titleDrawable get this default icon.
                        viewHolder.jinjieTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hero_drawble_left_red, 0, 0, 0);
                    }
                    viewHolder.jinjieTitle.setCompoundDrawablePadding(10);
                    viewHolder.jinjieTitle.setVisibility(View.VISIBLE);
                } else {
                    // The stored Integer is unboxed and compared with the position. The header is
                    // hidden on every other row, which is needed because a recycled view may still
                    // show a header from its previous row.
                    if (map.get(details[0]) == position) {
                        viewHolder.jinjieTitle.setText(title);
                        if (titleDrawable.containsKey(details[0])) {
                            viewHolder.jinjieTitle.setCompoundDrawablesWithIntrinsicBounds(titleDrawable.get(details[0]), 0, 0, 0);
                        } else {
                            viewHolder.jinjieTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hero_drawble_left_red, 0, 0, 0);
                        }
                        viewHolder.jinjieTitle.setCompoundDrawablePadding(10);
                        viewHolder.jinjieTitle.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.jinjieTitle.setVisibility(View.GONE);
                    }

                }
            }
        }


        // Shows the full name, including any part after '+', coloured by the prefix.
        viewHolder.jinjieDesc.setText(model.getJinjieName());
        if (titleColor.containsKey(titleKey)) {
            viewHolder.jinjieDesc.setTextColor(mContext.getResources().getColor(titleColor.get(titleKey)));
        } else {
            viewHolder.jinjieDesc.setTextColor(Color.BLACK);
        }
        Bitmap bitmap;
        if (model.getJinjieImage1() != null) {
            // The loading image is set again before each load because the fetcher is shared with
            // other screens and the popup.
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            imageFetcher.loadImage(model.getJinjieImage1(), viewHolder.jinjieImage1, IMAGE_SIZE, IMAGE_SIZE);
            // The item id is stored in the tag so onClick can report it.
            viewHolder.jinjieImage1.setTag(model.getGoodsId1());
        } else {
            // Empty slots show a local drawable that is decoded and scaled to IMAGE_SIZE on every
            // bind.
            bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shuxing), IMAGE_SIZE    , IMAGE_SIZE, true);
            viewHolder.jinjieImage1.setImageBitmap(bitmap);
            // The tag is reset so a recycled view does not keep the previous row's id; a null tag
            // makes onClick ignore the slot.
            viewHolder.jinjieImage1.setTag(null);
        }
        if (model.getJinjieImage2() != null) {
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            imageFetcher.loadImage(model.getJinjieImage2(), viewHolder.jinjieImage2, IMAGE_SIZE, IMAGE_SIZE);
            viewHolder.jinjieImage2.setTag(model.getGoodsId2());
        } else {
            bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shuxing), IMAGE_SIZE, IMAGE_SIZE, true);
            viewHolder.jinjieImage2.setImageBitmap(bitmap);
            viewHolder.jinjieImage2.setTag(null);
        }
        if (model.getJinjieImage3() != null) {
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            imageFetcher.loadImage(model.getJinjieImage3(), viewHolder.jinjieImage3, IMAGE_SIZE, IMAGE_SIZE);
            viewHolder.jinjieImage3.setTag(model.getGoodsId3());
        } else {
            bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shuxing), IMAGE_SIZE    , IMAGE_SIZE, true);
            viewHolder.jinjieImage3.setImageBitmap(bitmap);
            viewHolder.jinjieImage3.setTag(null);
        }
        if (model.getJinjieImage4() != null) {
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            imageFetcher.loadImage(model.getJinjieImage4(), viewHolder.jinjieImage4, IMAGE_SIZE, IMAGE_SIZE);
            viewHolder.jinjieImage4.setTag(model.getGoodsId4());
        } else {
            bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shuxing), IMAGE_SIZE, IMAGE_SIZE, true);
            viewHolder.jinjieImage4.setImageBitmap(bitmap);
            viewHolder.jinjieImage4.setTag(null);
        }
        if (model.getJinjieImage5() != null) {
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            imageFetcher.loadImage(model.getJinjieImage5(), viewHolder.jinjieImage5, IMAGE_SIZE, IMAGE_SIZE);
            viewHolder.jinjieImage5.setTag(model.getGoodsId5());
        } else {
            bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shuxing), IMAGE_SIZE    , IMAGE_SIZE, true);
            viewHolder.jinjieImage5.setImageBitmap(bitmap);
            viewHolder.jinjieImage5.setTag(null);
        }
        if (model.getJinjieImage6() != null) {
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            imageFetcher.loadImage(model.getJinjieImage6(), viewHolder.jinjieImage6, IMAGE_SIZE, IMAGE_SIZE);
            viewHolder.jinjieImage6.setTag(model.getGoodsId6());
        } else {
            bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shuxing), IMAGE_SIZE, IMAGE_SIZE, true);
            viewHolder.jinjieImage6.setImageBitmap(bitmap);
            viewHolder.jinjieImage6.setTag(null);
        }
        return convertView;
    }

    /**
     * Caches the child views of a row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView jinjieImage1, jinjieImage2, jinjieImage3, jinjieImage4, jinjieImage5, jinjieImage6;
        TextView jinjieDesc;
        TextView jinjieTitle;
    }

    /**
     * image holds the last clicked slot, set in onClick. size is the square side computed in
     * getView. map links each prefix to its header position.
     */
    private ImageView image = null;
    private int size = 0;
    private String title = null;
    private Map<String, Integer> map = new HashMap<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jinjieImage1:
            case R.id.jinjieImage2:
            case R.id.jinjieImage3:
            case R.id.jinjieImage4:
            case R.id.jinjieImage5:
            case R.id.jinjieImage6:
                // The tag holds the item id set in getView; placeholder slots carry null and do
                // nothing.
                String goodsId = (String) v.getTag();
                if (goodsId != null) {
                    image = (ImageView) v;
                    if (mCallback != null) {
                        // Only the id is sent here and the model is null; the receiver is left to
                        // look the item up.
                        mCallback.ShowPop(null, goodsId);
                    }
                }
                break;

        }

    }

    /**
     * Starts a GetAdapterTask whose single parameter is the id passed to getGoodsContentList.
     */
    private void loadData(String params) {
        new GetAdapterTask(mContext).execute(params);
    }

    private class GetAdapterTask extends PriorityAsyncTask<String, Void, com.evdavan.dota.assistant.common.net.Result<GoodsContentModel>> {
        private Context mContext;

        public GetAdapterTask(Context mContext) {
            this.mContext = mContext;
        }


        @Override
        protected void onPreExecute(String... params) {
            super.onPreExecute(params);
        }

        @Override
        protected com.evdavan.dota.assistant.common.net.Result<GoodsContentModel> doInBackground(String... params) {
            com.evdavan.dota.assistant.common.net.Result<GoodsContentModel> result;
            SimulatorDownloader simulatorDownloader = new SimulatorDownloader(mContext);
            String heroId = params[0];
            result = simulatorDownloader.getGoodsContentList(heroId);
            return result;
        }

        @Override
        protected void onPostExecute(com.evdavan.dota.assistant.common.net.Result<GoodsContentModel> result) {
            super.onPostExecute(result);
            if (result.isHasReturnValidCodeSimulator()) {
                if (result.getResult() != null) {
                    if (mCallback != null) {
                        mCallback.ShowPop(result.getResult(), null);
                    }

                } else {
                    Toast.makeText(mContext, "没有信息哦~", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "获取失败，请重试.", Toast.LENGTH_SHORT).show();
            }


        }


    }

    /**
     * The window measures screenWidth−20 by screenWidth×5/8; for example, width 1080 gives 1060 by
     * 675. It is made focusable so that the back key reaches the root's key listener.
     */
    public void showPopupWindow(View image, GoodsContentModel model) {
        if (root == null) {
            root = mContext.getLayoutInflater().inflate(R.layout.equipment_popup, null);
            popupWindow = new PopupWindow(root, (screenWidth - 20), (screenWidth * 5/8));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            popupImage = (ImageView)root.findViewById(R.id.popupImage);
            textName = (TextView)root.findViewById(R.id.textName);
            textDesc = (TextView)root.findViewById(R.id.textDesc);
            popupDesc = (LinearLayout)root.findViewById(R.id.popupDesc);

        }
        // The item image is a square one sixth of the screen width, for example 180 px when the
        // width is 1080.
        popupImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth/6, screenWidth/6));
        imageFetcher.setLoadingImage(R.drawable.image_blank_large);
        imageFetcher.loadImage(model.getGoodsImg(), popupImage, screenWidth/6, screenWidth/6);
        if (model.getGoodsName() != null)
            textName.setText(model.getGoodsName());
        if (model.getDescription() != null)
            textDesc.setText(model.getDescription());
        // popupDesc is reused between calls, so it is emptied first; otherwise the effect lines of
        // earlier items would pile up.
        popupDesc.removeAllViews();
        String xiaoguo = model.getXiaoguo();
        if (xiaoguo != null) {
            // Each comma-separated piece gets its own TextView line; for example, "a,b" gives two
            // lines.
            String[] popupdescs = xiaoguo.split(",");
            if (popupdescs != null) {
                for (int i = 0; i < popupdescs.length; i++) {
                    TextView text = new TextView(mContext);
                    text.setText(popupdescs[i]);
                    text.setTextSize(13);
                    text.setLineSpacing(15, 1);
                    text.setTextColor(mContext.getResources().getColor(R.color.popupdesc));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupDesc.addView(text, params);
                }
            } else {
                TextView text = new TextView(mContext);
                text.setText(xiaoguo);
                text.setTextSize(13);
                text.setLineSpacing(15, 1);
                text.setTextColor(mContext.getResources().getColor(R.color.popupdesc));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupDesc.addView(text, params);
            }

        }
        // The listeners below are attached again on every call, replacing those set for the
        // previous item.
        popupWindow.showAtLocation(image, Gravity.CENTER, 0, 0);
        // Any touch on the content closes the popup, and returning true consumes the event.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

        /**
         * 点击弹出框即关闭.
         */
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        /**
         * 按返回键关闭弹出框.
         */
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isClose =false;
                // Only the back key is consumed; every other key returns false so normal handling
                // goes on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.setFocusable(true);
                    popupWindow.dismiss();
                    isClose = true;
                }
                return isClose;
            }
        });

    }
    /**
     * The callback is called with either a model and a null id, from GetAdapterTask, or a null
     * model and an id, from an image click.
     */
    public interface ShowPopCallBack {
        void ShowPop(GoodsContentModel model, String goodId);
    }

}
