/*
 * RecyclerView adapter that turns each string of the caller's list into one row of
 * alarm_list_item, with the text in its name view. The row count and each bound text are read from
 * that list at every call.
 */
package com.inuker.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.inuker.bluetooth.bulltron.R;

import java.util.ArrayList;

/**
 * List of alarm texts, one row each. The list is held, not copied, so a change to it shows after
 * notifyDataSetChanged.
 */
public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<String> mDataList;

    public AlarmListAdapter(Context context, ArrayList<String> alarmList) {
        mContext = context;
        mDataList = alarmList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Holds the row's text view so that rebinding a reused row does not search its layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but without attaching gives the row the parent's layout
        // params, while RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.alarm_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.name.setText(mDataList.get(position));
    }
}
