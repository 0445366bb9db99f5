package com.inuker.bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.AlermdataInfo
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.view.AlermmsgDailog
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.ChangeNameWindowHint
import com.inuker.bluetooth.view.ChangeSleepTimeWindowHint
import com.inuker.bluetooth.view.OpticalOrAcousticWindow
import com.inuker.bluetooth.view.SetSOCAlarmValueWindow
import com.inuker.bluetooth.view.SetValueDataWindow

class SettingActivity : BaseActivity(), View.OnClickListener {
    private var TAG = "SettingActivity"

    // 设备主动告警信息
    private var isDDState = 0
    private var isD9State = false
    private var isDBState = false
    private var is9AState = false
    private var is9CState = false
    private var is9EState = false
    private var is90State = false
    private var is92State = false

    // 密码是否查询过
    var isCheckedPwd = false

    // 唤醒时长数据
    private var tvSleepTime: TextView? = null
    private var oldTime = ""
    private var changeSleepTimeWindowHint: ChangeSleepTimeWindowHint? = null
    // 改名的数据
    private var tvBLEName: TextView? = null
    private var tvChangeName: TextView? = null
    private var changeNameWindowHint: ChangeNameWindowHint? = null
    private var tvDianLeiV2: TextView? = null
    private var set9AValueDataWindow: SetValueDataWindow? = null
    private var tvSet9A: TextView? = null
    private var set90ValueDataWindow: SetValueDataWindow? = null
    private var set92ValueDataWindow: SetValueDataWindow? = null
    private var setHighSOCAlarmValueWindow: SetSOCAlarmValueWindow? = null
    private var setLowSOCAlarmValueWindow: SetSOCAlarmValueWindow? = null
    private var set9CValueDataWindow: SetValueDataWindow? = null
    private var set9EValueDataWindow: SetValueDataWindow? = null
    var tvtemperhigh : TextView? = null
    var tvtemperlow : TextView? = null
    var tvvolhigh : TextView? = null
    var tvvollow : TextView? = null
    var tvSOCHigh : TextView? = null
    var tvsoslow : TextView? = null

    var alermdatalist: ArrayList<AlermdataInfo> = ArrayList()
    var alermmsgDailog: AlermmsgDailog? = null
    // 修正SOC
    private var tvSOC100: TextView? = null
    private var calibrationSOCWindowHint: AreaAddWindowHint? = null

    // 高温告警
    private var llHighTemperatureAlarm: LinearLayout? = null
    private var imgHighTemperatureAlarm: ImageView? = null

    // 低温告警
    private var llLowTemperatureAlarm: LinearLayout? = null
    private var imgLowTemperatureAlarm: ImageView? = null

    // 过压告警
    private var llHighVoltageAlarm: LinearLayout? = null
    private var imgHighVoltageAlarm: ImageView? = null

    // 欠压告警
    private var llLowVoltageAlarm: LinearLayout? = null
    private var imgLowVoltageAlarm: ImageView? = null

    // 高SOC
    private var llHighSOCAlarm: LinearLayout? = null
    private var imgHighSOCAlarm: ImageView? = null

    // 低SOC告警
    private var llLowSOCAlarm: LinearLayout? = null


    // 光声指令
    private var tvOpticalOrAcoustic: TextView? = null
    private var opticalOrAcousticWindow: OpticalOrAcousticWindow? = null
    private var isReleaseValue = 0

    // 选择电池代码
    private var tvSelectDianChi: TextView? = null

    private var broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            var strAction = intent.action
            if (strAction.equals("BROADCAST_SEND_CHANGE_NAME", ignoreCase = true)) {
                var strMac = intent.getStringExtra("MAC")
                var isState = intent.getBooleanExtra("STATE", false)
                if (DemoApplication.getInstance().nowSelectDevice.address.equals(strMac, ignoreCase = true)) {
                    if (isState) {
                        showToast(getString(R.string.xiugai_mingcheng_chenggong))
                        // The loading dialog is dismissed only when the rename succeeds.
                        if (loadingDialog.isShowing) {
                            loadingDialog.dismiss()
                        }
                        DemoApplication.getInstance().nowSelectDevice.setChangeName(true)
                    } else {
                        showToast(getString(R.string.xiugai_mingcheng_shibai))
                    }
                }
            }
            // Everything except the rename result is handled only while the main control screen
            // exists and shows view number 2; the rename result above is handled on any view.
            if (MainControlActivity.instance != null && MainControlActivity.instance!!.nowShowViewNumber == 2) {
                var strMac = intent.getStringExtra("BLE_MAC")
                // Only replies from the currently selected device are used; these broadcasts carry
                // the address under "BLE_MAC", while the rename result uses "MAC".
                if (strMac.equals(DemoApplication.getInstance().nowSelectDevice.address, ignoreCase = true)) {
                    if (strAction.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO", ignoreCase = true)) {
                        // 接收到了电池运行状态返回的数据
                        var deviceWorkInfo = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]
                        // Throws if the selected address has no entry in deviceStateMap yet.
                        var strAlermInfo1 = deviceWorkInfo!!.alarmInfo1

                        // Walks each alarm string from its last character to its first, passing
                        // one character and its index, so the index is the character's position
                        // counted from the left.
                        for (i in strAlermInfo1.length - 1 downTo 0) {
                            //报警数据1
                            alarmInfoByNumber1(strAlermInfo1.substring(i, i + 1), i)
                        }
                        var strAlermInfo2 = deviceWorkInfo.alarmInfo2
                        for (i in strAlermInfo2.length - 1 downTo 0) {
                            //报警数据2
                            alarmInfoByNumber2(strAlermInfo2.substring(i, i + 1), i)
                        }
                        var strAlermInfo3 = deviceWorkInfo.alarmInfo3
                        for (i in strAlermInfo3.length - 1 downTo 0) {
                            //报警数据3
                            alarmInfoByNumber3(strAlermInfo3.substring(i, i + 1), i)
                        }

                        var strAlermInfo4 = deviceWorkInfo.alarmInfo4
                        for (i in strAlermInfo4.length - 1 downTo 0) {
                            //报警数据4
                            alarmInfoByNumber4(strAlermInfo4.substring(i, i + 1), i)
                        }
                        chaxungaojing()

                        // Once the run info is parsed, a read of 3 at location 201 is sent; its
                        // "PWD" reply then triggers the read of 5 at location 217 below, so these
                        // reads follow each other.
                        var dataByPwd = CreateCtrDataHelper.getReadDataByLocNumber(201, 3)
                        ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.address]?.startSendData(dataByPwd)

                    } else if (strAction.equals("BROADCAST_RECVPIPE_TYPE_SETINFO", ignoreCase = true)) {
                        // 是接收到了读取到设置数据的广播
                        var deviceWorkInfo = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]
                        // The wake duration is byte 10 of the read-settings reply; Byte is signed,
                        // so the stored text ranges from "-128" to "127".
                        oldTime = deviceWorkInfo!!.contentByteArrayByReadSet[10].toInt().toString()
                        updateUI()
                    } else if (strAction.equals("BROADCAST_RECVPIPE_TYPE_PWD", ignoreCase = true)) {
                        // 接收到了密码的返回数据

                        var dataByPwd = CreateCtrDataHelper.getReadDataByLocNumber(217, 5)

                        ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.address]?.startSendData(dataByPwd)

                    } else if (strAction.equals("BROADCAST_RECVPIPE_TYPE_READ_NEW_ALARM", ignoreCase = true)) {
                        // 接收到了报警信息的返回数据
                        if (DemoApplication.getInstance().getValueBySharedPreferences("alarmType").equals("")) {
                            // With no saved "alarmType", the alarm type defaults to 2; a saved
                            // value that is not an integer makes toInt throw.
                            isDDState = 2
                        } else {
                            isDDState = DemoApplication.getInstance().getValueBySharedPreferences("alarmType").toInt()
                        }

                    } else if (strAction.equals("BROADCAST_BMS_WRITE_DATA", ignoreCase = true)) {
                        var strKey = intent.getStringExtra("D206")
                        // A write was acknowledged, so the pending timeout is cancelled and
                        // periodic sending resumes one second later.
                        mHandler.removeCallbacks(outTimeRunnable)
                        mHandler.postDelayed(timeRunnable, 1000)
                    } else if (strAction.equals("BROADCAST_WRITE_COMMUNICATION_SOC_ALARM", ignoreCase = true)) {
                        mHandler.removeCallbacks(outTimeRunnable)
                        mHandler.postDelayed(timeRunnable, 1000)
                    }
                }
            }

        }
    }
    /**
     * Resumes the main screen's periodic send timer on the UI thread; throws if that screen's
     * instance is null when this runs.
     */
    var timeRunnable = object : Runnable {
        override fun run() {
            runOnUiThread {
                // 重新开启定时器
                MainControlActivity.instance!!.startSendTimer(true)
            }
        }
    }
    /**
     * Timeout path; it resumes the same send timer as timeRunnable, so sending restarts whether or
     * not the write is acknowledged.
     */
    var outTimeRunnable = object : Runnable {
        override fun run() {
            runOnUiThread {
                // 重新开启定时器
                MainControlActivity.instance!!.startSendTimer(true)
            }
        }
    }
    private var mp: MediaPlayer = MediaPlayer()
    /**
     * Both lazy timers lock on the same interned "newtag" string, so their first creations are
     * serialised against each other.
     */
    private val countDownTimer by lazy ("newtag")
    {
        CountDownTimerTask(this)
    }
    private val countDownTimer2 by lazy ("newtag")
    {
        CountDownTimer2Task(this)
    }
}
