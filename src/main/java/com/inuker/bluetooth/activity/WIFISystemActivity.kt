/*
 * Shows the settings screen for the currently selected device and sends control writes to it.
 * onCreate binds the views and fills them from the DataAnalysisHelper.deviceStateMap entry for
 * deviceInfo.iotId. It then registers a receiver that refreshes the same views when data
 * broadcasts arrive. Taps on the two switches or on the restart and calibration rows pass through
 * confirm and password dialogs and end in sendDataByValue, which writes through DemoApplication.
 * The password state is kept in WIFIMainControlActivity.instance.isCheckedPwd, so after one
 * successful check the password dialog is skipped on later writes.
 */
package com.inuker.bluetooth.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bean.CKDeviceInfoBean
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.fragment.HomeFragment
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.CheckPwdDialog
import com.inuker.bluetooth.view.SystemtipsDailog

/**
 * Every read of deviceInfo and of its deviceStateMap entry uses !!, so this activity throws unless
 * HomeFragment has a selected device and the state map already holds an entry for its iotId when
 * the screen opens.
 */
class WIFISystemActivity : BaseActivity(), View.OnClickListener {
    lateinit var areaAddWindowHint2: AreaAddWindowHint

    /**
     * The Boolean stored in each switch's tag records whether that switch is on, and onClick reads
     * it to decide which value to write.
     */
    private lateinit var imgChongSwitch: ImageView
    private lateinit var imgFangSwitch: ImageView
    private lateinit var lychangepass: LinearLayout
    private lateinit var lychongqi: LinearLayout
    private lateinit var lyshengji: LinearLayout
    private lateinit var lyjiaozhun: LinearLayout

    private lateinit var tvBLEName: TextView
    private lateinit var tvRatedCapacity: TextView
    private lateinit var tvBatteryProductionDate: TextView
    private lateinit var tvBatteryCode: TextView
    private lateinit var tvFirmware: TextView

    /**
     * The views must be found before init() and bindReceiver(), because both read the lateinit
     * view fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system)

        imgChongSwitch = findViewById(R.id.imgChongSwitch)
        imgFangSwitch = findViewById(R.id.imgFangSwitch)
        lychangepass = findViewById(R.id.lychangepass)
        lychongqi = findViewById(R.id.lychongqi)
        lyshengji = findViewById(R.id.lyshengji)
        lyjiaozhun = findViewById(R.id.lyjiaozhun)
        tvBLEName = findViewById(R.id.tvBLEName)
        tvRatedCapacity = findViewById(R.id.tvRatedCapacity)
        tvBatteryProductionDate = findViewById(R.id.tvBatteryProductionDate)
        tvBatteryCode = findViewById(R.id.tvBatteryCode)
        tvFirmware = findViewById(R.id.tvFirmware)

        init()

        bindReceiver()
    }


    /**
     * The receiver is registered as not exported, so broadcasts from other apps are not delivered
     * to it.
     */
    private fun bindReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO")
        intentFilter.addAction("BROADCAST_BMS_WRITE_DATA")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_READ_DEVICE_PARAMETER")
        intentFilter.addAction("BROADCAST_BMS_ALI_DATA_00TO7E")

        //注册自定义广播
        mContext.registerReceiver(broadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED)
    }


    /**
     * Wires every clickable view to onClick, then fills the labels and switch states from the
     * device's cached state.
     */
    private fun init() {
        imgChongSwitch.setOnClickListener(this)
        imgFangSwitch.setOnClickListener(this)
        lychangepass.setOnClickListener(this)
        lychongqi.setOnClickListener(this)
        lyshengji.setOnClickListener(this)
        lyjiaozhun.setOnClickListener(this)

        tvBLEName.text = deviceInfo.nickName

        // Byte 53 of the run data drives the first switch and byte 54 the second, and a value of
        // exactly 1 counts as on here.
        imgChongSwitch.tag = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[53] == 1
        if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[53] == 1) {
            imgChongSwitch.setImageResource(R.drawable.img_green_delete)
        } else {
            imgChongSwitch.setImageResource(R.drawable.img_red_add)
        }
        imgFangSwitch.tag = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[54] == 1
        if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[54] == 1) {
            imgFangSwitch.setImageResource(R.drawable.img_green_delete)
        } else {
            imgFangSwitch.setImageResource(R.drawable.img_red_add)
        }
        // The first set value is divided by ten with integer division, so a stored 125 is shown as
        // "12Ah".
        tvRatedCapacity.text =
            resources.getString(R.string.RatedCapacity1) + " " +
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[0] / 10 + "Ah"
        tvBatteryProductionDate.text =
            resources.getString(R.string.BatteryProductionDate1) + " " +
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.strProductionTime
        tvBatteryCode.text =
            resources.getString(R.string.BatteryCode) + " " +
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.strVersionByMachine
        tvFirmware.text =
            resources.getString(R.string.Firmware) + " " +
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.strVersionByApplication

    }


    /**
     * The two switches write to locations 165 (0xA5) and 166 (0xA6), and the new value is the
     * opposite of the current tag.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.imgChongSwitch -> {
                // The tag flips and the write is requested in one step. Cancelling the confirm or
                // password dialog restores the tag. The next SETINFO or 00TO7E broadcast resets
                // the tag from bytes 53 and 54.
                if (v.tag.toString().toBoolean()) {
                    imgChongSwitch.tag = false
                    // Location 165 is 0xA5, which sendDataByValue sends only after one more
                    // confirm dialog.
                    sendDataByValue(165,0)
                }else{
                    imgChongSwitch.tag = true
                    sendDataByValue(165,1)
                }
            }

            R.id.imgFangSwitch -> {
                if (v.tag.toString().toBoolean()) {
                    imgFangSwitch.tag = false
                    sendDataByValue(166,0)
                }else{
                    imgFangSwitch.tag = true
                    sendDataByValue(166,1)
                }
            }

            R.id.lychangepass -> {
                startActivity(Intent(mContext, WIFISetPwdActivity::class.java))
            }

            R.id.lychongqi -> {
                // The row's tag is read as hexadecimal, so a tag of "F0" gives 0xF0, the restart
                // location that also closes WIFIMainControlActivity in sureCtrAction.
                showrestartsystemtips("${v.tag}".toInt(16), v)
            }

            R.id.lyshengji -> {
                // The firmware update row calls WIFILiveDataActivity.instance directly, so the row
                // only works while that instance is set.
                WIFILiveDataActivity.instance.getSecurityCode2()
            }

            R.id.lyjiaozhun -> {
                showxiaozhunsystemtips("${v.tag}".toInt(16), v)
            }
        }
    }

    /**
     * Shows a restart confirm dialog, and on confirm picks a message for iTag and continues to
     * sureCtrAction, asking for the control password first if it has not yet been checked.
     */
    private fun showrestartsystemtips(iTag: Int, v: View) {
        SystemtipsDailog(
            mContext,
            0,
            getString(R.string.restartdevice),
            object : SystemtipsDailog.PeriodListener {
                override fun refreshListener() {
                    var strMsg = ""
                    // iNowValue is never changed, so every restart, reset or restore write sends
                    // the value 0.
                    var iNowValue = 0
                    // strMsg stays empty for any tag other than 0xF0, 0xF2 and 0xF3.
                    when (iTag) {
                        0xF0 -> {
                            strMsg =
                                (getString(R.string.queding_chongqi)).toString()
                        }

                        0xF2 -> {
                            strMsg =
                                (getString(R.string.queding_qingling)).toString()
                        }

                        0xF3 -> {
                            strMsg =
                                (getString(R.string.queding_huifu)).toString()
                        }
                    }

                    // The password flag is checked here and again in checkedPwd and
                    // sendDataByValue, and the first successful dialog sets it true, so the later
                    // checks pass straight through.
                    if (WIFIMainControlActivity.instance!!.isCheckedPwd) {
                        sureCtrAction(iTag, iNowValue, v, strMsg)
                    } else {
                        val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                        dialog.setOldPwd(DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.strControlPwd)
                        dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                            override fun onClick(pwd: String) {
                                WIFIMainControlActivity.instance!!.isCheckedPwd = true
                                sureCtrAction(iTag, iNowValue, v, strMsg)
                            }

                            override fun onCancel() {
                            }
                        })
                        dialog.show()
                    }
                }

                override fun cancelListener() {}
            }).show()
    }


    /**
     * Uses the same flow as showrestartsystemtips and the same tag-to-message table; only the text
     * of the first dialog differs.
     */
    private fun showxiaozhunsystemtips(iTag: Int, v: View) {
        SystemtipsDailog(
            mContext,
            0,
            getString(R.string.xiaozhunmsg),
            object : SystemtipsDailog.PeriodListener {
                override fun refreshListener() {
                    var strMsg = ""
                    var iNowValue = 0
                    when (iTag) {
                        0xF0 -> {
                            strMsg =
                                (getString(R.string.queding_chongqi)).toString()
                        }

                        0xF2 -> {
                            strMsg =
                                (getString(R.string.queding_qingling)).toString()
                        }

                        0xF3 -> {
                            strMsg =
                                (getString(R.string.queding_huifu)).toString()
                        }
                    }

                    if (WIFIMainControlActivity.instance!!.isCheckedPwd) {
                        sureCtrAction(iTag, iNowValue, v, strMsg)
                    } else {
                        val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                        dialog.setOldPwd(DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.strControlPwd)
                        dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                            override fun onClick(pwd: String) {
                                WIFIMainControlActivity.instance!!.isCheckedPwd = true
                                sureCtrAction(iTag, iNowValue, v, strMsg)
                            }

                            override fun onCancel() {
                            }
                        })
                        dialog.show()
                    }
                }

                override fun cancelListener() {}
            }).show()
    }

    var sendValue = 0

    var sendLocation = 0

    /**
     * Posted one second after a write broadcast arrives, to call startSendTimer(true) again.
     */
    lateinit var timeRunnable: Runnable

    //等待超时
    lateinit var outTimeRunnable: Runnable
    /**
     * Both successful writes and timeouts end in startSendTimer(true): timeRunnable runs after a
     * write broadcast, and outTimeRunnable runs when no broadcast arrives within five seconds.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Broadcasts are ignored unless the main control screen reports view number 3 as
            // shown.
            if (WIFIMainControlActivity.instance?.nowShowViewNumber == 3) {
                val strBLEMac = intent.getStringExtra("BLE_MAC")
                // The BLE_MAC extra is compared with iotId ignoring case, and RUNINFO is excluded
                // even though it is registered. Of the other actions, only SETINFO, WRITE_DATA and
                // 00TO7E change anything in the branches below.
                if (strBLEMac.equals(deviceInfo.iotId, true)
                    && !action.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO", true)
                ) {
                    if (action.equals("BROADCAST_RECVPIPE_TYPE_SETINFO", true)) {

                        // In this branch any nonzero byte turns a switch on, while init and the
                        // 00TO7E branch accept only the value 1.
                        imgChongSwitch.tag = (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[53] != 0)
                        if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[53] != 0) {
                            imgChongSwitch.setImageResource(R.drawable.img_green_delete)
                        } else {
                            imgChongSwitch.setImageResource(R.drawable.img_red_add)
                        }
                        imgFangSwitch.tag = (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[54] != 0)
                        if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[54] != 0) {
                            imgFangSwitch.setImageResource(R.drawable.img_green_delete)
                        } else {
                            imgFangSwitch.setImageResource(R.drawable.img_red_add)
                        }
                        tvRatedCapacity.text =
                            resources.getString(R.string.RatedCapacity1) + " " +
                                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[0] / 10 + "Ah"

                        // Each SETINFO update is followed by a read request built from 0xA9 and 37
                        // for the same device.
                        sendData(CreateCtrDataHelper.getReadDataByLocNumber(0xA9, 37))

                    } else if (action.equals("BROADCAST_BMS_WRITE_DATA", true)) {
                        //APP发送回调：APP发送数据
                        mHandler.removeCallbacks(outTimeRunnable)
                        // Cancelling the five-second timeout first means startSendTimer(true) runs
                        // once, one second after the write broadcast, and not a second time when
                        // the timeout expires.
                        mHandler.postDelayed(timeRunnable, 1000)
                    } else if (action.equals("BROADCAST_BMS_ALI_DATA_00TO7E", true)) {

                        // Production date, battery code and firmware text are refreshed only by
                        // this broadcast; the switches and capacity are also refreshed by SETINFO.
                        tvBatteryProductionDate.text =
                            resources.getString(R.string.BatteryProductionDate1) + " " +
                                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.strProductionTime
                        tvBatteryCode.text =
                            resources.getString(R.string.BatteryCode) + " " +
                                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.strVersionByMachine
                        tvFirmware.text =
                            resources.getString(R.string.Firmware) + " " +
                                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.strVersionByApplication


                        imgChongSwitch.tag = (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[53] == 1)
                        if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[53] == 1) {
                            imgChongSwitch.setImageResource(R.drawable.img_green_delete)
                        } else {
                            imgChongSwitch.setImageResource(R.drawable.img_red_add)
                        }
                        imgFangSwitch.tag = (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[54] == 1)
                        if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[54] == 1) {
                            imgFangSwitch.setImageResource(R.drawable.img_green_delete)
                        } else {
                            imgFangSwitch.setImageResource(R.drawable.img_red_add)
                        }
                        tvRatedCapacity.text =
                            resources.getString(R.string.RatedCapacity1) + " " +
                                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[0] / 10 + "Ah"

                    }
                }
            }
        }
    }

    /**
     * Removing both runnables stops a pending timer callback from calling WIFIMainControlActivity
     * after this screen has closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
        mHandler.removeCallbacks(timeRunnable)
        mHandler.removeCallbacks(outTimeRunnable)
    }


    /**
     * Reads the selected device from HomeFragment on every access and does not cache it, so each
     * use sees the current selection.
     */
    val deviceInfo: CKDeviceInfoBean
        get() {
            return HomeFragment.instance.nowCkDeviceInfoBean!!
        }


    /**
     * The runnables are set in the constructor, before onCreate, so onDestroy and the receiver can
     * always use them, even if no write was ever sent.
     */
    init {
        //计时器
        timeRunnable = Runnable {
            runOnUiThread {
                WIFIMainControlActivity.instance!!.startSendTimer(true)
            }
        }
        outTimeRunnable = Runnable { //等待MCU回复超时
            runOnUiThread {
                WIFIMainControlActivity.instance!!.startSendTimer(true)
            }
        }
    }

    /**
     * Sends the write through checkedPwd. For location 0xF0 it then finishes
     * WIFIMainControlActivity right after the send is started, without waiting for any reply.
     */
    internal fun sureCtrAction(
        iLocation: Int,
        iValue: Int,
        view: View,
        strMsg: String,
    ) {

        checkedPwd(iLocation, iValue, view)

        if (iLocation == 0xF0) {//重启
            WIFIMainControlActivity.instance?.finish()
        }
    }

    /**
     * Hides the keyboard and sends once the password is known to be checked. Otherwise it shows
     * the password dialog, and after a successful entry it sets the shared flag and then sends.
     */
    private fun checkedPwd(iLocation: Int, iValue: Int, view: View) {
        if (WIFIMainControlActivity.instance!!.isCheckedPwd) {
            hideInputMethodManager(view)
            sendDataByValue(iLocation, iValue)
        } else {
            val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
            dialog.setOldPwd(DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.strControlPwd)
            dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(pwd: String) {
                    WIFIMainControlActivity.instance!!.isCheckedPwd = true
                    hideInputMethodManager(view)
                    // The send is posted to the UI thread because sendDataByValue may open a
                    // dialog and touches views.
                    runOnUiThread {
                        sendDataByValue(iLocation, iValue)
                    }
                }

                override fun onCancel() {
                }
            })
            dialog.show()
        }
    }

    /**
     * Hides the soft keyboard that is tied to the window of the given view.
     */
    fun hideInputMethodManager(view: View) {
        val systemService = view.context.getSystemService(INPUT_METHOD_SERVICE)
        val manager = systemService as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Locations 0xA5 and 0xA6 need one more confirm dialog before the write is sent, and every
     * other location is written at once. Each sent write calls startSendTimer(false) and arms the
     * five-second outTimeRunnable.
     */
    private fun sendDataByValue(iLocation: Int, iValue: Int) {
        if (WIFIMainControlActivity.instance!!.isCheckedPwd) {
            if (iLocation != 0xa5 && iLocation != 0xa6) {
                val strWriteData = CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
                sendData(strWriteData)
                WIFIMainControlActivity.instance!!.startSendTimer(false)
                // If no BROADCAST_BMS_WRITE_DATA arrives within five seconds, outTimeRunnable
                // calls startSendTimer(true).
                mHandler.postDelayed(outTimeRunnable, 5000)
            } else {
                SystemtipsDailog(
                    mContext,
                    0,
                    getString(R.string.shifou_yao_kongzhi_chongfangdian_kaiguan),
                    object : SystemtipsDailog.PeriodListener {
                        override fun refreshListener() {
                            val strWriteData =
                                CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
                            sendData(strWriteData)
                            WIFIMainControlActivity.instance!!.startSendTimer(false)
                            mHandler.postDelayed(outTimeRunnable, 5000)
                        }

                        override fun cancelListener() {
                            // Declining the switch confirm puts the tag back, so the next tap asks
                            // for the same change again.
                            restoreSwitchTag(iLocation, iValue)
                        }
                    }).show()
            }
        } else {
            val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
            dialog.setOldPwd(DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.strControlPwd)
            dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(pwd: String) {
                    WIFIMainControlActivity.instance!!.isCheckedPwd = true
                    if (iLocation != 0xa5 && iLocation != 0xa6) {
                        val strWriteData =
                            CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
                        sendData(strWriteData)
                        runOnUiThread {
                            WIFIMainControlActivity.instance!!.startSendTimer(false)
                        }
                        mHandler.postDelayed(outTimeRunnable, 5000)
                    } else {
                        SystemtipsDailog(
                            mContext,
                            0,
                            getString(R.string.shifou_yao_kongzhi_chongfangdian_kaiguan),
                            object : SystemtipsDailog.PeriodListener {
                                override fun refreshListener() {
                                    val strWriteData =
                                        CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
                                    sendData(strWriteData)
                                    runOnUiThread {
                                        WIFIMainControlActivity.instance!!.startSendTimer(false)
                                    }
                                    mHandler.postDelayed(outTimeRunnable, 5000)
                                }

                                override fun cancelListener() {
                                    restoreSwitchTag(iLocation, iValue)
                                }
                            }).show()
                    }
                }

                override fun onCancel() {
                    // Cancelling the password dialog also restores the switch tag. For non-switch
                    // locations restoreSwitchTag changes nothing.
                    restoreSwitchTag(iLocation, iValue)
                }
            })
            dialog.show()
        }
    }

    /**
     * iValue is the requested new value, so the old tag is its opposite. For example, a tap on an
     * on switch requests 0, and a cancel here sets the tag back to 0 == 0, which is true.
     */
    private fun restoreSwitchTag(iLocation: Int, iValue: Int) {
        if (iLocation == 0xa5) imgChongSwitch.tag = iValue == 0
        if (iLocation == 0xa6) imgFangSwitch.tag = iValue == 0
    }


    /**
     * Every write and read request goes to DemoApplication along with the current device's iotId,
     * and the string is passed on unchanged.
     */
    fun sendData(strData: String) {
        DemoApplication.getInstance()
            .StartSendDataByIotIdTimeOut(deviceInfo.iotId, strData)
    }

}
