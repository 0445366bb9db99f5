/*
 * Callback contract for Wi-Fi state and location on/off changes, with Wi-Fi codes numbered
 * differently from WifiManager's.
 */
package com.inuker.bluetooth.util;

/**
 * wifi和定位的监听开关
 */
public interface WifiSwitch_Interface {

    //WifiState
    int WIFI_STATE_DISABLING = 2;
    int WIFI_STATE_DISABLED = 3;
    int WIFI_STATE_ENABLING = 0;
    int WIFI_STATE_ENABLED = 1;
    int WIFI_STATE_UNKNOWN = 4;

    void wifiSwitchState(int state);//wifi的监听方法
    void gpsSwitchState(boolean state);//定位的监听方法
}
