/*
 * Lists the app's known BLE devices, filtered by the search text, and lets the user connect, open
 * or remove them. The rows come from MainConnectListActivity's connected list (mDevices) and its
 * search list (searchBle). Connection requests go through ConnectTypeActivity, so both static
 * instances must exist before onCreate runs. A broadcast receiver updates a row's state on each
 * BLE_CONNECT result, moves newly connected devices into the connected list and saves that list to
 * shared preferences, while EventBus messages mark rows as disconnected. The header count shows
 * the connected list size, not the number of filtered rows.
 */
package com.inuker.bluetooth.NEWBLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.ClientManager;
import com.inuker.bluetooth.adapter.DeviceListAdapter;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.data.MessageWrap;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.otaHelp.BluetoothLeClass;
import com.inuker.bluetooth.view.CheckPwdDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmStatic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainBLEListActivity extends BaseActivity {

    private static final String strBLESign = "DL";
    public BluetoothLeClass mBLE;
    private EditText edScanSign;
    private ImageView imgSearch;
    private ListView mListView;
    private LinearLayout llNumber;
    private TextView tvNumber;
    private List<SearchResult> mDevices = new ArrayList<>();
    private DeviceListAdapter mAdapter;
    //选中设备
    public SearchResult nowSelectDevice = null;
    private CheckPwdDialog pwdDialog = null;
    private String strBLESignBft = "";
    /**
     * Set in onCreate and returned by getInstance, so it is null until the first instance is
     * created and afterwards refers to the latest one.
     */
    @SuppressLint("StaticFieldLeak")
    private static MainBLEListActivity mainBLEListActivity;
    /**
     * Upper bound that maximumConnectionNumber compares with the count of taken devices.
     */
    private int maxNum = 6;

    @JvmStatic
    public static MainBLEListActivity getInstance() {
        return mainBLEListActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ble);
        mainBLEListActivity = this;

        pwdDialog = new CheckPwdDialog(mContext, R.style.dialog_style);
        pwdDialog.setOnClickListener(onPwdListener);
        initView();
        bindReceiver();
        EventBus.getDefault().register(this);
        // Runs after initView and both registrations, so the list is filled from the shared lists
        // as soon as the screen opens.
        searchDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        llNumber = findViewById(R.id.llNumber);
        tvNumber = findViewById(R.id.tvNumber);
        edScanSign = findViewById(R.id.edScanSign);

        imgSearch = findViewById(R.id.imgSearch);
        mListView = findViewById(R.id.listview);
        mAdapter = new DeviceListAdapter(this, mDevices);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemClick(new DeviceListAdapter.OnItemClick() {
            @Override
            public void setOnItemStateClick(String mac, int state, int position) {
                // a recorded device in state 3 is removed like a connected one
                if (mDevices.get(position).isRecord()) {
                    if (state == 3) {
                        state = 2;
                    }
                }

                // A row in state 0 or 3 requests a connection, unless the limit check refuses, and
                // is marked 1. A row in state 2 disconnects the device, drops the row and has
                // ConnectTypeActivity delete it. Any other state does nothing.
                switch (state) {
                    case 0:
                    case 3:
                        if (!maximumConnectionNumber(mDevices.get(position).isRecord())) {
                            // Passes false as the second argument, the same value
                            // onItemSelectClick uses when CONNECT_TYPE is not "0".
                            ConnectTypeActivity.getInstance().setBleCombination(mDevices.get(position).getAddress(), false, mDevices.get(position));
                            mDevices.get(position).setState(1);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        ClientManager.getClient().disconnect(mac);
                        // Only the filtered row is removed here. connectSucceedSum then shows the
                        // connected list's size, whatever deleteBLE leaves in it.
                        mDevices.remove(position);
                        mAdapter.notifyDataSetChanged();
                        ConnectTypeActivity.getInstance().deleteBLE(mac);
                        connectSucceedSum();
                        break;
                }

            }
        });
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDevice();
            }
        });
        // Lets MainConnectListActivity trigger a rescan through AddBLE; every call is passed on to
        // ConnectTypeActivity's listener, which this one replaces. Both instances must already
        // exist when this screen starts.
        MainConnectListActivity.getInstance().setAddBLE(onAddBLE);
    }

    private MainConnectListActivity.OnAddBLE onAddBLE = new MainConnectListActivity.OnAddBLE() {
        @Override
        public void onResume() {
            // Each callback forwards to ConnectTypeActivity's own onAddBLE, so that screen still
            // receives every event; AddBLE first rescans this list.
            ConnectTypeActivity.getInstance().onAddBLE.onResume();
        }

        @Override
        public void onPause() {
            ConnectTypeActivity.getInstance().onAddBLE.onPause();
        }

        @Override
        public void AddBLE() {
            searchDevice();
            ConnectTypeActivity.getInstance().onAddBLE.AddBLE();
        }

        @Override
        public void BleCombination(SearchResult mac, boolean isCheck) {
            ConnectTypeActivity.getInstance().onAddBLE.BleCombination(mac, isCheck);
        }
    };


    private void connectSucceedSum() {
        // Concatenating with "" turns the int size into text for setText.
        tvNumber.setText("" + MainConnectListActivity.getInstance().mDevices.size());
    }


    /**
     * Returns true and shows the limit dialog when too many devices are taken. Recorded devices,
     * and devices in state 1 or 2, of the app's full lists (not only the filtered rows) count as
     * taken. With maxNum 6, a seventh non-recorded device is refused.
     */
    private boolean maximumConnectionNumber(boolean isRecord) {
        if (isRecord) {
            return false;
        }
        int sum = 0;
        // Works on a copy so the shared lists stay unchanged while both are counted together.
        // Recorded devices returned false above, so reconnecting one is never refused.
        List<SearchResult> all = new ArrayList<>(MainConnectListActivity.getInstance().mDevices);
        all.addAll(MainConnectListActivity.getInstance().searchBle);
        for (int i = 0; i < all.size(); i++) {//计算所有设备的连接数
            if (all.get(i).isRecord() || all.get(i).getState() == 2
                    || all.get(i).getState() == 1) {
                sum++;
            }
        }
        if (sum >= maxNum) {
            new SelectTypeWindowHint(mContext, R.style.dialog_style, new SelectTypeWindowHint.PeriodListener() {
                @Override
                public void confirmListener() {

                }

                @Override
                public void cancelListener() {

                }

            }, getString(R.string.chao_shangxian), false).show();
            return true;
        } else {
            return false;
        }
    }


    //绑定广播页
    private void bindReceiver() {
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("BROADCAST_RECVPIPE_TYPE_PWD");
        itFilter.addAction("BROADCAST_SEND_TIMEOUT");
        itFilter.addAction("BROADCAST_SEND_RESULT");
        itFilter.addAction("BROADCAST_CHANGE_NAME_RECONNECTION");
        itFilter.addAction("BLE_CONNECT");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; onDestroy unregisters
        // the same receiver.
        mContext.registerReceiver(broadcastReceiver, itFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context arg0, Intent intent) {
            final String action = intent.getAction();
            if (action.equalsIgnoreCase("BROADCAST_RECVPIPE_TYPE_PWD")) {

            } else if (action.equalsIgnoreCase("BLE_CONNECT")) {
                // Falls back to STATE_DISCONNECTED when the extra is missing. The value becomes
                // the row state, so BluetoothProfile.STATE_CONNECTED (2) makes the row removable
                // by a later tap.
                int state = intent.getIntExtra("BLE_CONNECT_STATE", BluetoothProfile.STATE_DISCONNECTED);
                String mac = intent.getStringExtra("BLE_MAC");
                // Only the first row whose address exactly equals the broadcast's MAC is updated.
                for (int i = 0; i < mDevices.size(); i++) {
                    if (mDevices.get(i).getAddress().equals(mac)) {
                        mDevices.get(i).setState(state);
                        if (state == BluetoothProfile.STATE_CONNECTED) {
                            // A connected device is added to the shared connected list only once.
                            // When it is added, it is also taken out of searchBle so the next
                            // search does not list it twice.
                            boolean exist = false;
                            for (int j = 0; j < MainConnectListActivity.getInstance().mDevices.size(); j++) {
                                if (MainConnectListActivity.getInstance().mDevices.get(j).getAddress().equals(mDevices.get(i).getAddress())) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                MainConnectListActivity.getInstance().mDevices.add(mDevices.get(i));
                                for (int j = 0; j < MainConnectListActivity.getInstance().searchBle.size(); j++) {
                                    if (MainConnectListActivity.getInstance().searchBle.get(j).getAddress().equals(mDevices.get(i).getAddress())) {
                                        MainConnectListActivity.getInstance().searchBle.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        connectSucceedSum();
                        mAdapter.notifyDataSetChanged();
                        // Closes the loading dialog that onItemSelectClick opens, as soon as any
                        // result for a listed device arrives.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismissAndTime();
                        }
                        break;
                    }
                }
                // Runs for every BLE_CONNECT, whether a row matched or not. Each connected device
                // is written as name,address; so two devices give "nameA,addrA;nameB,addrB;", and
                // an empty list saves an empty string.
                String strStoreMAC = "";
                for (int i = 0; i < MainConnectListActivity.getInstance().mDevices.size(); i++) {
                    strStoreMAC += MainConnectListActivity.getInstance().mDevices.get(i).getNameLong() + "," + MainConnectListActivity.getInstance().mDevices.get(i).getAddress() + ";";
                }
                saveValueBySharedPreferences("BLE_MAC_LIST", strStoreMAC);
            }
            // Checked separately from the chain above: a rename-and-reconnect broadcast rebuilds
            // the list from the shared lists.
            if (action.equalsIgnoreCase("BROADCAST_CHANGE_NAME_RECONNECTION")) {
                searchDevice();
            }
        }
    };

    //搜索设备
    private void searchDevice() {
        // Connected devices are listed first, then search results, each kept when its long name
        // contains the typed text. The match is case-sensitive, so "ab" matches "xabx" but not
        // "xABx". An empty text keeps every device, because indexOf of an empty string returns 0.
        mDevices.clear();
        for (int i = 0; i < MainConnectListActivity.getInstance().mDevices.size(); i++) {
            if (MainConnectListActivity.getInstance().mDevices.get(i).getNameLong()
                    .indexOf(edScanSign.getText().toString()) >= 0) {
                mDevices.add(MainConnectListActivity.getInstance().mDevices.get(i));
            }
        }

        for (int i = 0; i < MainConnectListActivity.getInstance().searchBle.size(); i++) {
            if (MainConnectListActivity.getInstance().searchBle.get(i).getNameLong()
                    .indexOf(edScanSign.getText().toString()) >= 0) {
                mDevices.add(MainConnectListActivity.getInstance().searchBle.get(i));
            }
        }

        connectSucceedSum();
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Handles a tap on a device row. A device already reporting STATE_CONNECTED opens the control
     * screen with its device type. Otherwise the limit is checked, a connection is requested
     * through ConnectTypeActivity, and the row is marked 4 if recorded or 1 if not. CONNECT_TYPE
     * "0" passes true and shows the loading dialog; any other value passes false and shows no
     * dialog.
     */
    public void onItemSelectClick(SearchResult device) {
        Log.e("BlueDeviceListActivity", "onItemSelectClick，单击事件：" + device.getAddress());
        // Set before the limit check, so after a refusal this field and DemoApplication's
        // selection can refer to different devices.
        nowSelectDevice = device;
        String connectType = getValueBySharedPreferences("CONNECT_TYPE");
        if (connectType.equals("0")) {
            if (ClientManager.getClient().getConnectStatus(nowSelectDevice.getAddress())
                    == BluetoothProfile.STATE_CONNECTED) {
                startActivity(new Intent(mContext, MainControlActivity.class)
                        .putExtra("devicetype", device.getDevicetype()));
            } else {
                // A refused connection returns before DemoApplication.nowSelectDevice is updated
                // at the end of the method.
                if (maximumConnectionNumber(device.isRecord())) {
                    return;
                }
                ConnectTypeActivity.getInstance().setBleCombination(nowSelectDevice.getAddress(), true, device);
                if (device.isRecord()) {
                    device.setState(4);
                } else {
                    device.setState(1);
                }
                mAdapter.notifyDataSetChanged();
                loadingDialog.showAndMsg(getString(R.string.zhengzai_lianjie));

            }

        } else {
            if (ClientManager.getClient().getConnectStatus(nowSelectDevice.getAddress())
                    == BluetoothProfile.STATE_CONNECTED) {
                startActivity(new Intent(mContext, MainControlActivity.class)
                        .putExtra("devicetype", device.getDevicetype()));
            } else {
                if (maximumConnectionNumber(device.isRecord())) {
                    return;
                }

                ConnectTypeActivity.getInstance().setBleCombination(nowSelectDevice.getAddress(), false, device);
                if (device.isRecord()) {
                    device.setState(4);
                } else {
                    device.setState(1);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        // Set on both the open path and the connect path; HistoryDetailsActivity reads the
        // selected device from here.
        DemoApplication.getInstance().nowSelectDevice = device;
    }

    /**
     * 输入密码对话框
     */
    private CheckPwdDialog.onClickListener onPwdListener = new CheckPwdDialog.onClickListener() {
        @Override
        public void onClick(String strData) {
        }

        @Override
        public void onCancel() {
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventMessage(MessageWrap messageWrap) {
        // Only messages whose BlState is false are handled. The first row with the message's
        // address, ignoring case, is set to 3. If that address is also in the connected list, the
        // row is marked recorded, so a later tap takes the removal branch instead of reconnecting.
        if (!messageWrap.getBlState()) {
            for (int i = 0; i < mDevices.size(); i++) {
                if (messageWrap.getMsgCode().equalsIgnoreCase(mDevices.get(i).getAddress())) {//连接断开
                    mDevices.get(i).setState(3);
                    for (int j = 0; j < MainConnectListActivity.getInstance().mDevices.size(); j++) {
                        if (messageWrap.getMsgCode().equalsIgnoreCase(MainConnectListActivity.getInstance().mDevices.get(j).getAddress())) {
                            mDevices.get(i).setRecord(true);
                        }
                    }

                    connectSucceedSum();
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //两次返回键退出APP
    private long time = System.currentTimeMillis();

    @Override
    public void onBackPressed() {
        // time starts at construction, so a back press within 1000 ms of opening the screen exits
        // at once. Otherwise a press more than 1000 ms after the last one only shows the toast and
        // restarts the window. A second press within 1000 ms, e.g. 800 ms later, exits.
        if (System.currentTimeMillis() - time > 1000) {
            time = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.zaici_tuichu), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消绑定广播
        unregisterReceiver(broadcastReceiver);
        // Pairs with the EventBus registration in onCreate, just as the receiver removal above
        // pairs with bindReceiver, so neither keeps calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
