/*
 * Timer task that sends one chunk of firmware data over BLE: it looks up the link for the
 * currently selected device, drops the first 270 characters of the stored string and sends the
 * rest, then counts the send on the activity.
 */
package com.inuker.bluetooth.NEWBLE

import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.data.BluetoothRegulate

import java.util.TimerTask

class OtaBinSendTask : TimerTask {
    private val liveDataActivity: LiveDataActivity
    private val strSendData: String

    constructor(strSendData: String, liveDataActivity: LiveDataActivity) : super() {
        this.strSendData = strSendData
        this.liveDataActivity = liveDataActivity
    }

    override fun run() {
        val mBluetoothClient = ConnectTypeActivity.getInstance().bleCombination
        val bluetoothRegulate: BluetoothRegulate? = mBluetoothClient[DemoApplication.getInstance().nowSelectDevice.address]

        if (bluetoothRegulate != null) {
            var strSendData1 = strSendData
            // substring(270) throws if the string is shorter than 270 characters.
            strSendData1 = strSendData1.substring(270)

            bluetoothRegulate.startSendData(strSendData1)
        }
        // The counter rises even when no link was found, so it counts attempts, not confirmed
        // sends.
        liveDataActivity.binFileSendNumber = liveDataActivity.binFileSendNumber + 1
        val MsgInt = liveDataActivity.binFileSendNumber
    }
}
