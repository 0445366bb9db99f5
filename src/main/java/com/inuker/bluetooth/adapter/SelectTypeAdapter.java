package com.inuker.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

import java.util.ArrayList;

/**
 * Spinner entries, one text each. The item id is the position, which the callers send as the
 * value of the chosen entry.
 */
public class SelectTypeAdapter extends BaseAdapter {
    private ArrayList<String> mDataList;
    private Context mContext;

    public SelectTypeAdapter(Context context, ArrayList<String> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_select_type_adapter, parent, false);
        }
        ((TextView) view.findViewById(R.id.tvType)).setText(mDataList.get(position));
        return view;
    }
}
