/*
 * Handles the protocol-switch password dialog. On confirm it runs on the UI thread, marks the
 * password as checked, and shows SystemActivity's confirmation window with the prebuilt send data.
 */
package com.inuker.bluetooth.NEWBLE

import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.view.CheckPwdDialog

/**
 * 设备协议切换密码框弹窗监听
 */
class  ProtocolTypeClickListener(
    private val activity: SystemActivity,
    private val strSendData: String,
) : CheckPwdDialog.onClickListener {

    override fun onClick(pwd: String) {
       activity.runOnUiThread {
           MainControlActivity.getInstance()?.isCheckedPwd = true
           activity.setDataWindow(
               strSendData,
               activity.getString(R.string.shifou_shezhi_xieyi) + activity.getString(R.string.tishi) + activity.getString(R.string.xuanpei_gongneng),
               true
           )
       }
    }

    override fun onCancel() {
    }
}
