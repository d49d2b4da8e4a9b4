/*
 * Feeds an ExpandableListView from a list of header labels and a map from each label to its child
 * labels. showSettings rebuilds the visible list, shownHeaders, from headers, and can drop the
 * "Settings" label. Every group position the view passes in indexes shownHeaders, not headers.
 * Group and child rows alike are plain white TextViews that row builds or reuses.
 */
package com.sydarex.magic.card.battle.game.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sydarex.magic.card.battle.game.helpers.Game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drawer entries: one row a header, labelled with it, and the header's child rows under it. The
 * "Settings" row is left out while no settings are loaded, since its dialog reads Game.settings().
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String SETTINGS = "Settings";

    private Context context;
    private List<String> headers;
    private HashMap<String, List<String>> children;
    /**
     * A filtered copy of headers that keeps their order. showSettings rebuilds it in place, so
     * group positions shift when Settings is hidden or shown.
     */
    private List<String> shownHeaders = new ArrayList<>();

    public ExpandableListAdapter(Context context, List<String> headers, HashMap<String, List<String>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
        // Hides the row at construction while no settings exist yet; a later call with false
        // brings it back.
        showSettings(Game.settings() == null);
    }

    /**
     * The flag is true while no settings are loaded: the Settings row is hidden then.
     */
    public void showSettings(boolean hide) {
        shownHeaders.clear();
        for (String header : headers) {
            // Example: headers Feedback, Settings, Reload with hide true give Feedback, Reload;
            // with hide false all three stay. Repeated labels are kept or dropped together.
            if (!(hide && header.equals(SETTINGS))) {
                shownHeaders.add(header);
            }
        }
        // Makes the list redraw with the new group count and positions.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return shownHeaders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks the children up by header label, so every shown header needs an entry in children.
        return children.get(getGroup(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return shownHeaders.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return children.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and positions change when Settings is shown or hidden.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(getGroup(groupPosition), convertView);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(getChild(groupPosition, childPosition), convertView);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View row(String text, View convertView) {
        // Reuses the recycled view only when it is a TextView. Padding, colour and size are set on
        // every call, so new and reused rows look the same.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 16 dp converted to pixels: on a density 2.0 screen this is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setText(text);
        return view;
    }
}
