/*
 * Plugs server lock messages into the day list. An entry's time is its actionTime and its text
 * comes from describe applied to its action code.
 */
package com.lanvavio.locker.ui.adapter;

import android.content.Context;

import com.lanvavio.locker.model.dto.DeviceMsgDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The lock's messages (battery reports) by day.
 */
public class DeviceMsgExpandListAdapter extends DayExpandListAdapter<DeviceMsgDto> {

    public DeviceMsgExpandListAdapter(Context context, ArrayList<ArrayList<DeviceMsgDto>> listGroup, List<String> headerList) {
        super(context, listGroup, headerList);
    }

    @Override
    protected Date getTime(DeviceMsgDto item) {
        return item.getActionTime();
    }

    @Override
    protected String getWhat(DeviceMsgDto item) {
        // Needs a numeric action; other text throws while the row is drawn.
        return describe(item.getAction());
    }
}
