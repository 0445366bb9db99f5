/*
 * Keeps one app-wide TCP connection to a LAN device and reports its state through broadcasts and
 * an optional listener. connect or reconnect starts a SocketThread that opens the socket, then
 * loops reading up to 1024 bytes at a time. Every outcome is posted as a message code to
 * uiHandler, which updates isConnection, sends the BROADCAST_UPDATE_LAN intent and passes received
 * bytes, as hex, to DataAnalysisHelper. Sends run on their own short-lived threads and write to
 * the stream the reader thread opened, so nothing is written before a first connect has succeeded.
 * disconnect closes the streams and socket and sets isStop, which ends the read loop.
 */
package com.inuker.bluetooth.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.inuker.bluetooth.NEWBLE.NetworkUtils;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.data.DataAnalysisHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;

import kotlin.jvm.functions.Function1;

public class TCPClientS {
    private static TCPClientS mSocketClient;
    private Socket mSocket;
    /**
     * isConnection uses the TCP_CONNECT_STATE_* values: 0 while a connect is pending, 1 after
     * message 1, and -1 after a failure or disconnect. isConnectCount is reset to 0 on each
     * success.
     */
    private int isConnectCount = -1, isConnection = -1;//连接设备的状态 -1 0 1 等状态
    private String deviceID;
    private String deviceName;

    String TAG_log = "Socket";
    /**
     * Set by disconnect and cleared by a successful connect. reconnect acts only while it is
     * false, and the read loop stops as soon as it is true.
     */
    private boolean isStop = false;
    /**
     * Last host and port given to connect, which reconnect reuses. The starting host can be set
     * through the lan.host system property.
     */
    String ip = System.getProperty("lan.host", "192.168.1.1");//wifi连接设备的ip
    int port = 0;//wifi连接设备的端口

    private Context context = null;

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the singleton. Every
     * SocketThread result arrives here, so listener callbacks, broadcasts and isConnection updates
     * happen on that thread, not on the socket thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("TAG", "handleMessage TCP连接后的结果: " + msg.what);

            switch (msg.what) {
                case 100://收数据

                    Bundle bundle = msg.getData();
                    byte[] buffer = bundle.getByteArray("data");
                    int size = bundle.getInt("size");
                    int requestCode = bundle.getInt("requestCode");

                    // The Bundle carries the whole 1024-byte read buffer, but only the first size
                    // bytes are real data, so they are copied out before hex encoding. For a
                    // 5-byte reply, value has length 5 and strValue has 10 hex characters.
                    byte[] value = new byte[size];
                    System.arraycopy(buffer, 0, value, 0, size);
                    String strValue = NetworkUtils.bytesToHexString(value);
                    strValue = strValue.toUpperCase();
                    Log.e("接收数据", "接收局域网，数据：" + strValue);
                    // The reply, as uppercase hex, is compared case-insensitively with one fixed
                    // hex string. On a match the app is told by broadcast and the link is closed;
                    // otherwise the hex goes to DataAnalysisHelper under the current deviceID.
                    if(strValue.equalsIgnoreCase("41505020616c726561647920636f6e6e6563742c207265667573650a")){// 设备端连接数已达上限
                        DemoApplication.getInstance().sendBroadcast(new Intent("BROADCAST_TCP_DEVICE_OVER_FLOW").setPackage(DemoApplication.getInstance().getPackageName()));
                        disconnect();
                    }else {
                        DataAnalysisHelper.getInstance(context).analysisPressValueByCan(deviceID, strValue);
                    }
                    // The callback from the three-argument sendByteCmd stays set after that send,
                    // so it fires with true for every later received chunk.
                    if(function!=null){
                        function.invoke(true);
                    }

                    break;
                // SocketThread posts message 1 once the socket and both streams are ready.
                case 1://连接成功
                    if (onDataReceiveListener != null) {
                        onDataReceiveListener.onConnectSuccess();
                    }
                    isConnection = 1;
                    isConnectCount = 0;
                    strOldBuffer = "";

                    Intent intentLan = new Intent("BROADCAST_UPDATE_LAN");
                    intentLan.putExtra("BROADCAST_UPDATE_LAN_STATUS", true);
                    intentLan.putExtra("BROADCAST_UPDATE_LAN_STATUS_INFO", "");
                    intentLan.setPackage(DemoApplication.getInstance().getPackageName());//必须指定包名才行
                    DemoApplication.getInstance().sendBroadcast(intentLan);
                    break;
                // Posted when the socket cannot be opened. Here disconnect runs only when a
                // listener is set, but isConnection becomes -1 either way.
                case -1: //cponnect fail
                    if (onDataReceiveListener != null) {
                        onDataReceiveListener.onConnectFail();
                        disconnect();
                    }
                    isConnection = -1;

                    Intent intentLanConnectFail = new Intent("BROADCAST_UPDATE_LAN");
                    intentLanConnectFail.putExtra("BROADCAST_UPDATE_LAN_STATUS", false);
                    intentLanConnectFail.putExtra("BROADCAST_UPDATE_LAN_STATUS_INFO", "connect fail!");
                    intentLanConnectFail.setPackage(DemoApplication.getInstance().getPackageName());//必须指定包名才行
                    DemoApplication.getInstance().sendBroadcast(intentLanConnectFail);
                    break;
                // -2 (end of stream or read error) has no break and falls into the -3 case, so
                // both send the same disconnect broadcast.
                case -2: //disconnect

                case -3: //connect ip address & port num null
                    if (onDataReceiveListener != null) {
                        onDataReceiveListener.onConnectFail();
                        disconnect();
                    }
                    isConnection = -1;

                    Intent intentLanDis = new Intent("BROADCAST_UPDATE_LAN");
                    intentLanDis.putExtra("BROADCAST_UPDATE_LAN_STATUS", false);
                    intentLanDis.putExtra("BROADCAST_UPDATE_LAN_STATUS_INFO", "disconnect");
                    intentLanDis.setPackage(DemoApplication.getInstance().getPackageName());//必须指定包名才行
                    Log.e("TAG", "发了两次断连: ");
                    DemoApplication.getInstance().sendBroadcast(intentLanDis);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 连接成功
     */
    public static final int TCP_CONNECT_STATE_CONNECTED = 1;
    /**
     * 连接中
     */
    public static final int TCP_CONNECT_STATE_CONNECTING = 0;
    /**
     * 连接断开
     */
    public static final int TCP_CONNECT_STATE_DISCONNECT = -1;
    /**
     * 输出流对象
     */
    private OutputStream mOutputStream;
    /**
     * 接收server端的数据
     */
    private InputStream mInputStream;
    /**
     * Reader thread of the latest connect. disconnect interrupts it, and SocketThread compares
     * itself to it to tell whether it has been replaced.
     */
    private SocketThread mSocketThread;
    private String strOldBuffer = "";

    private TCPClientS(Context conContext) {
        this.context = conContext;
    }

    /**
     * Lazily creates the single instance with the application context, so all callers share one
     * socket, one state and one listener.
     */
    public static TCPClientS getInstance() {
        if (mSocketClient == null) {
            synchronized (TCPClientS.class) {
                mSocketClient = new TCPClientS(DemoApplication.getInstance());
            }
        }
        return mSocketClient;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getConnectState() {
        return isConnection;
    }

    /**
     * 连接
     */
    public void connect(String IPAdress, int port) {

        // Starts a new reader thread without stopping an older one; the new thread closes whatever
        // socket is in mSocket before opening its own. isConnection stays 0 until message 1 or -1
        // arrives.
        ip = IPAdress;
        this.port = port;
        isConnection = 0;

        mSocketThread = new SocketThread(IPAdress, port);
        mSocketThread.start();

    }

    /**
     * Closes the link at once, then opens a new one to the saved ip and port after 3000 ms.
     * Because disconnect sets isStop, further calls during those 3 seconds are ignored, and isStop
     * stays true until the new thread connects.
     */
    public void reconnect() {
        if (!isStop) {

            disconnect();
            isConnection = 0;

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isStop = true;
                    mSocketThread = new SocketThread(ip, port);
                    mSocketThread.start();
                }
            }, 3000);
        }

    }

    /**
     * 是否连接
     */
    public boolean isConnect() {
        // disconnect sets mSocket to null, so this turns false after a disconnect even though a
        // closed Socket still reports isConnected as true.
        if (mSocket != null) {
            return mSocket.isConnected();
        }
        return false;
    }

    /**
     * 断开连接
     */
    public void disconnect() {

        Log.e(TAG_log, "socket disconnect: ");

        isStop = true;
        isConnection = -1;

        // Closing the streams and socket makes a read blocked in SocketThread end with an
        // IOException, which ends its loop.
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (mInputStream != null) {
                mInputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An interrupt does not unblock a socket read; it only stops the loop at its next
        // condition check.
        if (mSocketThread != null) {
            mSocketThread.interrupt();
        }

    }

    /**
     * Callback set by the three-argument sendByteCmd and invoked by uiHandler after each received
     * chunk.
     */
    Function1<Boolean, Boolean> function;

    /**
     * Code of the latest send. SocketThread copies it into each received-data message, so replies
     * are tagged with whichever send came last.
     */
    private int requestCode = -1;

    /**
     * Writes on a new thread because Android does not allow network I/O on the main thread. Each
     * call gets its own thread, so two quick calls may be written in either order. Nothing is
     * written when no stream exists yet or mBuffer is null, and write errors are only printed.
     */
    public void sendByteCmd(final byte[] mBuffer, int requestCode) {
        this.requestCode = requestCode;

        new Thread(new Runnable() {
            public void run() {
                try {
                    if (mOutputStream != null && mBuffer != null) {
                        mOutputStream.write(mBuffer);
                        mOutputStream.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Same as the two-argument form, but also stores function for the receive path.
     */
    public void sendByteCmd(final byte[] mBuffer, int requestCode, Function1<Boolean, Boolean> function) {
        this.requestCode = requestCode;
        this.function = function;

        new Thread(new Runnable() {
            public void run() {
                try {
                    if (mOutputStream != null && mBuffer != null) {
                        mOutputStream.write(mBuffer);
                        mOutputStream.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 字符串命令参数
     *
     * @param mBuffer
     */
    public void sendStrCmds(String mBuffer, int requestCode) {
        // Encodes with the platform default charset.
        sendByteCmd(mBuffer.getBytes(), requestCode);
    }

    /**
     * 字符-中文命令参数
     *
     * @param mBuffer
     */
    public void sendChsPrtCmds(String mBuffer, int requestCode) {
        try {
            // GB2312 encoding for Chinese text; if the charset is unavailable, nothing is sent.
            sendByteCmd(mBuffer.getBytes("GB2312"), requestCode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * One connection attempt plus its read loop. The constructor copies ip and port, so later
     * connect calls cannot change the target of a running thread.
     */
    private class SocketThread extends Thread {

        private String ip;
        private int port;

        public SocketThread(String IPAdress, int port) {
            this.ip = IPAdress;
            this.port = port;
        }

        @Override
        public void run() {
            Log.e(TAG_log, "SocketThread start ");
            super.run();
            try {
                // Closes a socket left by an earlier thread before opening a new one, which also
                // ends that thread's read.
                if (mSocket != null) {
                    mSocket.close();
                    mSocket = null;
                }

                // Name resolution and the blocking connect both run here, off the handler's
                // thread.
                InetAddress IPAddress = InetAddress.getByName(ip);
                // Connects or throws. A thrown failure is posted as -1 by the catch below.
                mSocket = new Socket(IPAddress, port);

                if (isConnect()) {

                    mOutputStream = mSocket.getOutputStream();
                    mInputStream = mSocket.getInputStream();

                    // Cleared only after the connect succeeds, so the read loop below can start
                    // and reconnect works again.
                    isStop = false;

                    uiHandler.sendEmptyMessage(1);

                } else {
                    uiHandler.sendEmptyMessage(-1);
                    Log.e(TAG_log, "SocketThread connect fail");
                    return;
                }
            } catch (IOException e) {

                uiHandler.sendEmptyMessage(-1);
                Log.e(TAG_log, "SocketThread connect io exception = " + e.getMessage());
                e.printStackTrace();
                return;
            }

            Log.d(TAG_log, "SocketThread connect over ");

            // Runs until the socket is gone, disconnect sets isStop, or the thread is interrupted.
            while (isConnect() && !isStop && !isInterrupted()) {

                try {
                    // A new array is made for each read, because the posted message holds this
                    // buffer until uiHandler processes it.
                    byte[] buffer = new byte[1024];
                    int size;
                    if (mInputStream != null) {
                        // The end of the stream (-1) is posted as a read error. Replies longer
                        // than 1024 bytes arrive as several messages.
                        size = mInputStream.read(buffer);
                        if (size == -1) {
                            uiHandler.sendEmptyMessage(-2);
                            break;
                        }
                        // A zero-length read posts nothing and loops again.
                        if (size > 0) {

                            Message msg = new Message();
                            msg.what = 100;
                            Bundle bundle = new Bundle();
                            bundle.putByteArray("data", buffer);
                            bundle.putInt("size", size);
                            bundle.putInt("requestCode", requestCode);
                            msg.setData(bundle);
                            uiHandler.sendMessage(msg);
                        }
                        Log.i(TAG_log, "SocketThread read listening");
                    } else {
                        // Without an input stream there is nothing to read, so the loop ends
                        // without posting any message.
                        break;
                    }
                } catch (IOException e) {

                    // A reader replaced by a newer connect ends quietly, so it cannot cut the new
                    // link.
                    if (mSocketThread == this) uiHandler.sendEmptyMessage(-2);

                    Log.e(TAG_log, "SocketThread read io exception = " + e.getMessage());
                    e.printStackTrace();
                    break;
                }
            }
        }
    }


    /**
     * @Title: 接收事件监听
     */
    public interface OnDataReceiveListener {
        void onConnectSuccess();

        void onConnectFail();

        void onDataReceive(String deviceID, int deviceType, int requestCode);
    }

    /**
     * Receives connect success and failure from uiHandler; it may stay null.
     */
    private OnDataReceiveListener onDataReceiveListener = null;

    public void setOnDataReceiveListener(OnDataReceiveListener dataListener) {
        onDataReceiveListener = dataListener;
    }


}
