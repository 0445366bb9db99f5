/*
 * Shows the saved and nearby battery devices in a swipe list and combines the live data of every
 * connected one into one dashboard. The list itself is MainConnectListActivity.mDevices, reached
 * through that class's singleton, and is stored as a "name,address;" string under BLE_MAC_LIST.
 * Each address gets at most one BluetoothRegulate in bleCombination, and that regulator's
 * connection callbacks move the row's state and rewrite the stored list. A handler loop polls
 * connected devices every five seconds, and the data broadcasts that follow are summed and
 * averaged into charge, voltage, current, power, temperature, capacity and remaining time.
 */
package com.inuker.bluetooth.NEWBLE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.inuker.bluetooth.ClientManager;
import com.inuker.bluetooth.SharedPreferencesUtil;
import com.inuker.bluetooth.adapter.DeviceRecordListAdapter;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.circleprogress.CircleProgress;
import com.inuker.bluetooth.circleprogress.utils.MiscUtil;
import com.inuker.bluetooth.data.BluetoothRegulate;
import com.inuker.bluetooth.data.CreateCtrDataHelper;
import com.inuker.bluetooth.data.DataAnalysisHelper;
import com.inuker.bluetooth.data.MessageWrap;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.view.CheckDeveloperDialog;

import java.math.BigDecimal;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectTypeActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "ConnectTypeActivity";
    private TextView tvVersion;
    private CircleProgress circle_progress_bar;
    private TextView tvNowValue, tvDYValue, tvDLValue, tvGLValue, tvWDValue, tvAhValue, tvMOSState, tvResidueTime;


    private SwipeMenuListView listView;
    private DeviceRecordListAdapter mAdapter;     //扫描到的设备列表适配器
    /**
     * Regulators keyed by address. setBleCombination adds one only when none exists, and removeBLE
     * closes and drops it. A null lookup therefore means the device has no link object, and the
     * sends in this class skip it.
     */
    public HashMap<String, BluetoothRegulate> bleCombination = new HashMap<>();
    private ImageView imgNowValue;

    private int iClickVersionCount = 0;
    private long firstClickVersionTime = 0;
    public SearchResult nowSelectDevice = null;
    public MainConnectListActivity.OnAddBLE onAddBLE;


    /**
     * Set in onCreate and returned by getInstance, so it stays null until the first onCreate has
     * run.
     */
    private static ConnectTypeActivity connectTypeActivity;


    public ConnectTypeActivity() {

    }

    public static ConnectTypeActivity getInstance() {

        return connectTypeActivity;
    }

    private SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_type);

        // Mode 0 is private mode. This file holds the developer-mode flag that checkDeveloper
        // reads and writes.
        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", 0);
        //单例设置
        connectTypeActivity = this;
        // init has to run before bindReceiver and the EventBus registration, because the receiver
        // and the event handler write to the views and the adapter that init creates.
        init();
        bindReceiver();
        EventBus.getDefault().register(this);

    }

    private void bindReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO");
        filter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V");
        filter.addAction("BROADCAST_RECVPIPE_TYPE_VERSION");
        filter.addAction("BROADCAST_RECVPIPE_TYPE_PWD");
        filter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO");
        filter.addAction("BROADCAST_BMS_READ_RESIDUE_TIME");

        // RECEIVER_NOT_EXPORTED keeps apps other than this one from delivering intents to this
        // receiver.
        mContext.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void init() {
        tvVersion = findViewById(R.id.tvVersion);
        tvNowValue = findViewById(R.id.tvNowValue);
        circle_progress_bar = findViewById(R.id.circle_progress_bar);
        tvDYValue = findViewById(R.id.tvDYValue);
        tvDLValue = findViewById(R.id.tvDLValue);
        tvGLValue = findViewById(R.id.tvGLValue);
        tvWDValue = findViewById(R.id.tvWDValue);
        tvAhValue = findViewById(R.id.tvAhValue);
        tvMOSState = findViewById(R.id.tvMOSState);
        tvResidueTime = findViewById(R.id.tvResidueTime);
        imgNowValue = findViewById(R.id.imgNowValue);
        listView = findViewById(R.id.listview);
        // getVersion falls back to "0.0" when the package lookup throws.
        tvVersion.setText("V " + getVersion(this));

        // Each tap on the version label runs checkDeveloper. It either opens the developer dialog
        // or reports that developer mode is already on.
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDeveloper();
            }
        });

        findViewById(R.id.tvYinSi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ServicePolicyInfoActivity.class));
            }
        });
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Every row gets the same single red "delete" item, so the menu click listener only
            // ever receives index 0.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ff0000")));
                // set item width
                deleteItem.setWidth(150);
                deleteItem.setTitle("delete");
                deleteItem.setTitleColor(Color.parseColor("#ffffff"));
                deleteItem.setTitleSize(14);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);


        // The adapter is bound directly to the shared mDevices list, so any change made to that
        // list needs notifyDataSetChanged before it shows.
        mAdapter = new DeviceRecordListAdapter(this, MainConnectListActivity.getInstance().mDevices);
        listView.setAdapter(mAdapter);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        break;
                    case 1:
                        Toast.makeText(mContext, "shanchu", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Whatever index was clicked, the row's device is disconnected and then removed
                // through deleteBLE, which also rewrites the stored list.
                ClientManager.getClient().disconnect(MainConnectListActivity.getInstance().mDevices.get(position).getAddress());
                deleteBLE(MainConnectListActivity.getInstance().mDevices.get(position).getAddress());
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A row not in state 2 has no open link. Tapping it only makes sure a regulator
                // exists, and a row in state 3, which is set after a failed connect, goes back to
                // state 1. A row in state 2 instead opens MainControlActivity with the device
                // type.
                if (MainConnectListActivity.getInstance().mDevices.get(position).getState() != 2) {
                    setBleCombination(MainConnectListActivity.getInstance().mDevices.get(position).getAddress(), false,
                            MainConnectListActivity.getInstance().mDevices.get(position));

                    if (MainConnectListActivity.getInstance().mDevices.get(position).getState() == 3) {
                        MainConnectListActivity.getInstance().mDevices.get(position).setState(1);
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    Intent intent = new Intent(mContext, MainControlActivity.class)
                            .putExtra("devicetype", MainConnectListActivity.getInstance().mDevices.get(position).getDevicetype());
                    startActivity(intent);
                }
                // The tapped device is recorded on the application object in both branches.
                // onNotifyRsp reads it back when skip is true and its address is missing from the
                // list.
                DemoApplication.getInstance().nowSelectDevice = MainConnectListActivity.getInstance().mDevices.get(position);
            }
        });

        // Merges the stored devices into the list and prepares a regulator for each device that is
        // not connected.
        upBLEList();

        // The list screen drives polling through these callbacks (MainBLEListActivity, which
        // takes the listener slot later, passes them on). Its onResume starts runnableSendTime
        // and its onPause stops it.
        MainConnectListActivity.getInstance().setAddBLE(onAddBLE = new MainConnectListActivity.OnAddBLE() {
            @Override
            public void AddBLE() {
                // Only redraws the list from the shared mDevices.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void BleCombination(SearchResult device, boolean skip) {
                // Builds a regulator for a device supplied by the list screen. skip decides
                // whether a successful notify response opens the control screen.
                setBleCombination(device.getAddress(), skip, device);
            }

            @Override
            public void onResume() {
                // post runs the first poll at once instead of after the 5 s delay.
                handler.post(runnableSendTime);
            }

            @Override
            public void onPause() {
                // Drops only the pending post. A run already in progress finishes, and it can post
                // again if timeSend is still true.
                handler.removeCallbacks(runnableSendTime);
            }
        });
    }


    /**
     * Created with the activity on the main thread, so runnables posted here run there and may
     * touch views. It handles no messages of its own and only schedules runnableSendTime.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * One polling step. It sends a read request through the regulator of every device whose
     * connect status is 2. If none is connected it clears the readouts. It re-posts itself after
     * 5000 ms only while timeSend is true, so clearing that flag ends the loop after the current
     * run.
     */
    private Runnable runnableSendTime = new Runnable() {
        @Override
        public void run() {
            int connectedCount = 0;
            for (int j = 0; j < MainConnectListActivity.getInstance().mDevices.size(); j++) {
                if (ClientManager.getClient().getConnectStatus(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()) == 2) {

                    String nowReadDataInfo = CreateCtrDataHelper.Companion.getReadDataByLocNumber(0x80, 0x29);
                    if (bleCombination.get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()) != null) {
                        bleCombination.get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).startSendData(nowReadDataInfo);
                        Log.e(TAG, "nowReadDataInfo: " + nowReadDataInfo);
                    }
                    connectedCount++;
                }
            }
            // With no connected device the dashboard resets: charge 0, which gives the red tint in
            // updateNowValue, and blank value fields. tvMOSState keeps its last text.
            if (connectedCount == 0) {
                updateNowValue(0);
                tvDYValue.setText("");
                tvDLValue.setText("");
                tvGLValue.setText("");
                tvWDValue.setText("");
                tvAhValue.setText("");
                tvResidueTime.setText("");
            }
            // timeSend is read again from the list screen on every cycle, not captured once.
            if (MainConnectListActivity.getInstance().timeSend) {
                handler.postDelayed(runnableSendTime, 5000);
            }
        }
    };

    /**
     * Handles the app's data broadcasts. Each action is tested separately, so an intent runs only
     * the branch that matches its action.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A settings reply triggers a further read request to every connected device, but only
            // while the list screen is showing.
            if (action.equalsIgnoreCase("BROADCAST_RECVPIPE_TYPE_SETINFO")) {
                if (MainConnectListActivity.getInstance().isShowListActivity) {
                    for (int j = 0; j < MainConnectListActivity.getInstance().mDevices.size(); j++) {
                        if (ClientManager.getClient().getConnectStatus(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()) == 2) {

                            String readDataByLocNumber = CreateCtrDataHelper.Companion.getReadDataByLocNumber(0x00, 0x3e);
                            if (bleCombination.get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()) != null) {
                                bleCombination.get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).startSendData(readDataByLocNumber);
                            }
                        }
                    }

                }
            }

            // Runtime reply. It walks every connected device whose state entry has both a run
            // array and a set array, sums their values, and then shows totals, averages and a
            // remaining time.
            if (action.equalsIgnoreCase("BROADCAST_RECVPIPE_TYPE_RUNINFO")) {

                double nowvalue = 1000,
                        socValue = 0, tempValue = 0, ahValue = 0, ahCapValue = 0, restcurrentValue = 0, dyValue = 0, glValue = 0;
                int mosstatenum = 0;
                int iSocCount = 0;
                int mosfitstate = 0;
                // iSocCount counts the devices actually summed, and it is the divisor for every
                // average below.
                for (int j = 0; j < MainConnectListActivity.getInstance().mDevices.size(); j++) {
                    if (ClientManager.getClient().getConnectStatus(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()) == 2
                            && DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()) != null
                            && DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadRun() != null
                            && DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadSet() != null) {
                        // The indexes read below go up to 48 in the run array and 14 in the set
                        // array. If any qualifying device has shorter arrays, the whole broadcast
                        // is ignored, including devices already summed.
                        if (DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadRun().size() < 60 ||
                                DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadSet().size() < 39) {
                            return;
                        }

                        // Set values 12 and 14 are scaled by 0.001 and formatted to two decimals,
                        // so a raw 3710 gives "3.71". The pair selects a correction factor for
                        // this device's current.
                        String ZhenBY = String.format("%.2f", DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadSet().get(12) * 0.001f);
                        String fuZhenBY = String.format("%.2f", DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadSet().get(14) * 0.001f);
                        // The current has an offset of 30000 and a step of 0.1. A raw 30150 gives
                        // +15.0 and a raw 29900 gives -10.0.
                        double itemRestcurrentValue = (DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadRun().get(41) - 30000) * 0.1;

                        // Only the two matching pairs scale the current, by 3.472 or by 3.37. Any
                        // other pair leaves the current as decoded.
                        if (ZhenBY.equals("3.71") && fuZhenBY.equals("2.71")) {
                            itemRestcurrentValue = itemRestcurrentValue * 3.472;
                        } else if (ZhenBY.equals("3.72") && fuZhenBY.equals("2.72")) {
                            itemRestcurrentValue = itemRestcurrentValue * 3.37;
                        }

                        // Charge is run value 42 times 0.1. It is summed here and averaged over
                        // iSocCount below.
                        socValue = socValue + DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadRun().get(42) * 0.1;
                        restcurrentValue = restcurrentValue + itemRestcurrentValue;

                        // Voltage is run value 40 times 0.1, summed here and averaged later.
                        dyValue = dyValue + DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadRun().get(40) * 0.1;
                        iSocCount++;

                        // Power uses absolute values, so charging and discharging devices both add
                        // positively to the total.
                        glValue = glValue + Math.abs(itemRestcurrentValue) * Math.abs(DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadRun().get(40) * 0.1);//电功率 W = 电压 * 电流

                        if (DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadRun().get(42) * 0.1 < nowvalue) {

                            nowvalue = DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadRun().get(42) * 0.1;
                        }

                        // Temperature is the first entry of the battery temperature array, parsed
                        // as an integer. A non-numeric entry throws NumberFormatException here.
                        tempValue = tempValue + (double) Integer.parseInt((DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress())).getBatteryTemperArray().get(0));

                        // Run value 48 and set value 0 are each summed over the devices at 0.1 per
                        // step. Their ratio is used below as the fraction of charge held.
                        ahValue = ahValue + DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadRun().get(48) * 0.1;
                        String address = MainConnectListActivity.getInstance().mDevices.get(j).getAddress();


                        ahCapValue = ahCapValue + DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadSet().get(0) * 0.1;
                        //取出每一个设备的mos管的状态，判断是否一致
                        if (iSocCount == 1) {
                            // The first summed device's run byte 47 is the reference value. Any
                            // later device that differs sets mosfitstate, and the remaining-time
                            // text is then replaced by the mismatch message.
                            mosstatenum = DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadRun().get(47);
                        } else {
                            if (mosstatenum != DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getContentByteArrayByReadRun().get(47)) {
                                mosfitstate = 1;
                            }

                        }
                    }
                }

                // Fraction of the summed capacity, for example 50 / 100 = 0.5. If no device was
                // summed, both sums are 0 and the result is NaN.
                double socofahvalue = ahValue / ahCapValue;
                double resta = 0d;
                double restb = 0d;
                // The remaining-time text is updated whenever the list is non-empty, even when no
                // device was summed. In that case restcurrentValue is 0 and the text becomes "-- h
                // --m".
                if (MainConnectListActivity.getInstance().mDevices.size() > 0) {

                    // The sign of the summed current is dropped here, so the divisions below
                    // always use a positive rate.
                    double dlvalue = Math.abs(restcurrentValue);
                    if (mosfitstate == 1) {
                        tvResidueTime.setText(context.getString(R.string.moszhuangtaibuyizhi));
                    } else {
                        if (dlvalue == 0) {
                            tvResidueTime.setText("-- h --m");
                        } else {

                            // The charge direction is the summed devices' shared run byte 47.
                            // The value 1 selects time-to-full, and any other value selects
                            // time-to-empty.
                            if (mosstatenum == 1) {
                                tvMOSState.setText(getResources().getString(R.string.TimeToFull));
                                tvMOSState.setTag(1);
                                // Time to full is the missing capacity over the current in hours,
                                // then converted to minutes. With 100 Ah, a fraction of 0.8 and 10
                                // A: 100 × 0.2 / 10 = 2 h = 120 min, shown as "2h 0m".
                                resta = ahCapValue * (1 - socofahvalue) / dlvalue;
                                resta = resta * 60.0;
                                // Above 60 minutes the text is whole hours plus truncated minutes,
                                // so 150.7 gives "2h 30m". Otherwise the minutes are rounded and
                                // shown after "0h", so 45.6 gives "0h 46m".
                                if (resta > 60) {
                                    int rrrr = (int) (resta / 60);
                                    restb = resta % 60;
                                    tvResidueTime.setText(rrrr + "h " + (int) restb + "m");
                                } else {
                                    tvResidueTime.setText("0h " + Math.round(resta) + "m");
                                }
                            } else {
                                tvMOSState.setText(getResources().getString(R.string.TimetoEmpty));
                                tvMOSState.setTag(0);
                                // Time to empty is the capacity held over the current. With 100
                                // Ah, a fraction of 0.5 and 10 A this gives 5 h, which is 300 min
                                // and shows as "5h 0m".
                                resta = ahCapValue * socofahvalue / dlvalue;
                                resta = resta * 60.0;
                                if (resta > 60) {
                                    int rrrr = (int) (resta / 60);
                                    restb = resta % 60;
                                    tvResidueTime.setText(rrrr + "h " + (int) restb + "m");
                                } else {
                                    tvResidueTime.setText("0h " + Math.round(resta) + "m");
                                }
                            }

                        }
                    }


                }

                // The readouts change only when at least one device was summed, which also keeps
                // the averages from dividing by zero.
                if (iSocCount > 0) {

                    // Values are rounded half-up to one decimal before display. For example,
                    // charges of 80.0 and 75.5 average to 77.75 and show as 77.8.
                    float socresult = new BigDecimal(((double) socValue / (double) iSocCount)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    float devresult = new BigDecimal(((double) tempValue / (double) iSocCount)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    float ahresult = new BigDecimal(ahValue).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    // The current is the signed sum over all devices, not an average.
                    float socvalue = new BigDecimal((restcurrentValue)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                    tvDLValue.setText(socvalue + "A");
                    float dyresult = new BigDecimal(((double) dyValue / (double) iSocCount)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    tvDYValue.setText(dyresult + "V");
                    // Power is the sum over devices, not an average.
                    float glresult = new BigDecimal(((double) glValue)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    tvGLValue.setText(Math.abs(glresult) + "W");
                    tvWDValue.setText(devresult + "℃");
                    tvAhValue.setText(ahresult + "Ah");


                    for (int j = 0; j < MainConnectListActivity.getInstance().mDevices.size(); j++) {
                        if (ClientManager.getClient().getConnectStatus(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()) == 2) {
                            String nowSetDataInfo = CreateCtrDataHelper.Companion.getReadDataByLocNumber(0x63, 0x01);
                            if (bleCombination.get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()) != null) {
                                if (MainConnectListActivity.getInstance().isShowListActivity) {
                                }
                            }
                        }
                    }

                    // The averaged charge drives the percentage text, the ring and the tint.
                    updateNowValue(socresult);
                }

            }


            // For each connected device that has a state entry, the residue-time text is parsed as
            // hex, so "003C" gives 60. Empty and "FFFF" values are skipped first.
            if (action.equalsIgnoreCase("BROADCAST_BMS_READ_RESIDUE_TIME")) {
                for (int j = 0; j < MainConnectListActivity.getInstance().mDevices.size(); j++) {
                    Log.e(TAG, "onReceive: " + MainConnectListActivity.getInstance().mDevices.get(j).getAddress() + "++++++" + DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()));

                    if (DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()) != null) {
                        if (ClientManager.getClient().getConnectStatus(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()) == 2) {
                            if (!DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getResidueTime().equals("") && !DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getResidueTime().equalsIgnoreCase("FFFF")) {

                                int data10Value = Integer.parseInt(DataAnalysisHelper.Companion.getDeviceStateMap().get(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()).getResidueTime(), 16);
                            }
                        }
                    }
                }
            }


        }
    };

    @Override
    public void onClick(View v) {
        v.getId();
    }


    /**
     * Tint bands follow the charge: 10 or less is red, above 10 up to 30 is orange, and above 30
     * up to 100 is green. For example, 25 is orange. A value above 100 leaves the previous colour.
     */
    private void updateNowValue(float nowvalue) {

        tvNowValue.setText(MiscUtil.getSOCData(nowvalue) + "%");
        circle_progress_bar.setValue( nowvalue);

        if (nowvalue <= 10) {
            tvAhValue.setTextColor(mContext.getResources().getColor(R.color.red_fb2301));
            imgNowValue.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red_fb2301)));  //判定是否为红色
        } else if (10 < nowvalue && nowvalue <= 30) {
            tvAhValue.setTextColor(mContext.getResources().getColor(R.color.orange_ff7905));
            imgNowValue.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.orange_ff7905)));  //判定是否为橙色
        } else if (30 < nowvalue && nowvalue <= 100) {
            tvAhValue.setTextColor(mContext.getResources().getColor(R.color.colorPrimary_green));
            imgNowValue.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary_green)));  //判定是否为绿色
        }
    }

    /**
     * Adds each stored "name,address" entry whose address is not already listed, and marks it as a
     * record. It then prepares every device that is not connected: it creates the regulator if
     * missing and sets the state to 1.
     */
    private void upBLEList() {
        String macListValue = getValueBySharedPreferences("BLE_MAC_LIST");
        // The trailing ';' yields no extra entry, because split drops trailing empty strings. An
        // empty stored value still gives one empty entry, which the check below skips.
        String[] macvalue = macListValue.split(";");
        if (!macListValue.equals("")) {
            for (int i = 0; i < macvalue.length; i++) {
                boolean isExist = false;
                for (int j = 0; j < MainConnectListActivity.getInstance().mDevices.size(); j++) {
                    if (MainConnectListActivity.getInstance().mDevices.get(j).getAddress().equals(macvalue[i].split(",")[1])) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    // The second field is the address and the first is the name. A name that
                    // contains ',' or ';' therefore would not split back into the same entry.
                    SearchResult sr = new SearchResult(macvalue[i].split(",")[1], macvalue[i].split(",")[0]);
                    sr.setRecord(true);
                    MainConnectListActivity.getInstance().mDevices.add(sr);

                }
            }
        }

        mAdapter.notifyDataSetChanged();
        for (int j = 0; j < MainConnectListActivity.getInstance().mDevices.size(); j++) {

            Log.e(TAG, "upBLEList: " + MainConnectListActivity.getInstance().mDevices.get(j).getAddress() + "蓝牙连接状态" + ClientManager.getClient().getConnectStatus(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()));
            // upBLEConnectState sends a BLE_CONNECT broadcast on every call, so this loop
            // broadcasts once for each device that is not connected.
            if (ClientManager.getClient().getConnectStatus(MainConnectListActivity.getInstance().mDevices.get(j).getAddress()) != 2) {
                setBleCombination(MainConnectListActivity.getInstance().mDevices.get(j).getAddress(), false,
                        MainConnectListActivity.getInstance().mDevices.get(j));
                upBLEConnectState(MainConnectListActivity.getInstance().mDevices.get(j).getAddress(), 1);
            }
        }

    }

    //更新设备状态
    private void upBLEConnectState(String value, int state) {
        // Updates the first row with this exact address. State 2 is applied only if a regulator
        // exists. Otherwise the link is dropped and a fresh regulator is created, and the row
        // keeps its old state.
        for (int i = 0; i < MainConnectListActivity.getInstance().mDevices.size(); i++) {

            if (MainConnectListActivity.getInstance().mDevices.get(i).getAddress().equals(value)) {
                if (state == 2) {
                    if (bleCombination.get(value) == null) {
                        ClientManager.getClient().disconnect(value);
                        setBleCombination(value, false,
                                MainConnectListActivity.getInstance().mDevices.get(i));
                    } else {
                        MainConnectListActivity.getInstance().mDevices.get(i).setState(state);
                    }
                } else {
                    MainConnectListActivity.getInstance().mDevices.get(i).setState(state);
                }
                break;
            }
        }
        mAdapter.notifyDataSetChanged();

        // The broadcast goes out even when no row matched. setPackage limits it to this app's
        // package.
        sendBroadcast(new Intent("BLE_CONNECT")
                .putExtra("BLE_CONNECT_STATE", state)
                .putExtra("BLE_MAC", value)
                .setPackage(getPackageName()));
    }

    /**
     * Creates and stores a regulator only when none exists for the address. skip and device are
     * captured by its listener and used only on a successful notify response.
     */
    public void setBleCombination(String value, boolean skip, SearchResult device) {
        if (bleCombination.get(value) == null) {
            BluetoothRegulate btr = new BluetoothRegulate(value, mContext, new BluetoothRegulate.OnConnectListener() {
                @Override
                public void onBLEConnect(String value, boolean b) {

                    Log.e(TAG, "onBLEConnect: " + value + b);
                    // Failures in connect, MTU and service discovery are handled alike. The
                    // regulator is closed and removed and the row goes to state 3, so a later tap
                    // or upBLEList builds a new one.
                    if (!b) {
                        removeBLE(value);
                        upBLEConnectState(value, 3);
                    }
                }

                @Override
                public void onSetMTU(String value, boolean b) {
                    Log.e(TAG, "onSetMTU: " + value + b);
                    if (!b) {
                        removeBLE(value);
                        upBLEConnectState(value, 3);
                    }
                }

                @Override
                public void onGetSever(String value, boolean b) {
                    Log.e(TAG, "onGetSever: " + value + b);
                    if (!b) {
                        removeBLE(value);
                        upBLEConnectState(value, 3);
                    }
                }

                @Override
                public void onNotifyRsp(String value, boolean b, String code, boolean isb40) {
                    // Success path: handle a pending rename, store the isb40 flag on the row,
                    // optionally open the control screen, save the list and mark the row as state
                    // 2.
                    if (b) {

                        for (int i = 0; i < MainConnectListActivity.getInstance().mDevices.size(); i++) {
                            // A renamed device during a reconnect gets sendChangeName("?") if
                            // mCharacterName is set and is then disconnected. The return skips the
                            // state update and the dialog dismissal. Outside a reconnect, a true
                            // reconnection broadcast is sent, the rename flag is cleared and
                            // needClear is set, which getEventMessage reads on disconnect.
                            if (MainConnectListActivity.getInstance().mDevices.get(i).isChangeName() &&
                                    MainConnectListActivity.getInstance().mDevices.get(i).getAddress().equalsIgnoreCase(value)) {
                                if (MainConnectListActivity.getInstance().isReconnect) {
                                    if (bleCombination.get(value).mCharacterName != null) {
                                        bleCombination.get(value).sendChangeName("?");
                                    }
                                    if (MainConnectListActivity.getInstance().mDevices.get(i).isChangeName()) {
                                        ClientManager.getClient().disconnect(value);
                                    }
                                    return;
                                } else {
                                    sendBroadcast(true);
                                    MainConnectListActivity.getInstance().mDevices.get(i).setChangeName(false);
                                    MainConnectListActivity.getInstance().mDevices.get(i).setNeedClear(true);
                                }
                            }
                        }
                        for (int i = 0; i < MainConnectListActivity.getInstance().mDevices.size(); i++) {
                            if (MainConnectListActivity.getInstance().mDevices.get(i).getAddress().equalsIgnoreCase(value)) {
                                MainConnectListActivity.getInstance().mDevices.get(i).setIsb40(isb40);
                                break;
                            }
                        }
                        // With skip set, the control screen opens. If the device saved on
                        // DemoApplication is not in the list yet, isb40 is copied onto it and it
                        // is appended.
                        if (skip) {

//                            List页面跳转到control页面  设备数据缓存处理
                            startActivity(new Intent(mContext, MainControlActivity.class)
                                    .putExtra("devicetype", device.getDevicetype()));

                            boolean isExist = false;
                            for (int i = 0; i < MainConnectListActivity.getInstance().mDevices.size(); i++) {
                                if (MainConnectListActivity.getInstance().mDevices.get(i).getAddress().equalsIgnoreCase(value)) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                DemoApplication.getInstance().nowSelectDevice.setIsb40(isb40);
                                MainConnectListActivity.getInstance().mDevices.add(DemoApplication.getInstance().nowSelectDevice);
                            }
                        }
                        // The stored list is rebuilt from scratch as "nameLong,address;" for each
                        // row, so it follows the order of mDevices.
                        String macListValue = "";
                        for (int k = 0; k < MainConnectListActivity.getInstance().mDevices.size(); k++) {

                            macListValue = macListValue + MainConnectListActivity.getInstance().mDevices.get(k).getNameLong() + "," + MainConnectListActivity.getInstance().mDevices.get(k).getAddress() + ";";

                        }
                        saveValueBySharedPreferences("BLE_MAC_LIST", macListValue);
                        // The row becomes state 2 only after the list is saved, and this call
                        // broadcasts BLE_CONNECT with that state.
                        upBLEConnectState(value, 2);
                    } else {
                        // A failed notify shows the code passed by the regulator and is then
                        // handled like the other failures.
                        showToast(getString(R.string.guangbo_shibai) + ",code：" + code);
                        removeBLE(value);
                        upBLEConnectState(value, 3);
                    }


                    // Reached on both success and failure, except for the reconnect-rename return
                    // above.
                    loadingDialog.dismissAndTime();
                }

                @Override
                public void onNotifyOTA(String value, boolean b, byte[] data) {

                    // OTA data is relayed unchanged in a package-scoped broadcast, tagged with the
                    // device address.
                    sendBroadcast(new Intent("BROADCAST_OTA")
                            .putExtra("OTA_RECEIVE_DATA", data)
                            .putExtra("BLE_MAC", value)
                            .setPackage(getPackageName()));
                }

                @Override
                public void onSendDataResult(String value, boolean b) {

                }

                @Override
                public void onSendOutTime(String value, boolean b) {

                    // A send timeout only broadcasts and closes the loading dialog. The regulator
                    // is kept.
                    sendBroadcast(new Intent("BROADCAST_SEND_TIMEOUT")
                            .setPackage(getPackageName()));
                    loadingDialog.dismissAndTime();
                }

                @Override
                public void onChangeName(String value, boolean b, String name) {

                    // On success the row gets the new name and the stored list is rewritten. The
                    // result broadcast is sent either way, carrying the flag.
                    if (b) {
                        for (int k = 0; k < MainConnectListActivity.getInstance().mDevices.size(); k++) {
                            if (MainConnectListActivity.getInstance().mDevices.get(k).getAddress().equalsIgnoreCase(value)) {
                                MainConnectListActivity.getInstance().mDevices.get(k).setName(name);
                                // The whole list is stored again, with the new name.
                                String macListValue = "";
                                for (int m = 0; m < MainConnectListActivity.getInstance().mDevices.size(); m++) {
                                    macListValue = macListValue + MainConnectListActivity.getInstance().mDevices.get(m).getNameLong() + "," + MainConnectListActivity.getInstance().mDevices.get(m).getAddress() + ";";
                                }
                                saveValueBySharedPreferences("BLE_MAC_LIST", macListValue);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    sendBroadcast(new Intent("BROADCAST_SEND_CHANGE_NAME")
                            .putExtra("MAC", value)
                            .putExtra("STATE", b)
                            .setPackage(getPackageName()));
                }
            });
            bleCombination.put(value, btr);
        }
    }


    /**
     * Removes the matching row and its regulator and saves the shorter list. It then calls
     * upBLEList, which reads storage again and refreshes the adapter.
     */
    public void deleteBLE(String value) {

        for (int i = 0; i < MainConnectListActivity.getInstance().mDevices.size(); i++) {
            if (MainConnectListActivity.getInstance().mDevices.get(i).getAddress().equalsIgnoreCase(value)) {
                MainConnectListActivity.getInstance().mDevices.remove(i);

                removeBLE(value);
            }
        }

        String macListValue = "";
        for (int k = 0; k < MainConnectListActivity.getInstance().mDevices.size(); k++) {

            macListValue = macListValue + MainConnectListActivity.getInstance().mDevices.get(k).getNameLong() + "," + MainConnectListActivity.getInstance().mDevices.get(k).getAddress() + ";";
        }

        saveValueBySharedPreferences("BLE_MAC_LIST", macListValue);

        upBLEList();
    }

    /**
     * EventBus delivers this on the main thread, so views and the adapter may be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventMessage(MessageWrap msg) {
        // Only events with blState false are handled, and the message code has to match a row
        // address, ignoring case.
        if (!msg.getBlState()) {
            for (int i = 0; i < MainConnectListActivity.getInstance().mDevices.size(); i++) {
                if (msg.getMsgCode().equalsIgnoreCase(MainConnectListActivity.getInstance().mDevices.get(i).getAddress())) {
                    // A renamed device that drops during a reconnect is connected again on a
                    // background thread after a one-second sleep. isReconnect is then cleared,
                    // including when no regulator exists for the address.
                    if (MainConnectListActivity.getInstance().isReconnect &&
                            MainConnectListActivity.getInstance().mDevices.get(i).isChangeName()) {


                        String mac = MainConnectListActivity.getInstance().mDevices.get(i).getAddress();

                        MainConnectListActivity.getInstance().mDevices.get(i).setNeedClear(false);
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(1000);
                                    if (bleCombination.get(mac) != null) {
                                        bleCombination.get(mac).connectDevice();
                                    } else {
                                        Log.e(TAG, "run: 连接对象为空，所以不连接");
                                    }
                                    MainConnectListActivity.getInstance().isReconnect = false;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        // Otherwise a row marked needClear goes to state 3 and loses its
                        // regulator. A row without the mark is left as it is and the handler
                        // returns.
                        if (MainConnectListActivity.getInstance().mDevices.get(i).isNeedClear()) {
                            MainConnectListActivity.getInstance().mDevices.get(i).setState(3);
                            removeBLE(MainConnectListActivity.getInstance().mDevices.get(i).getAddress());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            return;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns the manifest versionName, or "0.0" when the lookup fails.
     */
    private String getVersion(Context context) {
        String version = "0.0";

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Developer mode is a stored boolean. The dialog's onClick callback sets it to true, and after
     * that later taps only show a toast.
     */
    private void checkDeveloper() {
        boolean isChecked = SharedPreferencesUtil.queryBooleanValue(sharedPreferences, "IS_DEVELOPER_CHECKED");
        if (!isChecked) {
            CheckDeveloperDialog checkDeveloperDialog = new CheckDeveloperDialog(mContext, R.style.dialog_style);
            checkDeveloperDialog.setOldPwd("201501");
            checkDeveloperDialog.setOnClickListener(new CheckDeveloperDialog.onClickListener() {
                @Override
                public void onClick(String value) {
                    SharedPreferencesUtil.keepShared(sharedPreferences, "IS_DEVELOPER_CHECKED", true);
                    showToast(mContext.getString(R.string.jinru_kaifazhe_moshi));
                }

                @Override
                public void onCancel() {

                }

            });
            checkDeveloperDialog.show();
        } else {
            showToast(mContext.getString(R.string.yi_jinru_kaifa_moshi));
        }

    }

    /**
     * Overload that sends the package-scoped reconnection broadcast carrying only the state flag.
     */
    private void sendBroadcast(boolean value) {

        sendBroadcast(new Intent("BROADCAST_CHANGE_NAME_RECONNECTION")
                .putExtra("STATE", value)
                .setPackage(getPackageName()));
    }

    /**
     * Closes the regulator before removing it from the map. Addresses without an entry are
     * ignored.
     */
    private void removeBLE(String value) {

        if (bleCombination.get(value) != null) {
            bleCombination.get(value).close();
            bleCombination.remove(value);
        }
    }

    /**
     * Re-reads the stored list every time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        upBLEList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop and unregisters the receiver and EventBus, so no more updates
        // reach this activity's views.
        handler.removeCallbacks(runnableSendTime);
        unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
    }
}
