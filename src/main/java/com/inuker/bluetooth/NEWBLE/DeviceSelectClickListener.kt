/*
 * Handles the device-selection password dialog: on confirm it marks the password as checked, then
 * opens SettingActivity's device menu for the view.
 */
package com.inuker.bluetooth.NEWBLE

import android.view.View
import com.inuker.bluetooth.view.CheckPwdDialog

/**
 * 设备选择密码框弹窗监听
 */
class DeviceSelectClickListener(
    private val activity: SettingActivity,
    private val view: View,
) : CheckPwdDialog.onClickListener {

    override fun onClick(pwd: String) {
        // The safe call skips the flag when no MainControlActivity instance exists, but the menu
        // still opens.
        MainControlActivity.getInstance()?.isCheckedPwd = true
        activity.deviceSelectMenu(view)
    }

    override fun onCancel() {

    }

}
