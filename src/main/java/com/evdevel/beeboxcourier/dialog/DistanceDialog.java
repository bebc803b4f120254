/*
 * Fills the list of its parent BaseListDialog with three fixed distance choices.
 */
package com.evdevel.beeboxcourier.dialog;

import android.content.Context;

import com.evdevel.beeboxcourier.dialog.dto.MapModel;

import java.util.List;

/**
 * 距离搜索Dialog
 */
public class DistanceDialog extends BaseListDialog {

    public DistanceDialog(Context context) {
        super(context);
    }

    @Override
    protected void initData(List<MapModel> data) {
        // Entries are appended in order with ids "1" to "3", and the given list is filled in place
        // rather than replaced.
        data.add(new MapModel("1", "500m以内"));
        data.add(new MapModel("2", "1000m以内"));
        data.add(new MapModel("3", "2000m以内"));

    }
}
