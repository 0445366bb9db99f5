/*
 * ListView adapter that shows each string of a list as one row, inflating a layout and writing the
 * entry into a text view inside it. The public constructor uses the menu row layout; the protected
 * one lets subclasses such as SelectTypeAdapter choose another layout and text view.
 */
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
    private final int layoutId;
    private final int textId;

    public MenuSelectAdapter(Context context, List<String> listMenu) {
        this(context, listMenu, R.layout.item_menu_select, R.id.tvName);
    }

    /** Rows of this layout, the entry's text in its view textId. */
    protected MenuSelectAdapter(Context context, List<String> listMenu, int layoutId, int textId) {
        mContext = context;
        mDataList = listMenu;
        this.layoutId = layoutId;
        this.textId = textId;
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
        // The id is the position itself, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is, so its text view is looked up and overwritten on
        // every call.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        }
        ((TextView) view.findViewById(textId)).setText(mDataList.get(position));
        return view;
    }
}
