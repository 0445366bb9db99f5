/*
 * Follows the same confirm-then-send flow as DataSendListener, but the payload is built at click
 * time from a location number and a value by CreateCtrDataHelper.
 */
package com.inuker.bluetooth.NEWBLE

import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.data.BluetoothRegulate
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.view.CheckPwdDialog

class LocationValueSendListener: CheckPwdDialog.onClickListener{
    private var location: Int
    private var value: Int
    private var activity: SettingActivity

    constructor(location: Int, value: Int, activity: SettingActivity):super(){
        this.location = location
        this.value = value
        this.activity = activity
    }
    override fun onClick(pwd: String?) {
        MainControlActivity.getInstance().isCheckedPwd = true
        // The payload is built before the link lookup, so it is built even when no link is stored
        // for the selected address.
        val writeData = CreateCtrDataHelper.getWriteDataByLocNumber(location,value)

        var bluetooth: BluetoothRegulate? = ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.getAddress()]
        if(bluetooth != null){
            bluetooth.startSendData(writeData)
        }
        activity.runOnUiThread {
            MainControlActivity.getInstance().startSendTimer(false)
        }
        // outTimeRunnable runs 5000 ms after the send unless it is removed from mHandler first;
        // nothing here removes it.
        activity.mHandler.postDelayed(activity.outTimeRunnable,5000)
    }

    override fun onCancel() {
    }
}
