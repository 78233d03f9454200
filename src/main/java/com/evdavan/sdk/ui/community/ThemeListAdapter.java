/*
 * Feeds a ListView with theme rows from its own copy of the theme list. getView inflates one row
 * layout per new view, looks up its four text views once through a ViewHolder kept in the view
 * tag, then fills in title, author, reply count and a formatted time. Layouts, ids, strings and
 * colors are all found by name at runtime through getIdentifier. The three-argument constructor
 * switches the time column from publish time to last reply time, and setThemes replaces the whole
 * copy and tells the list to redraw.
 */
package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavan.sdk.bean.Theme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ThemeListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Owned copy that the constructors and setThemes copy entries into, so later changes to the
     * caller's list show only after setThemes.
     */
    private List<Theme> themes = new ArrayList<Theme>();

    /**
     * When true, rows show the last reply time instead of the publish time; only the
     * three-argument constructor sets it.
     */
    private boolean showLastReply;

    public ThemeListAdapter(Context context, List<Theme> themes) {
        this.context = context;
        this.themes.addAll(themes);
    }

    // the extra argument only selects this variant, which shows the last reply time
    public ThemeListAdapter(Context context, List<Theme> themes, byte flag) {
        this.context = context;
        this.themes.addAll(themes);
        this.showLastReply = true;
    }

    public final void setThemes(List<Theme> themeList) {
        themes.clear();
        themes.addAll(themeList);
        notifyDataSetChanged();
    }

    /**
     * Resolves a resource by name and type in the app's own package; getIdentifier gives 0 when no
     * such name exists.
     */
    private int getResourceId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private Theme getThemeAt(final int position) {
        return themes.get(position);
    }

    @Override
    public final int getCount() {
        return themes.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getThemeAt(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The position doubles as the id, so ids do not stay with a theme across setThemes.
        return position;
    }

    /**
     * Takes epoch milliseconds and formats them in the default time zone, so 0 comes out as
     * 1970-01-01 00:00 only where that zone is UTC.
     */
    private static String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String result = sdf.format(new Date(time));
        return result;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views looked up once; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getResourceId("lib_theme_list_item", "layout"), null);
            holder = new ViewHolder();
            holder.commentView = (TextView) convertView.findViewById(getResourceId("lib_comment_num", "id"));
            holder.authorView = (TextView) convertView.findViewById(getResourceId("lib_publishname", "id"));
            holder.timeView = (TextView) convertView.findViewById(getResourceId("lib_publish_time", "id"));
            holder.titleView = (TextView) convertView.findViewById(getResourceId("lib_theme_title", "id"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Theme theme = getThemeAt(position);
        // Reply label, two spaces, then the count, so a theme with 12 comments shows the label
        // followed by "  12".
        holder.commentView.setText(context.getResources().getString(getResourceId("lib_reply", "string")) + "  "
                + theme.getCommentNum());
        holder.authorView.setText(theme.getAuthor());
        if (showLastReply) {
            holder.timeView.setText(" / " + formatTime(theme.getLastReplyTime()));
        } else {
            holder.timeView.setText(" / " + formatTime(theme.getPublishTime()));
        }
        holder.titleView.setText(theme.getTitle());
        // Only highlight value 1 colors the title; the color is set in both branches because a
        // recycled row would otherwise keep the previous row's color.
        if (1 == theme.getHighlight()) {
            holder.titleView.setTextColor(getColorByName("lib_title_highlight", "color"));
        } else {
            holder.titleView.setTextColor(getColorByName("lib_title_not_highlight", "color"));
        }

        return convertView;
    }

    private int getColorByName(String name, String type) {
        return context.getResources().getColor(
                context.getResources().getIdentifier(name, type, context.getPackageName()));
    }

    static final class ViewHolder {
        private TextView titleView;
        private TextView authorView;
        private TextView timeView;
        private TextView commentView;
    }

}
