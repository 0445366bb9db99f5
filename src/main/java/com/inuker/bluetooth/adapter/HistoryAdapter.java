/*
 * Lists HistoryInfo records in a RecyclerView, showing each record's formatted ID, its timestamp
 * and a 1-based row number. The timestamp is checked as a padded yyyy-MM-dd HH:mm:ss string; if it
 * passes, it is shown unpadded, and otherwise fixed text is shown. Row taps go to the OnItemClick
 * listener, which must be set through setOnItemClick first. The list is kept by reference, so the
 * caller changes it and then notifies the adapter.
 */
package com.inuker.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.inuker.bluetooth.bulltron.R;
import com.smart.datalibrary.data.HistoryInfo;
import com.smart.datalibrary.data.http.HttpHelper;

import java.util.ArrayList;

import util.Utils;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.SlideViewHolder> {

    private Context mContext;
    private ArrayList<HistoryInfo> mList;
    private OnItemClick onItemClick;

    public static interface OnItemClick{
        void setOnItemClick(View view, int iPosition);
    }


    public HistoryAdapter(Context mContext, ArrayList<HistoryInfo> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.history_item, viewGroup, false);
        return new SlideViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SlideViewHolder slideViewHolder, final int position) {

        slideViewHolder.tvID.setText(Utils.getHistoryID(mList.get(position).getHistoryID()));
        // This padded string is only used for validation; for example, a month of "3" becomes
        // "03". A time field that is not numeric text leaves strTime null, so the fixed
        // text below is shown.
        String strTime;
        try {
            strTime=mList.get(position).getYears() + "-"
                    + String.format("%02d", Integer.parseInt(mList.get(position).getMonth())) + "-"
                    + String.format("%02d", Integer.parseInt(mList.get(position).getDay())) + " "
                    + String.format("%02d", Integer.parseInt(mList.get(position).getHours())) + ":"
                    + String.format("%02d", Integer.parseInt(mList.get(position).getMinutes())) + ":"
                    + String.format("%02d", Integer.parseInt(mList.get(position).getSeconds()));
        } catch (NumberFormatException e) {
            strTime = null;
        }

        // The null check comes first, so a failed parse never reaches strTime.length(). Both the
        // check and HttpHelper.isLegalDate must pass.
        if (strTime != null && HttpHelper.isLegalDate(strTime.length(), strTime, "yyyy-MM-dd HH:mm:ss")){
            // The shown text uses the raw fields with no padding and two spaces before the time,
            // so a month of 3 and a minute of 5 show as 3 and 5, not 03 and 05.
            slideViewHolder.tvTime.setText(mList.get(position).getYears() + "-"
                    + mList.get(position).getMonth() + "-" + mList.get(position).getDay() + "  " + mList.get(position).getHours() + ":" + mList.get(position).getMinutes() + ":" + mList.get(position).getSeconds());

        }else {
            slideViewHolder.tvTime.setText("2000-1-1 00:00:00");
        }

        // Row numbers start at 1: position 0 shows 1.
        slideViewHolder.tvNumber.setText(""+(position+1));

        slideViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time, so after inserts or removals the rows must be
                // rebound for this index to match the item.
                onItemClick.setOnItemClick(view, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class SlideViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llItem;

        private TextView tvID;
        private TextView tvTime;
        private TextView tvNumber;

        private SlideViewHolder(View itemView) {
            super(itemView);

            llItem= (LinearLayout) itemView.findViewById(R.id.llItem);
            tvID = (TextView) itemView.findViewById(R.id.tvID);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvNumber = (TextView) itemView.findViewById(R.id.tvNumber);

        }
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick=onItemClick;
    }

}
