/*
 * Shows day-grouped entries in an expandable list. Counts and lookups index the caller's
 * headerList and listGroup by group position, so both must hold the same number of groups. Group
 * views show the day text. Child views show the item's time as HH:mm:ss and the subclass's text,
 * which describe can build from a lock's code. Rows reuse any view Android hands back.
 */
package com.lanvavio.locker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanvavio.locker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entries grouped by day: group i is headerList.get(i), its children listGroup.get(i). The lists
 * are the caller's own, cleared and refilled in place before notifyDataSetChanged. Each child
 * shows its time and what happened.
 */
public abstract class DayExpandListAdapter<T> extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    private ArrayList<ArrayList<T>> listGroup;
    private List<String> headerList;
    /**
     * Only the time of day, since the day itself is shown in the group header.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public DayExpandListAdapter(Context context, ArrayList<ArrayList<T>> listGroup, List<String> headerList) {
        mInflater = LayoutInflater.from(context);
        this.listGroup = listGroup;
        this.headerList = headerList;
    }

    protected abstract Date getTime(T item);

    protected abstract String getWhat(T item);

    /**
     * A lock's action code in words: 0xE0..0xEA (224..234) report the battery in steps of 10%,
     * the others are openings.
     */
    protected static String describe(String action) {
        // Throws NumberFormatException on null or non-numeric text, which stops the row from being
        // drawn.
        int code = Integer.parseInt(action);
        // For example, "229" gives (229−224)×10 = 50, shown as 电量50%; "224" gives 0% and "234"
        // gives 100%; "235" or "1" show 开锁.
        return code >= 224 && code <= 234 ? "电量" + (code - 224) * 10 + "%" : "开锁";
    }

    @Override
    public int getGroupCount() {
        return headerList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if listGroup has fewer groups than headerList.
        return listGroup.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headerList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listGroup.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within its group, so it cannot tell two children apart across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change whenever the lists are refilled.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is passed in; a reused view is simply given new
        // text.
        if (convertView == null) convertView = mInflater.inflate(R.layout.item_header, parent, false);
        ((TextView) convertView.findViewById(R.id.time_day)).setText(headerList.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = mInflater.inflate(R.layout.open_history_item, parent, false);
        T item = listGroup.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.time)).setText(timeFormat.format(getTime(item)));
        ((TextView) convertView.findViewById(R.id.action)).setText(getWhat(item));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Entries cannot be selected, so tapping a child does nothing.
        return false;
    }
}
