/*
 * Handles the reply to a device registration. A 200 reply toasts success and reloads the
 * fragment's device list. Other codes toast the code joined to the message, and failures toast the
 * exception.
 */
package com.inuker.bluetooth.fragment

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.log.ALog
import com.inuker.bluetooth.bulltron.R

internal class RegisterResponseCallback(private val fragment: HomeFragment) : IoTCallback {
    override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
        fragment.mHandler.post { fragment.showToast(e.toString()) }
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        ALog.d(fragment.TAG, "onResponse registerVirtualDevice")
        val code = response.code
        val msg = response.localizedMsg
        // For example code 401 with message "x" gives "401x"; a null message is appended as
        // "null".
        val s = code.toString() + msg
        if (code == 200) {
            fragment.mHandler.post {
                val string = fragment.getString(R.string.saoma_tianjia_shebei_chenggong)
                fragment.showToast(string)
                fragment.initDeviceList()
            }
        } else {
            fragment.mHandler.post { fragment.showToast(s) }
        }
    }
}
