/*
 * Shows the unlock history grouped by day. The constructor formats each entry's action time, takes
 * the part before "-" as the day key, groups the entries per day in first-seen order and records
 * where each day's header row falls. The list then holds each header followed by that day's
 * entries, so the row count is entries plus days. getItemViewType and onBindViewHolder map a
 * position back to a header or an entry through headPositionList. Grouping is computed only in the
 * constructor.
 */
package com.lanvavio.locker.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceLogEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开锁历史 RecyclerView 的adapter
 */
public class DeviceLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //头布局DayItem 和内容布局 LogItem
    private static final int TYPE_CONTENT = 0;
    /**
     * View type for a day header row; TYPE_CONTENT marks an entry row.
     */
    private static final int TYPE_HEAD = 1;
    /**
     * Entries as passed in; their count plus the number of days gives the row count.
     */
    private List<DeviceLogEntity> logDataList;
    /**
     * Distinct day strings in first-seen order; index i here matches index i in headPositionList.
     */
    private List<String> headerList;

    private Context context;
    /**
     * Maps each day string to that day's entries in their original list order.
     */
    private Map<String, List<DeviceLogEntity>> map;

    /**
     * Adapter position of each day header; for example, days with 2 and 3 entries give [0, 3].
     */
    List<Integer> headPositionList;
    //用于展示时间的格式，"-" 前为日期部分
    SimpleDateFormat format;
    /**
     * The pattern puts "-" between date and time, so split("-")[0] is the day and [1] is the time,
     * and the date part must not itself contain "-".
     */
    public DeviceLogAdapter(Context context, List<DeviceLogEntity> logDataList){
        this.context = context;
        format = new SimpleDateFormat("yyyy年MM月dd日-HH：mm：ss");
        this.logDataList = logDataList;
        headerList = new ArrayList<>();
        map = new HashMap<>();
        // With no entries headPositionList stays null, but getItemCount is then 0, so no row is
        // ever bound.
        if (logDataList.size() == 0){
            return;
        }

        //收集所有不同的日期作为头
        for (int i = 0; i < logDataList.size(); i++) {
            DeviceLogEntity logEntity = logDataList.get(i);
            String timeDay = format.format(logEntity.getActionTime()).split("-")[0];
            // Keeps each day once, in first-seen order, so entries need not arrive sorted by day.
            if (!headerList.contains(timeDay)) {
                headerList.add(timeDay);
            }


        }

        //按日期分组
        for (int i = 0; i < headerList.size(); i++) {
            List<DeviceLogEntity> list = new ArrayList<>();

            // Scans the whole list once per day, so each day's group keeps the entries' relative
            // order even when days are interleaved.
            for (int j = 0; j < logDataList.size(); j++) {
                DeviceLogEntity logEntity = logDataList.get(j);
                String timeDay = format.format(logEntity.getActionTime()).split("-")[0];
                if (timeDay.equals(headerList.get(i))) {
                    list.add(logEntity);
                }
            }
            map.put(headerList.get(i), list);

        }


        //计算每个头在列表中的位置
        int count = 0;
        headPositionList = new ArrayList<>();
        // Each header takes one slot followed by its entries. With days A (2 entries) and B (3),
        // A's header is at 0, its entries at 1 and 2, B's header at 3 and its entries at 4 to 6;
        // count ends at 7, which is 5 entries plus 2 headers.
        for (int i = 0; i < headerList.size(); i++) {
            int size = map.get(headerList.get(i)).size();
            headPositionList.add(count);
            count++;
            count += size;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both row types are inflated with the context given at construction.
        LayoutInflater mInflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_CONTENT:
                ViewGroup vContent = (ViewGroup) mInflater.inflate(R.layout.open_history_item, parent, false);
                holder = new ViewContentHolder(vContent);
                break;
            case TYPE_HEAD:
                ViewGroup vGroup = (ViewGroup) mInflater.inflate(R.layout.item_header, parent, false);
                holder = new ViewHeadHolder(vGroup);

                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position equal to a header position shows that day's text; only after the last header
        // fails to match is the position treated as an entry.
        for (int i = 0; i < headPositionList.size(); i++) {
            if (position == headPositionList.get(i)) {
                ViewHeadHolder headHolder = (ViewHeadHolder) holder;
                headHolder.time.setText(headerList.get(i));
                return;
            } else if (i == headPositionList.size() - 1) {
                // Any other position is an entry of the day whose header comes last before it.
                for (int j = 0; j < headPositionList.size(); j++) {
                    // Picks the last header before the position; for example, position 5 with
                    // headers [0, 3] matches j = 1 and shows entry 5 - 3 - 1 = 1 of that day.
                    if (position > headPositionList.get(j)
                            && (j == headPositionList.size() - 1 || position < headPositionList.get(j + 1))) {
                        ViewContentHolder contentHolder = (ViewContentHolder) holder;
                        DeviceLogEntity logEntity = map.get(headerList.get(j)).get(position - headPositionList.get(j) - 1);
                        // Index 1 of the split is the time after "-", so entry rows show only the
                        // time while the header carries the date.
                        contentHolder.time.setText(format.format(logEntity.getActionTime()).split("-")[1]);
                        // The action value is turned into a string and passed to
                        // DayExpandListAdapter.describe, whose result is the displayed text.
                        contentHolder.action.setText(DayExpandListAdapter.describe(String.valueOf(logEntity.getAction())));
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Applies the same header test as onBindViewHolder, so the holder created for a position
        // matches the branch that casts and binds it.
        for (int i = 0; i < headPositionList.size(); i++) {
            if (position == headPositionList.get(i)) {
                return TYPE_HEAD;
            } else if (i == headPositionList.size() - 1) {
                return TYPE_CONTENT;
            }
        }
        return TYPE_CONTENT;
    }


    @Override
    public int getItemCount() {
        // One row per entry plus one header per distinct day, matching the final count in the
        // constructor.
        return logDataList.size() + headerList.size();

    }

    public class ViewContentHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView time;
        public TextView action;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.time = (TextView) rootView.findViewById(R.id.time);
            this.action = (TextView) rootView.findViewById(R.id.action);

        }
    }

    /**
     * Header row from item_header, showing the day string.
     */
    public class ViewHeadHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView time;

        public ViewHeadHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.time = (TextView)rootView.findViewById(R.id.time_day);
        }
    }
}
