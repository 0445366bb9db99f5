/*
 * Shows and edits the system settings of the BLE device selected in DemoApplication: identity and
 * capacity text, two switch images, and the communication-mode and protocol-type registers.
 * Commands are built by CreateCtrDataHelper and sent through the object that
 * ConnectTypeActivity.bleCombination maps to the device address. Replies arrive as broadcasts, and
 * the receiver reads the decoded values from DataAnalysisHelper.deviceStateMap. Writes started by
 * the user wait for MainControlActivity.isCheckedPwd and show a CheckPwdDialog first when it is
 * false. Around writes, MainControlActivity's send timer is turned off and later restarted by
 * delayed runnables on mHandler.
 */
package com.inuker.bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.inuker.bluetooth.adapter.SelectTypeAdapter
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.CheckPwdDialog
import com.inuker.bluetooth.view.CustomSpinner
import com.inuker.bluetooth.view.SystemtipsDailog

import java.lang.reflect.Method
import java.util.ArrayList
import java.util.Locale

/**
 * Acts as the click listener for the six views wired in init, and dispatches on view id in
 * onClick.
 */
class SystemActivity : BaseActivity(), View.OnClickListener {
    /**
     * The tags of the two switch images hold a Boolean for the current state; it is set from
     * SETINFO data and flipped as soon as the image is tapped.
     */
    private lateinit var imgChongSwitch: ImageView
    private lateinit var imgFangSwitch: ImageView
    private lateinit var lychangepass: LinearLayout
    private lateinit var lychongqi: LinearLayout
    private lateinit var lyshengji: LinearLayout
    private lateinit var lyjiaozhun: LinearLayout
    private lateinit var tvBLEName: TextView
    private lateinit var tvBatteryCode: TextView
    private lateinit var tvBatteryProductionDate: TextView
    private lateinit var tvFirmware: TextView
    private lateinit var tvRatedCapacity: TextView

    private lateinit var spiProtocolType: CustomSpinner
    /**
     * A read value is passed straight to setSelection as a position, so this list order maps
     * device codes to names; for example, a value of 8 selects Victron.
     */
    private val protocolTypeData = ArrayList<String>()
    private lateinit var selectProtocolTypeAdapter: SelectTypeAdapter

    private lateinit var spiCommunicationMode: CustomSpinner
    private val communicationModeData = ArrayList<String>()
    private lateinit var selectCommunicationModeAdapter: SelectTypeAdapter
    private lateinit var tvRedType: TextView
    private lateinit var tvSetType: TextView

    /**
     * The views must be bound before init and communicationModeProtocolTypeInit touch them, and
     * the receiver is registered before the first read so that its reply is caught.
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
        tvBatteryCode = findViewById(R.id.tvBatteryCode)
        tvBatteryProductionDate = findViewById(R.id.tvBatteryProductionDate)
        tvFirmware = findViewById(R.id.tvFirmware)
        tvRatedCapacity = findViewById(R.id.tvRatedCapacity)
        spiProtocolType = findViewById(R.id.spiProtocolType)
        spiCommunicationMode = findViewById(R.id.spiCommunicationMode)
        tvRedType = findViewById(R.id.tvRedType)
        tvSetType = findViewById(R.id.tvSetType)
        init()
        communicationModeProtocolTypeInit()
        bindReceiver()
        //read communication mode and protocol type
        val strCmd1 = CreateCtrDataHelper.getReadDataByLocNumber(0X00D1, 0X02)
        // If no connection object is stored for the address, the safe call below skips the send
        // without an error, while the !! on the singletons throws if either is missing.
        val regulate =
            ConnectTypeActivity.getInstance()!!.bleCombination.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)
        regulate?.startSendData(strCmd1)
    }

    /**
     * Fills both spinners, wires their open and close styling, and hooks up the read and set
     * buttons plus a resume hook on MainControlActivity.
     */
    private fun communicationModeProtocolTypeInit() {
        protocolTypeData.add("Standard")
        protocolTypeData.add("PYLON")
        protocolTypeData.add("GROWAT")
        protocolTypeData.add("SOFAR")
        protocolTypeData.add("VOLTRONICPOWER")
        protocolTypeData.add("GOODWE")
        protocolTypeData.add("SRNE")
        protocolTypeData.add("MUST")
        protocolTypeData.add("Victron")
        protocolTypeData.add("SMA")
        protocolTypeData.add("DEYE")
        protocolTypeData.add("AISWEI")
        protocolTypeData.add("SACOLAR")
        protocolTypeData.add("SOLARK")
        protocolTypeData.add("XMT")
        protocolTypeData.add("SOLIS")
        protocolTypeData.add("LUXPOWERTEK")
        protocolTypeData.add("STUDER")
        protocolTypeData.add("SOROTEC")
        selectProtocolTypeAdapter = SelectTypeAdapter(this, protocolTypeData)
        spiProtocolType.setAdapter(selectProtocolTypeAdapter)
        // Swaps between the bordered and borderless backgrounds so an open drop-down is visibly
        // marked.
        spiProtocolType.setSpinnerEventsListener(object : CustomSpinner.OnSpinnerEventsListener {
            override fun onSpinnerOpened() {
                spiProtocolType!!.setBackgroundResource(R.drawable.spinner_bg_have_border)
            }

            override fun onSpinnerClosed() {
                spiProtocolType!!.setBackgroundResource(R.drawable.spinner_bg_no_border)
            }
        })
        // Positions here are device values for the mode: 0 is RS485 and 1 is CAN.
        communicationModeData.add("RS485")
        communicationModeData.add("CAN")
        selectCommunicationModeAdapter = SelectTypeAdapter(this, communicationModeData)
        spiCommunicationMode.setAdapter(selectCommunicationModeAdapter)
        spiCommunicationMode.setSpinnerEventsListener(object : CustomSpinner.OnSpinnerEventsListener {
            override fun onSpinnerOpened() {
                spiCommunicationMode!!.setBackgroundResource(R.drawable.spinner_bg_have_border)
            }

            override fun onSpinnerClosed() {
                spiCommunicationMode!!.setBackgroundResource(R.drawable.spinner_bg_no_border)
            }
        })
        // Reads the mode and protocol again and keeps a loading dialog up until
        // setOutTimeRunnable1 dismisses it after 5 seconds.
        tvRedType.setOnClickListener {
            val strCmd1 = CreateCtrDataHelper.getReadDataByLocNumber(0X00D1, 0X02)
            val regulate =
                ConnectTypeActivity.getInstance()!!.bleCombination.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)
            regulate?.startSendData(strCmd1)
            loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
            mHandler.postDelayed(setOutTimeRunnable1, 5000)
        }
        tvSetType.setOnClickListener {
            // The selected item ids are sent as the register values, matching how read values are
            // used as positions.
            val iCommunicationMode = spiCommunicationMode.getSelectedItemId().toInt()
            val iProtocolType = spiProtocolType.getSelectedItemId().toInt()
            // Each value becomes four upper-case hex digits; mode 1 with protocol 8 gives 0001 and
            // 0008, so the payload is 00010008 across the two registers.
            val strCommunicationMode = String.format(Locale.ENGLISH,"%04X", iCommunicationMode)
            val strProtocolType = String.format(Locale.ENGLISH,"%04X", iProtocolType)
            var strCmd =
                CreateCtrDataHelper.getWriteDataByLocNumber(0X00D1, strCommunicationMode+strProtocolType, 0X02)

            // Once the password has been checked in this session, the confirm window opens
            // directly.
            if (MainControlActivity.instance!!.isCheckedPwd) {
                setDataWindow(strCmd,getString(R.string.shifou_shezhi_xieyi) + getString(R.string.tishi)+getString(R.string.xuanpei_gongneng),false)
            } else {
                // The dialog is given the stored control password; its onClick is treated as a
                // passed check, so isCheckedPwd is set and later writes skip the prompt.
                var dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                dialog.setOldPwd(
                    DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)!!.strControlPwd
                )
                dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                    override fun onClick(struPwd: String?) {
                        // Moves to the UI thread before opening the next window from the dialog
                        // callback.
                        runOnUiThread {
                            MainControlActivity.instance?.isCheckedPwd = true
                            setDataWindow(strCmd, getString(R.string.shifou_shezhi_xieyi) + getString(R.string.tishi)+getString(R.string.xuanpei_gongneng),false)
                        }
                    }

                    override fun onCancel() {
                    }
                })
                dialog.show()
            }
        }
        // When MainControlActivity resumes, both drop-downs are closed so that none stays open
        // over the page.
        MainControlActivity.instance!!.OnResumeListener(object : MainControlActivity.OnLifeCycleListener {
            override fun OnResumeListener() {
                hideSpinnerDropDown(spiProtocolType)
                hideSpinnerDropDown(spiCommunicationMode)
            }
        })
    }

    lateinit var areaAddWindowHint2: AreaAddWindowHint

    /**
     * These hold the register location and value last parsed from a confirmed command in
     * setDataWindow.
     */
    var sendLocation: Int = 0
    var sendValue: Int = 0

    /**
     * Opens a confirm window showing str; nothing is sent until the user confirms.
     */
    fun setDataWindow(strCmd:String, str:String,isCommunicationMode:Boolean) {
        AreaAddWindowHint(mContext, R.style.dialog_style, "", object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(txtPeriod: String?) {
                    runOnUiThread {
                        // Characters 4 to 7 hold the location in hex; for example, 00D1 gives 209.
                        val strLoc = strCmd.substring(4, 8)
                        sendLocation = strLoc.toInt(16)
                        val strDeviceModel = strCmd.substring(0, 4)
                        // A command starting with D206 (case-insensitive) carries its value in
                        // characters 8 to 11; any other command takes it from characters 12 to 19.
                        // The string must be at least 12 or 20 characters long, or substring
                        // throws.
                        if (strDeviceModel.equals("D206", true)) {
                            val strValue = strCmd.substring(8, 12)
                            sendValue = strValue.toInt(16)
                        } else {
                            val strValue = strCmd.substring(12, 20)
                            sendValue = strValue.toInt(16)
                        }

                        val regulate =
                            ConnectTypeActivity.getInstance()!!.bleCombination.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)
                        regulate?.startSendData(strCmd)
                        // Only for the communication-mode case does the window wait up to 20
                        // seconds for a reply while polling is turned off.
                        if(isCommunicationMode){
                            loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                            mHandler.postDelayed(setOutTimeRunnable, 20000)
                            MainControlActivity.instance!!.startSendTimer(false)
                        }
                    }
                }
            },
                str
            ).show()
    }

    /**
     * Fires when a communication-mode change gets no reply in time: it drops the loading dialog,
     * shows a timeout toast and restarts polling after 1 second.
     */
    var setOutTimeRunnable: Runnable = object : Runnable {
        override fun run() {
            runOnUiThread {
                loadingDialog!!.dismiss()
                showToast(getString(R.string.chongxing_chaoshi))
                // Removing the pending timeRunnable first keeps a single restart scheduled when
                // several timeouts overlap.
                mHandler.removeCallbacks(timeRunnable)
                mHandler.postDelayed(timeRunnable, 1000)
            }
        }
    }

    // closes an open drop-down by calling Spinner's hidden onDetachedFromWindow
    fun hideSpinnerDropDown(spinner: Spinner) {
        // If the reflective call fails, the error is only logged and the drop-down stays open.
        try {
            val method: Method = Spinner::class.java.getDeclaredMethod("onDetachedFromWindow")
            method.isAccessible = true
            method.invoke(spinner)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ends the 5-second wait started by tvRedType: it dismisses the loading dialog and restarts
     * polling 1 second later, with no toast.
     */
    var setOutTimeRunnable1: Runnable = object : Runnable {
        override fun run() {
            runOnUiThread {
                loadingDialog!!.dismiss()
                mHandler.removeCallbacks(timeRunnable)
                mHandler.postDelayed(timeRunnable, 1000)
            }
        }
    }


    /**
     * The six actions cover run and set data, write acknowledgements, device parameters and the
     * mode and protocol replies.
     */
    private fun bindReceiver() {
        var intentFilter: IntentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO")
        intentFilter.addAction("BROADCAST_BMS_WRITE_DATA")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_READ_DEVICE_PARAMETER")
        intentFilter.addAction("BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE")
        intentFilter.addAction("BROADCAST_READ_COMMUNICATION_MODE")
        // RECEIVER_NOT_EXPORTED keeps these action strings from being delivered by other apps.
        mContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Broadcasts are ignored unless MainControlActivity exists and shows view 3, the view
            // this page uses.
            if (MainControlActivity.instance != null&&MainControlActivity.instance!!.NowShowViewNumber==3) {
                // Replies for another device are dropped by a case-insensitive MAC comparison; a
                // missing BLE_MAC extra also leads to a return.
                if(!intent.getStringExtra("BLE_MAC").equals(DemoApplication.getInstance()!!.nowSelectDevice!!.address,true)){
                    return
                }
                if (action.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO", true)) {
                } else if (action.equals("BROADCAST_RECVPIPE_TYPE_SETINFO", true)) {
                    // Index 53 of the run data drives imgChongSwitch and index 54 drives
                    // imgFangSwitch: only a value of exactly 1 gives tag true and the green image,
                    // while null, 0 or 2 give false and the red image.
                    val iChongSwitch =
                        DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance()!!.nowSelectDevice!!.address]!!.contentByteArrayByReadRun[53]
                    imgChongSwitch!!.tag = iChongSwitch != null && iChongSwitch == 1
                    if (iChongSwitch == null || iChongSwitch != 1) {
                        imgChongSwitch!!.setImageResource(R.drawable.img_red_add)
                    } else {
                        imgChongSwitch!!.setImageResource(R.drawable.img_green_delete)
                    }
                    val iFangSwitch =
                        DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance()!!.nowSelectDevice!!.address]!!.contentByteArrayByReadRun[54]
                    imgFangSwitch.tag = iFangSwitch != null && iFangSwitch == 1
                    if (iFangSwitch == null || iFangSwitch != 1) {
                        imgFangSwitch!!.setImageResource(R.drawable.img_red_add)
                    } else {
                        imgFangSwitch!!.setImageResource(R.drawable.img_green_delete)
                    }
                    // The first set value is in tenths, and integer division truncates it: 1005 is
                    // shown as 100Ah.
                    tvRatedCapacity.setText(
                        resources.getString(R.string.RatedCapacity1) + " " +
                                ((DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance()!!.nowSelectDevice!!.address]!!.contentByteArrayByReadSet[0] as Number).toInt() / 10) + "Ah"
                    )
                    // Continues with a read of 0x25 (37) registers starting at 0xA9.
                    val strCmd = CreateCtrDataHelper.getReadDataByLocNumber(0XA9, 0x25)
                    val regulate =
                        ConnectTypeActivity.getInstance()!!.bleCombination.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)
                    regulate?.startSendData(strCmd)
                } else if (action.equals("BROADCAST_RECVPIPE_TYPE_READ_DEVICE_PARAMETER", true)) {
                    // The three text lines come from strings already decoded into the device
                    // state, shown after their resource labels.
                    tvBatteryProductionDate.setText(
                        resources.getString(R.string.BatteryProductionDate1) + " " + DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance()!!.nowSelectDevice!!.address]!!.strProductionTime
                    )
                    tvBatteryCode.setText(resources.getString(R.string.BatteryCode) + " " + DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)!!.strVersionByMachine)
                    tvFirmware.setText(resources.getString(R.string.Firmware) + " " + DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)!!.strVersionByApplication)
                } else if (action.equals("BROADCAST_BMS_WRITE_DATA", true)) {
                    // A write acknowledgement cancels the 5-second outTimeRunnable fallback and
                    // restarts polling through timeRunnable after 1 second.
                    mHandler.removeCallbacks(outTimeRunnable)
                    mHandler.postDelayed(timeRunnable, 1000)
                } else if (action.equals(
                        "BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE",
                        true
                    )
                ) {
                    // The stored mode and protocol values are used directly as spinner positions.
                    spiCommunicationMode.setSelection(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)!!.strCommunicationMode)
                    spiProtocolType.setSelection(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)!!.strProtocolType)
                } else if (action.equals("BROADCAST_READ_COMMUNICATION_MODE", true)) {
                    spiCommunicationMode.setSelection(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)!!.strCommunicationMode)
                    // Once the mode is acknowledged, the protocol type from the current spinner
                    // position is written to its own register 0xD2 (its echo updates the spinners).
                    val strCmd =
                        CreateCtrDataHelper.getWriteDataByLocNumber(0X00D2, spiProtocolType.selectedItemId.toInt())
                    val regulate =
                        ConnectTypeActivity.getInstance()!!.bleCombination.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)
                    regulate?.startSendData(strCmd)
                }
            }
        }
    }

    /**
     * Calls startSendTimer with false and then with true, so the timer is stopped before it is
     * started again and only one runs.
     */
    var timeRunnable: Runnable = object : Runnable {
        override fun run() {
            runOnUiThread {
                MainControlActivity.instance!!.startSendTimer(false)
                MainControlActivity.instance!!.startSendTimer(true)
            }
        }
    }

    /**
     * Fallback after a write with no acknowledgement: it calls startSendTimer(true) 5 seconds
     * after the write, unless a BROADCAST_BMS_WRITE_DATA broadcast removes it first.
     */
    var outTimeRunnable: Runnable = object : Runnable {
        override fun run() {
            runOnUiThread {
                MainControlActivity.instance!!.startSendTimer(true)
            }
        }
    }

    /**
     * Routes the six clickable views to onClick and shows the selected device's long name.
     */
    private fun init() {
        imgChongSwitch.setOnClickListener(this)
        imgFangSwitch.setOnClickListener(this)
        lychangepass.setOnClickListener(this)
        lychongqi.setOnClickListener(this)
        lyshengji.setOnClickListener(this)
        lyjiaozhun.setOnClickListener(this)
        tvBLEName.setText(DemoApplication.getInstance()!!.nowSelectDevice!!.nameLong)
    }

    /**
     * The switch images write 0 or 1 to 0xA5 or 0xA6; the two system rows take their register
     * location from the view tag.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgChongSwitch -> {
                // An unset tag reads as the string null, which gives false, so a tap before any
                // SETINFO arrives sends 1. The tag is flipped before the write is confirmed, and
                // restoreSwitchTag puts it back if the user cancels.
                if (v!!.tag.toString().toBoolean()) {
                    v!!.tag = false
                    sendDataByValue(0XA5, 0)
                } else {
                    v!!.tag = true
                    sendDataByValue(0XA5, 1)
                }
            }

            R.id.imgFangSwitch -> {
                if (v!!.tag.toString().toBoolean()) {
                    v!!.tag = false
                    sendDataByValue(0XA6, 0)
                } else {
                    v!!.tag = true
                    sendDataByValue(0XA6, 1)
                }
            }

            R.id.lychangepass -> {
                startActivity(Intent(mContext, SetPwdActivity().javaClass))
            }

            R.id.lychongqi -> {
                // The row's tag is parsed as hex, so a tag of F0 gives 240, which is 0xF0.
                showrestartsystemtips(v!!.tag.toString().toInt(16), v)
            }

            R.id.lyshengji -> {
                LiveDataActivity.instance!!.getSecurityCode()
            }

            R.id.lyjiaozhun -> {
                showxiaozhunsystemtips(v!!.tag.toString().toInt(16), v)
            }
        }
    }

    /**
     * Asks for confirmation, then writes value 0 to the tagged location, prompting for the
     * password first if it has not been checked.
     */
    private fun showrestartsystemtips(iTag: Int, v: View?) {
        val dailog = SystemtipsDailog(
            mContext, 0,
            getString(R.string.restartdevice),
            object : SystemtipsDailog.PeriodListener {
                override fun refreshListener() {
                    // The message depends on the tag (0xF0, 0xF2 or 0xF3); any other tag leaves it
                    // empty.
                    val iValue = 0x0000
                    var strMsg = ""
                    when (iTag) {
                        0XF0 -> {
                            strMsg = getString(R.string.queding_chongqi)
                        }

                        0XF2 -> {
                            strMsg = getString(R.string.queding_qingling)
                        }

                        0XF3 -> {
                            strMsg = getString(R.string.queding_huifu)
                        }
                    }
                    // Both branches reach sureCtrAction only after isCheckedPwd is true.
                    if (MainControlActivity.instance!!.isCheckedPwd) {
                        sureCtrAction(iTag, iValue, v!!, strMsg)
                    } else {
                        val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                        dialog.setOldPwd(
                            DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)!!.strControlPwd
                        )
                        dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                            override fun onClick(struPwd: String?) {
                                MainControlActivity.instance?.isCheckedPwd = true
                                sureCtrAction(iTag, iValue, v!!, strMsg)
                            }

                            override fun onCancel() {
                            }
                        })
                        dialog.show()
                    }
                }

                override fun cancelListener() {
                }
            })
        dailog.show()
    }

    /**
     * Follows the same flow as showrestartsystemtips, with a different opening prompt.
     */
    private fun showxiaozhunsystemtips(iTag: Int, v: View?) {
        val dailog =
            SystemtipsDailog(mContext, 0, getString(R.string.xiaozhunmsg), object : SystemtipsDailog.PeriodListener {
                override fun refreshListener() {
                    val iValue = 0x0000
                    var strMsg = ""
                    when (iTag) {
                        0XF0 -> {
                            strMsg = getString(R.string.queding_chongqi)
                        }

                        0XF2 -> {
                            strMsg = getString(R.string.queding_qingling)
                        }

                        0XF3 -> {
                            strMsg = getString(R.string.queding_huifu)
                        }
                    }
                    if (MainControlActivity.instance!!.isCheckedPwd) {
                        sureCtrAction(iTag, iValue, v!!, strMsg)
                    } else {
                        val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                        dialog.setOldPwd(
                            DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)!!.strControlPwd
                        )
                        dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                            override fun onClick(struPwd: String?) {
                                MainControlActivity.instance?.isCheckedPwd = true
                                sureCtrAction(iTag, iValue, v!!, strMsg)
                            }

                            override fun onCancel() {
                            }
                        })
                        dialog.show()
                    }
                }

                override fun cancelListener() {
                }
            })
        dailog.show()
    }

    /**
     * Callers in this class set isCheckedPwd first, so checkedPwd sends at once. For 0xF0,
     * MainControlActivity is then finished straight after the send, without waiting for the reply.
     */
    fun sureCtrAction(iLocation: Int, iValue: Int, view: View, strMsg: String) {
        checkedPwd(iLocation, iValue, view)
        when (iLocation) {
            0XF0 -> {
                if (MainControlActivity.instance != null) {
                    MainControlActivity.instance!!.finish()
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for the view and sends the value, asking for the password first when
     * it has not been checked.
     */
    private fun checkedPwd(iLocation: Int, iValue: Int, view: View) {
        if (MainControlActivity.instance!!.isCheckedPwd) {
            hideInputMethodManager(view)
            sendDataByValue(iLocation, iValue)
        } else {
            val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
            dialog.setOldPwd(
                DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)!!.strControlPwd
            )
            dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(struPwd: String?) {
                    MainControlActivity.instance!!.isCheckedPwd = true
                    hideInputMethodManager(view)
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
     * Uses the view's window token, so the view must still be attached for the keyboard to close.
     */
    fun hideInputMethodManager(view: View) {
        val imm = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Writes a single value to a register; isCheckedPwd is checked again here, so a direct caller
     * still gets the password prompt.
     */
    private fun sendDataByValue(iLocation: Int, iValue: Int) {
        if (MainControlActivity.instance!!.isCheckedPwd) {
            // The two switch registers need an extra confirmation before the write; cancelling it
            // restores the image tag.
            if (iLocation == 0XA5 ||
                iLocation == 0XA6
            ) {
                val dailog = SystemtipsDailog(
                    mContext,
                    0,
                    getString(R.string.shifou_yao_kongzhi_chongfangdian_kaiguan),
                    object : SystemtipsDailog.PeriodListener {
                        override fun refreshListener() {
                            val strCmd = CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
                            val regulate =
                                ConnectTypeActivity.getInstance()!!.bleCombination.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)
                            regulate?.startSendData(strCmd)
                            MainControlActivity.instance!!.startSendTimer(false)
                            // Polling stays off until the acknowledgement arrives or this 5-second
                            // fallback restarts it.
                            mHandler.postDelayed(outTimeRunnable, 5 * 1000)
                        }

                        override fun cancelListener() {
                            restoreSwitchTag(iLocation, iValue)
                        }
                    })
                dailog.show()
            } else {
                // Other locations are written at once, with the same pause and 5-second fallback.
                val strCmd = CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
                val regulate =
                    ConnectTypeActivity.getInstance()!!.bleCombination.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)
                regulate?.startSendData(strCmd)
                MainControlActivity.instance!!.startSendTimer(false)
                mHandler.postDelayed(outTimeRunnable, 5 * 1000)
            }
        } else {
            // Without a checked password, the prompt comes first; after it passes, the flow is the
            // same as the branch above.
            val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
            dialog.setOldPwd(
                DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)!!.strControlPwd
            )
            dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(struPwd: String?) {
                    MainControlActivity.instance!!.isCheckedPwd = true
                    if (iLocation == 0XA5 ||
                        iLocation == 0XA6
                    ) {
                        val dailog = SystemtipsDailog(
                            mContext,
                            0,
                            getString(R.string.shifou_yao_kongzhi_chongfangdian_kaiguan),
                            object : SystemtipsDailog.PeriodListener {
                                override fun refreshListener() {
                                    val strCmd = CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
                                    val regulate =
                                        ConnectTypeActivity.getInstance()!!.bleCombination.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)
                                    regulate?.startSendData(strCmd)
                                    runOnUiThread {
                                        MainControlActivity.instance!!.startSendTimer(false)
                                    }
                                    mHandler.postDelayed(outTimeRunnable, 5 * 1000)
                                }

                                override fun cancelListener() {
                                    restoreSwitchTag(iLocation, iValue)
                                }
                            })
                        dailog.show()
                    } else {
                        val strCmd = CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
                        val regulate =
                            ConnectTypeActivity.getInstance()!!.bleCombination.get(DemoApplication.getInstance()!!.nowSelectDevice!!.address)
                        regulate?.startSendData(strCmd)
                        runOnUiThread {
                            MainControlActivity.instance!!.startSendTimer(false)
                        }
                        mHandler.postDelayed(outTimeRunnable, 5 * 1000)
                    }
                }

                override fun onCancel() {
                    // Cancelling the password prompt also restores the switch tag.
                    restoreSwitchTag(iLocation, iValue)
                }
            })
            dialog.show()
        }
    }

    /**
     * Sets the tag back to the state before the tap: a cancelled write of 1 means the tag was
     * false, so it becomes false again, and a cancelled write of 0 makes it true.
     */
    private fun restoreSwitchTag(iLocation: Int, iValue: Int) {
        if (iLocation == 0XA5) imgChongSwitch.tag = iValue == 0
        if (iLocation == 0XA6) imgFangSwitch.tag = iValue == 0
    }

    /**
     * Unregisters the receiver and removes three pending runnables, so no callback touches this
     * activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
        mHandler.removeCallbacks(timeRunnable)
        mHandler.removeCallbacks(outTimeRunnable)
        mHandler.removeCallbacks(setOutTimeRunnable1)
    }
}
