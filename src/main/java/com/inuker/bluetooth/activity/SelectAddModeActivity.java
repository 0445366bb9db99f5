/*
 * Lets the user pick how to add a device: the back button closes the screen, the Wi-Fi row runs a
 * location check and a permission check before opening ScanBLEDevActivity, and the 4G row opens
 * WIFI4GAddDeviceActivity directly. onCreate builds the permission list, the checker and the
 * location dialog that selectWIFI and isOpenGPSServer use later. The "BLE_APPLICATION_RECORD"
 * preference is shared state: once it holds "1", the permission-explanation dialog is no longer
 * offered. A receiver registered in onCreate and unregistered in onDestroy closes the screen when
 * a bind succeeds.
 */
package com.inuker.bluetooth.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.inuker.bluetooth.NEWBLE.BaseActivity;
import com.inuker.bluetooth.NEWBLE.BlueWindowHint;
import com.inuker.bluetooth.PermissionsActivity;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.view.AreaAddWindowHint;

import util.GetPermissions;

public class SelectAddModeActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "SelectAddModeActivity";

    private LinearLayout rlWIFI, rl4G;
    private ImageView imgBack;

    private GetPermissions getPermissions;
    private BlueWindowHint permissionsDialog;
    AreaAddWindowHint areaAddWindowHint;

    /**
     * Request code handed to PermissionsActivity when the permission request is started.
     */
    private static final int REQUEST_CODE = 0; // 请求码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifiselect_mode);

        init( );
        bindReceiver();
        // Below Android 12 (S) only the location permissions are requested; from S on, the runtime
        // Bluetooth permissions are added as well.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        } else {
            PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}; // 请求的权限列表
        }
        // Built after PERMISSIONS is assigned because the checker receives that array.
        getPermissions = new GetPermissions(getApplication(), PERMISSIONS);

        // Built once and reused by isOpenGPSServer; confirming it opens the system location
        // settings page.
        areaAddWindowHint = new AreaAddWindowHint(mContext, R.style.dialog_style, mContext.getString(R.string.xitong_tishi), new AreaAddWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String name1) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);

            }
        }, getString(R.string.kaiqi_gps), false);
    }
    /**
     * Closes this screen when a "BIND_DEV_SUCCESS" broadcast arrives, so the user does not come
     * back to mode selection after a bind.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("BIND_DEV_SUCCESS")) {
                // 设备绑定成功后关闭本页面
                finish();
            }
        }

    };
    private void bindReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BIND_DEV_SUCCESS");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside the app; onDestroy must
        // unregister this receiver.
        mContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }
    private void init() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        rlWIFI = (LinearLayout) findViewById(R.id.rlWIFI);
        rlWIFI.setOnClickListener(this);
        rl4G = (LinearLayout) findViewById(R.id.rl4G);
        rl4G.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            finish();
        } else if (id == R.id.rlWIFI) {
            selectWIFI();
        } else if (id == R.id.rl4G) {
            startActivity(new Intent(this,WIFI4GAddDeviceActivity.class));
        }
    }

    /**
     * Runs the gates in a fixed order: location services, then permissions, then the one-time
     * explanation. If location is off, the dialog shows and nothing else happens. If permissions
     * are missing and the record is already "1", only a toast appears. Otherwise the explanation
     * dialog opens, and confirming or cancelling it both store "1".
     */
    private void selectWIFI() {
        if (isOpenGPSServer()){
            if (areaAddWindowHint.isShowing()){
                areaAddWindowHint.dismiss();
            }
        } else{
            return;
        }
        if (getPermissions.checkPermissions()){
            startActivity(new Intent(this,ScanBLEDevActivity.class));
            return;
        } else {
            String status = DemoApplication.getInstance().getValueBySharedPreferences("BLE_APPLICATION_RECORD");
            if (status.equals("1")) {  //已经申请过权限，不在申请
                showToast(getString(R.string.queshao_quanxian_tishi));
                return;
            } else {
                permissionsDialog = new BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.xitong_tishi), new BlueWindowHint.PeriodListener() {
                    @Override
                    public void confirmListener() {
                        DemoApplication.getInstance().saveValueBySharedPreferences("BLE_APPLICATION_RECORD", "1");
                        startPermissionsActivity();
                    }

                    @Override
                    public void cancelListener() {
                        DemoApplication.getInstance().saveValueBySharedPreferences("BLE_APPLICATION_RECORD", "1");
                    }
                }, getString(R.string.lanya_dingwei_quanxian), false);
                if (!permissionsDialog.isShowing()) {
                    permissionsDialog.show();
                }
                return;
            }
        }
    }
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }
    /*
   判断系统GPS是否打开
     */
    private boolean isOpenGPSServer(){
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        // 获取GPS开关状态
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 获取定位开关状态
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gpsProvider && networkProvider) {
            return true;
        } else {
            areaAddWindowHint.setCanceledOnTouchOutside(false);
            areaAddWindowHint.setCancelable(false);
            areaAddWindowHint.setConfirmName(getString(R.string.liji_dakai));
            if (!areaAddWindowHint.isShowing())
                areaAddWindowHint.show();
            return false;
        }
    }

    /**
     * Static field, overwritten by each onCreate before the checker or PermissionsActivity reads
     * it.
     */
    static String[] PERMISSIONS;  // 需要申请的权限

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in bindReceiver.
        unregisterReceiver(broadcastReceiver);
    }
}
