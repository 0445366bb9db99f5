/*
 * Handles the cloud reply to a device-info request for one selected device. On a 200 reply it
 * reads the firmware version and stores the trimmed form both app-wide and on the bean. It then
 * adds the bean to the application's shared list. The bean is also added on failure, on non-200
 * replies and on JSON errors, just without a version, so the list gets an entry whatever the
 * outcome.
 */
package com.inuker.bluetooth.fragment

import android.util.Log
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.log.ALog
import com.google.gson.Gson
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.data.SeletDevicetypeBean
import org.json.JSONException
import org.json.JSONObject

class DeviceInfoCallback internal constructor(
    private val seletDevicetypeBean: SeletDevicetypeBean,
    private val fragment: HomeFragment
) : IoTCallback {
    override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
        DemoApplication.getInstance().seletDevicetypeBeans.add(seletDevicetypeBean)
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        ALog.d(fragment.TAG, "onResponse registerVirtualDevice")
        val code = response.code
        val msg = response.localizedMsg
        if (code == 200) {
            try {
                val firmwareVersion = (response.data as JSONObject).getString("firmwareVersion")
                // Version is the last '-'-separated part of the firmware string, without dots
                val v = firmwareVersion.split("-".toRegex()).toTypedArray()
                // For example "x-1.0.2" splits into ["x", "1.0.2"] and gives "102"; a string with
                // no '-' is used whole.
                val s = v[v.size - 1].replace(".", "")
                Log.e(fragment.TAG, "onResponse: 阿里云获取设备信息" + Gson().toJson(response.data))
                DemoApplication.getInstance().aligujianbanben = s
                seletDevicetypeBean.version = s
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Runs after the try as well as after a caught JSONException, so parse errors still record
        // the bean.
        DemoApplication.getInstance().seletDevicetypeBeans.add(seletDevicetypeBean)
    }
}
