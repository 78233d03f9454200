/*
 * Feeds the subscription detail list. Position 0 is a header that shows the RegistType's avatar,
 * name and digest; each later position shows the GameInfo at index position - 1. getItemViewType
 * and getViewTypeCount report the two row kinds, so the ListView only passes back a recycled view
 * of the same kind, and each builder unpacks it from its key_viewHolder tag. The screenshot size
 * is computed once in the constructor from the screen width and margins, then applied to every
 * game row. gameInfos is held by reference, so games appended to it show after the list is
 * notified.
 */
package com.evdavan.dota.assistant.module.searchAndRegist.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.article.bean.GameInfo;
import com.evdavan.dota.assistant.module.searchAndRegist.bean.RegistType;
import com.evdavan.dota.assistant.util.TimeUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

/**
 * Use:订阅详情页面的adapter
 */
public class RegistDetailAdapter extends BaseAdapter {

    private ImageFetcherSizeOpen imageFetcherSizeOpen;
    private LayoutInflater inflater;
    private ArrayList<GameInfo> gameInfos;
    private RegistType registType;
    /**
     * These values must stay within 0..getViewTypeCount() - 1, as ListView requires.
     */
    private static final int VIEWTYPE_GAME = 0;
    private static final int VIEWTYPE_REGISTTYPE = 1;
    /*游戏缩略图的宽高*/
    private final int gameScreenShotWidth;
    private final int gameScreenShotHeight;


    public RegistDetailAdapter(Context context, ArrayList<GameInfo> gameInfos, ImageFetcherSizeOpen imageFetcherSizeOpen, int screenWidth, RegistType registType) {
        inflater = LayoutInflater.from(context);
        this.gameInfos = gameInfos;
        this.imageFetcherSizeOpen = imageFetcherSizeOpen;
        this.registType = registType;
        // The screenshot width is the screen width minus the left, right and small right margins,
        // in pixels, truncated to int. For example, 1080 - (30 + 30 + 20) = 1000.
        gameScreenShotWidth = (int) (screenWidth - (context.getResources().getDimension(R.dimen.finds_list_layoutMarginLeft) + context.getResources().getDimension(R.dimen.finds_list_layoutMarginRight) + context.getResources().getDimension(R.dimen.finds_list_layoutMarginRightLittle)));
        // The height is half the width: 1000 gives 500, and an odd width such as 999 gives 499.5,
        // truncated to 499.
        gameScreenShotHeight = (int) (gameScreenShotWidth * 1.0f / 2);
    }

    @Override
    public int getCount() {
        // There is one row per game plus the header, so the count is 1 even when gameInfos is null
        // or empty.
        if (gameInfos != null) {
            return gameInfos.size() + 1;
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the GameInfo; the bound game is available from a game row's
        // plain tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the category header.
        return position == 0 ? VIEWTYPE_REGISTTYPE : VIEWTYPE_GAME;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values that getItemViewType can return.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Subtracting one skips the header, so list position 1 maps to gameInfos index 0.
        return type == VIEWTYPE_GAME ? getGameView(position - 1, convertView, parent) : getRegistTypeView(position, convertView, parent);
    }

    /**
     * registType must be non-null, because its fields are read directly on every bind.
     */
    private View getRegistTypeView(int position, View convertView, ViewGroup parent) {
        RegistTypeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RegistTypeViewHolder();

            convertView = inflater.inflate(R.layout.regist_detail_list_first_item, null);
            viewHolder.registTypeIconImageView = (ImageView) convertView.findViewById(R.id.registTypeIconImageView);
            viewHolder.registTypeNameTextView = (TextView) convertView.findViewById(R.id.registTypeNameTextView);
            viewHolder.registTypeDescriptionTextView = (TextView) convertView.findViewById(R.id.registTypeDescrptionTextView);

            convertView.setTag(R.id.key_viewHolder, viewHolder);
        } else {
            viewHolder = (RegistTypeViewHolder) convertView.getTag(R.id.key_viewHolder);
        }
        // The placeholder is reset because the fetcher is shared with the game rows.
        imageFetcherSizeOpen.setLoadingImage(R.drawable.image_blank_large);
        imageFetcherSizeOpen.loadImage(registType.subAvatar, viewHolder.registTypeIconImageView, viewHolder.registTypeIconImageView.getWidth(), viewHolder.registTypeIconImageView.getHeight());
        viewHolder.registTypeNameTextView.setText(registType.subName);
        viewHolder.registTypeDescriptionTextView.setText(registType.subDigest);

        return convertView;
    }

    private View getGameView(int position, View convertView, ViewGroup parent) {
        // position here is already an index into gameInfos.
        GameInfo gameInfo = gameInfos.get(position);
        GameViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GameViewHolder();
            convertView = inflater.inflate(R.layout.find_fragment_item, null);
            viewHolder.gameNameTextView = (TextView) convertView.findViewById(R.id.gameNameTextView);
            viewHolder.gameTypeTextView = (TextView) convertView.findViewById(R.id.gameTypeTextView);
            viewHolder.gamePostTimeTextView = (TextView) convertView.findViewById(R.id.postTimeTextView);
            viewHolder.gameDescriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
            viewHolder.gamePriceTextView = (TextView) convertView.findViewById(R.id.gamePriceTextView);
            viewHolder.gameIconImageView = (ImageView) convertView.findViewById(R.id.gameIconImageView);
            viewHolder.gameScreenShotImageView = (ImageView) convertView.findViewById(R.id.gameScreenShotImageView);
            // The fixed screenshot size is applied only at inflation, since recycled game rows
            // keep it; the new RelativeLayout params replace the ones from the layout file.
            viewHolder.gameScreenShotImageView.setLayoutParams(new RelativeLayout.LayoutParams(gameScreenShotWidth, gameScreenShotHeight));//设置其宽高
            convertView.setTag(R.id.key_viewHolder, viewHolder);
        } else {
            viewHolder = (GameViewHolder) convertView.getTag(R.id.key_viewHolder);
        }

        viewHolder.gameNameTextView.setText(gameInfo.appName);
        viewHolder.gameTypeTextView.setText(gameInfo.subscription);
        // updateTime must be a numeric string, or Long.parseLong throws NumberFormatException; it
        // is passed along with the current time to TimeUtil for display.
        viewHolder.gamePostTimeTextView.setText(TimeUtil.getFormatTime(System.currentTimeMillis(), Long.parseLong(gameInfo.updateTime)));
        viewHolder.gameDescriptionTextView.setText(gameInfo.digest);
        // The background is chosen on every bind, so a recycled row never keeps the previous
        // game's price tag style.
        if (gameInfo.isFree()) {
            viewHolder.gamePriceTextView.setBackgroundResource(R.drawable.tag_free_bg);
        } else {
            viewHolder.gamePriceTextView.setBackgroundResource(R.drawable.tag_not_free_bg);
        }
        viewHolder.gamePriceTextView.setText(gameInfo.price);

        imageFetcherSizeOpen.setLoadingImage(R.drawable.image_blank_large);
        // The icon is requested at the ImageView's current size, which is 0 before layout.
        imageFetcherSizeOpen.loadImage(gameInfo.icon, viewHolder.gameIconImageView, viewHolder.gameIconImageView.getWidth(), viewHolder.gameIconImageView.getHeight());
        // The screenshot uses the precomputed size, so it is requested at its final dimensions
        // even for a row that has not been laid out yet.
        imageFetcherSizeOpen.loadImage(gameInfo.headPic, viewHolder.gameScreenShotImageView, gameScreenShotWidth, gameScreenShotHeight);

        // Rebinding on each call lets click handlers read the row's current GameInfo.
        convertView.setTag(gameInfo);
        return convertView;
    }


    /**
     * Caches the child views of a game row; it is used only for views inflated from
     * find_fragment_item.
     */
    static class GameViewHolder {
        TextView gameNameTextView;
        TextView gameTypeTextView;
        TextView gamePostTimeTextView;
        TextView gamePriceTextView;
        TextView gameDescriptionTextView;
        ImageView gameIconImageView;
        ImageView gameScreenShotImageView;
    }

    /**
     * Caches the child views of the single header row.
     */
    static class RegistTypeViewHolder {
        ImageView registTypeIconImageView;
        TextView registTypeNameTextView;
        TextView registTypeDescriptionTextView;
    }
}
