/*
 * Backs a ListView of BLE scan results. getView reuses rows through a ViewHolder tag, shows each
 * device's long name, and picks the state icon, a spinning wait image and dimming from the item's
 * state, 0 to 4. Taps on a row go to the hosting MainBLEListActivity, and taps on the state icon
 * go to the OnItemClick listener given through setOnItemClick. compare orders results with the
 * strongest signal first.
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
import android.widget.TextView;

import com.inuker.bluetooth.NEWBLE.MainBLEListActivity;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.Comparator;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter implements Comparator<SearchResult> {
    private List<SearchResult> mDataList;
    private Context mContext;
    private OnItemClick onItemClick;

    public DeviceListAdapter(Context context, List<SearchResult> searchResults) {
        mContext = context;
        // The caller's list is kept, not copied, so adding or removing results there must be
        // followed by notifyDataSetChanged before the list redraws.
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
        // Sorts by descending signal strength. For rssi -40 and -70, -70 - (-40) = -30 is
        // negative, so the -40 result comes first.
        return object2.rssi - object1.rssi;
    }

    /**
     * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        TextView name;
        TextView mac;
        ImageView imgState;
        ImageView imgAwait;
        ImageView imgBLE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.device_list_item, null, false);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.name);
            holder.mac = view.findViewById(R.id.mac);
            holder.imgState=view.findViewById(R.id.imgState);
            holder.imgAwait=view.findViewById(R.id.imgAwait);
            holder.imgBLE=view.findViewById(R.id.imgBLE);

            view.setTag(holder);

        } else {
            // A recycled row still shows the last device bound to it, so every visibility, alpha
            // and animation below has to be set again.
            holder = (ViewHolder) view.getTag();
        }

        final SearchResult device = (SearchResult) getItem(position);
        holder.name.setText(device.getNameLong());

        // A fresh rotation is made on each bind. It turns once about the image's centre every 2000
        // ms, repeats without end and starts after 10 ms.
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);//设置动画的重复次数
        animation.setFillAfter(true);//设置为true，动画转化结束后被应用
        animation.setStartOffset(10);//执行前的等待时间

        // States 0 to 4 each set both icons' visibility and both alphas; any other value leaves
        // the row as its previous use left it. imgBLE takes alpha on a 0–255 scale, so 125 is
        // close to the name's 0.5.
        int iState=mDataList.get(position).getState();

        switch (iState){
            case 0:         //显示加号  说明没有添加至群组
                holder.imgState.setVisibility(View.VISIBLE);
                holder.imgAwait.setVisibility(View.GONE);
                // Clearing is needed on recycled rows, where a spinner started for state 1 or 4
                // would otherwise keep turning.
                holder.imgAwait.clearAnimation();

                holder.imgState.setImageResource(R.drawable.img_red_add);

                holder.name.setAlpha(1f);
                holder.imgBLE.setAlpha(255);
                break;
            case 1:         //显示获取中
                holder.imgState.setVisibility(View.GONE);
                holder.imgAwait.setVisibility(View.VISIBLE);
                holder.imgAwait.startAnimation(animation);

                holder.name.setAlpha(1f);
                holder.imgBLE.setAlpha(255);
                break;
            case 2:         //正常显示  能获取到广播数据
                holder.name.setAlpha(1f);
                holder.imgBLE.setAlpha(255);

                holder.imgState.setVisibility(View.VISIBLE);
                holder.imgAwait.setVisibility(View.GONE);
                holder.imgAwait.clearAnimation();

                holder.imgState.setImageResource(R.drawable.img_green_delete);
                break;
            case 3:         //取不到广播数
                // With no broadcast data, a recorded device shows dimmed with the delete icon, and
                // an unrecorded one shows at full opacity with the add icon.
                if (mDataList.get(position).isRecord()){
                    holder.imgState.setImageResource(R.drawable.img_green_delete);
                    holder.name.setAlpha(0.5f);
                    holder.imgBLE.setAlpha(125);
                }else {
                    holder.imgState.setImageResource(R.drawable.img_red_add);
                    holder.name.setAlpha(1f);
                    holder.imgBLE.setAlpha(255);
                }

                holder.imgState.setVisibility(View.VISIBLE);
                holder.imgAwait.setVisibility(View.GONE);
                holder.imgAwait.clearAnimation();
                break;
            case 4:         //显示获取不到信号
                holder.imgState.setVisibility(View.GONE);
                holder.imgAwait.setVisibility(View.VISIBLE);
                holder.imgAwait.startAnimation(animation);

                holder.name.setAlpha(0.5f);
                holder.imgBLE.setAlpha(125);
                break;
        }

        // This listener is replaced on every bind, so the captured position matches the item now
        // in this row. mContext must be a MainBLEListActivity, or the cast throws
        // ClassCastException.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainBLEListActivity)mContext).onItemSelectClick(mDataList.get(position));
            }
        });

        holder.imgState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnItemClick must have been called before this tap. Address and state are read
                // at tap time, not at bind time, so they reflect any change to the item since the
                // row was drawn.
                onItemClick.setOnItemStateClick(mDataList.get(position).getAddress(),mDataList.get(position).getState(),position);
            }
        });



        return view;
    }

    //回调接口
    public interface OnItemClick{
        /**
         * Receives the tapped device's address in the parameter called name, along with its
         * current state and its row position.
         */
        void setOnItemStateClick(String name , int iState, int iPosition);
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick=onItemClick;
    }
}
