/*
 * Sends a command string to a device, either over the local TCP client or as a cloud property set
 * through a PanelDevice, and retries until a result callback cancels the attempt loop. sendData
 * launches a coroutine on Dispatchers.Default that calls sendTCPData or sendWIFIData up to three
 * times. The cloud path wraps the data in a RequestPropertiesBean and hands it to setProperties,
 * which serializes it with Gson. PanelDevice objects are cached per iotId in a shared map, so
 * later sends reuse an already initialized device. If no callback cancels the coroutine, a
 * COMMAND_SEND_TIMEOUT broadcast carries the device id.
 */
package com.inuker.bluetooth.util

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback
import com.aliyun.iot.aep.sdk.log.ALog
import com.google.gson.Gson
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.data.RequestPropertiesBean
import com.inuker.bluetooth.library.utils.ByteUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SendDataUtil(var context: Context) {

    private val TAG = SendDataUtil::class.java.simpleName

    //保存所有的Device
    val panelDeviceHashMap: HashMap<String, PanelDevice> = HashMap<String, PanelDevice>()

    //json
    val gson: Gson = Gson()

    private val panelScope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    //定义初始化Callback
    private val initCallback: IPanelCallback = IPanelCallback { isSuccess, value ->
        if (!isSuccess) {
            ALog.e(TAG, "initSdk fail")
        }
        if (TextUtils.isEmpty(value.toString())) {
            ALog.e(TAG, "initCallback Object is null")
        }
    }

    companion object {
        lateinit var util: SendDataUtil
        /**
         * Built on first access with the application instance from DemoApplication, then reused
         * for the rest of the process.
         */
        val instance: SendDataUtil
            get() {
                if (!::util.isInitialized) {
                    util =
                        SendDataUtil(DemoApplication.getInstance())
                }
                return util
            }
    }

    fun sendData(
        isTCPMode: Boolean,
        tcpDeviceName: String,
        wifiDeviceName: String,
        strSendIotID: String,
        strSendData: String
    ) {

        // Each call gets its own coroutine and its own attempt counter, so concurrent sends run
        // independently.
        panelScope.launch {

            var timeoutSize = 0

            // Attempts go out at 0 s, 10 s and 20 s; if none of them cancels the coroutine, the
            // loop ends after the third 10 s delay and the timeout broadcast goes out at about 30
            // s.
            while (timeoutSize < 3) {
                // Local TCP is used only when TCP mode is on and the target name matches the Wi-Fi
                // device name; every other case goes to the cloud.
                if (isTCPMode && tcpDeviceName == wifiDeviceName) {
                    // Here this is the launched coroutine's scope, and cancel runs on any TCP
                    // result, success or not, so the pending delay throws and both further
                    // attempts and the timeout broadcast are skipped.
                    sendTCPData(strSendData) { this.cancel() }
                } else {
                    //外网发送
                    sendWIFIData(strSendData, strSendIotID) { isSuccess -> if (isSuccess) this.cancel() }
                }

                // Results arrive on other threads while this delay is suspended; a cancel during
                // it ends the loop at once.
                delay(10000) // 等待 10 秒后执行下一次循环

                timeoutSize += 1
            }
            // Reached only when all three attempts pass without any cancellation.
            context.sendBroadcast(Intent("COMMAND_SEND_TIMEOUT").putExtra("DEVICE_ID", strSendIotID))
        }
    }

    //TCP发送到本地服务器
    private fun sendTCPData(strSendData: String, function: (Boolean) -> Unit) {
        Log.e(TAG, "startSendDataByID 走本地控制: $strSendData")
        TCPClientS.getInstance()
            .sendByteCmd(ByteUtils.toByteArray(strSendData), 1001) { isSuccess ->
                function.invoke(isSuccess!!)
                isSuccess
            }
    }

    //发送到云端服务器
    private fun sendWIFIData(
        strSendData: String,
        strSendIotID: String,
        function: (Boolean) -> Unit
    ) {
        // Each send has its own bean: sends run at once on Dispatchers.Default.
        val requestPropertiesBean = RequestPropertiesBean()
        requestPropertiesBean.iotId = strSendIotID

        val itemsBean = RequestPropertiesBean.ItemsBean()
        itemsBean.wIFI_AP_BSSID = strSendData
        requestPropertiesBean.items = itemsBean

        Log.e(TAG, "${strSendIotID}，发送外网数据：${strSendData}")


        setProperties(strSendIotID, requestPropertiesBean) { isSuccess ->
            function.invoke(isSuccess)
        }
    }

    /**
     * 统一设置属性
     */
    private fun setProperties(
        strIotId: String,
        bean: RequestPropertiesBean,
        function: (Boolean) -> Unit
    ) {
        val params = gson.toJson(bean, RequestPropertiesBean::class.java)
        Log.e(TAG, "==params==${params}")


        // Lookup and creation share one lock, so two concurrent sends for the same iotId create
        // and init only one PanelDevice.
        val panelDevice = synchronized(panelDeviceHashMap) {
            //为空的情况下
            if (panelDeviceHashMap[strIotId] == null) {
                val panelDevice = PanelDevice(strIotId)
                panelDevice.init(context, initCallback)
                panelDeviceHashMap[strIotId] = panelDevice
            }

            //获取后设置
            panelDeviceHashMap[strIotId]!!
        }
        // This call runs outside the lock, and its result comes back asynchronously through the
        // callback, which reads the device from the map again for its log line.
        panelDevice.setProperties(params, IPanelCallback { isSuccess, value ->
            Log.e(
                TAG,
                "${panelDeviceHashMap[strIotId]!!.iotId}，发送数据，结果：$isSuccess"
            )

            function.invoke(isSuccess)
        })
    }

}
