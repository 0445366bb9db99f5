/*
 * Runs Wi-Fi setup for the BLE device chosen in ScanBLEDevActivity, binds that device to the
 * user's cloud account and passes the outcome to ConfigResultActivity. onCreate reads the SSID and
 * password, starts a one-second progress timer and connects. The connect callback finds the GATT
 * service and enables notification on the read characteristic. That response requests the MTU, and
 * the MTU callback writes the JSON Wi-Fi command. Device notifications then carry the device name
 * and the Wi-Fi and cloud reports that advance the four-step display, and the cloud report
 * schedules the bind call. Every ending path goes through configResultDialog, which stops the
 * timer and bind retries and opens the result screen at most once between resumes.
 */
package com.inuker.bluetooth.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.inuker.bluetooth.ClientManager
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.library.Code
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleMtuResponse
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.util.ProductInfo
import com.inuker.bluetooth.view.AreaAddWindowHint
import java.util.UUID
import org.json.JSONObject

/**
 * Callbacks from the BLE client and the IoT API share this screen's state, and view changes made
 * from BLE callbacks go through runOnUiThread.
 */
class WaitConfigActivity : BaseActivity() {
    private lateinit var imgWait : ImageView
    private lateinit var imgBack : ImageView
    private lateinit var imgConnectDev : ImageView
    private lateinit var imgConfigNetwork : ImageView
    private lateinit var imgConnectCloud : ImageView
    private lateinit var imgBindDev : ImageView
    private lateinit var tvConnectDev : TextView
    private lateinit var tvConfigNetwork : TextView
    private lateinit var tvConnectCloud : TextView
    private lateinit var tvBindDev : TextView
    private lateinit var tvTime : TextView
    private val TAG = "WaitConfigActivity"
    /**
     * Filled from intent extras in onCreate and sent to the device in the Wi-Fi command; the pair
     * is also stored once the device reports joining the network.
     */
    private var strSSID = ""
    private var strPWD = ""
    /**
     * Step codes for updatStep, numbered in the order the flow reaches them: device link, Wi-Fi
     * config, cloud connect, bind.
     */
    private val TYPE_WAIT_CONNECT_DEV = 1
    private val TYPE_WAIT_CONFIG_DEV = 2
    private val TYPE_WAIT_CONNECT_CLOUD = 3
    private val TYPE_WAIT_BIND_DEV = 4
    /**
     * Seconds elapsed, counted by runnableTimeOut and shown as a percentage; it also limits bind
     * retries, which stop once it reaches 100.
     */
    private var iNowWaitTime = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wait_config)
        imgWait = findViewById(R.id.imgWait)
        imgBack = findViewById(R.id.imgBack)
        imgConnectDev = findViewById(R.id.imgConnectDev)
        imgConfigNetwork = findViewById(R.id.imgConfigNetwork)
        imgConnectCloud = findViewById(R.id.imgConnectCloud)
        imgBindDev = findViewById(R.id.imgBindDev)
        tvConnectDev = findViewById(R.id.tvConnectDev)
        tvConfigNetwork = findViewById(R.id.tvConfigNetwork)
        tvConnectCloud = findViewById(R.id.tvConnectCloud)
        tvBindDev = findViewById(R.id.tvBindDev)
        tvTime = findViewById(R.id.tvTime)
        // getStringExtra returns null for a missing extra, and toString turns that into the text
        // "null"; both values must be read before startBLEAssistConfigNetworkInfo starts the flow
        // that sends them.
        strSSID = intent.getStringExtra("strSSID").toString()
        strPWD = intent.getStringExtra("strPWD").toString()
        // initView runs first so the spinner and back handler are live before the connection
        // attempt starts.
        initView()
        startBLEAssistConfigNetworkInfo()
    }

    private fun initView() {
        // Turns from 360 to 0 degrees about the image centre, so the icon spins anticlockwise.
        val rotateAnimation = RotateAnimation(
            360f,
            0F, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        // 设置插值器
        rotateAnimation.interpolator = LinearInterpolator()
        // One full turn every 3 seconds.
        rotateAnimation.duration = 3 * 1000L
        // repeatCount 设置为-1 代表一直旋转
        rotateAnimation.repeatCount = -1;
        // 设置停留在播放结束的状态
        rotateAnimation.fillAfter = true
        // Delays the first turn by 10 milliseconds.
        rotateAnimation.startOffset = 10
        imgWait.startAnimation(rotateAnimation)
        imgBack.setOnClickListener {
            onCancelConfig()
        }
    }

    /**
     * Redraws the four-step progress list. Every icon is first reset to the waiting image and
     * default green text. Steps before iState are then marked done, and the step at iState gets a
     * spinner. For iState 3, connect-device and config-network show the done icon, connect-cloud
     * spins and bind stays waiting. Any other value leaves all four waiting.
     */
    private fun updatStep(iState: Int) {
        // Called from BLE callbacks, so view changes are posted to the UI thread.
        runOnUiThread {
            imgConnectDev.visibility = View.VISIBLE
            imgConfigNetwork.visibility = View.VISIBLE
            imgConnectCloud.visibility = View.VISIBLE
            imgBindDev.visibility = View.VISIBLE
            imgConnectDev.setImageResource(R.drawable.img_config_wait)
            imgConfigNetwork.setImageResource(R.drawable.img_config_wait)
            imgConnectCloud.setImageResource(R.drawable.img_config_wait)
            imgBindDev.setImageResource(R.drawable.img_config_wait)
            tvConnectDev.setTextColor(getColor(R.color.green_80B440))
            tvConfigNetwork.setTextColor(getColor(R.color.green_80B440))
            tvConnectCloud.setTextColor(getColor(R.color.green_80B440))
            tvBindDev.setTextColor(getColor(R.color.green_80B440))
            if (iState == TYPE_WAIT_CONNECT_DEV) {
                imgConnectDev.setImageResource(R.drawable.img_loadingpng)
                imgConnectDev.startAnimation(
                    AnimationUtils.loadAnimation(
                        this, R.anim.rotate
                    )
                )
            } else if (iState == TYPE_WAIT_CONFIG_DEV) {
                // Stops the spinner started in state 1 before swapping in the done icon; without
                // clearAnimation the done icon would keep rotating.
                imgConnectDev.clearAnimation()
                imgConnectDev.setImageResource(R.drawable.img_config_ok_green)
                tvConnectDev.setTextColor(resources.getColor(R.color.green_24B21D))
                imgConfigNetwork.setImageResource(R.drawable.img_loadingpng)
                imgConfigNetwork.startAnimation(
                    AnimationUtils.loadAnimation(
                        this, R.anim.rotate
                    )
                )
            } else if (iState == TYPE_WAIT_CONNECT_CLOUD) {
                imgConnectDev.visibility = View.VISIBLE
                imgConnectDev.setImageResource(R.drawable.img_config_ok_green)
                tvConnectDev.setTextColor(resources.getColor(R.color.green_24B21D))
                imgConfigNetwork.clearAnimation()
                imgConfigNetwork.setImageResource(R.drawable.img_config_ok_green)
                tvConfigNetwork.setTextColor(resources.getColor(R.color.green_24B21D))
                imgConnectCloud.setImageResource(R.drawable.img_loadingpng)
                imgConnectCloud.startAnimation(
                    AnimationUtils.loadAnimation(
                        this, R.anim.rotate
                    )
                )
            } else if (iState == TYPE_WAIT_BIND_DEV) {
                imgConnectDev.visibility = View.VISIBLE
                imgConnectDev.setImageResource(R.drawable.img_config_ok_green)
                tvConnectDev.setTextColor(resources.getColor(R.color.green_24B21D))
                imgConfigNetwork.visibility = View.VISIBLE
                imgConfigNetwork.setImageResource(R.drawable.img_config_ok_green)
                tvConfigNetwork.setTextColor(resources.getColor(R.color.green_24B21D))
                imgConnectCloud.clearAnimation()
                imgConnectCloud.setImageResource(R.drawable.img_config_ok_green)
                tvConnectCloud.setTextColor(resources.getColor(R.color.green_24B21D))
                imgBindDev.setImageResource(R.drawable.img_loadingpng)
                imgBindDev.startAnimation(
                    AnimationUtils.loadAnimation(
                        this, R.anim.rotate
                    )
                )
            }
        }
    }

    /**
     * System back takes the same confirmation path as the on-screen back arrow; super is not
     * called, so the screen does not close at once.
     */
    override fun onBackPressed() {
        onCancelConfig()
    }

    /**
     * Asks the user to confirm before leaving while setup is running.
     */
    private fun onCancelConfig() {
        showDialog(
            getString(R.string.zhengzai_peizhi_wangluo_shengzhong_kaolv),
            object : AreaAddWindowHint.PeriodListener {
                // Whichever dialog action calls back closes the activity, after releasing the BLE
                // status listener and link.
                override fun refreshListener(string: String?) {
                    ClientManager.getClient()
                        .unregisterConnectStatusListener(strBleMacAddress, mConnectStatusListener)
                    ClientManager.getClient().disconnect(strBleMacAddress)
                    finish()
                }
            }, false, getString(R.string.jixu_peiwang), getString(R.string.liji_quxiao)
        )
    }

    /**
     * Ticks once a second from the first post in startBLEAssistConfigNetworkInfo. The first run
     * shows 1% and the hundredth shows 100%. The 101st run, about 100 seconds in, ends the flow as
     * a timeout with code "-999" and does not repost itself.
     */
    private val runnableTimeOut: Runnable = object : Runnable {
        override fun run() {
            iNowWaitTime++
            if (iNowWaitTime > 100) {
                Log.e(TAG, "配网超时了...")
                configResultDialog(false, getString(R.string.peiwang_chaoshi), "-999")
                return
            }
            tvTime.text = iNowWaitTime.toString() + "%"
            // Reposts itself; configResultDialog and onDestroy remove it to stop the count.
            mHandler.postDelayed(this, 1 * 1000.toLong())
        }
    }

    /**
     * MAC of the selected device, set in startBLEAssistConfigNetworkInfo and used for every later
     * BLE call; empty until then.
     */
    private var strBleMacAddress = ""

    /**
     * Entry point of the flow, called once from onCreate after the views exist.
     */
    private fun startBLEAssistConfigNetworkInfo() {
        // The timer starts before connecting, so the connect phase counts toward the 100-second
        // limit.
        mHandler.post(runnableTimeOut)
        updatStep(TYPE_WAIT_CONNECT_DEV)
        // Reads the device chosen in ScanBLEDevActivity through its getInstance accessor.
        strBleMacAddress =
            ScanBLEDevActivity.getInstance().getNowSelectBLEDev().bluetoothDevice.address
        // Registered before connect, so link changes during the rest of the flow reach
        // mConnectStatusListener.
        ClientManager.getClient()
            .registerConnectStatusListener(
                ScanBLEDevActivity.getInstance().getNowSelectBLEDev().bluetoothDevice.address,
                mConnectStatusListener
            )
        connectDevice()
    }

    /**
     * Service and characteristic UUIDs recorded by getProFileInfo; they stay null until a profile
     * with the expected service arrives and are passed as they are to notify and write.
     */
    private var mService: UUID? = null
    private var mCharacterRead: UUID? = null
    private var mCharacterWrite: UUID? = null
    /**
     * True only while connect is in progress, so mConnectStatusListener ignores status changes
     * caused by the connect retries.
     */
    private var connecting: Boolean = false
    /**
     * Connects with up to two retries for both the link and service discovery, each with a
     * 10-second timeout. Success passes the discovered profile to getProFileInfo. Failure
     * disconnects and reports the library code c as failure code "ble_c".
     */
    private fun connectDevice() {
        connecting = true
        val options: BleConnectOptions = BleConnectOptions.Builder()
            .setConnectRetry(2) // 连接如果失败重试2次
            .setConnectTimeout(10000) // 连接超时10s
            .setServiceDiscoverRetry(2) // 发现服务如果失败重试2次
            .setServiceDiscoverTimeout(10000) // 发现服务超时10s
            .build()
        ClientManager.getClient().connect(strBleMacAddress, options) { code: Int, profile: BleGattProfile? ->
            if (code == Code.REQUEST_SUCCESS) {
                // Cleared on both outcomes, so after connect returns, any link change is judged by
                // the status listener.
                connecting = false
                Log.e(TAG, "连接成功，获取并绑定通道！")
                getProFileInfo(profile!!)
            } else {
                connecting = false
                Log.e(TAG, "连接失败，code：" + Code.toString(code))
                ClientManager.getClient().disconnect(strBleMacAddress)
                configResultDialog(false, Code.toString(code), "ble_$code")
            }
        }
    }

    /**
     * Watches the link once connect has finished. Status 16 is only logged. Any other status s
     * unregisters this listener and ends the flow with failure code "ble_s".
     */
    private val mConnectStatusListener: BleConnectStatusListener = object : BleConnectStatusListener() {
        override fun onConnectStatusChanged(mac: String, status: Int) {
            Log.e(TAG, "onConnectStatusChanged: 蓝牙监听有变化")
            if (!connecting) {
                // 16: 已连接
                if (status == 16) {
                    Log.e(TAG, "蓝牙连接成功")
                } else {
                    Log.e(TAG, "蓝牙连接失败")
                    ClientManager.getClient()
                        .unregisterConnectStatusListener(mac, this)//取消蓝牙监听
                    configResultDialog(false, getString(R.string.lianjie_shibai), "ble_$status")
                }
            }
        }
    }

    /**
     * Expected service, notify and write characteristic UUIDs, compared with the profile's UUID
     * strings ignoring case.
     */
    private val UUID_BY_SERVER_3432 = "0000ff00-0000-1000-8000-00805f9b34fb"
    private val UUID_BY_READ_3432 = "0000ff01-0000-1000-8000-00805f9b34fb"
    private val UUID_BY_WRITE_3432 = "0000ff02-0000-1000-8000-00805f9b34fb"

    /**
     * Scans the discovered services for the expected one and records its read and write
     * characteristics. Enabling notification on the read characteristic is the next step of the
     * flow, because its response callback requests the MTU. When the service is absent, the link
     * is dropped and the flow ends with a failure result.
     */
    private fun getProFileInfo(profile: BleGattProfile) {
        var isGetTongDao = false
        val services = profile.services
        for (service in services) {
            if (service.uuid.toString().equals(UUID_BY_SERVER_3432, ignoreCase = true)) {
                mService = service.uuid
                isGetTongDao = true
                val characters = service.characters
                for (character in characters) {
                    if (character.uuid.toString().equals(UUID_BY_READ_3432, ignoreCase = true)) {
                        mCharacterRead = character.uuid
                        // Notification is enabled as soon as the read characteristic is seen;
                        // mNotifyRsp continues the flow from its response.
                        ClientManager.getClient().notify(strBleMacAddress, mService, mCharacterRead, mNotifyRsp)
                    } else if (character.uuid.toString().equals(UUID_BY_WRITE_3432, ignoreCase = true)) {
                        mCharacterWrite = character.uuid
                    }
                }
            }
        }
        if (!isGetTongDao) {
            ClientManager.getClient().disconnect(strBleMacAddress)
            Log.e(TAG, "getProFileInfo: 获取服务通道失败")
        }
        if (!isGetTongDao) {
            ClientManager.getClient().disconnect(strBleMacAddress)
            configResultDialog(false, getString(R.string.queshi_biyao_caoshu), "ble_-222")
            Log.e(TAG, "getProFileInfo: 获取服务通道失败")
        }
        if (!isGetTongDao) {
            ClientManager.getClient().disconnect(strBleMacAddress)
            configResultDialog(false, getString(R.string.queshi_biyao_caoshu), "ble_-333")
            Log.e(TAG, "getProFileInfo: 获取服务通道失败")
        }
    }

    /**
     * Runs after notification is enabled. On success the display moves to step 2, and the Wi-Fi
     * command is written to the write characteristic as UTF-8 JSON of the form
     * {"cmd":"WiFi_Config","params":{"ssid":…,"pwd":…}}. On failure the link is only dropped.
     */
    private val mMtuResponse = BleMtuResponse { code, mtu ->
        if (code == Code.REQUEST_SUCCESS) {
            updatStep(TYPE_WAIT_CONFIG_DEV)
            Log.e(TAG, "request mtu success,!!!!!!!!! MTU = $mtu!!!!!!!!")
            val sendBleWifiConfig = JSONObject()
                .put("cmd", "WiFi_Config")
                .put("params", JSONObject().put("ssid", strSSID).put("pwd", strPWD))
                .toString()
            Log.e(TAG, "发送蓝牙配网的指令")
            ClientManager.getClient()
                .write(strBleMacAddress, mService, mCharacterWrite, sendBleWifiConfig.toByteArray(), mWriteRsp)
            Log.e(TAG, "发送蓝牙配网的指令" + sendBleWifiConfig.toByteArray())
        } else {
            Log.e(TAG, "request mtu failed")
            ClientManager.getClient().disconnect(strBleMacAddress)
        }
    }

    /**
     * Only logs; the flow continues from device notifications, not from this result.
     */
    private val mWriteRsp = BleWriteResponse { code ->
        if (code == Code.REQUEST_SUCCESS) {
            Log.e(TAG, "数据发送成功！")
        } else {
            Log.e(TAG, "数据发送失败！code：" + Code.toString(code))
        }
    }

    /**
     * Device name taken from the device's reply; bindDeviceInternal sends it as deviceName.
     */
    private var receiveDN = ""
    /**
     * Handles both the result of enabling notification and the data the device sends later.
     */
    private val mNotifyRsp: BleNotifyResponse = object : BleNotifyResponse {
        override fun onResponse(code: Int) {
            if (code == Code.REQUEST_SUCCESS) {
                Log.e(TAG, "接收广播已开启！")
                // The MTU request, and through it the Wi-Fi write, waits until notification is on,
                // so the device's replies can be received.
                ClientManager.getClient().requestMtu(strBleMacAddress, 512, mMtuResponse)
            } else {
                Log.e(TAG, "接收广播开启失败！code：" + Code.toString(code))
                ClientManager.getClient().disconnect(strBleMacAddress)
                configResultDialog(false, Code.toString(code), "ble_$code")
            }
        }

        // Accepts only data from the recorded service and read characteristic, and reads it on the
        // UI thread by substring matching rather than JSON parsing.
        override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
            if (service == mService && character == mCharacterRead) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        val receiver = String(value)
                        Log.e(TAG, "接收数据:" + receiver)
                        if (receiver.contains(",\"reply\":\"OK\",") || receiver.contains(",\"reply\":\"has configured!!\"")) {
                            // Takes the text after the marker ,"DN":" up to the last two
                            // characters. For a reply ending ,"DN":"abc"}, the start is the marker
                            // index plus 7, the marker's length, and the end drops the closing
                            // quote and brace, giving abc.
                            receiveDN = receiver.substring(receiver.indexOf(",\"DN\":\"") + 7, receiver.length - 2)
                        } else if (receiver.contains("\"report\":\"CONN_WIFI_OK\"")) {
                            Log.e(TAG, "onNotify: 连上路由器了，开始连服务器...")
                            updatStep(TYPE_WAIT_CONNECT_CLOUD)
                            // Stores the password under a key built from the SSID, once the device
                            // confirms it joined that network.
                            DemoApplication.getInstance()
                                .saveValueBySharedPreferences("SHARED_CONNECT_WIFI_SSID+" + strSSID, strPWD)
                        } else if (receiver.contains("\"report\":\"CONN_CLOUD_OK\"")) {
                            Log.e(TAG, "onNotify: 设备上云了")
                            // BLE is released before binding, so this planned disconnect cannot
                            // reach the status listener's failure path.
                            ClientManager.getClient().unregisterConnectStatusListener(strBleMacAddress,
                                mConnectStatusListener)
                            ClientManager.getClient().disconnect(strBleMacAddress)
                            updatStep(TYPE_WAIT_BIND_DEV)
                            // Binding waits 3 seconds after the cloud report.
                            mHandler.postDelayed(
                                runnableBindDev, 3000
                            )
                        }
                    }
                })
            }
        }
    }
    /**
     * Set once a result screen has been opened, so later results are dropped; onResume clears it.
     */
    var haveResult = false
    /**
     * Common exit for every outcome: it cancels pending bind retries and the timer, then opens
     * ConfigResultActivity and finishes. On success, strMsg carries the iotId and the device MAC
     * is added. On failure, strMsg and strCode become the message and the failure code.
     */
    private fun configResultDialog(isSuccess: Boolean, strMsg: String, strCode: String) {
        mHandler.removeCallbacks(runnableBindDev)
        mHandler.removeCallbacks(runnableTimeOut)
        runOnUiThread {
            if (!haveResult) {
                if (isSuccess) {
                    startActivity(
                        Intent(
                            mContext, ConfigResultActivity::class.java
                        ).putExtra("isBindSuccess", isSuccess)
                            .putExtra("strDevID",
                                ScanBLEDevActivity.getInstance().getNowSelectBLEDev().strMac)
                            .putExtra("strIotId", strMsg).putExtra("deviceType", "wifi")
                    )
                } else {
                    startActivity(
                        Intent(
                            mContext, ConfigResultActivity::class.java
                        ).putExtra("isBindSuccess", isSuccess).putExtra("strFailCode", strCode)
                            .putExtra("strFailMsg", strMsg).putExtra("deviceType", "wifi")
                    )
                }
                finish()
                haveResult = true
            }
        }
    }

    /**
     * Runs bindDeviceInternal with the device name received over BLE; a destroyed activity stops
     * the retry chain here.
     */
    private val runnableBindDev: Runnable = object : Runnable {
        override fun run() {
            if (isDestroyed) {
                return
            }
            Log.e(TAG, "开始绑定设备:" + receiveDN)
            Log.e(TAG, "initView: ++++++++++++----------")
            bindDeviceInternal(ProductInfo.TYPE_DALY_WIFI.strProductKey, receiveDN)
        }
    }

    /**
     * Calls the cloud bind API with the product key and device name through the IoT API client. A
     * 200 response reports success with the iotId from its data. A failure or any other code
     * retries after 3 seconds while fewer than 100 seconds have passed. After that, the error
     * message and code are reported, with the exception's hash code as the code for failures
     * without a response.
     */
    private fun bindDeviceInternal(strPK: String, strDN: String) {
        val apiParams: MutableMap<String, Any> = HashMap()
        apiParams["productKey"] = strPK
        apiParams["deviceName"] = strDN
        val builder = IoTRequestBuilder()
            .setPath("/awss/time/window/user/bind")
            .setApiVersion("1.0.8")
            .setAuthType("iotAuth")
            .setParams(apiParams)
        val ioTRequest: IoTRequest = builder.build()
        val ioTAPIClient = IoTAPIClientFactory().client
        ioTAPIClient.send(ioTRequest, object : IoTCallback {
            override fun onFailure(request: IoTRequest, e: Exception) {
                Log.e(TAG, "onFailure:" + e.message)
                if (iNowWaitTime < 100) {
                    Log.e(TAG, "绑定失败，再试一次！")
                    mHandler.postDelayed(runnableBindDev, 3 * 1000.toLong())
                } else {
                    configResultDialog(false, e.message ?: e.toString(), Integer.toString(e.hashCode()))
                }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                Log.e(TAG, "onResponse error:" + response.code + "," + response.localizedMsg)
                if (200 == response.code) {
                    val jsonObject = response.data as JSONObject
                    // opt returns null for a missing iotId, and toString turns that into "null".
                    val strIotId = jsonObject.opt("iotId").toString()
                    configResultDialog(true, strIotId, "")
                } else {
                    if (iNowWaitTime < 100) {
                        Log.e(TAG, "绑定失败，再试一次！")
                        mHandler.postDelayed(runnableBindDev, 3 * 1000.toLong())
                    } else {
                        configResultDialog(false, response.localizedMsg, Integer.toString(response.code))
                    }
                }
            }
        })
    }

    /**
     * Clears the single-result guard each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        haveResult = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the timeout is removed here. A bind retry, posted before or after this, returns at
        // once because the activity is destroyed.
        mHandler.removeCallbacks(runnableTimeOut)
    }
}
