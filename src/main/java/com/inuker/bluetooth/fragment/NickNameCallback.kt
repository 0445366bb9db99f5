/*
 * Completes a nickname change request for the home fragment. A failure dismisses the loading
 * dialog and toasts the error. A 200 reply reloads the device list, and any other code toasts the
 * localized message.
 */
package com.inuker.bluetooth.fragment

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest

internal class NickNameCallback(private val fragment: HomeFragment) : IoTCallback {
    override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
        fragment.mHandler.post {
            fragment.loadingDialog.dismiss()
            fragment.showToast(e.message.toString())
        }
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        fragment.loadingDialog.dismiss()
        val code = response.code
        val msg = response.localizedMsg
        if (code == 200) {
            // Posted through the fragment's handler so the reload runs on that handler's thread.
            fragment.mHandler.post { fragment.initDeviceList() }
        } else {
            // msg may be null when the response has no localized message.
            fragment.mHandler.post { fragment.showToast(msg.toString()) }
        }
    }
}
