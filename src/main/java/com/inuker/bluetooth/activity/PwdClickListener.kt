/*
 * Runs once the password dialog is confirmed. It marks the password as checked on the
 * WIFIMainControlActivity instance and builds the write command for iLocation and iValue. It sends
 * the command, starts that activity's send timer on the UI thread, and schedules outTimeRunnable
 * 5000 ms later.
 */
package com.inuker.bluetooth.activity

import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.view.CheckPwdDialog

class PwdClickListener internal constructor(private val iLocation: Int, private val iValue: Int, private val activity: WIFISettingActivity) : CheckPwdDialog.onClickListener {
    override fun onCancel() {}
    override fun onClick(pwd: String) {
        WIFIMainControlActivity.getInstance().isCheckedPwd = true
        val isonoff: String = CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
        activity.sendData(isonoff)
        activity.runOnUiThread { WIFIMainControlActivity.getInstance().startSendTimer(false) }
        activity.mHandler.postDelayed(activity.outTimeRunnable, 5000)
    }
}
