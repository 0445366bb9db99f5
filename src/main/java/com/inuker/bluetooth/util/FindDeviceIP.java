package com.inuker.bluetooth.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class FindDeviceIP {
    private final String TAG = "FindDeviceIP";

    private Context con;
    //声明一个广播
    private DatagramSocket udpSocket;

    /**
     * Port that both receives the probe and is expected to send the reply.
     */
    private final int DEFAULT_PORT = 988;

    /**
     * Only used in "TCP_LAN_ID" mode, where the reply's PN field must contain this text.
     */
    private String strUUID = "HLK-B35-SR";

    /**
     * Value placed in Message.what so the receiving Handler can tell this result apart from other
     * messages.
     */
    public static final int FindDeivceIPReuslt = 123321;


    /**
     * 方法作用：用于发送UDP命令进行确认BLE设备的局域网IP
     */
    public void sendUdpCommand(final Context context, final String strUUID, final Handler callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                InetAddress local = null;
                String strDesIP = getUdpServiceIP(context);
                if (strDesIP == null) {
                    strDesIP = "255.255.255.255";
                }
                // The setting lan.host sends the probe to that host instead (tests: 127.0.0.1).
                strDesIP = System.getProperty("lan.host", strDesIP);
                Log.e(TAG, "sendUdpCommand: " + strDesIP);
                String strHead = "HLK";

                try {
                    // Holding the instance lock keeps concurrent calls from sharing the socket at
                    // the same time, so one call's receive cannot take the reply meant for
                    // another.
                    synchronized (FindDeviceIP.this) {
                    if (udpSocket == null) {
                        udpSocket = new DatagramSocket();
                    }
                    local = InetAddress.getByName(strDesIP);
                    Log.e("UDP搜索", "UDP发送数据：HLK+++" + strDesIP);
                    byte[] Data3 = strHead.getBytes("utf8");

                    DatagramPacket dp = new DatagramPacket(Data3, Data3.length, local, DEFAULT_PORT);//构造DatagramPacket对象
                    udpSocket.send(dp);//发送数据

                    byte[] Data1 = new byte[256];
                    DatagramPacket dp1 = new DatagramPacket(Data1, Data1.length);//构造DatagramPacket对象

                    // After 2000 ms, receive throws SocketTimeoutException, which the IOException
                    // handler catches.
                    udpSocket.setSoTimeout(2000);
                    udpSocket.receive(dp1);//阻塞，直到收到数据或超时为止！
                    // Only the received length is decoded, not the whole 256-byte buffer. Longer
                    // datagrams are cut to 256 bytes.
                    String returnData = new String(dp1.getData(), dp1.getOffset(), dp1.getLength());//转化为字符串后输出
                    String IP = dp1.getAddress().getHostAddress();
                    String strDeviceName = getMainDevicePN(returnData);
                    String strMainDeviceMac = getMainDeviceMac(returnData);
                    String strDeviceNameByUDPData = getDeviceNameByUDPData(returnData);
                    int nSubDeviceConnectStatus = getChildConnectState(returnData);
                    Log.e("UDP搜索", "UDP返回数据：" + returnData + "+++" + IP + "," + strDeviceNameByUDPData);
                    // The parameter strUUID shadows the field, so this compares the caller's
                    // value. FindDeviceIP.this.strUUID below reads the field.
                    if(strUUID.equals("TCP_LAN_ID")) {
                        if(!strDeviceName.contains(FindDeviceIP.this.strUUID)) {
                            //说明回复的设备和点击的设备不是同一台
                            Log.e(TAG, "run: 回复的deviceName和传入的deviceName不一致则跳出" );
                            return;
                        }
                    }else {
                        if(!strDeviceNameByUDPData.equals(strUUID)) {
                            //说明回复的设备和点击的设备不是同一台
                            Log.e(TAG, "run: 说明回复的设备和点击的设备不是同一台");
                            return;
                        }
                    }

                    Log.e(TAG, "udp deviceName: " + strUUID + "," + strDeviceNameByUDPData);
                    Message message = new Message();
                    message.what = FindDeivceIPReuslt;
                    Bundle bundle = new Bundle();
                    bundle.putString("IP", IP);
                    bundle.putString("mainDeviceMac", strMainDeviceMac);
                    // In TCP_LAN_ID mode the name comes from the reply's DN field. Otherwise the
                    // requested name is used, which has already been checked to equal DN.
                    if(strUUID.equals("TCP_LAN_ID")) {
                        bundle.putString("DeviceName", strDeviceNameByUDPData);
                    }
                    else {
                        bundle.putString("DeviceName", strUUID);
                    }
                    bundle.putInt("subDeviceConnectStatus", nSubDeviceConnectStatus);
                    message.setData(bundle);
                    callback.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Returns "" when the reply is not a JSON object or has no DN key. The three parsers below
     * follow the same pattern.
     */
    private String getDeviceNameByUDPData(String returnData) {
        String strResult = "";
        try {
            JSONObject jsonOriginal = new JSONObject(returnData);
            strResult = jsonOriginal.optString("DN");
        } catch (JSONException e) {
        }
        return strResult;
    }

    /**
     * optInt yields 0 when the key is missing, so 0 also stands for a reply that is not JSON.
     */
    private int getChildConnectState(String returnData) {
        int nResult = 0;
        try {
            JSONObject jsonOriginal = new JSONObject(returnData);
            nResult = jsonOriginal.optInt("subDeviceConnectStatus");
        } catch (JSONException e) {
        }
        return nResult;
    }
    private String getMainDevicePN(String returnData) {
        String strResult = "";
        try {
            JSONObject jsonOriginal = new JSONObject(returnData);
            strResult = jsonOriginal.optString("PN");
        } catch (JSONException e) {
        }
        return strResult;
    }
    private String getMainDeviceMac(String returnData) {
        String strResult = "";
        try {
            JSONObject jsonOriginal = new JSONObject(returnData);
            strResult = jsonOriginal.optString("mac");
        } catch (JSONException e) {
        }
        return strResult;
    }


    private String getUdpServiceIP(Context context) {
        String strDesIP = getIP(context);
        if (strDesIP == null) {
            return  strDesIP;
        }

        String strDesStateInfo = "";
        if (strDesIP != null) {
            String ip[] = strDesIP.split("\\.");
            for (int index = 0; index < ip.length - 1; index++) {
                strDesStateInfo += ip[index] + ".";
            }
            strDesStateInfo += "255";
        } else {
            strDesStateInfo = "";
        }

        return strDesStateInfo;
    }

    private String getIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);
        // An address of 0 means no IP is assigned, which is reported as null.
        return ipAddress == 0 ? null : ip;
    }

    /**
     * WifiManager stores the address with the first octet in the lowest byte. So 0x1701A8C0 reads
     * as 192.168.1.23.
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

}
