/*
 * After the password dialog confirms, marks the password as checked and sends the prebuilt data
 * string over the BLE link stored for the selected device's address. It then starts the main
 * screen's send timer on the UI thread and posts the activity's timeout runnable for 5000 ms
 * later. If no link exists for that address, nothing is sent, but the timer and timeout are still
 * scheduled.
 */
package com.inuker.bluetooth.NEWBLE

import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.data.BluetoothRegulate
import com.inuker.bluetooth.view.CheckPwdDialog

class DataSendListener: CheckPwdDialog.onClickListener{
    private var data: String

    private var activity: SettingActivity

    constructor(data: String, activity: SettingActivity):super(){
        this.data = data
        this.activity = activity
    }
    override fun onClick(pwd: String?) {
        MainControlActivity.getInstance().isCheckedPwd = true
        val bluetooth: BluetoothRegulate? = ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.getAddress()]
        if(bluetooth != null){
            bluetooth.startSendData(data)
        }
        activity.runOnUiThread {
            MainControlActivity.getInstance().startSendTimer(false)
        }
        activity.mHandler.postDelayed(activity.outTimeRunnable,5000)
    }

    override fun onCancel() {
    }
}
