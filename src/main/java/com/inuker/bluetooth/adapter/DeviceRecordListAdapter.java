/*
 * Backs a ListView of recorded BLE devices, reusing rows through a ViewHolder tag but with its own
 * row layout. getView shows each device's long name and sets the wait spinner, the state icon's
 * visibility and the dimming from the item's state. The list is the caller's own, held by
 * reference, so changes to it must be followed by notifyDataSetChanged.
 */
package com.inuker.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.Comparator;
import java.util.List;

public class DeviceRecordListAdapter extends BaseAdapter implements Comparator<SearchResult> {
    private List<SearchResult> mDataList;
    private Context mContext;
    private OnItemClick onItemClick;

    public DeviceRecordListAdapter(Context context, List<SearchResult> searchResults) {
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
    public int compare(SearchResult object1, SearchResult object2) {
        return mDataList.size();
    }

    private static class ViewHolder {
        TextView name;
        TextView mac;
        ImageView imgState;
        ImageView imgAwait;
        ImageView imgBLE;

        LinearLayout hideItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.device_rdcord_list_item, null, false);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.name);
            holder.mac = view.findViewById(R.id.mac);
            holder.imgState=view.findViewById(R.id.imgState);
            holder.imgAwait=view.findViewById(R.id.imgAwait);
            holder.imgBLE=view.findViewById(R.id.imgBLE);

            view.setTag(holder);

        } else {
            // A recycled row keeps the alpha, visibility and animation of its last device until
            // the switch below sets them again.
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(mDataList.get(position).getNameLong());

        // This is the same rotation as in the scan list: one turn about the centre every 2000 ms,
        // endless, after a 10 ms delay.
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);//设置动画的重复次数
        animation.setFillAfter(true);//设置为true，动画转化结束后被应用
        animation.setStartOffset(10);//执行前的等待时间

        int iState=mDataList.get(position).getState();

        // States 0 and 1 both show the spinner. States 2 and 3 show the state icon, and 3 is drawn
        // at about half opacity. Any other state leaves the recycled row looking as it did before.
        // imgState's image is never set here, so it comes from the layout.
        switch (iState){
            case 0:
            case 1:
                holder.imgBLE.setAlpha(255);
                holder.name.setAlpha(1f);
                holder.imgState.setVisibility(View.GONE);
                holder.imgAwait.setVisibility(View.VISIBLE);
                holder.imgAwait.startAnimation(animation);
                break;
            case 2:
                holder.imgBLE.setAlpha(255);
                holder.name.setAlpha(1f);
                holder.imgState.setVisibility(View.VISIBLE);
                holder.imgAwait.setVisibility(View.GONE);
                // Stops a spinner left on this recycled row by an earlier bind with state 0 or 1.
                holder.imgAwait.clearAnimation();
                break;
            case 3:
                // 125 on imgBLE's 0–255 alpha scale roughly matches the name's 0.5 alpha.
                holder.imgBLE.setAlpha(125);
                holder.name.setAlpha(0.5f);
                holder.imgState.setVisibility(View.VISIBLE);
                holder.imgAwait.setVisibility(View.GONE);
                holder.imgAwait.clearAnimation();
                break;
        }

        return view;
    }

    //回调接口
    public interface OnItemClick{
        void setOnItemStateClick(String name , int iState, int iPosition);
        void setOnItemClick(View view, int position);
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick=onItemClick;
    }
}
