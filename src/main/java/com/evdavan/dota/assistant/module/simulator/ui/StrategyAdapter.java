/*
 * Binds a list of ArticleModel entries to list rows, each showing the entry's title and a time
 * text that TimeUtil builds from the current clock and the entry's post time. getView reuses
 * recycled rows through a ViewHolder kept under a keyed tag. It also stores the entry's url in the
 * row's plain tag, where code holding the row view can read it.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.util.TimeUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageWorkerSizeOpen;

import java.util.List;

public class StrategyAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    /**
     * Kept by reference, so getCount and getView always read the caller's current list; a caller
     * that changes it must call notifyDataSetChanged.
     */
    private List<ArticleModel> informations;
    private Context mContext;
    private ImageWorkerSizeOpen imageFetcher;

    public StrategyAdapter(Context context,List<ArticleModel> informations,ImageWorkerSizeOpen imageFetcher) {
        mContext = context;
        this.informations = informations;
        this.imageFetcher = imageFetcher;
        inflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return informations.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.hero_fragment_gonglv_item, null);
            viewHolder.gonglvText1 = (TextView) convertView.findViewById(R.id.gonglvText1);
            viewHolder.gonglvText2 = (TextView) convertView.findViewById(R.id.gonglvText2);
            // The holder goes under the R.id.key_viewHolder key because the plain tag slot is
            // overwritten with the url on every bind; the two slots are separate.
            convertView.setTag(R.id.key_viewHolder, viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
        }

        ArticleModel articleModel = informations.get(position);
        viewHolder.gonglvText1.setText(articleModel.getTitle());
        viewHolder.gonglvText2.setText(TimeUtil.getFormatTime(System.currentTimeMillis(), articleModel.postTime));
        // Set on each bind, not only on inflation, so a recycled row carries the url of the entry
        // it now shows.
        convertView.setTag(articleModel.url);
        return convertView;
    }

    static class ViewHolder {
        TextView gonglvText1,gonglvText2;
    }
}
