/*
 * Handles the IoT API reply for the name shown in tvBLEName. Failure and non-200 codes show a
 * toast. Code 200 sets the label to text.
 */
package com.inuker.bluetooth.activity

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest

class RefreshCallback(private val activity: WIFISettingActivity, private val text: String) : IoTCallback {
    /**
     * If e.message is null, toString() gives the text "null", and that is what the toast shows.
     */
    override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
        activity.mHandler.post {
            activity.loadingDialog?.dismiss()
            activity.showToast(e.message.toString())
        }
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        // This dismiss runs on the calling thread, while the label and toast updates go through
        // mHandler.
        activity.loadingDialog?.dismiss()
        val code = response.code
        val localizedMsg = response.localizedMsg
        if (code == 200) {
            activity.mHandler.post { activity.tvBLEName.text = text }
        } else {
            activity.mHandler.post { activity.showToast(localizedMsg) }
        }
    }
}
