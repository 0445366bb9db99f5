package com.inuker.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

import java.util.List;

/**
 * Rows of a menu dialog, one text per entry.
 */
public class MenuSelectAdapter extends BaseAdapter {
    private List<String> mDataList;
    private Context mContext;

    public MenuSelectAdapter(Context context, List<String> listMenu) {
        mContext = context;
        mDataList = listMenu;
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_select, parent, false);
        }
        ((TextView) view.findViewById(R.id.tvName)).setText(mDataList.get(position));
        return view;
    }
}
