/*
 * Backs a ListView of Wi-Fi devices. Each row shows the device's nickname and device name, an
 * online or offline icon and label from its status, and an add or subtract icon from its grouping
 * flag. Row taps, state-icon taps and row long presses each go to a separate method of the
 * OnItemClick listener, which must be set through setOnItemClick before any of them happen. Rows
 * are reused through a ViewHolder stored as the view's tag.
 */
package com.inuker.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inuker.bluetooth.bean.CKDeviceInfoBean;
import com.inuker.bluetooth.bulltron.R;

import java.util.Comparator;
import java.util.List;

public class WIFIDeviceRecordListAdapter extends BaseAdapter implements Comparator<CKDeviceInfoBean> {
    private List<CKDeviceInfoBean> mDataList;
    private Context mContext;
    private OnItemClick onItemClick;

    public WIFIDeviceRecordListAdapter(Context context, List<CKDeviceInfoBean> searchResults) {
        mContext = context;
        mDataList=searchResults;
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
    public int compare(CKDeviceInfoBean object1, CKDeviceInfoBean object2) {
        return 0;
    }

    private static class ViewHolder {
        LinearLayout llWIFI;
        ImageView imgWIFI;
        TextView tvName;
        TextView tvState;
        TextView tvID;
        ImageView imgState;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            // A new row is inflated without a parent, gets its own ViewHolder, and stores it as
            // the tag for later reuse.
            view = LayoutInflater.from(mContext).inflate(R.layout.wifi_device_rdcord_list_item, null, false);
            holder = new ViewHolder();

            holder.llWIFI = view.findViewById(R.id.llWIFI);
            holder.imgWIFI = view.findViewById(R.id.imgWIFI);
            holder.tvName = view.findViewById(R.id.tvName);
            holder.tvState = view.findViewById(R.id.tvState);
            holder.tvID = view.findViewById(R.id.tvID);
            holder.imgState=view.findViewById(R.id.imgState);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only status 1 counts as online. Every other value, including 0 and negatives, shows the
        // black icon and the offline label in red.
        if (mDataList.get(position).getStatus()==1){
            holder.imgWIFI.setImageResource(R.drawable.img_wifi_green);
            holder.tvState.setText(mContext.getString(R.string.zai_xian));
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.green_80B440));
        }else {
            holder.imgWIFI.setImageResource(R.drawable.img_wifi_black);
            holder.tvState.setText(mContext.getString(R.string.li_xian));
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        // A device already set in a group shows the subtract icon; otherwise it shows the add
        // icon.
        if (mDataList.get(position).isSetGrouping()){
            holder.imgState.setImageResource(R.drawable.img_gray_subtract);
        }else {
            holder.imgState.setImageResource(R.drawable.img_add_device_green);
        }
        holder.tvName.setText(mDataList.get(position).getNickName());
        holder.tvID.setText("DeviceName: "+mDataList.get(position).getDeviceName());

        // All three listeners are replaced on every bind, so each one captures the position of the
        // item now shown in this recycled row.
        holder.llWIFI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.setOnItemClick(position);
            }
        });

        holder.imgState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.setOnItemStateClick(position);
            }
        });

        holder.llWIFI.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onItemClick.setOnItemLongClick(position);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });

        return view;
    }

    //回调接口
    public interface OnItemClick{
        void setOnItemClick(int iPosition);
        void setOnItemStateClick(int iPosition);
        void setOnItemLongClick(int iPosition);
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick=onItemClick;
    }
}
