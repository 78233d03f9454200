/*
 * Shows the heroes in rows of three portraits and lets the user toggle each hero into or out of
 * the selected list held by FormTeamActivity. getView maps a row to three consecutive heroes,
 * loads their images through the shared ImageFetcherSizeOpen and tags each ImageView with its
 * HeroModel, or null for an empty slot. onClick reads that tag, and changeImage adds or removes
 * the hero from the activity's list and adjusts heroNum. The activity's count text and confirm
 * button are then refreshed; the button becomes clickable at five or more picks. heroNum starts as
 * the size of the activity's list and must move in step with it, because getView branches on it.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.simulator.bean.HeroModel;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.List;

/**
 * The adapter itself is the click listener for every portrait, so one onClick handles the taps for
 * all rows.
 */
public class FormTeamAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The owning activity, used both as the Context and as the holder of the selected-hero list
     * and of the count and confirm views that are updated on click.
     */
    private FormTeamActivity mContext;
    /**
     * All heroes available for display, read in order three per row; this adapter never changes
     * it, unlike the activity's selected list.
     */
    private List<HeroModel> teamList;

    private LayoutInflater inflater;

    private ImageFetcherSizeOpen imageFetcher;

    private int itemUpLayoutWidth;
    private int itemUpLayoutHeight;
    private int spaceHeight;
    /**
     * Holds the result of the last isInList lookup in getView; it is reassigned before each read.
     */
    private HeroModel hero;
    /**
     * Count of selected heroes, raised and lowered only by changeImage after the constructor sets
     * it.
     */
    private int heroNum;

    /**
     * Holder of the row currently being bound; it is overwritten on every getView call.
     */
    ViewHolder viewHolder = null;
    /**
     * Caches the views found in one row layout and is stored in the row's keyed tag, so recycled
     * rows skip findViewById.
     */
    static class ViewHolder{

        ImageView heroImage1;
        ImageView heroImage2;
        ImageView heroImage3;
        ImageView heroSpace;

    }

    public FormTeamAdapter(FormTeamActivity mContext, ImageFetcherSizeOpen imageFetcher, List<HeroModel> cdkeyList, int screenWidth) {
        this.mContext = mContext;
        this.teamList = cdkeyList;
        this.imageFetcher = imageFetcher;
        inflater = LayoutInflater.from(mContext);
        int listViewMarginSum = mContext.getResources().getDimensionPixelSize(R.dimen.list_item_left) * 2;// 客户端左边留白和右边留白
        int listHeroMarginSun = mContext.getResources().getDimensionPixelSize(R.dimen.hero_margin) * 2;
        // Width of one portrait: the screen width minus both list margins and both hero margins,
        // split three ways. For example, 1080 px with list_item_left 20 and hero_margin 10 gives
        // (1080 - 40 - 20) / 3 = 340.
        itemUpLayoutWidth = (screenWidth - listViewMarginSum - listHeroMarginSun) / 3;// 一行三个图
        // The height is 1.73 times the width, truncated to int; a width of 340 gives 588.
        itemUpLayoutHeight = (int) (itemUpLayoutWidth * 1.0f * 1.73);//第一部分图片的宽高比例
        spaceHeight=mContext.getResources().getDimensionPixelSize(R.dimen.spaceheight);
        // Heroes already selected when the adapter is built; this decides which getView branch
        // runs.
        heroNum=mContext.getList().size();
    }

    public int getHeroNumber() {
        return heroNum;
    }

    public void setHeroNumber(int heroNum) {
        this.heroNum = heroNum;
    }

    public int getItemUpLayoutWidth() {
        return itemUpLayoutWidth;
    }

    public void setItemUpLayoutWidth(int itemUpLayoutWidth) {
        this.itemUpLayoutWidth = itemUpLayoutWidth;
    }

    public int getItemUpLayoutHeight() {
        return itemUpLayoutHeight;
    }


    public void setItemUpLayoutHeight(int itemUpLayoutHeight) {
        this.itemUpLayoutHeight = itemUpLayoutHeight;
    }

    public int getCount() {
        // Rows are the ceiling of heroes divided by three: 7 heroes give (7 + 2) / 3 = 3 rows, and
        // an empty list gives 0.
        int goodsListSize = teamList.size();//拿到英雄的个数
        if (goodsListSize != 0)
            return (teamList.size() + 2) / 3;

        return 0;
    }

    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Row p shows hero indices 3p, 3p+1 and 3p+2; row 2 covers indices 6, 7 and 8.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // 每行从左到右依次取三个英雄
        int leftPositionInHeroList = position * 3;
        int centrePositionInHeroList = leftPositionInHeroList + 1;
        int rightPositionInHeroList = leftPositionInHeroList + 2;

        // A fresh row gets all three portraits at the same computed size, with this adapter as
        // their click listener.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = (LinearLayout) inflater.inflate(R.layout.hero_item, null);
            viewHolder.heroImage1 = (ImageView) convertView.findViewById(R.id.heroImage1);
            viewHolder.heroImage1.setOnClickListener(this);
            viewHolder.heroImage1.setLayoutParams(new RelativeLayout.LayoutParams(itemUpLayoutWidth, itemUpLayoutHeight));

            viewHolder.heroImage2 = (ImageView) convertView.findViewById(R.id.heroImage2);
            viewHolder.heroImage2.setOnClickListener(this);
            viewHolder.heroImage2.setLayoutParams(new RelativeLayout.LayoutParams(itemUpLayoutWidth, itemUpLayoutHeight));

            viewHolder.heroImage3 = (ImageView) convertView.findViewById(R.id.heroImage3);
            viewHolder.heroImage3.setOnClickListener(this);
            viewHolder.heroImage3.setLayoutParams(new RelativeLayout.LayoutParams(itemUpLayoutWidth, itemUpLayoutHeight));

            viewHolder.heroSpace =  (ImageView) convertView.findViewById(R.id.heroSpace);
            viewHolder.heroSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceHeight));// 空白区域

            convertView.setTag(R.id.key_viewHolder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
        }

        // Indices past the end leave the model null. With 7 heroes, row 2 has only index 6, so the
        // centre and right slots stay empty.
        HeroModel heroModel1 = null;
        if(leftPositionInHeroList < teamList.size()) {
            heroModel1 = teamList.get(leftPositionInHeroList);
        }

        HeroModel heroModel2 = null;
        if(centrePositionInHeroList < teamList.size()) {
            heroModel2 = teamList.get(centrePositionInHeroList);
        }
        HeroModel heroModel3 = null;
        if(rightPositionInHeroList < teamList.size()) {
            heroModel3 = teamList.get(rightPositionInHeroList);
        }

        // The spacer shows only on the last row, that is, position getCount() - 1. Other rows must
        // set it GONE explicitly, because a recycled last row would otherwise keep it visible.
        if (position==(teamList.size() + 2) / 3 - 1){
            viewHolder.heroSpace.setVisibility(View.VISIBLE);
        }else {
            viewHolder.heroSpace.setVisibility(View.GONE);
        }

        // Loading is re-enabled before requests are issued for this row.
        imageFetcher.setExitTasksEarly(false);
        // With no selection, every hero is loaded through the overload that takes the extra
        // argument 1, the same call that unselected heroes get in the branch below.
        if(heroNum==0){
            if (heroModel1!=null) {//有英雄才显示图片，否则置空
                imageFetcher.setLoadingImage(R.drawable.imagebackg);
                imageFetcher.loadImage(heroModel1.getHeroBigImage(), viewHolder.heroImage1,itemUpLayoutWidth,itemUpLayoutHeight,1);
                viewHolder.heroImage1.setTag(heroModel1);
            }else{
                // An empty slot gets the placeholder image and a null tag, so onClick ignores taps
                // on it. Both must be reset here because a recycled view may still show an earlier
                // hero.
                viewHolder.heroImage1.setImageResource(R.drawable.hero_list_back);
                viewHolder.heroImage1.setTag(null);
            }

            if (heroModel2!=null) {
                imageFetcher.setLoadingImage(R.drawable.imagebackg);
                imageFetcher.loadImage(heroModel2.getHeroBigImage(), viewHolder.heroImage2,itemUpLayoutWidth,itemUpLayoutHeight,1);
                viewHolder.heroImage2.setTag(heroModel2);
            }else{
                viewHolder.heroImage2.setImageResource(R.drawable.hero_list_back);
                viewHolder.heroImage2.setTag(null);
            }

            if (heroModel3!=null) {
                imageFetcher.setLoadingImage(R.drawable.imagebackg);
                imageFetcher.loadImage(heroModel3.getHeroBigImage(), viewHolder.heroImage3,itemUpLayoutWidth,itemUpLayoutHeight,1);
                viewHolder.heroImage3.setTag(heroModel3);
            }else{
                viewHolder.heroImage3.setImageResource(R.drawable.hero_list_back);
                viewHolder.heroImage3.setTag(null);
            }
        }else if(heroNum>0){
            if (heroModel1!=null) {//有英雄才显示图片，否则置空
                hero=isInList(heroModel1,mContext.getList());
                if(hero!=null){
                    imageFetcher.setLoadingImage(R.drawable.imagebackg);
                    imageFetcher.loadImage(heroModel1.getHeroBigImage(), viewHolder.heroImage1,itemUpLayoutWidth,itemUpLayoutHeight);
                    viewHolder.heroImage1.setTag(heroModel1);
                }else{
                    imageFetcher.setLoadingImage(R.drawable.imagebackg);
                    imageFetcher.loadImage(heroModel1.getHeroBigImage(), viewHolder.heroImage1,itemUpLayoutWidth,itemUpLayoutHeight,1);
                    viewHolder.heroImage1.setTag(heroModel1);
                }
            }else{
                viewHolder.heroImage1.setImageResource(R.drawable.hero_list_back);
                viewHolder.heroImage1.setTag(null);
            }

            if (heroModel2!=null) {
                hero=isInList(heroModel2,mContext.getList());
                if(hero!=null){
                    imageFetcher.setLoadingImage(R.drawable.imagebackg);
                    imageFetcher.loadImage(heroModel2.getHeroBigImage(), viewHolder.heroImage2,itemUpLayoutWidth,itemUpLayoutHeight);
                    viewHolder.heroImage2.setTag(heroModel2);
                }else{
                    imageFetcher.setLoadingImage(R.drawable.imagebackg);
                    imageFetcher.loadImage(heroModel2.getHeroBigImage(), viewHolder.heroImage2,itemUpLayoutWidth,itemUpLayoutHeight,1);
                    viewHolder.heroImage2.setTag(heroModel2);
                }
            }else{
                viewHolder.heroImage2.setImageResource(R.drawable.hero_list_back);
                viewHolder.heroImage2.setTag(null);
            }

            if (heroModel3!=null) {
                hero=isInList(heroModel3, mContext.getList());
                if(hero!=null){
                    imageFetcher.setLoadingImage(R.drawable.imagebackg);
                    imageFetcher.loadImage(heroModel3.getHeroBigImage(), viewHolder.heroImage3,itemUpLayoutWidth,itemUpLayoutHeight);
                    viewHolder.heroImage3.setTag(heroModel3);
                }else{
                    imageFetcher.setLoadingImage(R.drawable.imagebackg);
                    imageFetcher.loadImage(heroModel3.getHeroBigImage(), viewHolder.heroImage3,itemUpLayoutWidth,itemUpLayoutHeight,1);
                    viewHolder.heroImage3.setTag(heroModel3);
                }
            }else{
                viewHolder.heroImage3.setImageResource(R.drawable.hero_list_back);
                viewHolder.heroImage3.setTag(null);
            }
        }
        return convertView;
    }

    /**
     * 获取高亮显示图片对应的变灰色图片
     * @param bm 要处理的Bitmap
     * @return 变灰色后的Bitmap
     */
    public Bitmap getBitmap(Bitmap bm) {
        // Draws the source onto a new ARGB_8888 bitmap of the same size through a color matrix
        // with saturation 0, which yields a grey copy and leaves the source bitmap unchanged.
        int width = bm.getWidth();
        int height = bm.getHeight();

        Bitmap faceIconGreyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(faceIconGreyBitmap);
        Paint paint = new Paint();

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        canvas.drawBitmap(bm, 0, 0, paint);

        return faceIconGreyBitmap;
    }

    @Override
    public void onClick(View v) {
        // The tag set in getView supplies the hero. A null tag marks an empty slot, and for it
        // nothing is toggled or refreshed.
        HeroModel heroModel = (HeroModel) v.getTag();
        ImageView image=(ImageView)v;
                switch (v.getId()) {
                    case R.id.heroImage1:
                    case R.id.heroImage2:
                    case R.id.heroImage3:
                        if (heroModel != null) {
                            // Toggles the selection first, so heroNum below already reflects this
                            // tap.
                            changeImage(heroModel, image);
                        }
                        break;
                }
            if (heroModel != null) {
                // Shows the updated count; concatenating with "" turns the int into text.
                mContext.getFromTeamText().setText("" + heroNum);
                // Five or more picks enable the confirm view. Bounds must be set because
                // setCompoundDrawables uses the drawable's existing bounds.
                if(heroNum>=5){
                    Drawable img = mContext.getResources().getDrawable(R.drawable.formteam_ensure);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    mContext.getEnsureText().setCompoundDrawables(null,null,img,null);
                    mContext.getEnsureText().setClickable(true);
                }else {
                    // Fewer than five picks swap in the other icon and make the confirm view
                    // unclickable, which undoes the enabled state after a deselect.
                    Drawable img = mContext.getResources().getDrawable(R.drawable.queding2);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    mContext.getEnsureText().setCompoundDrawables(null,null,img,null);
                    mContext.getEnsureText().setClickable(false);
                }
            }
    }
    /**
     * Matches on getHero_id equality and returns the list's own element, not the argument, so
     * callers can remove that exact instance. It returns null when there is no match or the list
     * is empty.
     */
    public HeroModel isInList(HeroModel heroModel,List<HeroModel> list){
         HeroModel hero=null;
        for (HeroModel item : list) {
            if(item.getHero_id().equals(heroModel.getHero_id())){
                hero=item;
                return hero;
            }
         }
        return hero;
    }
    /**
     * Adds the hero when its id is absent and removes the stored match otherwise. It then reloads
     * the tapped image with the call getView uses for that new state and adjusts heroNum by one.
     */
    public void changeImage (HeroModel heroModel,ImageView image){
        HeroModel hero=isInList(heroModel,mContext.getList());
        if(hero==null){
            mContext.getList().add(heroModel);
            imageFetcher.setLoadingImage(R.drawable.imagebackg);
            imageFetcher.loadImage(heroModel.getHeroBigImage(), image,itemUpLayoutWidth,itemUpLayoutHeight);
            heroNum++;
        }else{
            mContext.getList();
            mContext.getList().remove(hero);
            imageFetcher.setLoadingImage(R.drawable.imagebackg);
            imageFetcher.loadImage(hero.getHeroBigImage(), image,itemUpLayoutWidth,itemUpLayoutHeight,1);
            heroNum--;
        }

    }


}
