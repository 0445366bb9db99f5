/*
 * Reacts to a name entered in the area window by sending a set-nickname request for the device,
 * and NickNameCallback handles the reply. An unchanged name does nothing and an empty name only
 * shows a prompt. The loading dialog is therefore shown only when a request is actually sent.
 */
package com.inuker.bluetooth.fragment

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.inuker.bluetooth.bean.CKDeviceInfoBean
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.view.AreaAddWindow

internal class NickNameListener(
    private val deviceInfoBean: CKDeviceInfoBean,
    private val fragment: HomeFragment
) : AreaAddWindow.PeriodListener {
    override fun refreshListener(s: String?) {
        if (s == deviceInfoBean.nickName) {
            return
        }
        if (s == "") {
            fragment.mHandler.post {
                val string = fragment.getString(R.string.xin_mingcheng)
                fragment.showToast(string)
            }
            return
        }
        fragment.loadingDialog.show()
        val params: MutableMap<String, Any?> = HashMap()
        // groupId is sent explicitly as null, alongside the device id and the new name.
        params["groupId"] = null
        params["iotId"] = deviceInfoBean.iotId
        params["nickName"] = s
        val request = IoTRequestBuilder()
            .setPath("/uc/setDeviceNickName")
            .setScheme(Scheme.HTTPS)
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(params)
            .build()
        IoTAPIClientFactory().client.send(request, NickNameCallback(fragment))
    }
}
