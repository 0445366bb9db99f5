/*
 * Watches the Wi-Fi on/off state and whether location is on, and reports them to a
 * WifiSwitch_Interface callback. The constructor starts both at once: a receiver for Wi-Fi state
 * broadcasts and a Timer that polls location every 500 ms. The latest values are kept in
 * iNowWifiState and isLastGPSEnable for callers to read. onDestroy has to be called to cancel the
 * timer and unregister the receiver.
 */
package com.inuker.bluetooth.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import java.util.Timer;
import java.util.TimerTask;

public class WifiSwitch_Presenter {

    private Context mContext;
    private WifiSwitch_Interface mInterface;

    public WifiSwitch_Presenter(Context mContext, WifiSwitch_Interface mInterface) {
        this.mContext = mContext;
        this.mInterface = mInterface;
        observeWifiSwitch();
        startGPSEnable(true);
    }

    /**
     * Starts as ENABLED until the first broadcast arrives, and holds the WifiSwitch_Interface
     * codes, not WifiManager's.
     */
    private int iNowWifiState = WifiSwitch_Interface.WIFI_STATE_ENABLED;//当前wifi状态

    /**
     * wifi开关状态//WifiState
     *
     * @return
     */
    public int getiNowWifiState() {
        return iNowWifiState;
    }

    /**
     * Starts false, so the first poll calls gpsSwitchState(true) if location is already on and
     * stays silent if it is off.
     */
    private boolean isLastGPSEnable = false;//gps状态变量，默认false关闭

    public boolean isLastGPSEnable() {
        return isLastGPSEnable;
    }

    //处理wifi开关的广播状态监听
    private Receiver receiver;

    /**
     * Wifi开关状态监听
     */
    private void observeWifiSwitch() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        receiver = new Receiver();
        // RECEIVER_NOT_EXPORTED still admits the system's Wi-Fi broadcasts while keeping other
        // apps out.
        mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 实现广播的实时监听
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //WifiState
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            // Each WifiManager state is mapped by name to the interface's own constants, whose
            // numbers differ: WifiManager's ENABLED is 3, the interface's is 1.
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLING://正在关闭
                    iNowWifiState = WifiSwitch_Interface.WIFI_STATE_DISABLING;
                    if (mInterface != null) {
                        mInterface.wifiSwitchState(WifiSwitch_Interface.WIFI_STATE_DISABLING);
                    }
                    break;
                case WifiManager.WIFI_STATE_DISABLED://已经关闭
                    iNowWifiState = WifiSwitch_Interface.WIFI_STATE_DISABLED;
                    if (mInterface != null) {
                        mInterface.wifiSwitchState(WifiSwitch_Interface.WIFI_STATE_DISABLED);
                    }
                    break;
                case WifiManager.WIFI_STATE_ENABLING://正在打开
                    iNowWifiState = WifiSwitch_Interface.WIFI_STATE_ENABLING;
                    if (mInterface != null) {
                        mInterface.wifiSwitchState(WifiSwitch_Interface.WIFI_STATE_ENABLING);
                    }
                    break;
                case WifiManager.WIFI_STATE_ENABLED://已经打开
                    iNowWifiState = WifiSwitch_Interface.WIFI_STATE_ENABLED;
                    if (mInterface != null) {
                        mInterface.wifiSwitchState(WifiSwitch_Interface.WIFI_STATE_ENABLED);
                    }
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN://未知
                    iNowWifiState = WifiSwitch_Interface.WIFI_STATE_UNKNOWN;
                    if (mInterface != null) {
                        mInterface.wifiSwitchState(WifiSwitch_Interface.WIFI_STATE_UNKNOWN);
                    }
                    break;
            }
        }
    }

    /**
     * The Timer made here is cancelled and replaced by the constructor's startGPSEnable call.
     */
    private Timer timerCheckGPSEnable = new Timer();

    /**
     * 开始/结束 监听GPS是否需要开启、
     *
     * @param isStartEnable true开始 false结束
     */
    private void startGPSEnable(boolean isStartEnable) {
        // A cancelled Timer cannot be scheduled again, so each start makes a new one.
        if (timerCheckGPSEnable != null) {
            timerCheckGPSEnable.cancel();
            timerCheckGPSEnable = null;
        }
        if (isStartEnable) {
            timerCheckGPSEnable = new Timer();
            timerCheckGPSEnable.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A tick that runs after onDestroy has cleared mContext sees null here and
                    // stops.
                    Context context = mContext;
                    if (context == null) {
                        return;
                    }
                    boolean open = gpsIsOpen(context);
                    if (isLastGPSEnable != open) {
                        isLastGPSEnable = open;
                        // Called on the Timer's background thread, not the main thread, and only
                        // when the value has changed.
                        mInterface.gpsSwitchState(isLastGPSEnable);
                    }
                }
            }, 0, 500);
        }
    }

    /**
     * GPS是否有开启
     *
     * @return
     */
    public boolean gpsIsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEN = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean gpsNT = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Location counts as on if either the GPS or the network provider is enabled.
        boolean gpsOK = gpsEN || gpsNT;
        return gpsOK;
    }

    /*結束页面销毁*/
    public void onDestroy() {
        // Stops polling first, then unregisters the receiver, then clears mContext, so a timer
        // tick still in progress returns early.
        startGPSEnable(false);
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        if (mContext != null) {
            mContext = null;
        }
    }
}
