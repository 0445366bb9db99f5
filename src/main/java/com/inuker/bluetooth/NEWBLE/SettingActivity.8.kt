package com.inuker.bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.view.View
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.BluetoothRegulate
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.inuker.bluetooth.view.CheckPwdDialog

class SettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * 密码校验成功时，会向该方法中发送数据
     *
     * @param iLocation
     * @param iValue
     */
    private fun sendDataByValue(iLocation: Int, iValue: Int) {
        // This flag belongs to this activity only; the String overload checks
        // MainControlActivity's flag instead.
        if (isCheckedPwd) {
            //密码已校验进行状态设置
            val str: String = CreateCtrDataHelper.getWriteDataByLocNumber(
                iLocation, iValue
            )
            val regulate: BluetoothRegulate? =
                ConnectTypeActivity.getInstance().bleCombination.get(
                    DemoApplication.getInstance().nowSelectDevice.address
                )
            // If no regulator is registered for the address nothing is sent, but the timer below
            // is still paused and rescheduled.
            regulate?.startSendData(str)

            // Pauses the periodic send; outTimeRunnable restarts it 5000 ms (5 * 1000) later.
            MainControlActivity.getInstance().startSendTimer(false)
            mHandler.postDelayed(outTimeRunnable, (5 * 1000).toLong())
        } else {
            //未校验则进行密码校验
            val dialog: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
            // Throws if the state map has no DeviceWorkInfo for the selected device address.
            dialog.setOldPwd(
                (DataAnalysisHelper.getDeviceStateMap().get(
                    DemoApplication.getInstance().nowSelectDevice.address
                ) as DeviceWorkInfo?)!!.strControlPwd
            )
            dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onSuccess() {
                    isCheckedPwd = true
                    // Re-entering with the flag now set takes the send branch, so the dialog does
                    // not reopen.
                    sendDataByValue(iLocation, iValue)
                }
            })
            dialog.show()
        }
    }

    private var isCheckedPwd = false

    /**
     * 密码校验成功时，会向该方法中发送数据
     *
     * @param str
     */
    private fun sendDataByValue(str: String) {
        // Uses the flag on MainControlActivity, not this activity's isCheckedPwd, so passing the
        // check on one path does not unlock the other.
        if (MainControlActivity.getInstance().isCheckedPwd) { //密码已校验进行状态设置
            val regulate: BluetoothRegulate? =
                ConnectTypeActivity.getInstance().bleCombination.get(
                    DemoApplication.getInstance().nowSelectDevice.address
                )
            regulate?.startSendData(str)

            MainControlActivity.getInstance().startSendTimer(false)
            mHandler.postDelayed(outTimeRunnable, (5 * 1000).toLong())
        } else { //未校验则进行密码校验
            val dialog: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
            dialog.setOldPwd(
                (DataAnalysisHelper.getDeviceStateMap().get(
                    DemoApplication.getInstance().nowSelectDevice.address
                ) as DeviceWorkInfo?)!!.strControlPwd
            )
            dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onSuccess() {
                    MainControlActivity.getInstance().isCheckedPwd = true
                    sendDataByValue(str)
                }
            })
            dialog.show()
        }
    }

    lateinit var broadcastReceiver: BroadcastReceiver

    var timeRunnable: Runnable = Runnable {
        runOnUiThread(Runnable {
            MainControlActivity.getInstance().startSendTimer(
                true
            )
        })
    }

    var outTimeRunnable: Runnable = Runnable {
        // Runs startSendTimer on the UI thread whichever thread executes this runnable.
        runOnUiThread(Runnable {
            MainControlActivity.getInstance().startSendTimer(
                true
            )
        })
    }
}
