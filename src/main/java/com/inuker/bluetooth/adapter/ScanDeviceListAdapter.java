/*
 * Lists discovered BLE devices by name in a RecyclerView. Taps on a row or on its add button are
 * reported to the OnSelectDevDataListener passed to the constructor. The device list is the
 * caller's own, kept by reference, so changes to it need a notify call before the rows update.
 */
package com.inuker.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.inuker.bluetooth.bean.DiscoverBLEDevInfo;
import com.inuker.bluetooth.bulltron.R;

import java.util.ArrayList;

public class ScanDeviceListAdapter extends RecyclerView.Adapter<ScanDeviceListAdapter.SlideViewHolder> {

    private Context mContext;
    private ArrayList<DiscoverBLEDevInfo> mList;
    private OnSelectDevDataListener onSelectDevDataListener;

    //搜索设备时 回调的 数据
    public interface OnSelectDevDataListener{
        void onSelectDevClick(int position);
    }

    public ScanDeviceListAdapter(Context context, ArrayList<DiscoverBLEDevInfo> lis, OnSelectDevDataListener onSelectDevDataListener) {
        this.mContext = context;
        this.onSelectDevDataListener=onSelectDevDataListener;
        this.mList=lis;
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_scan_dev, viewGroup, false);
        return new SlideViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SlideViewHolder slideViewHolder, final int position) {

        String strDevName=mList.get(position).getStrName();
        slideViewHolder.tvName.setText(strDevName);

        // Each holder gets its listener only once and keeps it when reused, so the listener looks
        // up the position at click time instead of capturing it.
        if (!slideViewHolder.tvAdd.hasOnClickListeners()){
            slideViewHolder.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's current index. If the item was removed
                    // and layout has not caught up, it gives RecyclerView.NO_POSITION (-1), and
                    // that -1 is passed on unchanged.
                    onSelectDevDataListener.onSelectDevClick(slideViewHolder.getAdapterPosition());
                }
            });
        }

        if (!slideViewHolder.llParent.hasOnClickListeners()){
            slideViewHolder.llParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same callback as the add button, so a tap anywhere on the row selects the
                    // device.
                    onSelectDevDataListener.onSelectDevClick(slideViewHolder.getAdapterPosition());
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class SlideViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName,tvAdd;
        private ImageView imgIcon;
        private LinearLayout llParent;

        private SlideViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvAdd = (TextView) itemView.findViewById(R.id.tvAdd);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            llParent= (LinearLayout) itemView.findViewById(R.id.llParent);
        }
    }

}
