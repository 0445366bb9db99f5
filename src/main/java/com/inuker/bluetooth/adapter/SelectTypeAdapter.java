package com.inuker.bluetooth.adapter;

import android.content.Context;

import com.inuker.bluetooth.bulltron.R;

import java.util.ArrayList;

/**
 * Spinner entries, one text each. The item id is the position, which the callers send as the
 * value of the chosen entry.
 */
public class SelectTypeAdapter extends MenuSelectAdapter {

    public SelectTypeAdapter(Context context, ArrayList<String> dataList) {
        super(context, dataList, R.layout.layout_select_type_adapter, R.id.tvType);
    }
}
