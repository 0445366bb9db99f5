/*
 * Hosts two embedded pages, a device list and a connection-type page, inside one container through
 * LocalActivityManager, switched by two tabs, with each page's decor view cached after its first
 * start. It also checks runtime permissions, asks the user to turn Bluetooth on, and runs a legacy
 * LE scan. The scan callback filters advertisements by a name marker or by patterns in the scan
 * record's hex text, then merges each hit into searchBle (newly found) or mDevices (saved).
 * Changes reach the single page registered with setAddBLE through OnAddBLE, and Bluetooth on/off
 * changes are re-posted on EventBus.
 */
package com.inuker.bluetooth.NEWBLE;

import android.Manifest;
import android.app.LocalActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;

import com.alibaba.sdk.android.openaccount.util.CommonUtils;
import com.inuker.bluetooth.ClientManager;
import com.inuker.bluetooth.PermissionsActivity;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.data.BaseVolume;
import com.inuker.bluetooth.data.MessageWrap;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.otaHelp.BluetoothLeClass;
import com.inuker.bluetooth.util.ByteUtils;
import com.inuker.bluetooth.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import util.GetPermissions;

public class MainConnectListActivity extends BaseActivity {
    private TextView tvBLE, tvOV;
    private String TAG = "MainConnectListActivity";
    /**
     * 1 means the device list page (MainBLEListActivity) and 2 the connection-type page
     * (ConnectTypeActivity); the tab click handlers compare against it so that tapping the current
     * tab does nothing.
     */
    private int NowShowViewNumber = 1;// 当前处于的页面
    private LocalActivityManager mactivityManager;
    static String[] PERMISSIONS;
    private static final int REQUEST_CODE = 0; // 请求码
    private RelativeLayout container;
    private BlueWindowHint hintDialog, permissionsDialog;
    /**
     * Maps the embedded activity id to its decor view, so each embedded page is started once and
     * its view is reused on later switches.
     */
    private HashMap hashMapViews = new HashMap();
    private ArrayList<String> oldKeyList = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter;// 蓝牙适配器
    public BluetoothLeClass mBLE;
    /**
     * True from onResume to onPause; while false, a Bluetooth state change does not rerun the
     * permission check.
     */
    public boolean isShowListActivity = true;
    /**
     * Devices found in the current scan that are not in mDevices; searchState clears it on every
     * start and stop.
     */
    public List<SearchResult> searchBle = new ArrayList<>();
    public List<SearchResult> mDevices = new ArrayList<>();
    private String test;
    public boolean timeSend = true;
    private OnAddBLE onAddBLE;
    private GetPermissions getPermissions;

    /**
     * Set in onCreate, so getInstance returns null until the first instance has been created.
     */
    private static MainConnectListActivity mainConnectListActivity;
    private static final String strBLESign = "DL";

    public static MainConnectListActivity getInstance() {
        return mainConnectListActivity;
    }

    /**
     * setDecorFitsSystemWindows needs API 30, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_connect_list);
        // The window now draws behind the system bars, so the listener below pads the bottom bar
        // by the bottom inset itself to keep it clear of the navigation bar.
        getWindow().setDecorFitsSystemWindows(false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rymiancontent), (v, windowInsets) -> {
            // Pad the bottom bar by the bottom system window inset
            int insetsbottom = windowInsets.getSystemWindowInsetBottom();

            findViewById(R.id.llBottom).setPadding(0, 0, 0, insetsbottom);
            return windowInsets;
        });
        View container = findViewById(R.id.container);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // The -140 dp margin is converted to pixels and lets the container extend 140 dp past its
        // laid-out bottom edge.
        layoutParams.bottomMargin = CommonUtils.dp2px(this, -140);
        container.setLayoutParams(layoutParams);
        mainConnectListActivity = MainConnectListActivity.this;
        // LocalActivityManager也做了状态保存，切换不会刷新
        mactivityManager = new LocalActivityManager(this, true);
        // Restores the embedded activities' saved state from the bundle; it must run before any
        // page is started.
        mactivityManager.dispatchCreate(savedInstanceState);
        initUI();
        // 初次启动,显示第二个页面
        switchActivityByNumber(2);

        // From API 31 on, scanning, advertising and connecting need their own runtime permissions,
        // so they are requested only there.
        if (Build.VERSION.SDK_INT < 31) {
            //定位AB蓝牙使用指定权限列表
            PERMISSIONS = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA,
            };
        } else {
            //定位AB蓝牙使用指定权限列表
            PERMISSIONS = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        }

        Log.e(TAG, "onCreate: 系统版本" + Build.VERSION.SDK_INT);
        getPermissions = new GetPermissions(this, PERMISSIONS);

        ClientManager.getClient().registerBluetoothStateListener(new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {
                // Only re-checks while this activity is in front, so a state change in the
                // background raises no permission screen or Bluetooth dialog.
                if (isShowListActivity) {
                    checkPermissions();
                }
                BluetoothLog.e(String.format("onBluetoothStateChanged %b", openOrClosed));

                // Pages listen on EventBus for this type string; openOrClosed is true when
                // Bluetooth turned on.
                MessageWrap messageWrap = new MessageWrap("BROADCAST_RECVPIPE_TYPE_BLE_STATE", openOrClosed);
                EventBus.getDefault().post(messageWrap);
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        container = (RelativeLayout) findViewById(R.id.container);
        tvBLE = (TextView) findViewById(R.id.tvBLE);
        tvOV = (TextView) findViewById(R.id.tvOV);
        tvBLE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 非当前界面
                if (NowShowViewNumber != 1) {
                    switchActivityByNumber(1);
                }
            }
        });
        tvOV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 非当前界面
                if (NowShowViewNumber != 2) {
                    switchActivityByNumber(2);
                }
            }
        });
    }

    /**
     * 利用LocalActivityManager 进行界面管理，加载不同界面
     *
     * @param number 当前页面索引
     */
    public void switchActivityByNumber(int number) {
        // Both tabs are reset to the border style first and only the chosen one is then filled
        // green.
        tvBLE.setBackgroundResource(R.drawable.bg_green_border);
        tvOV.setBackgroundResource(R.drawable.bg_green_border);
        NowShowViewNumber = number;
        String activityid = "";
        Intent intent = new Intent();

        if (number == 1) {
            intent.setClass(MainConnectListActivity.this, MainBLEListActivity.class);
            tvBLE.setBackgroundResource(R.drawable.bg_green);
            activityid = "MainBLEListActivity";
        } else if (number == 2) {
            intent.setClass(MainConnectListActivity.this, ConnectTypeActivity.class);
            tvOV.setBackgroundResource(R.drawable.bg_green);
            activityid = "ConnectTypeActivity";
        }

        //清空旧页面的键列表
        oldKeyList.clear();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // On the first visit the view is null, so the page is started under its id and its decor
        // view is taken; later visits reuse the cached view, so the page keeps its state.
        View view = (View) hashMapViews.get(activityid);
        if (view == null) {
            Window window = mactivityManager.startActivity(activityid, intent);
            view = window.getDecorView();
        }
        hashMapViews.put(activityid, view);
        // The container holds only the current page, so the previous page's view is removed before
        // the new one is added.
        container.removeAllViews();
        container.addView((View) hashMapViews.get(activityid), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A cached page missed the list changes made while it was hidden: refresh it.
        if (onAddBLE != null) onAddBLE.AddBLE();
    }

    //检查定位和使用蓝牙权限
    public void checkPermissions() {
        // Bluetooth is checked only when every permission in PERMISSIONS is granted; otherwise the
        // permission screen is opened with request code 0.
        if (getPermissions.checkPermissions()) {
            ChikcBlue();
        } else {
            startPermissionsActivity();
        }
    }

    /**
     * 开启权限申请的界面
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE,
                PERMISSIONS);
    }


    /*
     * 检查是否开启蓝牙
     */
    public void ChikcBlue() {
        // A new BluetoothLeClass is built on each call, which includes every onResume and every
        // Bluetooth state change while in front.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBLE = new BluetoothLeClass(this, bluetoothAdapter);

        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {// 手机本地蓝牙已开启
                Log.e("MainBLEActivity", "ChikcBlue: 蓝牙已打开！");
                // Scanning starts at once when Bluetooth is already on, and a dialog left from an
                // earlier off state is closed.
                searchState(true);
                if (hintDialog != null)
                    if (hintDialog.isShowing()) {
                        hintDialog.dismiss();
                    }
            } else {// 手机本地蓝牙未开启
                // When Bluetooth is off, the dialog's confirm button turns it on and starts
                // scanning, and shows a failure toast if enabling returns false.
                hintDialog = new BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.xitong_tishi), new BlueWindowHint.PeriodListener() {
                    @Override
                    public void confirmListener() {
                        if (turnOnBluetooth()) {
                            searchState(true);
                        } else {
                            showToast(getString(R.string.lanya_shibai));
                        }
                    }

                    @Override
                    public void cancelListener() {

                    }
                }, getString(R.string.lanya_weikai), true);
                if (!hintDialog.isShowing()) {
                    hintDialog.show();
                }
            }
        } else {
            showToast(getString(R.string.buzhichi_lanya));
        }
    }

    /**
     * 开启或停止 进行蓝牙搜索
     */
    public void searchState(boolean SearchState) {
        // Uses the bluetoothAdapter field set in ChikcBlue, so ChikcBlue must have run first.
        if (SearchState) {
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        // Runs after both start and stop, so restarting a scan forgets all newly found devices
        // while mDevices stays as it is.
        searchBle.clear();

    }

    /**
     * Returns false both when the device has no adapter and when enable() refuses.
     */
    private boolean turnOnBluetooth() {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        boolean result;
        if (ba != null) {
            result = ba.enable();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 蓝牙搜索回调
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                             byte[] scanRecord) {

            // DName is read here, before any decoded name is set below, so the name checks further
            // down compare against the name the device reports.
            SearchResult searchResult = new SearchResult(device);

            String DName = searchResult.getName();
            String deviceAddress = searchResult.getAddress();
            String str = BaseVolume.bytesToHexString(scanRecord).toUpperCase();
            boolean isstr = false;

            // The record is upper-case hex, two characters per byte; for example a 20-byte record
            // gives 40 characters, passes this length check and is then searched for the pattern.
            if (str.length() > 32) {
                if (str.contains("444C")) {
                    searchResult.setIspuredevice(false);
                    Log.e(TAG, "onLeScan: ///////广播数据///444c");
                    searchResult.setDevicetype(0);
                    isstr = true;
                    // Characters 34 to 36 are the byte at index 17; when it is 09, the name is
                    // decoded from the hex starting at character 36.
                    String sub_version = str.substring(34, 36);
                    if (sub_version.equalsIgnoreCase("09")) {
                        Log.e(TAG, "onLeScan: ///////广播数据///444c+++++" + ByteUtils.hexStringToString(str.substring(36, str.length())));
                        searchResult.setName(StringUtils.hexStringToString(str.substring(36, str.length())));
                    }


                }
            }

            // Characters 28 to 34 are bytes 14 to 16; a match there, or a name containing JHB,
            // marks the device as type 1, and its name is decoded from character 38 when byte 18
            // is 09.
            if (str.substring(28, 34).equalsIgnoreCase("4A4842") || DName.indexOf("JHB")>=0) {
                searchResult.setIspuredevice(false);
                searchResult.setDevicetype(1);
                isstr = true;
                String sub_version = str.substring(36, 38);
                if (sub_version.equalsIgnoreCase("09")) {
                    Log.e("onLeScan", "onLeScan: ///////广播数据///444c+++++" + ByteUtils.hexStringToString(str.substring(36, str.length())));
                    searchResult.setName(StringUtils.hexStringToString(str.substring(38, str.length())));
                }

            }


            // Keeps only devices whose reported name contains the DL marker or that matched one of
            // the record patterns above.
            if (DName.indexOf(strBLESign) < 0 && !isstr) {
                return;
            }

            //已扫描到的设备搜索列表
            for (int i = 0; i < searchBle.size(); i++) {
                //获取已经添加进来蓝牙设备的address
                String oldAddress = searchBle.get(i).getAddress();

                //如果扫描到的设备地址匹配上，则认为重复
                if (oldAddress.equalsIgnoreCase(deviceAddress)) {
                    searchBle.get(i).versions = str;
                    //如果版本号不相同，则重新开始搜索
                    if (!searchBle.get(i).getVersions().equalsIgnoreCase(str)) {
                        searchState(false);
                        searchState(true);
                        searchBle.get(i).versions = str;

                    }
                    // A changed reported name replaces the stored one and the page is asked to
                    // redraw its list.
                    if (!searchBle.get(i).getName().equals(DName)) {
                        searchBle.get(i).setName(DName);
                        if (onAddBLE != null) onAddBLE.AddBLE();
                    }
                    // A device already in searchBle is never checked against mDevices or added
                    // again.
                    return;
                }
            }
            //已保存的设备列表
            for (int i = 0; i < mDevices.size(); i++) {
                //获取已经添加进来蓝牙设备的address
                String oldAddress = mDevices.get(i).getAddress();

                //如果扫描到的设备地址匹配上，则认为重复
                if (oldAddress.equalsIgnoreCase(deviceAddress)) {
                    mDevices.get(i).versions = str;
                    if (!mDevices.get(i).getVersions().equalsIgnoreCase(str)) {
                        searchState(false);
                        searchState(true);
                        mDevices.get(i).versions = str;

                    }
                    if (!mDevices.get(i).getName().equals(DName)) {
                        Log.e(TAG, "onLeScan: 前后名称的对比" + mDevices.get(i).getName() + "  " + DName);
                        mDevices.get(i).setName(DName);
                        String mac_list = "";
                        // The whole list is stored again, as "nameLong,address;" entries.
                        for (int k = 0; k < mDevices.size(); k++) {
                            mac_list = mac_list + mDevices.get(k).getNameLong() + "," + mDevices.get(k).getAddress() + ";";
                        }

                        // The list is saved only when a name changed, so the stored names stay in
                        // step with the names shown.
                        saveValueBySharedPreferences("BLE_MAC_LIST", mac_list);
                        if (onAddBLE != null) onAddBLE.AddBLE();

                    }
                    return;

                }
            }

            //两个列表中都没有该扫描到的设备 => 添加为新发现的蓝牙设备
            BluetoothLog.e("ConnectTypeActivity.leScanCallback:" + device.getAddress() + ",name:" + device.getName());
            // The raw record hex is kept on the new entry so later scans of the same address can
            // compare against it.
            searchResult.versions = str;
            searchBle.add(searchResult);
            if (onAddBLE != null) onAddBLE.AddBLE();
        }
    };
    /*
     * 重连已改变名称的设备
     */
    public boolean isReconnect = false;

    /**
     * Each saved device flagged as renamed is handed to the page to connect with type false and
     * set to state 1, and the list is refreshed once per device.
     */
    public void reconnect() {
        // 遍历已保存的设备,有改变名称的则进行连接
        for (int i = 0; i < mDevices.size(); i++) {
            //连接改变名称的蓝牙设备
            if (mDevices.get(i).isChangeName()) {
                if (onAddBLE != null) onAddBLE.BleCombination(mDevices.get(i), false);
                mDevices.get(i).setState(1);
                if (onAddBLE != null) onAddBLE.AddBLE();
                isReconnect = true;
            }
        }
    }

    /**
     * Holds a single listener, so a later call replaces the page registered before it.
     */
    public void setAddBLE(OnAddBLE onAddBLE) {
        this.onAddBLE = onAddBLE;
    }

    /**
     * AddBLE asks the page to redraw its lists, BleCombination asks it to connect the given
     * device, and onResume and onPause forward this activity's lifecycle.
     */
    public interface OnAddBLE {
        void AddBLE();

        void BleCombination(SearchResult state, boolean type);

        void onResume();

        void onPause();

    }

    /**
     * Permissions and Bluetooth are checked, which may start a scan, before renamed saved devices
     * are reconnected and the page gets its own onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        timeSend = true;
        isShowListActivity = true;
        checkPermissions();
        reconnect();
        onAddBLE.onResume();
    }

    /**
     * Clearing isShowListActivity stops Bluetooth state changes from running the permission check
     * while hidden; a running scan is not stopped here.
     */
    @Override
    public void onPause() {
        super.onPause();
        timeSend = false;
        isShowListActivity = false;
        onAddBLE.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在退出时停止扫描设备
        // No adapter is held when the Bluetooth check never ran (permissions not yet granted).
        if (bluetoothAdapter != null) bluetoothAdapter.stopLeScan(leScanCallback);

    }

}
