/*
 * Shows a list of text values in a RecyclerView, one per row in tvValue, taken from the adapter's
 * own copy of the data. setDataList replaces that copy and calls updateColorByMaxMin, which finds
 * the highest and lowest entries and their positions and then refreshes every row. The constructor
 * copies the data without running that scan, so the max and min fields stay empty and at -1 until
 * setDataList is called.
 */
package com.inuker.bluetooth.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DianChiNumberAdapter extends RecyclerView.Adapter<DianChiNumberAdapter.ViewHolder> implements Comparator<SearchResult> {
    private Context mContext;
    /**
     * Owned by the adapter: both the constructor and setDataList copy into this list rather than
     * keep the caller's list.
     */
    private ArrayList<String> mDataList = new ArrayList<>();

    private String strMaxData="", strMinData="";
    private int iMaxLocation=-1;
    private int iMinLocation=-1;

    public DianChiNumberAdapter(Context context, ArrayList<String> searchResults) {
        mContext = context;
        mDataList.clear();
        mDataList.addAll(searchResults);
    }

    public void setDataList(ArrayList<String>  mList){
        mDataList.clear();
        mDataList.addAll(mList);
        updateColorByMaxMin();
    }


    /**
     * Returns the internal list itself, so edits made through it change the rows without any
     * notify call.
     */
    public ArrayList<String > getmDataList(){
        return mDataList;
    }

    /**
     * Strings are compared as text, not numbers: "9.5" ranks above "12.1" because '9' > '1'. An
     * empty list clears the highest and lowest entries. If the list has duplicates, indexOf gives
     * the first match.
     */
    public void updateColorByMaxMin(){
        ArrayList<String> strings = new ArrayList<>();
        strings.addAll(mDataList);
        if (strings.isEmpty()) {
            strMaxData = "";
            strMinData = "";
            iMaxLocation = -1;
            iMinLocation = -1;
            notifyDataSetChanged();
            return;
        }
        strMaxData= Collections.max(strings);

        strMinData= Collections.min(strings);

        // Equal extremes mean every entry matches ignoring case, as with a single entry, so no
        // position is marked. Otherwise, for ["3.2", "3.4", "3.2"], the max is "3.4" at index 1
        // and the min is "3.2" at index 0.
        if (strMinData.equalsIgnoreCase(strMaxData)){
            iMinLocation=-1;
            iMaxLocation=-1;
        }else {
            iMaxLocation=strings.indexOf(strMaxData);
            iMinLocation=strings.indexOf(strMinData);
        }

        Log.e("DianChiNumberAdapter", "updateColorByMaxMin,最大电压："+strMaxData+",位置："+iMaxLocation
                +",最低电压："+strMinData+",位置："+iMinLocation);


        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int compare(SearchResult object1, SearchResult object2) {
        return object2.rssi - object1.rssi;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber;
        TextView tvValue;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNumber = (TextView) itemView.findViewById(R.id.tvNumber);
            tvValue = (TextView) itemView.findViewById(R.id.tvValue);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the RecyclerView with attachToRoot false, because RecyclerView adds the
        // row view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dianchi, viewGroup, false));
    }



    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        String stringDC = mDataList.get(position);

        // Concatenating with "" makes a null entry show as the text null.
        viewHolder.tvValue.setText(""+stringDC);
    }
}
