/*
 * Plugs server lock records into the day list. An entry's time is its actionTime and its text
 * comes from describe applied to its action code.
 */
package com.lanvavio.locker.ui.adapter;

import android.content.Context;

import com.lanvavio.locker.model.dto.DeviceLogDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The lock's records (openings and battery reports) by day.
 */
public class DeviceLogExpandListAdapter extends DayExpandListAdapter<DeviceLogDto> {

    public DeviceLogExpandListAdapter(Context context, ArrayList<ArrayList<DeviceLogDto>> listGroup, List<String> headerList) {
        super(context, listGroup, headerList);
    }

    @Override
    protected Date getTime(DeviceLogDto item) {
        return item.getActionTime();
    }

    @Override
    protected String getWhat(DeviceLogDto item) {
        // Needs a numeric action; other text throws while the row is drawn.
        return describe(item.getAction());
    }
}
