/*
 * Manages one BLE device, keyed by its MAC address, through ClientManager: the constructor
 * registers a status listener and connects, and a successful connect requests a larger MTU, scans
 * the GATT profile for known services and subscribes to their notifications. Once the main read
 * notification is enabled, a fixed sequence runs: write the key, read back the check, then query
 * the version and band, and in parallel write a time sync. Outgoing hex commands go to the 3432
 * write characteristic through a shared retry counter and payload, and AT text commands go to the
 * name characteristic. Incoming notifications are appended to strOldBuffer as hex and cut into
 * frames by SyncData. Results leave through OnConnectListener, EventBus and package-scoped
 * broadcasts. The UUID fields filled by getProFileInfo must be set before any send method runs,
 * and close releases the callbacks.
 */
package com.inuker.bluetooth.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.inuker.bluetooth.ClientManager;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;

public class BluetoothRegulate {

    //通用
    private String TAG = "BluetoothRegulate";
    /**
     * Kept for sending broadcasts, reading the package name and obtaining DataAnalysisHelper.
     */
    private Context mContext;

    //接收消息的接口
    private OnConnectListener onConnectListener;

    /**
     * The device address passed to every ClientManager call and included in every listener
     * callback and broadcast.
     */
    private String mac = "";

    //连接状态监听
    private BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            Log.e(TAG, String.format("DeviceDetailActivity onConnectStatusChanged %d in %s",
                    status, Thread.currentThread().getName()));
            // Any status other than STATUS_CONNECTED, including intermediate ones, is reported as
            // disconnected.
            Boolean isConnect = false;
            if (status == STATUS_CONNECTED) {
                isConnect = true;
            } else {
                isConnect = false;
            }

            // Subscribers on the default EventBus receive the MAC and the boolean; nothing here
            // waits for them.
            MessageWrap messageWrap = new MessageWrap(mac, isConnect);
            EventBus.getDefault().post(messageWrap);
        }
    };

    //修改MTU
    private BleMtuResponse mMtuResponse = new BleMtuResponse() {
        @Override
        public void onResponse(int code, Integer data) {
            // The negotiated MTU in data is only logged; the listener learns only whether the
            // request succeeded.
            if (code == REQUEST_SUCCESS) {
                Log.e(TAG, "request mtu success,!!!!!!!!! MTU = " + data + "!!!!!!!!");
                onConnectListener.onSetMTU(mac, true);
            } else {
                Log.e(TAG, "request mtu failed");
                onConnectListener.onSetMTU(mac, false);
            }
        }
    };

    //UUID
    private UUID mService, mCharacterWrite, mCharacterRead;
    /**
     * Public and set only when the 3432 service exposes the name characteristic; the AT senders
     * write to it.
     */
    public UUID mCharacterName;
    private UUID mServiceV, mCharacterWriteV, mCharacterReadV, mCharacterSKV;
    /**
     * Filled from the service whose UUID string matches UUID_BY_SERVER_OTA.
     */
    private UUID mServiceOTA, mCharacterWriteOTA, mCharacterReadOTA;//OTA的uuid
    /**
     * These strings are compared case-insensitively against UUID.toString() in getProFileInfo;
     * they are never parsed into UUID objects directly.
     */
    private final String UUID_BY_SERVER_3432 = "0000fff0-0000-1000-8000-00805f9b34fb";
    private final String UUID_BY_READ_3432 = "0000fff1-0000-1000-8000-00805f9b34fb";
    private final String UUID_BY_WRITE_3432 = "0000fff2-0000-1000-8000-00805f9b34fb";
    private final String UUID_BY_SERVER_V = "02f00000-0000-0000-0000-00000000fe00";
    private final String UUID_BY_READ_V = "02f00000-0000-0000-0000-00000000ff04";
    private final String UUID_BY_WRITE_V = "02f00000-0000-0000-0000-00000000ff04";
    private final String UUID_BY_SK_V = "02f00000-0000-0000-0000-00000000ff05";//密钥校验的UUID
    private final String UUID_BY_SERVER_OTA = "02f00000-0000-0000-0000-00000000fe00";
    private final String UUID_BY_READ_OTA = "02f00000-0000-0000-0000-00000000ff02";
    private final String UUID_BY_WRITE_OTA = "02f00000-0000-0000-0000-00000000ff01";
    private final String UUID_BY_NAME_3432 = "0000fff3-0000-1000-8000-00805f9b34fb";//发送AT指令的UUID
    /**
     * Recomputed on every profile scan and passed to the listener in onNotifyRsp.
     */
    public boolean isB40 = false;//判断是否是B40

    //监听广播
    private BleNotifyResponse mNotifyRsp = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // Only notifications from the 3432 read characteristic are handled. The same bytes go
            // two ways: as upper-case hex into the frame buffer, and as UTF-8 text for AT replies,
            // so one packet can feed both paths.
            if (service.equals(mService) && character.equals(mCharacterRead)) {//3432接收数据的返回。
                String strRecvData = BaseVolume.bytesToHexString(value).toUpperCase();
                Log.e("BlueDeviceListActivity", "接收数据:" + strRecvData + "           " + "MAC地址=" + mac);
                SyncData(strRecvData);

                String strReply = new String(value, StandardCharsets.UTF_8);
                if (strReply.length() > 8 && strReply.substring(0, 8).equalsIgnoreCase("AT+NAME=") && strReply.substring(0, 8).equalsIgnoreCase("AT+NAME=")) {//修改名字
                    Log.e(TAG, "onNotify: AT指令的格式" + strReply);
                    // The name runs from after "AT+NAME=" up to the last three characters of the
                    // trimmed reply. "AT+NAME=Bike OK" (15 characters) gives substring(8, 12) =
                    // "Bike". A trimmed reply shorter than 11 characters gives an empty name.
                    String name = strReply.substring(8, Math.max(8, strReply.trim().length() - 3));
                    // Success is judged only by "OK" appearing anywhere in the reply; the name is
                    // extracted either way.
                    if (strReply.indexOf("OK") >= 0) {
                        onConnectListener.onChangeName(mac, true, name);
                    } else {
                        onConnectListener.onChangeName(mac, false, name);
                    }
                }
                if (strReply.length() > 14 && strReply.substring(0, 14).equalsIgnoreCase("AT+PRODUCTINFO")) {//查询PID
                    Log.e(TAG, "onNotify: AT指令的格式" + strReply);
                    // The PID starts after the character that follows the prefix, so
                    // "AT+PRODUCTINFO=1234" gives "1234".
                    String PID = strReply.substring(15);
                    // setPackage restricts delivery to receivers in this app; the MAC lets a
                    // receiver tell devices apart.
                    mContext.sendBroadcast(new Intent("BROADCAST_SEND_PID").putExtra("BLE_MAC", mac).putExtra("PID", PID).setPackage(mContext.getPackageName()));
                }

            }
        }

        @Override
        public void onResponse(int code) {
            // Enabling this notification starts the post-connect sequence, so it runs once per
            // successful subscribe.
            if (code == REQUEST_SUCCESS) {
                Log.e("BlueDeviceListActivity", "接收广播已开启！");
                // Cleared so that a partial frame from an earlier session cannot be joined to new
                // data.
                strOldBuffer = "";
                onConnectListener.onNotifyRsp(mac, true, "", isB40);
                // The key write and the time-sync write target different characteristics and are
                // issued back to back without waiting on each other.
                sendSecretKey();
                Calendar mCalendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based, hence the +1; the other fields are passed as
                // Calendar returns them.
                String strSendHexData = CreateCtrDataHelper.Companion.getWriteTime(212, 3, mCalendar.get(Calendar.YEAR), (mCalendar.get(Calendar.MONTH) + 1), mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.SECOND));
                Log.e(TAG, "onResponse: 发送数据：同步时间的指令" + strSendHexData);
                startSendData(strSendHexData);
            } else {
                Log.e("BlueDeviceListActivity", "接收广播开启失败！code：" + Code.toString(code));
                onConnectListener.onNotifyRsp(mac, false, Code.toString(code), isB40);
                // A failed subscribe ends the connection; the listener gets the code's text form
                // as the message.
                ClientManager.getClient().disconnect(mac);
            }
        }
    };

    private BleNotifyResponse mNotifyWsp = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // Notifications on the write characteristic are only logged as text and never reach
            // SyncData.
            if (service.equals(mService) && character.equals(mCharacterWrite)) {//3432波特率接收的数据
                Log.e("BlueDeviceListActivity", "接收波特率数据:" + new String(value, StandardCharsets.UTF_8) + "           " + "MAC地址=" + mac);
            }
        }

        @Override
        public void onResponse(int code) {
            if (code == REQUEST_SUCCESS) {
                Log.e("BlueDeviceListActivity", "接收广播已开启！");
            } else {
                Log.e("BlueDeviceListActivity", "接收广播开启失败！code：" + Code.toString(code));
            }
        }
    };

    private BleNotifyResponse mNotifySK = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (service.equals(mServiceV) && character.equals(mCharacterReadV)) {
            }
        }

        @Override
        public void onResponse(int code) {
            if (code == REQUEST_SUCCESS) {
                Log.e("BlueDeviceListActivity", "查询版本接收广播已开启！");
            } else {
                Log.e("BlueDeviceListActivity", "查询版本接收广播开启失败！code：" + Code.toString(code));
            }
        }
    };

    private BleNotifyResponse mNotifyOTA = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (service.equals(mServiceOTA) && character.equals(mCharacterReadOTA)) {
                Log.e("BlueDeviceListActivity", "OTA接收数据:" + BaseVolume.bytesToHexString(value).toUpperCase());
                // Raw bytes are forwarded unchanged, with state always true.
                onConnectListener.onNotifyOTA(mac, true, value);
            }
        }

        @Override
        public void onResponse(int code) {
            if (code == REQUEST_SUCCESS) {
                Log.e("BlueDeviceListActivity", "OTA接收广播已开启！");
            } else {
                Log.e("BlueDeviceListActivity", "OTA接收广播开启失败！code：" + Code.toString(code));
            }
        }
    };

    //解析广播的数据
    String strOldBuffer = "";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object; it
     * delivers the final write-failure callback and is used to cancel runnableSendTime.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Shares iSendCount and sendByte with mWriteRsp, so write failures and runs of this runnable
     * count toward the same limit.
     */
    private Runnable runnableSendTime = new Runnable() {
        @Override
        public void run() {
            // With iSendCount at 3 or more the device is disconnected and a timeout reported; at
            // 0, 1 or 2 the count rises and the same payload is written again.
            if (iSendCount > 2) {
                Log.e("BlueDeviceListActivity", "连续发送3次都超时了，提示用户。" + mac);
                ClientManager.getClient().disconnect(mac);
                onConnectListener.onSendOutTime(mac, true);
            } else {
                iSendCount++;
                Log.e("BlueDeviceListActivity", "发送数据：" + sendByte + ",IotID：" + mac);
                ClientManager.getClient().write(mac, mService, mCharacterWrite, sendByte, mWriteRsp);
            }
        }
    };

    //发送数据结果的返回
    private BleWriteResponse mWriteRsp = new BleWriteResponse() {

        @Override
        public void onResponse(int code) {
            // A successful write reports nothing; only the final failure reaches the listener.
            if (code != REQUEST_SUCCESS) {
                Log.e("BlueDeviceListActivity", "数据发送失败！code：" + Code.toString(code));
                // The start methods reset the count to 0, so the failure trace is write, count 1
                // retry, count 2 retry, count 3 retry, then report: four writes in all before
                // onSendDataResult(false).
                if (iSendCount < 3) {//连续发送3次结果都错误，就返回。
                    Log.e("BlueDeviceListActivity", "重新发送！IotID：" + mac);
                    iSendCount++;
                    ClientManager.getClient().write(mac, mService, mCharacterWrite, sendByte, mWriteRsp);
                    return;
                }
                // Posted so the listener runs on the handler's thread rather than the BLE callback
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onConnectListener.onSendDataResult(mac, false);//结果上送
                    }
                });
            }
        }
    };

    /**
     * Reset to 0 by every start method; mWriteRsp and runnableSendTime both read and raise it.
     */
    private int iSendCount = 0;//连续发送的次数
    /**
     * Retries resend this field, so starting a new send while retries are pending changes what
     * those retries resend.
     */
    private byte[] sendByte = null;//最后发送的内容

    //发送密钥是结果的返回
    private BleWriteResponse mWriteSK = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            if (code == REQUEST_SUCCESS) {
                // Only the key write keeps sendSK true; the version query also uses this response
                // but clears the flag first, so it does not trigger a second read.
                if (sendSK)
                    ClientManager.getClient().read(mac, mServiceV, mCharacterSKV, mReadSK);
            } else {
                Log.e("BlueDeviceListActivity", "数据发送失败！code：" + Code.toString(code));
            }
        }
    };
    private BleReadResponse mReadSK = new BleReadResponse() {
        @Override
        public void onResponse(int code, byte[] data) {
            // The read bytes are turned into upper-case hex text and compared with "0100".
            String strCheck = ByteUtils.byteToString(data).toUpperCase();
            Log.e("BlueDeviceListActivity", "校验密码结果:" + strCheck);
            // Only when the check matches do the version query and the band query "?" go out; any
            // other result ends the sequence silently.
            if (strCheck.equals("0100")) {
                sendQueryVersions();//查询版本
                sendChangeBAND("?");
            }
        }
    };
    /**
     * Shared by every AT sender: sendSecretKey sets it, and the other senders clear it before
     * writing.
     */
    private boolean sendSK = true;//写入成功后是否读取密钥校验结果

    //修改名字
    public String newName = "";
    //发送的结果的返回
    private BleWriteResponse mWriteAT = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            // Only the write status arrives here; the device's answer to an AT command comes back
            // as a notification handled in mNotifyRsp.
            if (code == REQUEST_SUCCESS) {
                return;
            } else {
                Log.e("BlueDeviceListActivity", "数据发送失败！code：" + Code.toString(code));
            }
        }
    };
    /**
     * Holds the last argument given to sendChangeBAND.
     */
    public String newBAND = "";


    public void connectDevice() {
        // 连接设备
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(2)   // 连接如果失败重试2次
                .setConnectTimeout(10000)   // 连接超时10s
                .setServiceDiscoverRetry(2)  // 发现服务如果失败重试2次
                .setServiceDiscoverTimeout(10000)  // 发现服务超时10s
                .build();

        // The response carries the discovered profile on success, which getProFileInfo then scans.
        ClientManager.getClient().connect(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                BluetoothLog.v(String.format("profile:\n%s", data));

                if (code == REQUEST_SUCCESS) {
                    Log.e(TAG, "连接成功，获取并绑定通道！");
                    // The MTU request and the profile scan run without waiting for each other;
                    // onSetMTU arrives later through mMtuResponse.
                    ClientManager.getClient().requestMtu(mac, 512, mMtuResponse);//修改MTU的范围，完事后会触发onSetMTU。
                    //绑定并获取服务信息
                    getProFileInfo(data);
                    // Reported after getProFileInfo returns, so a listener can receive
                    // onGetSever(false) and a disconnect before onBLEConnect(true).
                    onConnectListener.onBLEConnect(mac, true);
                } else {
                    Log.e(TAG, "连接失败，code：" + Code.toString(code));
                    // On failure the client is told to disconnect before the listener hears of it.
                    ClientManager.getClient().disconnect(mac);
                    onConnectListener.onBLEConnect(mac, false);
                }
            }
        });
    }

    //绑定并获取服务信息
    private void getProFileInfo(BleGattProfile data) {
        List<BleGattService> list = data.getServices();
        boolean issever = false;
        // Reset before the loop so a reconnect to a device without the OTA service does not keep
        // an old true value.
        isB40 = false;
        for (final BleGattService service : list) {

            // Only this service sets issever; the other services alone do not keep the connection.
            if (service.getUUID().toString().equalsIgnoreCase(UUID_BY_SERVER_3432)) {//绑定蓝牙服务
                issever = true;
                mService = service.getUUID();
                for (BleGattCharacter character : service.getCharacters()) {
                    if (character.getUuid().toString().equalsIgnoreCase(UUID_BY_READ_3432)) {
                        mCharacterRead = character.getUuid();
                        // Subscribing here with mNotifyRsp is what later starts the key and
                        // time-sync sequence.
                        ClientManager.getClient().notify(mac, mService, mCharacterRead, mNotifyRsp);//绑定读写的服务
                    } else if (character.getUuid().toString().equalsIgnoreCase(UUID_BY_WRITE_3432)) {
                        mCharacterWrite = character.getUuid();
                        ClientManager.getClient().notify(mac, mService, mCharacterWrite, mNotifyWsp);//绑定读写的服务
                    } else if (character.getUuid().toString().equalsIgnoreCase(UUID_BY_NAME_3432)) {
                        mCharacterName = character.getUuid();
                    }
                }
            }
            if (service.getUUID().toString().equalsIgnoreCase(UUID_BY_SERVER_V)) {//绑定蓝牙服务
                mServiceV = service.getUUID();
                for (BleGattCharacter character : service.getCharacters()) {
                    if (character.getUuid().toString().equalsIgnoreCase(UUID_BY_READ_V)) {
                        mCharacterReadV = character.getUuid();
                        ClientManager.getClient().notify(mac, mServiceV, mCharacterReadV, mNotifySK);//绑定读写的服务
                    } else if (character.getUuid().toString().equalsIgnoreCase(UUID_BY_WRITE_V)) {
                        mCharacterWriteV = character.getUuid();
                    } else if (character.getUuid().toString().equalsIgnoreCase(UUID_BY_SK_V)) {
                        mCharacterSKV = character.getUuid();//密钥校验的UUID
                    }
                }
            }
            // This UUID string equals UUID_BY_SERVER_V, so the same service fills both the V and
            // OTA fields, and its presence alone sets isB40.
            if (service.getUUID().toString().equalsIgnoreCase(UUID_BY_SERVER_OTA)) {//绑定蓝牙服务
                mServiceOTA = service.getUUID();
                isB40 = true;
                for (BleGattCharacter character : service.getCharacters()) {
                    if (character.getUuid().toString().equalsIgnoreCase(UUID_BY_READ_OTA)) {
                        mCharacterReadOTA = character.getUuid();
                        ClientManager.getClient().notify(mac, mServiceOTA, mCharacterReadOTA, mNotifyOTA);//绑定读写的服务
                    } else if (character.getUuid().toString().equalsIgnoreCase(UUID_BY_WRITE_OTA)) {
                        mCharacterWriteOTA = character.getUuid();
                    }
                }
            }
        }
        // Without the 3432 service the device is dropped; nothing reports onGetSever(true) in this
        // method.
        if (!issever) {
            ClientManager.getClient().disconnect(mac);
            onConnectListener.onGetSever(mac, false);
        }
    }

    //发送OTA数据，不需要回调的方式
    public void sendOTADataForNoRsp(String mac, final byte[] sendByte) {
        // Uses the mac and sendByte parameters, not the fields, so the retry counter and stored
        // payload are left untouched and failures are only logged.
        ClientManager.getClient().writeNoRsp(mac, mServiceOTA, mCharacterWriteOTA, sendByte, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                Log.e("TAG", "sendOTADataForResult，" + BluetoothRegulate.this.mac + ",发送OTA数据结果：code：" + code + " :" + Code.toString(code));
            }
        });
    }


    /**
     * The status listener is registered before connecting so the first status changes of this
     * connection are delivered.
     */
    public BluetoothRegulate(String mac, Context context, OnConnectListener onConnectListener) {
        this.mac = mac;
        this.mContext = context;
        this.onConnectListener = onConnectListener;
        ClientManager.getClient().registerConnectStatusListener(mac, mConnectStatusListener);//配置连接状态
        connectDevice();
    }


    //解析接收到的数据
    public void SyncData(String strAllData) {
        // Data is appended and complete frames are cut off the front; any trailing partial frame
        // stays in the buffer for the next notification.
        strOldBuffer = strOldBuffer + strAllData;
        int iVlidLength;

        while (true) {
            // Fewer than 14 hex characters (7 bytes) ends parsing until more data arrives.
            if (strOldBuffer.length() < 14) {
                break;
            }
            // Frame types are chosen by the first 4 hex characters (2 bytes) of the buffer.
            boolean isHaveD203 = strOldBuffer.substring(0, 4).equalsIgnoreCase("D203");
            boolean isHaveD206 = strOldBuffer.substring(0, 4).equalsIgnoreCase("D206");
            boolean isHaveD210 = strOldBuffer.substring(0, 4).equalsIgnoreCase("D210");
            boolean isHaveAFF = strOldBuffer.substring(0, 4).equalsIgnoreCase("A5FF");
            boolean is51 = strOldBuffer.substring(0, 4).equalsIgnoreCase("5110");

            if (isHaveD203) {
                // The byte at characters 4 to 6 gives the payload length in bytes: "02" gives 2 ×
                // 2 + 10 = 14 characters, that is 4 header, 2 length, 4 payload and 4 CRC.
                iVlidLength = Integer.parseInt(strOldBuffer.substring(4, 6), 16) * 2 + 10;
                if (strOldBuffer.length() >= iVlidLength) {
                    // The CRC text is computed over everything before the last 4 characters and
                    // compared with those 4, ignoring case.
                    if (BaseVolume.getCRC(strOldBuffer.substring(0, iVlidLength - 4)).equalsIgnoreCase(strOldBuffer.substring(iVlidLength - 4, iVlidLength))) {
                        String strRecv = strOldBuffer.substring(0, iVlidLength);
                        Log.e("BlueDeviceListActivity", "有效数据:" + strRecv);
                        if (strRecv.substring(4, 6).equals("0A")) {
                            strRecv.substring(6, strRecv.length() - 4);

                        }
                        // The whole frame, header and CRC included, is handed over with the MAC.
                        DataAnalysisHelper.getInstance(mContext).analysisPressValueByCan(mac, strRecv);//解析数据
                    } else {//校验和不正确
                        // On a CRC mismatch one byte is dropped and the header search starts again
                        // from the next byte.
                        strOldBuffer = strOldBuffer.substring(2);
                        continue;
                    }
                    strOldBuffer = strOldBuffer.substring(iVlidLength);//除去取走的有效数据
                } else {//数据长度不够
                    break;
                }
            } else if (isHaveD206) {
                // This frame type has a fixed length of 16 characters: 12 checked by CRC and 4 of
                // CRC.
                iVlidLength = 16;
                if (strOldBuffer.length() >= iVlidLength) {
                    if (BaseVolume.getCRC(strOldBuffer.substring(0, 12)).equalsIgnoreCase(strOldBuffer.substring(12, 16))) {
                        String strRecv = strOldBuffer.substring(0, iVlidLength);
                        Log.e("BlueDeviceListActivity", "有效数据S:" + strRecv);
                        DataAnalysisHelper.getInstance(mContext).analysisPressValueByCan(mac, strRecv);//解析数据
                    } else {
                        strOldBuffer = strOldBuffer.substring(2);
                        continue;
                    }
                    strOldBuffer = strOldBuffer.substring(iVlidLength);
                } else {
                    break;
                }
            } else if (isHaveD210) {
                iVlidLength = 16;
                if (strOldBuffer.length() >= iVlidLength) {
                    if (BaseVolume.getCRC(strOldBuffer.substring(0, 12)).equalsIgnoreCase(strOldBuffer.substring(12, 16))) {
                        // Characters 4 to 8 choose the action; each of the three recognised codes
                        // consumes the whole 16-character frame.
                        if (strOldBuffer.substring(4, 8).equalsIgnoreCase("00C9")) {//修改密码
                            String strRecv = strOldBuffer.substring(0, iVlidLength);
                            Log.e("BlueDeviceListActivity", "修改密码的回调数据:" + strRecv);
                            mContext.sendBroadcast(new Intent("BROADCAST_RECVPIPE_TYPE_SETI_PWD").putExtra("BROADCAST_RECVPIPE_TYPE_SETI_PWD", strRecv).setPackage(mContext.getPackageName()));
                            strOldBuffer = strOldBuffer.substring(iVlidLength);
                            continue;
                        } else if (strOldBuffer.substring(4, 8).equalsIgnoreCase("00D4")) {//写时间的反馈
                            Log.e("BlueDeviceListActivity", "写收到同步时间的回复" + strOldBuffer);
                            strOldBuffer = strOldBuffer.substring(iVlidLength);
                            continue;
                        } else if (strOldBuffer.substring(4, 8).equalsIgnoreCase("00D1")) {//读数据通讯方式
                            mContext.sendBroadcast(new Intent("BROADCAST_READ_COMMUNICATION_MODE_AND_PROTOCOL_TYPE").putExtra("BLE_MAC", mac).setPackage(mContext.getPackageName()));
                            strOldBuffer = strOldBuffer.substring(iVlidLength);
                            continue;
                        }
                        // A frame with a valid CRC but an unrecognised code is shifted by only one
                        // byte, not consumed whole.
                        strOldBuffer = strOldBuffer.substring(2);
                        continue;
                    } else {
                        strOldBuffer = strOldBuffer.substring(2);
                        continue;
                    }
                } else {
                    break;
                }

            } else if (isHaveAFF) { //S19升级A5 FF开头
                Log.e(TAG, "SyncData: s19升级的回调" + strOldBuffer);
                // The first 26 characters are broadcast as one reply, without a CRC check.
                if (strOldBuffer.length() >= 26) {
                    mContext.sendBroadcast(new Intent("BROADCAST_BMS_OTA_DATA").putExtra("BLE_MAC", mac).
                            putExtra("BMSOTADATA", strOldBuffer.substring(0, 26)).setPackage(mContext.getPackageName()));

                    // With "A5FF" plus 30 characters, the 30-character rest is kept and parsed. A
                    // rest of 4 characters or fewer, or one starting with "5110", clears the whole
                    // buffer.
                    if (strOldBuffer.substring(26).length() > 4) {
                        if (!strOldBuffer.substring(26).substring(0, 4).equalsIgnoreCase("5110")) {
                            strOldBuffer = strOldBuffer.substring(26);
                        } else {
                            strOldBuffer = "";
                            break;
                        }
                    } else {
                        strOldBuffer = "";
                        break;
                    }
                } else {
                    break;
                }
            } else if (is51) { //BIN升级
                Log.e(TAG, "SyncData: bin升级的回调" + strOldBuffer);
                // The 16-character reply is broadcast even when its CRC fails; the CHECK extra
                // carries the result of comparing characters 12 to 16 with the CRC of the first
                // 12.
                if (strOldBuffer.length() >= 16) {
                    mContext.sendBroadcast(new Intent("BROADCAST_BMS_BIN_UP_REPLY")
                            .putExtra("BLE_MAC", mac)
                            .putExtra("BROADCAST_BMS_BIN_UP_ID_REPLY", strOldBuffer.substring(4, 8))
                            .putExtra("BROADCAST_BMS_BIN_UP_RESULT_REPLY", strOldBuffer.substring(8, 12))
                            .setPackage(mContext.getPackageName())
                            .putExtra("BROADCAST_BMS_BIN_UP_CHECK_REPLY", strOldBuffer.substring(12, 16).equalsIgnoreCase(BaseVolume.getCRC(strOldBuffer.substring(0, 12)))));

                    // Mirrors the A5FF case: a rest starting with "A5FF", or one of 4 characters
                    // or fewer, clears the buffer.
                    if (strOldBuffer.substring(16).length() > 4) {
                        if (!strOldBuffer.substring(16).substring(0, 4).equalsIgnoreCase("A5FF")) {
                            strOldBuffer = strOldBuffer.substring(16);
                        } else {
                            strOldBuffer = "";
                            break;
                        }
                    } else {
                        strOldBuffer = "";
                        break;
                    }
                } else {
                    break;
                }
            } else {
                // An unknown header drops one byte so that a frame starting mid-buffer can still
                // be found.
                strOldBuffer = strOldBuffer.substring(2);
                continue;
            }
        }
    }


    /**
     * Reads five 4-character decimal fields from strData and stores them. The first four are
     * divided by 10, rounded and clamped to 0 to 100: "1000" gives 100, "1500" gives 150 clamped
     * to 100, and "-100" gives -10 clamped to 0.
     */
    private void setvaluetoshadper(String strData) {
        String strTmpData = Integer.decode(strData.substring(0, 4)) / 10.0f + "";
        int iResult = Math.round(Float.parseFloat(strTmpData));
        if (iResult > 100) {
            iResult = 100;
        } else if (iResult < 0) {
            iResult = 0;
        }
        DemoApplication.getInstance().saveValueBySharedPreferences("highSOCAlarmValue", iResult + ""); //1：SOC高去除报警

        strTmpData = Integer.decode(strData.substring(4, 8)) / 10.0f + "";
        iResult = Math.round(Float.parseFloat(strTmpData));
        if (iResult > 100) {
            iResult = 100;
        } else if (iResult < 0) {
            iResult = 0;
        }
        DemoApplication.getInstance().saveValueBySharedPreferences("highSOCRecoverValue", iResult + "");//2 SOC过高恢复

        strTmpData = Integer.decode(strData.substring(8, 12)) / 10.0f + "";
        iResult = Math.round(Float.parseFloat(strTmpData));
        if (iResult > 100) {
            iResult = 100;
        } else if (iResult < 0) {
            iResult = 0;
        }

        DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCAlarmValue", iResult + "");//3 SOC过低报警

        strTmpData = Integer.decode(strData.substring(12, 16)) / 10.0f + "";
        iResult = Math.round(Float.parseFloat(strTmpData));
        if (iResult > 100) {
            iResult = 100;
        } else if (iResult < 0) {
            iResult = 0;
        }
        DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCRecoverValue", iResult + "");//4 SOC过低恢复

        // The fifth field is stored as decoded, without scaling or clamping.
        int iType = Integer.decode(strData.substring(16, 20));
        DemoApplication.getInstance().saveValueBySharedPreferences("alarmType", iType + "");//报警类型
    }


    public void startSendData(String strHex) {
        // Characters 4 to 8 are read as hex, so "0010" there gives 16, which is handed to
        // DataAnalysisHelper before the write.
        int nowLocaction = Integer.parseInt(strHex.substring(4, 8), 16);
        // Set before writing so the reply, when parsed, is matched against this request.
        DataAnalysisHelper.Companion.setNowReadLocaction(nowLocaction);//当前解析的数据位置，每次发送前都需要传入。
        sendByte = BaseVolume.hexStringToBytes(strHex);
        Log.e("BlueDeviceListActivity", "发送数据：" + strHex + ",IotID：" + mac);
        // Resetting the count gives every new command its own full set of retries.
        iSendCount = 0;
        ClientManager.getClient().write(mac, mService, mCharacterWrite, sendByte, mWriteRsp);
    }

    /**
     * Same retry path as startSendData(String) but takes raw bytes and does not set a read
     * location.
     */
    public void startSendDeviceOTAData(byte[] data) {
        iSendCount = 0;
        sendByte = data;
        ClientManager.getClient().write(mac, mService, mCharacterWrite, sendByte, mWriteRsp);
    }

    /**
     * Same as startSendData(String) except that no read location is set.
     */
    public void startSetData(String strHex) {
        sendByte = BaseVolume.hexStringToBytes(strHex);
        Log.e("BlueDeviceListActivity", "发送数据：" + strHex + ",IotID：" + mac);
        iSendCount = 0;
        ClientManager.getClient().write(mac, mService, mCharacterWrite, sendByte, mWriteRsp);
    }

    /**
     * Uses writeNoRsp with mWriteRsp, and first cancels any pending runnableSendTime.
     */
    public void startSendData(byte[] sendByte) {
        handler.removeCallbacks(runnableSendTime);
        iSendCount = 0;
        this.sendByte = sendByte;
        ClientManager.getClient().writeNoRsp(mac, mService, mCharacterWrite, this.sendByte, mWriteRsp);
    }

    /**
     * Only cancels the pending runnable; a write already issued, and its retries, continue.
     */
    public void stopSendData() {
        Log.e("BlueDeviceListActivity", "停止发送！");
        handler.removeCallbacks(runnableSendTime);
    }


    //发送校验密钥 UUID_BY_SERVER_V
    public void sendSecretKey() {
        // Set before the write so mWriteSK reads the check result after success. If the key
        // characteristic was not found, nothing is sent and the sequence stops here.
        sendSK = true;
        byte[] bytes = "HiLink".getBytes();
        if (mCharacterSKV != null)
            ClientManager.getClient().write(mac, mServiceV, mCharacterSKV, bytes, mWriteSK);
    }


    //查询版本
    public void sendQueryVersions() {
        // Cleared so that this write, which shares mWriteSK, does not trigger another key read.
        sendSK = false;
        byte[] bytes = "AT+VER=?\r\n".getBytes();
        ClientManager.getClient().write(mac, mServiceV, mCharacterReadV, bytes, mWriteSK);
    }

    //修改名称
    public void sendChangeName(String name) {
        // The name is written to mCharacterName with mWriteAT; the outcome is reported when an
        // "AT+NAME=" reply notification arrives.
        sendSK = false;
        newName = name;
        byte[] bytes = ("AT+NAME=" + name).getBytes();
        ClientManager.getClient().write(mac, mService, mCharacterName, bytes, mWriteAT);
        Log.e(TAG, "sendChangeName: 发送修改名称指令");
    }

    //查询PID
    public void sendCheckPID(String pid) {
        // The string is sent verbatim, so the caller supplies the whole AT command; a reply
        // starting with "AT+PRODUCTINFO" is broadcast as BROADCAST_SEND_PID.
        byte[] bytes = (pid).getBytes();
        if (mCharacterName != null) {
            ClientManager.getClient().write(mac, mService, mCharacterName, bytes, mWriteAT);
            Log.e(TAG, "sendChangeName: 发送查询PID的指令");
        } else {
            Log.e(TAG, "sendChangeName: 缺少UUID，无法发送查询PID的指令");
        }
    }

    //发送修改波特率AT指令
    public void sendChangeBAND(String band) {
        // Writes "AT+BAND=" plus the argument, so "?" sends "AT+BAND=?".
        sendSK = false;
        newBAND = band;
        byte[] bytes = ("AT+BAND=" + band).getBytes();
        if (mCharacterName != null) {
            ClientManager.getClient().write(mac, mService, mCharacterName, bytes, mWriteAT);
            Log.e(TAG, "sendChangeName: 发送修改名称的AT指令");
        } else {
            Log.e(TAG, "sendChangeName: 缺少UUID，无法发送修改名称的AT指令");
        }
    }

    public void close() {
        // After close the response fields are null, so this instance should not send again. Only
        // the status listener is unregistered and the pending runnableSendTime is cancelled here.
        ClientManager.getClient().unregisterConnectStatusListener(mac, mConnectStatusListener);
        // The callbacks are cleared only after the status listener is unregistered, and the
        // pending runnable is removed last.
        mConnectStatusListener = null;
        mMtuResponse = null;
        mNotifyRsp = null;
        mNotifyWsp = null;
        mNotifySK = null;
        mNotifyOTA = null;
        mWriteRsp = null;
        mWriteSK = null;
        mReadSK = null;
        mWriteAT = null;
        handler.removeCallbacks(runnableSendTime);
    }

    /**
     * Implemented by the owner of this object. Most callbacks run on the BLE library's callback
     * thread, but the final write failure is posted through handler.
     */
    public interface OnConnectListener {
        //连接上报的状态
        void onBLEConnect(String mac, boolean state);

        //获取到服务UUID
        void onGetSever(String mac, boolean state);

        //成功订阅消息
        void onNotifyRsp(String mac, boolean state, String message, boolean isb40);

        //修改MTU请求上报的状态
        void onSetMTU(String mac, boolean state);

        //OTA接收的数据
        void onNotifyOTA(String mac, boolean state, byte[] otadata);

        //发送数据结果
        void onSendDataResult(String mac, boolean state);

        //发送数据超时
        void onSendOutTime(String mac, boolean state);

        //修改名字结果
        void onChangeName(String mac, boolean state, String name);
    }
}
