/*
 * Shows and edits a battery device's settings and alarm thresholds, and raises local light or
 * sound alarms from its live readings. Broadcasts, the setting windows and onCreate all end in the
 * same path: the four alarm strings are walked one character at a time, thresholds kept in
 * SharedPreferences are compared with run data from DataAnalysisHelper.deviceStateMap, and each
 * newly crossed threshold is queued in alermdatalist. The queue is shown one dialog at a time, and
 * a flashlight or MediaPlayer alarm is ended by ten-second timers. Each write to the device passes
 * a shared password check and pauses the main screen's send timer until an acknowledgement or a
 * five-second timeout restarts it.
 */
package com.inuker.bluetooth.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bean.CKDeviceInfoBean
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.AlermdataInfo
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.inuker.bluetooth.data.MessageEvent
import com.inuker.bluetooth.fragment.HomeFragment
import com.inuker.bluetooth.view.AlermmsgDailog
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.ChangeNameWindowHint
import com.inuker.bluetooth.view.ChangeSleepTimeWindowHint
import com.inuker.bluetooth.view.CheckPwdDialog
import com.inuker.bluetooth.view.OpticalOrAcousticWindow
import com.inuker.bluetooth.view.SetSOCAlarmValueWindow
import com.inuker.bluetooth.view.SetValueDataWindow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.FlashlightUtil
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

/**
 * The activity is the one click listener for every settings row, and onClick dispatches on the
 * view id. A new row therefore needs both a setOnClickListener call in init and a matching branch
 * in onClick.
 */
class WIFISettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Used only as the tag of the Log.e lines that report decoded alarm bits.
     */
    private var TAG = "SettingActivity"

    /**
     * These rows open, in order, the rename, calibration, sleep-time and 9A windows through
     * onClick. tvSleepTime and tvSet9A also show values that updateUI reads from the set data.
     */
    private lateinit var tvSOC100: TextView
    private lateinit var tvSleepTime: TextView
    private lateinit var tvSet9A: TextView
    private lateinit var tvChangeName: TextView
    /**
     * Not private. chaxungaojing rewrites the six threshold labels on each evaluation, and
     * getEventMessage also writes tvSOCHigh, whose text then lasts only until the next evaluation.
     */
    lateinit var tvSOCHigh: TextView
    lateinit var tvBLEName: TextView
    lateinit var tvsoslow: TextView
    lateinit var tvvollow: TextView
    lateinit var tvvolhigh: TextView
    lateinit var tvtemperlow: TextView
    lateinit var tvtemperhigh: TextView

    /**
     * Clickable alarm rows. Each opens its threshold window from onClick, behind the same password
     * check as the other settings.
     */
    private lateinit var llLowSOCAlarm: LinearLayout
    private lateinit var llHighSOCAlarm: LinearLayout
    private lateinit var llLowVoltageAlarm: LinearLayout
    private lateinit var llHighVoltageAlarm: LinearLayout
    private lateinit var llLowTemperatureAlarm: LinearLayout
    private lateinit var llHighTemperatureAlarm: LinearLayout

    private lateinit var tvOpticalOrAcoustic: TextView

    /**
     * Bell icons refreshed by alarmInfoByNumber1 and alarmInfoByNumber2. imgHighSOCAlarm is set
     * for both bit 5 and bit 7 of alarmInfo2, and there is no separate icon for the low SOC row.
     */
    private lateinit var imgHighSOCAlarm: ImageView
    private lateinit var imgLowVoltageAlarm: ImageView
    private lateinit var imgHighVoltageAlarm: ImageView
    private lateinit var imgLowTemperatureAlarm: ImageView
    private lateinit var imgHighTemperatureAlarm: ImageView


    /**
     * Windows are built once in initWindow. They are lateinit, so reading one before initWindow
     * runs throws UninitializedPropertyAccessException; alarmInfoByNumber1 and alarmInfoByNumber2
     * read them, which is why init builds the windows before decoding alarms.
     */
    private lateinit var changeNameWindowHint: ChangeNameWindowHint
    private lateinit var calibrationSOCWindowHint: AreaAddWindowHint
    private lateinit var changeSleepTimeWindowHint: ChangeSleepTimeWindowHint

    private lateinit var setLowSOCAlarmValueWindow: SetSOCAlarmValueWindow
    private lateinit var setHighSOCAlarmValueWindow: SetSOCAlarmValueWindow

    /**
     * Of these value windows, only the 9A one writes to the device. The voltage and temperature
     * ones store their results in SharedPreferences and then re-run chaxungaojing.
     */
    private lateinit var set90ValueDataWindow: SetValueDataWindow
    private lateinit var set92ValueDataWindow: SetValueDataWindow
    private lateinit var set9AValueDataWindow: SetValueDataWindow
    private lateinit var set9CValueDataWindow: SetValueDataWindow
    private lateinit var set9EValueDataWindow: SetValueDataWindow

    /**
     * Lets the user pick the alarm type. The stored choice is read back by chaxungaojing and sets
     * tvOpticalOrAcoustic and the type attached to each queued alarm.
     */
    private lateinit var opticalOrAcousticWindow: OpticalOrAcousticWindow

    /**
     * Queue of alarms waiting to be shown. chaxungaojing appends to it, showdailogforlist shows
     * only the first entry, and either countdown timer clears the whole list when it finishes.
     */
    var alermdatalist = ArrayList<AlermdataInfo>()
    /**
     * The dialog currently or last shown. showaleardailog checks it so that only one alarm dialog
     * is up at a time.
     */
    var alermmsgDailog: AlermmsgDailog? = null
    /**
     * Last sleep time as text, set only by the receiver's SETINFO and 00TO7E branches. initWindow
     * passes it to changeSleepTimeWindowHint once, before bindReceiver runs, so later changes to
     * this field do not reach that window.
     */
    private var oldTime = ""
    /**
     * Switch states handed to the windows. Each window receives the value at construction, and
     * onClick passes the current value through updateUI when the window is shown. Most are
     * refreshed from SharedPreferences, with "0" meaning false and any other value true, while
     * is9AState comes from bit 11 of alarmInfo1.
     */
    private var isDBState = false
    private var isD9State = false
    private var is90State = false
    private var is92State = false
    private var is9AState = false
    private var is9CState = false
    private var is9EState = false
    /**
     * Alarm type index for opticalOrAcousticWindow. The READ_NEW_ALARM broadcast sets it from the
     * stored "alarmType", and an empty value gives 2; a stored value that is not a number makes
     * toInt throw.
     */
    private var isDDState = 0
    /**
     * Holds the recovery value from whichever SOC window confirmed last; the low and high SOC
     * windows share this one field.
     */
    private var isReleaseValue = 0

    /**
     * Order matters here: views are bound before init reads them, init fills the screen from data
     * already in deviceStateMap before bindReceiver starts live updates, and the player is
     * prepared last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seting)

        // Registers getEventMessage for MessageEvent posts. The matching unregister is in
        // onDestroy, so a second registration without it would leave this activity subscribed.
        EventBus.getDefault().register(this)

        tvBLEName = findViewById(R.id.tvBLEName)
        tvChangeName = findViewById(R.id.tvChangeName)
        tvSOC100 = findViewById(R.id.tvSOC100)
        tvSleepTime = findViewById(R.id.tvSleepTime)
        tvSet9A = findViewById(R.id.tvSet9A)

        llLowSOCAlarm = findViewById(R.id.llLowSOCAlarm)
        llHighSOCAlarm = findViewById(R.id.llHighSOCAlarm)
        llLowVoltageAlarm = findViewById(R.id.llLowVoltageAlarm)
        llHighVoltageAlarm = findViewById(R.id.llHighVoltageAlarm)
        llLowTemperatureAlarm = findViewById(R.id.llLowTemperatureAlarm)
        llHighTemperatureAlarm = findViewById(R.id.llHighTemperatureAlarm)

        tvOpticalOrAcoustic = findViewById(R.id.tvOpticalOrAcoustic)

        imgHighSOCAlarm = findViewById(R.id.imgHighSOCAlarm)
        imgLowVoltageAlarm = findViewById(R.id.imgLowVoltageAlarm)
        imgHighVoltageAlarm = findViewById(R.id.imgHighVoltageAlarm)
        imgLowTemperatureAlarm = findViewById(R.id.imgLowTemperatureAlarm)
        imgHighTemperatureAlarm = findViewById(R.id.imgHighTemperatureAlarm)

        tvsoslow = findViewById(R.id.tvsoslow)
        tvSOCHigh = findViewById(R.id.tvSOCHigh)

        tvvollow = findViewById(R.id.tvvollow)
        tvvolhigh = findViewById(R.id.tvvolhigh)
        tvtemperlow = findViewById(R.id.tvtemperlow)
        tvtemperhigh = findViewById(R.id.tvtemperhigh)

        // init can throw if deviceStateMap holds no DeviceWorkInfo for the current iotId, or if
        // the set or run entries it reads with !! are null.
        init()

        bindReceiver()

        // The default alarm ringtone is loaded and prepare() blocks until the player is ready.
        // open() calls start() only from a runnable that showdailogforlist posts 500 ms later on
        // mHandler, so the alarm init may queue cannot start the player before this prepare has
        // finished.
        mp.setDataSource(
            this,
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        )
        mp.prepare() // 准备
    }

    /**
     * Listens for eight actions. With RECEIVER_NOT_EXPORTED, Android does not deliver broadcasts
     * that other apps send to this receiver. onDestroy unregisters it, so each registration here
     * must be matched there.
     */
    private fun bindReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO")
        intentFilter.addAction("BROADCAST_WRITE_COMMUNICATION_SOC_ALARM")
        intentFilter.addAction("BROADCAST_SEND_CHANGE_NAME")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_PWD")
        intentFilter.addAction("BROADCAST_BMS_WRITE_DATA")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_READ_NEW_ALARM");
        intentFilter.addAction("BROADCAST_BMS_ALI_DATA_00TO7E");
        mContext.registerReceiver(broadcastReceiver, intentFilter,
            Context.RECEIVER_NOT_EXPORTED
        );
    }

    /**
     * Fills labels, attaches listeners, builds the windows, decodes the current alarm strings and
     * evaluates thresholds once. The steps then run again on each broadcast, so the screen is
     * complete before the first update arrives.
     */
    private fun init() {
        tvBLEName.text = getDeviceInfo().nickName
        tvChangeName.setOnClickListener(this@WIFISettingActivity)
        tvSOC100.setOnClickListener(this@WIFISettingActivity)
        tvSleepTime.setOnClickListener(this@WIFISettingActivity)
        tvSet9A.setOnClickListener(this@WIFISettingActivity)

        llLowSOCAlarm.setOnClickListener(this@WIFISettingActivity)
        llHighSOCAlarm.setOnClickListener(this@WIFISettingActivity)
        llLowVoltageAlarm.setOnClickListener(this@WIFISettingActivity)
        llHighVoltageAlarm.setOnClickListener(this@WIFISettingActivity)
        llLowTemperatureAlarm.setOnClickListener(this@WIFISettingActivity)
        llHighTemperatureAlarm.setOnClickListener(this@WIFISettingActivity)

        tvOpticalOrAcoustic.setOnClickListener(this@WIFISettingActivity)
        // updateUI must run after the label fields are bound; initWindow must run before the
        // decoding loops, because alarmInfoByNumber1 and alarmInfoByNumber2 call isShowing on the
        // windows.
        updateUI()

        initWindow()

        // Walks alarmInfo1 from its last character down to index 0 and passes each character with
        // its index; the handler maps index i to bit 15 - i. For "0000000000000100", index 13
        // holds '1' and becomes bit 2. An empty string gives a start index of -1, so the loop is
        // skipped.
        var oinfobyd207: DeviceWorkInfo =
            DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
        val string: String = oinfobyd207.alarmInfo1
        var iNumber = 0
        var index: Int = string.length - 1
        if (index >= iNumber) {
            while (true) {
                val tempData: String = string.substring(index, index + 1)
                alarmInfoByNumber1(tempData, index)
                if (index == iNumber) {
                    break
                }
                index += -1
            }
        }
        // The map is read again for the remaining three strings, and each is walked the same way,
        // last character first, down to index 0.
        var workInfo: DeviceWorkInfo =
            DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
        val alarmInfo2: String = workInfo.alarmInfo2
        var index2: Int = alarmInfo2.length - 1
        if (index2 >= 0) {
            while (true) {
                val tempData: String = alarmInfo2.substring(index2, index2 + 1)
                alarmInfoByNumber2(tempData, index2)
                if (index2 == iNumber) {
                    break
                }
                index2 += -1
            }
        }
        val alarmInfo3: String = workInfo.alarmInfo3
        var index3: Int = alarmInfo3.length - 1
        if (index3 >= 0) {
            while (true) {
                val tempData: String = alarmInfo3.substring(index3, index3 + 1)
                alarmInfoByNumber3(tempData, index3)
                if (index3 == 0) {
                    break
                }
                index3 += -1
            }
        }
        val alarmInfo4: String = workInfo.alarmInfo4
        var inx: Int = alarmInfo4.length - 1
        if (inx >= 0) {
            while (true) {
                var tempData: String = alarmInfo4.substring(inx, inx + 1)
                alarmInfoByNumber4(tempData, inx)
                if (inx == 0) {
                    break
                }
                inx += -1
            }
        }
        // Runs after decoding so that the labels and any due alarm dialog reflect the stored
        // thresholds from the moment the screen opens.
        chaxungaojing()
    }


    /**
     * Builds each window once. The listeners run when the user confirms a window: the calibration,
     * sleep-time and 9A listeners send a write through sendDataByValue, and the SOC, voltage,
     * temperature and alarm-type listeners only store values and re-run chaxungaojing.
     */
    private fun initWindow() {
        //修改名称
        changeNameWindowHint = ChangeNameWindowHint(this,
            R.style.dialog_style,
            this@WIFISettingActivity.resources.getString(R.string.inputchangename),
            getDeviceInfo().nickName,
            object : ChangeNameWindowHint.PeriodListener {
                // An unchanged name returns before any request, so the server is called only for a
                // real change.
                override fun refreshListener(strData: String) {
                    if (strData == getDeviceInfo().nickName) {
                        return
                    }
                    // An empty name shows a prompt through mHandler and sends nothing.
                    if (strData == "") {
                        mHandler.post(Runnable {
                            showToast(getString(R.string.xin_mingcheng))

                        })
                        return
                    }
                    // The loading dialog is dismissed in both callbacks below, whether the call
                    // fails or returns a response.
                    loadingDialog?.show()
                    // Request parameters: groupId is sent as null, iotId selects the device, and
                    // nickName carries the new name.
                    val map: MutableMap<String, Any?> = HashMap()
                    map["groupId"] = null
                    map["iotId"] = getDeviceInfo().iotId
                    map["nickName"] = strData

                    // Rename request to the IoT API client: path /uc/setDeviceNickName over HTTPS,
                    // API version 1.0.2, iotAuth authentication.
                    val request: IoTRequest = IoTRequestBuilder()
                        .setPath("/uc/setDeviceNickName")
                        .setScheme(Scheme.HTTPS)
                        .setApiVersion("1.0.2")
                        .setAuthType("iotAuth")
                        .setParams(map).build()
                    val ioTRequest: IoTRequest = request
                    val ioTAPIClient = IoTAPIClientFactory().client
                    // Both callbacks post to mHandler before touching the dialog or showing a
                    // toast, so the UI work goes through the handler and not the callback's own
                    // thread.
                    val ioTCallback: IoTCallback = object : IoTCallback {
                        override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                            mHandler.post {
                                loadingDialog?.dismiss()
                                showToast(getString(R.string.xiugai_mingcheng_shibai))
                            }
                        }

                        override fun onResponse(ioTRequest: IoTRequest, ioTResponse: IoTResponse) {
                            mHandler.post {
                                loadingDialog?.dismiss()
                                // Only code 200 counts as success; any other code shows the same
                                // failure toast as a transport error. tvBLEName is not changed on
                                // either path.
                                if (ioTResponse.code == 200) {
                                    showToast(getString(R.string.xiugai_mingcheng_chenggong))
                                } else {
                                    showToast(getString(R.string.xiugai_mingcheng_shibai))
                                }
                            }
                        }
                    }
                    ioTAPIClient.send(ioTRequest, ioTCallback)
                }

            })
        // 校准SOC
        calibrationSOCWindowHint = AreaAddWindowHint(mContext,
            R.style.dialog_style,
            this@WIFISettingActivity.resources.getString(R.string.jiaozhuntital),
            object : AreaAddWindowHint.PeriodListener {
                // The entered text is ignored. Confirming always sends location 0xA7 with value
                // 1000 through sendDataByValue.
                override fun refreshListener(strData: String) {
                    sendDataByValue(0xA7, 1000)
                }
            },
            this@WIFISettingActivity.resources.getString(R.string.jiaozhunname),
            true, 1)

        //修改休眠时长
        changeSleepTimeWindowHint = ChangeSleepTimeWindowHint(mContext,
            R.style.dialog_style,
            this@WIFISettingActivity.resources.getString(R.string.xiumiantital),
            oldTime, object : ChangeSleepTimeWindowHint.PeriodListener {
                override fun refreshListener(strData: String) {
                    // The text is parsed as a float and truncated, so "12.7" is sent as 12 to
                    // location 0x8A. Text that is not a number makes toFloat throw
                    // NumberFormatException.
                    sendDataByValue(0x8A, (strData.toFloat() * 1).toInt())
                }
            })

        set9AValueDataWindow = SetValueDataWindow(mContext,
            R.style.dialog_style,
            this@WIFISettingActivity.resources.getString(R.string.chongdianwenduerjitital),
            is9AState,
            this@WIFISettingActivity.resources.getString(R.string.chongdianwenduerjiname),
            0, 0, "10",
            object : SetValueDataWindow.PeriodListener {
                // The value must be a whole number: "25" sends 25 to location 0x9A, while "25.5"
                // makes toInt throw. bState is ignored.
                override fun refreshListener(strData: String, bState: Boolean) {
                    sendDataByValue(0x9A, strData.toInt())
                }
            }, false, "℃"
        )

        // The window receives isDBState as it stands now. onClick refreshes the flag and passes it
        // through updateUI each time the window opens.
        setLowSOCAlarmValueWindow = SetSOCAlarmValueWindow(mContext,
            R.style.dialog_style,
            this@WIFISettingActivity.resources.getString(R.string.socguoditital),
            this@WIFISettingActivity.resources.getString(R.string.socguodiname),
            isDBState, 0, 11, true,
            object : SetSOCAlarmValueWindow.PeriodListener {
                // Stores the alarm, recovery and switch values locally and writes nothing to the
                // device. Turning the switch on clears "islowsetshow", so the next chaxungaojing
                // call may queue the low SOC alarm again even if one was queued before.
                override fun refreshListener(setAlarm: Int, setRelease: Int, bSwitch: Boolean) {
                    isReleaseValue = setRelease
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences("lowSOCAlarmValue", "" + setAlarm)
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences("lowSOCRecoverValue", "" + setRelease)
                    if (bSwitch) {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("lowSOCSwitchValue", "1")
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("islowsetshow", "")
                    } else {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("lowSOCSwitchValue", "0")
                    }
                    chaxungaojing()
                }
            })

        // High SOC counterpart of the window above, with its own keys and the ishighsetshow flag
        // that lets the alarm be queued again.
        setHighSOCAlarmValueWindow = SetSOCAlarmValueWindow(mContext,
            R.style.dialog_style,
            this@WIFISettingActivity.resources.getString(R.string.socguogaotital),
            this@WIFISettingActivity.resources.getString(R.string.socguogaoname),
            isD9State, 0, 11, false,
            object : SetSOCAlarmValueWindow.PeriodListener {
                override fun refreshListener(setAlarm: Int, setRelease: Int, bSwitch: Boolean) {
                    isReleaseValue = setRelease
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences("highSOCAlarmValue", "" + setAlarm)
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences("highSOCRecoverValue", "" + setRelease)
                    if (bSwitch) {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("highSOCSwitchValue", "1")
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("ishighsetshow", "")
                    } else {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("highSOCSwitchValue", "0")
                    }
                    chaxungaojing()
                }
            })

        // The entered text is stored unchanged under "LowVoltageValue". chaxungaojing multiplies
        // it by 0.1, so "480" is shown as 48.0V, and onClick reads it back with toInt.
        set92ValueDataWindow = SetValueDataWindow(mContext, R.style.dialog_style,
            this@WIFISettingActivity.resources.getString(R.string.dianyaguodierjitital),
            is92State,
            this@WIFISettingActivity.resources.getString(R.string.dianyaguodierjiname),
            10, 10, "48.0",
            object : SetValueDataWindow.PeriodListener {
                // Turning the switch on clears "islowvoltagesetshow", so a low voltage alarm can
                // be queued again. Turning it off only stores "0".
                override fun refreshListener(strData: String, bState: Boolean) {
                    if (bState) {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("LowVoltageSwitchValue", "1")
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("islowvoltagesetshow", "")
                    } else {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("LowVoltageSwitchValue", "0")
                    }
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences("LowVoltageValue", strData)
                    chaxungaojing()
                }
            }, true, "V")

        // High voltage counterpart; its value is stored under "HighVoltageValue" in the same
        // tenths scale, so "600" is compared as 60.0 V.
        set90ValueDataWindow = SetValueDataWindow(mContext, R.style.dialog_style,
            this@WIFISettingActivity.resources.getString(R.string.dianyaguogaoerjitital),
            is90State,
            this@WIFISettingActivity.resources.getString(R.string.dianyaguogaoerjiname),
            13, 15, "60.0",
            object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(strData: String, bState: Boolean) {
                    if (bState) {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("HighVoltageSwitchValue", "1")
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("ishighvoltagesetshow", "")
                    } else {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("HighVoltageSwitchValue", "0")
                    }
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences("HighVoltageValue", strData)
                    chaxungaojing()
                }
            }, true, "V")

        // The entered text is stored under "LowTemperatureValue" with an offset of 40.
        // chaxungaojing subtracts 40 before comparing and displaying, so "40" means 0℃.
        set9EValueDataWindow = SetValueDataWindow(mContext,
            R.style.dialog_style,
            this@WIFISettingActivity.resources.getString(R.string.fangdianwenduguodierjitital),
            is9EState,
            this@WIFISettingActivity.resources.getString(R.string.fangdianwenduguodierjiname),
            -20, 0, "10", object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(strData: String, bState: Boolean) {
                    if (bState) {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("LowTemperatureSwitchValue", "1")
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("LowTemperatureshow", "")
                    } else {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("LowTemperatureSwitchValue", "0")
                    }
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences("LowTemperatureValue", strData)
                    chaxungaojing()
                }
            }, true, "℃"
        )

        // High temperature counterpart, using the same offset: the default "95" stands for 55℃
        // after the 40 is subtracted.
        set9CValueDataWindow = SetValueDataWindow(mContext, R.style.dialog_style,
            this@WIFISettingActivity.resources.getString(R.string.fangdianwenduguogaoerjitital),
            is9CState,
            this@WIFISettingActivity.resources.getString(R.string.fangdianwenduguogaoerjiname),
            40, 55, "60", object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(strData: String, bState: Boolean) {
                    if (bState) {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("HighTemperatureSwitchValue", "1")
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("HighTemperatureshow", "")
                    } else {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("HighTemperatureSwitchValue", "0")
                    }
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences("HighTemperatureValue", strData)
                    chaxungaojing()
                }
            }, true, "℃"
        )
        // The chosen text is stored as "alarmType". chaxungaojing maps "1" to the optical label,
        // "2" to the acoustic label and any other value to the nones label.
        opticalOrAcousticWindow = OpticalOrAcousticWindow(mContext,
            R.style.dialog_style, isDDState,
            object : OpticalOrAcousticWindow.PeriodListener {
                override fun refreshListener(strData: String) {
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences("alarmType", strData.toString() + "")

                    chaxungaojing()
                }
            }
        )
    }

    /**
     * Fills two labels from the set data. Entry 10 is shown as seconds, and entry 26 minus 40 is
     * shown in ℃, so a raw 65 shows "25℃". The !! casts throw if either entry is null.
     */
    private fun updateUI() {
        var workInfo: DeviceWorkInfo =
            DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
        val contentByteArrayByReadSet = workInfo.contentByteArrayByReadSet
        // This local variable shadows the field oldTime. The field itself is set only in the
        // receiver, before it calls this method.
        var oldTime = (contentByteArrayByReadSet.get(10) as Number?)!!.toInt().toString()
        tvSleepTime.text = "${oldTime}S"
        val dailogstr = "℃"
        val contentByteArrayByReadSet1 = workInfo.contentByteArrayByReadSet
        val i: Int = (contentByteArrayByReadSet1.get(26) as Number?)!!.toInt() - 40
        tvSet9A.setText(i.toString() + dailogstr)
    }

    /**
     * Maps string index i to bit 15 - i. It first refreshes switch flags and bell icons for bits
     * 11, 7, 5, 15 and 13, whatever the character is. Then, for any character other than "0", it
     * logs the one message for that bit. Indexes above 15 give negative bits and match nothing.
     */
    private fun alarmInfoByNumber1(strState: String, iNumber: Int) {
        var bNumber: Int = 15 - iNumber
        // Any character other than "0" at index 4 counts as set. For example, "1" there gives bit
        // 11, so is9AState becomes true and alarm_chongwen_guodi2 is logged further down.
        if (bNumber == 11) {
            if (strState != "0") {
                is9AState = true
            } else {
                is9AState = false
            }
        }

        // Bit 7 reads the stored LowVoltageSwitchValue. Only "0" clears is92State; any other
        // stored value, including an unset one, sets it.
        if (bNumber == 7) {
            var lowvoltagedata =
                DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue")
            if (lowvoltagedata == "0") {
                imgLowVoltageAlarm.setImageResource(R.drawable.img_bell1)
                is92State = false
            } else {
                imgLowVoltageAlarm.setImageResource(R.drawable.img_bell1)
                is92State = true
            }
            if (set92ValueDataWindow.isShowing()) {


            }
        }

        // Bit 5 follows HighVoltageSwitchValue in the same way for is90State. Bit 15 below uses
        // the low temperature switch and bit 13 the high temperature switch.
        if (bNumber == 5) {
            var lowvoltagedata =
                DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue")
            if (lowvoltagedata == "0") {
                imgHighVoltageAlarm.setImageResource(R.drawable.img_bell1)
                is90State = false
            } else {
                imgHighVoltageAlarm.setImageResource(R.drawable.img_bell1)
                is90State = true
            }


            if (set90ValueDataWindow.isShowing()) {

            }
        }

        if (bNumber == 15) {
            var lowvoltagedata =
                DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureSwitchValue")
            if (lowvoltagedata == "0") {
                imgLowTemperatureAlarm.setImageResource(R.drawable.img_bell1)
                is9EState = false
            } else {
                imgLowTemperatureAlarm.setImageResource(R.drawable.img_bell1)
                is9EState = true
            }

            if (set9EValueDataWindow.isShowing()) {

            }
        }

        if (bNumber == 13) {
            var lowvoltagedata =
                DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureSwitchValue")
            if (lowvoltagedata == "0") {
                imgHighTemperatureAlarm.setImageResource(R.drawable.img_bell1)
                is9CState = false
            } else {
                imgHighTemperatureAlarm.setImageResource(R.drawable.img_bell1)
                is9CState = true
            }

            if (set9CValueDataWindow.isShowing()) {

            }
        }
        // The check for "0" comes after the flag refresh above, so the flags are updated on every
        // pass even when the bit is clear.
        if (strState == "0") {
            return
        }
        // Each set bit logs one message at error level and returns. No label, icon or queue is
        // changed in this part of the method.
        if (bNumber == 0) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_dianya_guogao1)
            )
            return
        }
        if (bNumber == 1) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_dianya_guogao2)
            )
            return
        }
        if (bNumber == 2) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_dianya_guodi1)
            )
            return
        }
        if (bNumber == 3) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_dianya_guodi2)
            )
            return
        }
        if (bNumber == 4) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_zongya_guogao1)
            )
            return
        }
        if (bNumber == 5) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_zongya_guogao2)
            )
            return
        }
        if (bNumber == 6) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_zongya_guodi1)
            )
            return
        }
        if (bNumber == 7) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_zongya_guodi2)
            )
            return
        }
        if (bNumber == 8) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_chongwen_guogao1)
            )
            return
        }
        if (bNumber == 9) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_chongwen_guogao2)
            )
            return
        }
        if (bNumber == 10) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_chongwen_guodi1)
            )
            return
        }
        if (bNumber == 11) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_chongwen_guodi2)
            )
            return
        }
        if (bNumber == 12) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_fangwen_guogao1)
            )
            return
        }
        if (bNumber == 13) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_fangwen_guogao2)
            )
            return
        }
        if (bNumber == 14) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_fangwen_guodi1)
            )
            return
        }
        if (15 == bNumber) {
            Log.e(
                TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_fangwen_guodi2)
            )
            return
        }
    }

    /**
     * Uses the same index-to-bit mapping as alarmInfoByNumber1. Bits 5 and 7 refresh isD9State and
     * isDBState from the stored high and low SOC switches before the "0" check; messages are
     * logged only for bits 0 to 11, so set bits 12 to 15 produce nothing.
     */
    private fun alarmInfoByNumber2(strState: String, iNumber: Int) {
        var bNumber: Int = 15 - iNumber
        if (bNumber == 5) {
            var lowvoltagedata =
                DemoApplication.getInstance().getValueBySharedPreferences("highSOCSwitchValue")
            if (lowvoltagedata == "0") {
                imgHighSOCAlarm.setImageResource(R.drawable.img_bell1)
                isD9State = false
            } else {
                imgHighSOCAlarm.setImageResource(R.drawable.img_bell1)
                isD9State = true
            }

            if (setHighSOCAlarmValueWindow.isShowing()) {

            }
        }

        if (bNumber == 7) {
            var lowvoltagedata =
                DemoApplication.getInstance().getValueBySharedPreferences("lowSOCSwitchValue")
            if (lowvoltagedata == "0") {
                imgHighSOCAlarm.setImageResource(R.drawable.img_bell1)
                isDBState = false
            } else {
                imgHighSOCAlarm.setImageResource(R.drawable.img_bell1)
                isDBState = true
            }


            if (setLowSOCAlarmValueWindow.isShowing()) {

            }
        }


        // From here on only logging happens, so a clear bit ends the call after the switch refresh
        // above.
        if (strState == "0") {
            return
        }
        if (bNumber == 0) {
            Log.e(
                TAG,
                "alarmInfoByNumber2: " + getString(R.string.alarm_chongdian_guoliu1)
            )
            return
        }
        if (bNumber == 1) {
            Log.e(
                TAG,
                "alarmInfoByNumber2: " + getString(R.string.alarm_chongdian_guoliu2)
            )
            return
        }
        if (bNumber == 2) {
            Log.e(
                TAG,
                "alarmInfoByNumber2: " + getString(R.string.alarm_fangdian_guoliu1)
            )
            return
        }
        if (bNumber == 3) {
            Log.e(
                TAG,
                "alarmInfoByNumber2: " + getString(R.string.alarm_fangdian_guoliu2)
            )
            return
        }
        if (bNumber == 4) {
            Log.e(
                TAG,
                "alarmInfoByNumber2: " + getString(R.string.alarm_soc_guogao1)
            )
            return
        }
        if (bNumber == 5) {
            Log.e(
                TAG,
                "alarmInfoByNumber2: " + getString(R.string.alarm_soc_guogao2)
            )
            return
        }
        if (bNumber == 6) {
            Log.e(
                TAG,
                "alarmInfoByNumber2: " + getString(R.string.alarm_soc_guodi1)
            )
            return
        }
        if (7 == bNumber) {
            Log.e(
                TAG,
                "alarmInfoByNumber2: " + getString(R.string.alarm_soc_guodi2)
            )
            return
        }
        if (bNumber == 8) {
            Log.e(
                TAG,
                "alarmInfoByNumber2: " + getString(R.string.alarm_yacha_guoda1)
            )
            return
        }
        if (bNumber == 9) {
            Log.e(
                TAG,
                "alarmInfoByNumber2: " + getString(R.string.alarm_yacha_guoda2)
            )
            return
        }
        if (bNumber == 10) {
            Log.e(
                TAG,
                "alarmInfoByNumber2: " + getString(R.string.alarm_wencha_guoda1)
            )
            return
        }
        if (bNumber == 11) {
            Log.e(
                TAG,
                "alarmInfoByNumber2: " + getString(R.string.alarm_wencha_guoda2)
            )
            return
        }
    }

    /**
     * Keeps no state and only logs. Each of bits 0 to 15 that is set logs its own message, using
     * the same mapping of index i to bit 15 - i.
     */
    private fun alarmInfoByNumber3(strState: String, iNumber: Int) {
        var bNumber: Int = 15 - iNumber
        if (strState == "0") {
            return
        }
        if (bNumber == 0) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_chongmos_guowen)
            )
            return
        }
        if (bNumber == 1) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_fangmos_guowen)
            )
            return
        }
        if (bNumber == 2) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_chongmos_chuangan)
            )
            return
        }
        if (bNumber == 3) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_fangmos_chuangan)
            )
            return
        }
        if (bNumber == 4) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_chongmos_zhanlian)
            )
            return
        }
        if (bNumber == 5) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_fangmos_zhanlian)
            )
            return
        }
        if (bNumber == 6) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_chongmos_duanlu)
            )
            return
        }
        if (bNumber == 7) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_fangmos_duanlu)
            )
            return
        }
        if (bNumber == 8) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_afe_xinpian)
            )
            return
        }
        if (bNumber == 9) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_canji_diaoxian)
            )
            return
        }
        if (bNumber == 10) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_danwen_guzhang)
            )
            return
        }
        if (bNumber == 11) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_eeprom_guzhang)
            )
            return
        }
        if (bNumber == 12) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_rtc_guzhang)
            )
            return
        }
        if (bNumber == 13) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_yuchong_shibai)
            )
            return
        }
        if (bNumber == 14) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_zhengche_tongxun)
            )
            return
        }
        if (bNumber == 15) {
            Log.e(
                TAG,
                "alarmInfoByNumber3: " + getString(R.string.alarm_neiwang_tongxun)
            )
            return
        }
    }

    /**
     * Checks for "0" before computing the bit. Only bits 0 to 3 have messages, so a set bit beyond
     * them logs nothing.
     */
    private fun alarmInfoByNumber4(strState: String, iNumber: Int) {
        if (strState == "0") {
            return
        }
        var bNumber: Int = 15 - iNumber
        if (bNumber == 0) {
            Log.e(
                TAG,
                "alarmInfoByNumber4: " + getString(R.string.alarm_dianliu_mokuai)
            )
            return
        }
        if (bNumber == 1) {
            Log.e(
                TAG,
                "alarmInfoByNumber4: " + getString(R.string.alarm_neizongya_mokuai)
            )
            return
        } else if (bNumber == 2) {
            Log.e(
                TAG,
                "alarmInfoByNumber4: " + getString(R.string.alarm_duanlu_baohu)
            )
            return
        } else if (bNumber == 3) {
            Log.e(
                TAG,
                "alarmInfoByNumber4: " + getString(R.string.alarm_diya_jinchong)
            )
            return
        }
    }

    /**
     * Every branch uses the same gate. If WIFIMainControlActivity already records a confirmed
     * password, the window opens directly; otherwise a CheckPwdDialog is shown first, and the
     * window opens from its confirm callback.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvChangeName -> {
                // The confirmed flag lives in WIFIMainControlActivity, so one confirmation here
                // also skips the dialog in later clicks and in sendDataByValue.
                if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
                    changeNameWindowHint.show()
                } else {
                    // The dialog is given strControlPwd from the device data. Its confirm callback
                    // marks the password as checked before opening the window, and onCancel does
                    // nothing, so cancelling leaves the window closed.
                    var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    var workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    checkpwd.setOldPwd(workInfo.strControlPwd)
                    checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strData: String) {
                            WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                            changeNameWindowHint.show()
                        }

                        override fun onCancel() {
                        }

                    })
                    checkpwd.show()
                }
            }

            R.id.tvSOC100 -> {
                if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
                    calibrationSOCWindowHint.show()
                } else {
                    var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    var workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    checkpwd.setOldPwd(workInfo.strControlPwd)
                    checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strData: String) {
                            WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                            calibrationSOCWindowHint.show()
                        }

                        override fun onCancel() {
                        }

                    })
                    checkpwd.show()
                }
            }

            R.id.tvSleepTime -> {
                if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
                    changeSleepTimeWindowHint.show()
                } else {
                    var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    var workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    checkpwd.setOldPwd(workInfo.strControlPwd)
                    checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strData: String) {
                            WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                            changeSleepTimeWindowHint.show()
                        }

                        override fun onCancel() {
                        }

                    })
                    checkpwd.show()
                }
            }

            // Opens only when set entry 26 is present. The window's middle value gets the raw
            // entry, while the tvSet9A label shows the same entry minus 40.
            R.id.tvSet9A -> {
                if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
                    val workInfo: DeviceWorkInfo = DataAnalysisHelper.deviceStateMap.get(
                        getDeviceInfo().iotId
                    ) as DeviceWorkInfo
                    val contentByteArrayByReadSet = workInfo.contentByteArrayByReadSet
                    if (contentByteArrayByReadSet.get(26) != null) {
                        set9AValueDataWindow.show()
                        set9AValueDataWindow.updateMiddle((contentByteArrayByReadSet.get(26) as Number).toInt());
                        set9AValueDataWindow.updateUI(is9AState)
                    }
                } else {
                    var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    var workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    checkpwd.setOldPwd(workInfo.strControlPwd)
                    checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strData: String) {
                            WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                            val workInfo: DeviceWorkInfo =
                                DataAnalysisHelper.deviceStateMap.get(
                                    getDeviceInfo().iotId
                                ) as DeviceWorkInfo
                            val contentByteArrayByReadSet1 =
                                workInfo.contentByteArrayByReadSet
                            // The device data is read again inside the callback, because it may
                            // have changed while the password dialog was open; a missing entry 26
                            // skips the window.
                            if (contentByteArrayByReadSet1.get(26) == null) {
                                return
                            }
                            set9AValueDataWindow.show()
                            set9AValueDataWindow.updateMiddle((contentByteArrayByReadSet1.get(26) as Number).toInt())
                            set9AValueDataWindow.updateUI(is9AState)
                        }

                        override fun onCancel() {
                        }

                    })
                    checkpwd.show()
                }
            }


            // Refreshes isDBState from the stored switch just before showing the window: "0" gives
            // false, and any other value gives true.
            R.id.llLowSOCAlarm -> {
                var lowvoltagedata =
                    DemoApplication.getInstance().getValueBySharedPreferences("lowSOCSwitchValue")
                if (lowvoltagedata == "0") {
                    isDBState = false
                } else {
                    isDBState = true
                }
                if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {

                    setLowSOCAlarmValueWindow.show()
                    setLowSOCAlarmValueWindow.updateUI(isDBState)
                    // The defaults 10 and 20 are the same ones chaxungaojing uses, so the window
                    // and the labels agree when nothing is stored yet; change them together. A
                    // stored value that is not a whole number makes toInt throw.
                    val tempa = if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("lowSOCAlarmValue")
                            .equals("")
                    ) 10 else DemoApplication.getInstance()
                        .getValueBySharedPreferences("lowSOCAlarmValue")
                        .toInt()
                    val tempB = if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("lowSOCRecoverValue")
                            .equals("")
                    ) 20 else DemoApplication.getInstance()
                        .getValueBySharedPreferences("lowSOCRecoverValue")
                        .toInt()
                    setLowSOCAlarmValueWindow.updateValue(
                        tempa,
                        tempB
                    )

                } else {
                    var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    var workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    checkpwd.setOldPwd(workInfo.strControlPwd)
                    checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        // Runs the same steps as the direct branch, but only after the password
                        // dialog's confirm callback.
                        override fun onClick(strData: String) {
                            WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                            setLowSOCAlarmValueWindow.show()
                            setLowSOCAlarmValueWindow.updateUI(isDBState)
                            val tempa = if (DemoApplication.getInstance()
                                    .getValueBySharedPreferences("lowSOCAlarmValue")
                                    .equals("")
                            ) 10 else DemoApplication.getInstance()
                                .getValueBySharedPreferences("lowSOCAlarmValue")
                                .toInt()
                            val tempB = if (DemoApplication.getInstance()
                                    .getValueBySharedPreferences("lowSOCRecoverValue")
                                    .equals("")
                            ) 20 else DemoApplication.getInstance()
                                .getValueBySharedPreferences("lowSOCRecoverValue")
                                .toInt()
                            setLowSOCAlarmValueWindow.updateValue(
                                tempa,
                                tempB
                            )
                        }

                        override fun onCancel() {
                        }

                    })
                    checkpwd.show()
                }
            }

            // High SOC row. The defaults 90 for the alarm and 80 for recovery match those in
            // chaxungaojing.
            R.id.llHighSOCAlarm -> {
                var lowvoltagedata =
                    DemoApplication.getInstance().getValueBySharedPreferences("highSOCSwitchValue")
                if (lowvoltagedata == "0") {
                    isD9State = false
                } else {
                    isD9State = true
                }
                if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
                    setHighSOCAlarmValueWindow.show()
                    setHighSOCAlarmValueWindow.updateUI(isD9State)
                    val tempa = if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("highSOCAlarmValue")
                            .equals("")
                    ) 90 else DemoApplication.getInstance()
                        .getValueBySharedPreferences("highSOCAlarmValue")
                        .toInt()
                    val tempB = if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("highSOCRecoverValue")
                            .equals("")
                    ) 80 else DemoApplication.getInstance()
                        .getValueBySharedPreferences("highSOCRecoverValue")
                        .toInt()
                    setHighSOCAlarmValueWindow.updateValue(
                        tempa,
                        tempB
                    )
                } else {
                    var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    var workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    checkpwd.setOldPwd(workInfo.strControlPwd)
                    checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strData: String) {
                            WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                            setHighSOCAlarmValueWindow.show()
                            setHighSOCAlarmValueWindow.updateUI(isD9State)
                            val tempa = if (DemoApplication.getInstance()
                                    .getValueBySharedPreferences("highSOCAlarmValue")
                                    .equals("")
                            ) 90 else DemoApplication.getInstance()
                                .getValueBySharedPreferences("highSOCAlarmValue")
                                .toInt()
                            val tempB = if (DemoApplication.getInstance()
                                    .getValueBySharedPreferences("highSOCRecoverValue")
                                    .equals("")
                            ) 80 else DemoApplication.getInstance()
                                .getValueBySharedPreferences("highSOCRecoverValue")
                                .toInt()
                            setHighSOCAlarmValueWindow.updateValue(
                                tempa,
                                tempB
                            )
                        }

                        override fun onCancel() {
                        }

                    })
                    checkpwd.show()
                }
            }

            // Opens only when set entry 18 is present. The value shown still comes from the stored
            // "LowVoltageValue", defaulting to 100, which chaxungaojing shows as 10.0V.
            R.id.llLowVoltageAlarm -> {
                var lowvoltagedata =
                    DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue")
                if (lowvoltagedata == "0") {
                    is92State = false
                } else {
                    is92State = true
                }
                if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
                    val workInfo: DeviceWorkInfo = DataAnalysisHelper.deviceStateMap.get(
                        getDeviceInfo().iotId
                    ) as DeviceWorkInfo
                    val contentByteArrayByReadSet = workInfo.contentByteArrayByReadSet
                    if (contentByteArrayByReadSet.get(18) != null) {
                        set92ValueDataWindow.show()
                        var i = 0
                        if (DemoApplication.getInstance()
                                .getValueBySharedPreferences("LowVoltageValue") == ""
                        ) {
                            i = 100
                        } else {
                            i = DemoApplication.getInstance()
                                .getValueBySharedPreferences("LowVoltageValue").toInt()
                        }

                        set92ValueDataWindow.updateMiddle(i);
                        set92ValueDataWindow.updateUI(is92State)
                    }
                } else {
                    var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    var workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    checkpwd.setOldPwd(workInfo.strControlPwd)
                    checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strData: String) {
                            WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                            val workInfo: DeviceWorkInfo =
                                DataAnalysisHelper.deviceStateMap.get(
                                    getDeviceInfo().iotId
                                ) as DeviceWorkInfo
                            val contentByteArrayByReadSet1 =
                                workInfo.contentByteArrayByReadSet
                            if (contentByteArrayByReadSet1.get(18) == null) {
                                return
                            }
                            set92ValueDataWindow.show()
                            var i = 0
                            if (DemoApplication.getInstance()
                                    .getValueBySharedPreferences("LowVoltageValue") == ""
                            ) {
                                i = 100
                            } else {
                                i = DemoApplication.getInstance()
                                    .getValueBySharedPreferences("LowVoltageValue").toInt()
                            }
                            set92ValueDataWindow.updateMiddle(i)
                            set92ValueDataWindow.updateUI(is92State)
                        }

                        override fun onCancel() {
                        }

                    })
                    checkpwd.show()
                }
            }

            // Opens only when set entry 16 is present. The stored "HighVoltageValue" defaults to
            // 150, which chaxungaojing shows as 15.0V.
            R.id.llHighVoltageAlarm -> {
                var lowvoltagedata =
                    DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue")
                if (lowvoltagedata == "0") {
                    is90State = false
                } else {
                    is90State = true
                }
                if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
                    val workInfo: DeviceWorkInfo = DataAnalysisHelper.deviceStateMap.get(
                        getDeviceInfo().iotId
                    ) as DeviceWorkInfo
                    val contentByteArrayByReadSet = workInfo.contentByteArrayByReadSet
                    if (contentByteArrayByReadSet.get(16) != null) {
                        set90ValueDataWindow.show()
                        var i = 0
                        if (DemoApplication.getInstance()
                                .getValueBySharedPreferences("HighVoltageValue") == ""
                        ) {
                            i = 150
                        } else {
                            i = DemoApplication.getInstance()
                                .getValueBySharedPreferences("HighVoltageValue").toInt()
                        }

                        set90ValueDataWindow.updateMiddle(i);
                        set90ValueDataWindow.updateUI(is90State)
                    }
                } else {
                    var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    var workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    checkpwd.setOldPwd(workInfo.strControlPwd)
                    checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strData: String) {
                            WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                            val workInfo: DeviceWorkInfo =
                                DataAnalysisHelper.deviceStateMap.get(
                                    getDeviceInfo().iotId
                                ) as DeviceWorkInfo
                            val contentByteArrayByReadSet1 =
                                workInfo.contentByteArrayByReadSet
                            if (contentByteArrayByReadSet1.get(16) == null) {
                                return
                            }
                            set90ValueDataWindow.show()
                            var i = 0
                            if (DemoApplication.getInstance()
                                    .getValueBySharedPreferences("HighVoltageValue") == ""
                            ) {
                                i = 150
                            } else {
                                i = DemoApplication.getInstance()
                                    .getValueBySharedPreferences("HighVoltageValue").toInt()
                            }
                            set90ValueDataWindow.updateMiddle(i)
                            set90ValueDataWindow.updateUI(is90State)
                        }

                        override fun onCancel() {
                        }

                    })
                    checkpwd.show()
                }
            }

            // Opens only when set entry 30 is present. The stored "LowTemperatureValue" defaults
            // to 40, which is 0℃ after the offset of 40.
            R.id.llLowTemperatureAlarm -> {
                if (DemoApplication.getInstance()
                        .getValueBySharedPreferences("LowTemperatureSwitchValue") == "0"
                ) {
                    is9EState = false
                } else {
                    is9EState = true
                }
                if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
                    var i: Int = 0;
                    val workInfo: DeviceWorkInfo = DataAnalysisHelper.deviceStateMap.get(
                        getDeviceInfo().iotId
                    ) as DeviceWorkInfo
                    val contentByteArrayByReadSet = workInfo.contentByteArrayByReadSet
                    if (contentByteArrayByReadSet.get(30) != null) {
                        set9EValueDataWindow.show()

                        if (DemoApplication.getInstance()
                                .getValueBySharedPreferences("LowTemperatureValue") == ""
                        ) {
                            i = 40
                        } else {
                            i = DemoApplication.getInstance()
                                .getValueBySharedPreferences("LowTemperatureValue").toInt()
                        }

                        set9EValueDataWindow.updateMiddle(i);
                        set9EValueDataWindow.updateUI(is9EState)
                    }
                } else {
                    var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    var workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    checkpwd.setOldPwd(workInfo.strControlPwd)
                    checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strData: String) {
                            WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                            val workInfo: DeviceWorkInfo =
                                DataAnalysisHelper.deviceStateMap.get(
                                    getDeviceInfo().iotId
                                ) as DeviceWorkInfo
                            val contentByteArrayByReadSet1 =
                                workInfo.contentByteArrayByReadSet
                            if (contentByteArrayByReadSet1.get(30) == null) {
                                return
                            }
                            var i = 0;
                            set9EValueDataWindow.show()
                            if (DemoApplication.getInstance()
                                    .getValueBySharedPreferences("LowTemperatureValue") == ""
                            ) {
                                i = 40
                            } else {
                                i = DemoApplication.getInstance()
                                    .getValueBySharedPreferences("LowTemperatureValue").toInt()
                            }
                            set9EValueDataWindow.updateMiddle(i)
                            set9EValueDataWindow.updateUI(is9EState)
                        }

                        override fun onCancel() {
                        }

                    })
                    checkpwd.show()
                }
            }

            // Opens only when set entry 28 is present. The stored "HighTemperatureValue" defaults
            // to 95, which is 55℃ after the offset of 40.
            R.id.llHighTemperatureAlarm -> {
                if (DemoApplication.getInstance()
                        .getValueBySharedPreferences("HighTemperatureSwitchValue") == "0"
                ) {
                    is9CState = false
                } else {
                    is9CState = true
                }
                if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
                    var i = 0
                    val workInfo: DeviceWorkInfo = DataAnalysisHelper.deviceStateMap.get(
                        getDeviceInfo().iotId
                    ) as DeviceWorkInfo
                    val contentByteArrayByReadSet = workInfo.contentByteArrayByReadSet
                    if (contentByteArrayByReadSet.get(28) != null) {
                        set9CValueDataWindow.show()
                        if (DemoApplication.getInstance()
                                .getValueBySharedPreferences("HighTemperatureValue") == ""
                        ) {
                            i = 95
                        } else {
                            i = DemoApplication.getInstance()
                                .getValueBySharedPreferences("HighTemperatureValue").toInt()
                        }

                        set9CValueDataWindow.updateMiddle(i);
                        set9CValueDataWindow.updateUI(is9CState)
                    }
                } else {
                    var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    var workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    checkpwd.setOldPwd(workInfo.strControlPwd)
                    checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strData: String) {
                            WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                            val workInfo: DeviceWorkInfo =
                                DataAnalysisHelper.deviceStateMap.get(
                                    getDeviceInfo().iotId
                                ) as DeviceWorkInfo
                            val contentByteArrayByReadSet1 =
                                workInfo.contentByteArrayByReadSet
                            if (contentByteArrayByReadSet1.get(28) == null) {
                                return
                            }
                            set9CValueDataWindow.show()
                            var i = 0
                            if (DemoApplication.getInstance()
                                    .getValueBySharedPreferences("HighTemperatureValue") == ""
                            ) {
                                i = 95
                            } else {
                                i = DemoApplication.getInstance()
                                    .getValueBySharedPreferences("HighTemperatureValue").toInt()
                            }
                            set9CValueDataWindow.updateMiddle(i)
                            set9CValueDataWindow.updateUI(is9CState)
                        }

                        override fun onCancel() {
                        }

                    })
                    checkpwd.show()
                }
            }

            // Shows isDDState as last set by the READ_NEW_ALARM broadcast. Before any such
            // broadcast it keeps its initial 0.
            R.id.tvOpticalOrAcoustic -> {
                if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
                    opticalOrAcousticWindow.show()
                    opticalOrAcousticWindow.updateUI(isDDState)
                } else {
                    var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    var workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    checkpwd.setOldPwd(workInfo.strControlPwd)
                    checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strData: String) {
                            WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                            opticalOrAcousticWindow.show()
                            opticalOrAcousticWindow.updateUI(isDDState)
                        }

                        override fun onCancel() {
                        }

                    })
                    checkpwd.show()
                }
            }
        }
    }

    /**
     * Builds a write frame for the given location and value and sends it. It then pauses the main
     * screen's send timer and arms outTimeRunnable; an acknowledgement broadcast cancels that
     * timeout and restarts the timer after one second instead.
     */
    private fun sendDataByValue(iLocation: Int, iValue: Int) {
        if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
            sendData(CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue))
            WIFIMainControlActivity.getInstance().startSendTimer(false)
            // If no acknowledgement arrives, outTimeRunnable restarts the send timer after five
            // seconds, so the main timer is not left paused.
            mHandler.postDelayed(
                outTimeRunnable,
                5 * 1000L
            )
        } else {
            var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
            var workInfo: DeviceWorkInfo =
                DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
            checkpwd.setOldPwd(workInfo.strControlPwd)
            checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(strData: String) {
                    WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                    sendData(CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue))
                    // startSendTimer is wrapped in runOnUiThread here, but called directly in the
                    // branch above.
                    runOnUiThread({
                        WIFIMainControlActivity.getInstance().startSendTimer(false)
                    }
                    )
                    mHandler.postDelayed(
                        outTimeRunnable,
                        5 * 1000L
                    )
                }

                override fun onCancel() {
                }

            })
            checkpwd.show()
        }
    }

    /**
     * Same flow for a frame that is already built; the receiver uses it for its read requests.
     */
    private fun sendDataByValue(data: String) {
        if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
            sendData(data)
            WIFIMainControlActivity.getInstance().startSendTimer(false)
            mHandler.postDelayed(
                outTimeRunnable,
                5 * 1000L
            )
        } else {
            var checkpwd: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
            var workInfo: DeviceWorkInfo =
                DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
            checkpwd.setOldPwd(workInfo.strControlPwd)
            checkpwd.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(strData: String) {
                    WIFIMainControlActivity.getInstance().setCheckedPwd(true)
                    sendData(data)
                    runOnUiThread({
                        WIFIMainControlActivity.getInstance().startSendTimer(false)
                    }
                    )
                    mHandler.postDelayed(
                        outTimeRunnable,
                        5 * 1000L
                    )
                }

                override fun onCancel() {
                }

            })
            checkpwd.show()
        }
    }

    /**
     * Reads SOC, pack voltage and cell temperatures from the run data and compares each with the
     * stored low and high thresholds, using defaults where a value is empty. It rewrites the six
     * labels, queues each newly crossed alarm once, and then tries to show the head of the queue.
     */
    private fun chaxungaojing() {
        var workInfo: DeviceWorkInfo =
            DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
        val contentByteArrayByReadRun1 = workInfo.contentByteArrayByReadRun
        // Run entry 42 is in tenths of a percent, so 875 gives an SOC of 87.5. The !! throws if
        // the entry is null.
        var curbatterSOC = (contentByteArrayByReadRun1.get(42) as Number?)!!.toInt()
        val soc: Float = curbatterSOC / 10.0f
        // 获取低SOC 预警值
        var socValue =
            DemoApplication.getInstance().getValueBySharedPreferences("lowSOCAlarmValue")
        var socValueP =
            DemoApplication.getInstance().getValueBySharedPreferences("lowSOCRecoverValue")
        var socswitch =
            DemoApplication.getInstance().getValueBySharedPreferences("lowSOCSwitchValue")
        // 获取高SOC 预警值
        var shocvalue =
            DemoApplication.getInstance().getValueBySharedPreferences("highSOCAlarmValue")
        var shocvaluep =
            DemoApplication.getInstance().getValueBySharedPreferences("highSOCRecoverValue")
        var shocswitch =
            DemoApplication.getInstance().getValueBySharedPreferences("highSOCSwitchValue")
        // 获取报警类型,是光报还是声音
        var alarmType =
            DemoApplication.getInstance().getValueBySharedPreferences("alarmType")
        // An empty alarm type is treated as acoustic ("2") for this evaluation only. The default
        // is not saved.
        if (alarmType == "") {
            tvOpticalOrAcoustic.text = getString(R.string.Acoustic)
            alarmType = "2"
        } else {
            if (alarmType == "1") {
                tvOpticalOrAcoustic.text = getString(R.string.Optical)
            } else if (alarmType == "2") {
                tvOpticalOrAcoustic.text = getString(R.string.Acoustic)
            } else {
                tvOpticalOrAcoustic.text = getString(R.string.nones)
            }
        }
        // Defaults of 10% for the alarm and 20% for recovery on the low side, and 90% and 80% on
        // the high side; these match onClick.
        if (socValue == "") {
            socValue = "10"
        }
        if (socValueP == "") {
            socValueP = "20"
        }
        if (shocvalue == "") {
            shocvalue = "90"
        }
        if (shocvaluep == "") {
            shocvaluep = "80"
        }
        // With 10 and 20: an SOC of 8.0 takes the alarm branch; 15.0 shows "20%"; 50.0 shows
        // "10%". An SOC exactly at 20.0 matches none of the three branches, so the label keeps its
        // previous text.
        if (socValue != "" && socValueP != "") {
            if (soc < socValue.toInt() || soc == socValue.toFloat()) {
                // 如果 SOC值 小于等于 预警值
                if (socswitch != "") {
                    if (socswitch.toInt() == 0) {
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowsetshow", "")
                    } else if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("islowsetshow") == ""
                    ) {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("islowsetshow", "yes")
                        val onealermdatainfo = AlermdataInfo();
                        onealermdatainfo.setName("lowsoc");
                        onealermdatainfo.setAlermtype(alarmType);
                        alermdatalist.add(onealermdatainfo)
                    }
                }
                socswitch.let {
                    if (socswitch != "" && socswitch.toInt() == 0) {
                        tvsoslow.text = getString(R.string.Deactivated)
                    } else {
                        tvsoslow.text = "${socValue}%"
                    }
                }
            } else if (soc > socValue.toInt() && soc < socValueP.toInt()) {
                if (socswitch != "" && socswitch.toInt() == 0) {
                    tvsoslow.text = getString(R.string.Deactivated)
                } else {
                    tvsoslow.text = "${socValueP}%"
                }
            } else if (soc > socValueP.toFloat()) {
                // 判断当前预警 是打开的还是关闭的
                if (socswitch == "") {
                    tvsoslow.text = "${socValue}%"
                } else if (socswitch.toInt() == 0) {
                    tvsoslow.text = getString(R.string.Deactivated)
                } else {
                    tvsoslow.text = "${socValue}%"
                }
            }
        }
        // With 90 and 80: an SOC of 95.0 takes the alarm branch; 85.0 shows "80%"; 50.0 shows
        // "90%". An SOC exactly at 80.0 matches no branch and leaves the label unchanged.
        if (shocvalue != "" && shocvaluep != "") {
            if (soc > shocvalue.toInt() || soc == shocvalue.toFloat()) {
                // 如果 SOC值 大于等于 预警值 则开始报警
                if (shocswitch != "") {
                    if (shocswitch.toInt() == 0) {
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighsetshow", "")
                    } else if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("ishighsetshow") == ""
                    ) {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("ishighsetshow", "yes")
                        val onealermdatainfo = AlermdataInfo();
                        onealermdatainfo.setName("highsoc");
                        onealermdatainfo.setAlermtype(alarmType);
                        alermdatalist.add(onealermdatainfo)
                    }
                }
                shocswitch.let {
                    if (shocswitch.toInt() == 0) {
                        tvSOCHigh.text = getString(R.string.Deactivated)
                    } else {
                        tvSOCHigh.text = "${shocvalue}%"
                    }
                }
            } else if (soc < shocvalue.toInt() && soc > shocvaluep.toInt()) {
                if (shocswitch != "" && shocswitch.toInt() == 0) {
                    tvSOCHigh.text = getString(R.string.Deactivated)
                } else {
                    tvSOCHigh.text = "${shocvaluep}%"
                }
            } else if (soc < shocvaluep.toInt()) {
                // 判断当前预警 是打开的还是关闭的
                if (shocswitch == "") {
                    tvSOCHigh.text = "${shocvalue}%"
                } else if (shocswitch.toInt() == 0) {
                    tvSOCHigh.text = getString(R.string.Deactivated)
                } else {
                    tvSOCHigh.text = "${shocvalue}%"
                }
            }
        }

        // Stored voltages are in tenths of a volt and are multiplied by 0.1 below. If nothing is
        // stored, 100 and 150 give 10.0V and 15.0V.
        var lowdianya =
            DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageValue")
        var highdianya =
            DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageValue")
        val contentByteArrayByReadRun = workInfo.contentByteArrayByReadRun
        // Run entry 40 is also in tenths, so 523 gives a pack voltage of 52.3 V.
        val pvValue = (contentByteArrayByReadRun[40] as Number).toDouble() * 0.1
        // 低报警功能使能
        var lowalarmdianyaswitch =
            DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue")
        // 过高报警功能使能
        var hightalarmdianyaswitch =
            DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue")
        if (lowdianya == "") {
            lowdianya = "100"
        }
        if (highdianya == "") {
            highdianya = "150"
        }
        // The comparison is strict: with "480", 47.9 V queues an alarm but 48.0 V does not. An
        // alarm is queued only when the switch is stored and not "0". Apart from that, the label
        // shows the threshold unless the switch is "0".
        if (lowdianya != "") {
            // 判断电压值 是否小于 电压低设定值
            if (pvValue < (lowdianya.toFloat() * 0.1) && lowalarmdianyaswitch != "") {
                if (lowalarmdianyaswitch.toInt() == 0) {
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences("islowvoltagesetshow", "")
                } else {
                    if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("islowvoltagesetshow") == ""
                    ) {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("islowvoltagesetshow", "yes")
                        val onealermdatainfo = AlermdataInfo();
                        onealermdatainfo.setName("lowvoltage");
                        onealermdatainfo.setAlermtype(alarmType);
                        alermdatalist.add(onealermdatainfo)
                    }
                }
            }
            lowalarmdianyaswitch.let {
                if (lowalarmdianyaswitch != "" && lowalarmdianyaswitch.toInt() == 0) {
                    tvvollow.text = getString(R.string.Deactivated)
                } else {
                    tvvollow.text = "${String.format("%.1f", (lowdianya.toFloat() * 0.1))}V"
                }
            }
        }

        // Same rules as the low side. The alarm is queued only when the voltage is strictly above
        // the threshold, for example above 60.0 V for a stored "600".
        if (highdianya != "") {
            // 判断电压值 是否大于 电压高设定值
            if (pvValue > (highdianya.toFloat() * 0.1) && hightalarmdianyaswitch != "") {
                if (hightalarmdianyaswitch.toInt() == 0) {
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences("ishighvoltagesetshow", "")
                } else {
                    if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("ishighvoltagesetshow") == ""
                    ) {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("ishighvoltagesetshow", "yes")
                        val onealermdatainfo = AlermdataInfo();
                        onealermdatainfo.setName("highvoltage");
                        onealermdatainfo.setAlermtype(alarmType);
                        alermdatalist.add(onealermdatainfo)
                    }
                }
            }

            hightalarmdianyaswitch.let {
                if (hightalarmdianyaswitch != "" && hightalarmdianyaswitch.toInt() == 0) {
                    tvvolhigh.text = getString(R.string.Deactivated)
                } else {
                    tvvolhigh.text = "${String.format("%.1f", (highdianya.toFloat() * 0.1))}V"
                }
            }
        }

        // 温度预警配置对比
        // 获取低温度值
        var lowtempeatur =
            DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureValue")
        var hightempeatur =
            DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureValue")
        // Stored temperatures carry the offset of 40 that is subtracted below, so the defaults
        // "40" and "95" compare as 0℃ and 55℃.
        if (lowtempeatur == "") {
            lowtempeatur = "40"
        }
        if (hightempeatur == "") {
            hightempeatur = "95"
        }
        // 每个电池上报的温度值
        val contentByteArrayByReadRun2 = workInfo.contentByteArrayByReadRun
        // Run entry 50 gives the number of temperature readings, capped at 8, so at most the first
        // eight entries of batteryTemperArray are summed. The map entry is read again on each
        // pass.
        var iTempSize = (contentByteArrayByReadRun2.get(50) as Number?)!!.toInt()
        if (iTempSize > 8) iTempSize = 8
        var sumNumber: Int = 0
        for (i in 0 until iTempSize) {
            val workInfo: DeviceWorkInfo =
                DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
            sumNumber += workInfo.batteryTemperArray.get(i).toInt()
        }
        // sumNumber / iTempSize is integer division, so the fraction is dropped before the
        // BigDecimal is built: readings 25 and 26 give 51 / 2 = 25, which becomes 25.0.
        // With no sensors reported there is no average; NaN fails every comparison below, so no
        // temperature alarm is queued.
        val singletemp = if (iTempSize == 0) Float.NaN else
            BigDecimal(sumNumber / iTempSize).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
        val lowalarmtempswicth = DemoApplication.getInstance()
            .getValueBySharedPreferences("LowTemperatureSwitchValue")
        val hightalarmtempswitch = DemoApplication.getInstance()
            .getValueBySharedPreferences("HighTemperatureSwitchValue")
        // Queues when the average is at or below the stored value minus 40, for example at or
        // below 0℃ for "40". The label shows that same threshold in ℃ whichever branch runs,
        // unless the switch is "0".
        if (lowtempeatur != "") {
            // 判断温度值 是否小于等于 温度低设定值
            if ((singletemp < (lowtempeatur.toFloat() - 40) || singletemp == (lowtempeatur.toFloat() - 40)) && lowalarmtempswicth != "") {
                if (lowalarmtempswicth.toInt() == 0) {
                    DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureshow", "")
                } else {
                    if (DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureshow") == "") {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("LowTemperatureshow", "yes")
                        val onealermdatainfo = AlermdataInfo();
                        onealermdatainfo.setName("LowTemperature");
                        onealermdatainfo.setAlermtype(alarmType);
                        alermdatalist.add(onealermdatainfo)
                    }
                }
            }
            lowalarmtempswicth.let {
                if (lowalarmtempswicth != "" && lowalarmtempswicth.toInt() == 0) {
                    tvtemperlow.text = getString(R.string.Deactivated)
                } else {
                    if (singletemp < (lowtempeatur.toFloat() - 40) || singletemp == (lowtempeatur.toFloat() - 40)) {
                        tvtemperlow.text = "${(lowtempeatur.toInt() - 40).toString()}℃"
                    } else if (singletemp > (lowtempeatur.toFloat() - 40) || singletemp == (lowtempeatur.toFloat() - 40)) {
                        tvtemperlow.text = "${(lowtempeatur.toInt() - 40).toString()}℃"
                    } else {
                        tvtemperlow.text = "${(lowtempeatur.toInt() - 40).toString()}℃"
                    }
                }
            }

        }

        // Queues when the average is at or above the stored value minus 40. The label always shows
        // that threshold in ℃ unless the switch is "0".
        if (hightempeatur != "") {
            if ((singletemp > (hightempeatur.toFloat() - 40) || singletemp == (hightempeatur.toFloat() - 40))&& hightalarmtempswitch != "") {
                if (hightalarmtempswitch.toInt() == 0) {
                    DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureshow", "")
                } else {
                    if (DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureshow") == "") {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("HighTemperatureshow", "yes")
                        val onealermdatainfo = AlermdataInfo();
                        onealermdatainfo.setName("HighTemperature");
                        onealermdatainfo.setAlermtype(alarmType)
                        alermdatalist.add(onealermdatainfo)
                    }
                }
            }

            hightalarmtempswitch.let {
                if (hightalarmtempswitch != "" && hightalarmtempswitch.toInt() == 0) {
                    tvtemperhigh.text = getString(R.string.Deactivated)
                } else {
                    if (singletemp > (hightempeatur.toFloat() - 40) || singletemp == (hightempeatur.toFloat() - 40)) {
                        tvtemperhigh.text = "${(hightempeatur.toInt() - 40).toString()}℃"
                    } else if (singletemp < (hightempeatur.toFloat() - 40) || singletemp == (hightempeatur.toFloat() - 40)) {
                        tvtemperhigh.text = "${(hightempeatur.toInt() - 40).toString()}℃"

                    } else {
                        tvtemperhigh.text = "${(hightempeatur.toInt() - 40).toString()}℃"
                    }
                }
            }
        }

        // Each evaluation ends by trying to show the first queued alarm. While a dialog is already
        // up, showaleardailog returns and the queue waits.
        showdailogforlist()
    }

    /**
     * Sets the text through runOnUiThread, so it can be called from a thread other than the main
     * one.
     */
    private fun showtex(tv: TextView, str: String) {
        runOnUiThread {
            tv.text = str
        }
    }

    /**
     * Shows only the head of alermdatalist. Entries are removed when the dialog is confirmed or
     * when one of the countdown timers finishes; those start only for alarm types "1" and "2".
     */
    fun showdailogforlist() {
        // An unknown name leaves the message empty. The name, message and type are captured now,
        // and the dialog is shown 500 ms later through mHandler; the isDestroyed check keeps it
        // from opening on a finished activity.
        if (alermdatalist.size > 0) {
            var msg1 = ""
            val name = alermdatalist.get(0).name
            if (name == "lowsoc") {
                msg1 = getString(R.string.SOCLowAlarm)
            } else if (name == "highsoc") {
                msg1 = getString(R.string.SOCHighAlarm)
                DemoApplication.getInstance()
                    .getValueBySharedPreferences("highSOCAlarmValue")
            } else if (name == "lowvoltage") {
                msg1 = getString(R.string.VoltageLowAlarm)
            } else if (name == "highvoltage") {
                msg1 = getString(R.string.VoltageHighAlarm)
            } else if (name == "LowTemperature") {
                msg1 = getString(R.string.TemperatureLowAlarm)
            } else if (name == "HighTemperature") {
                msg1 = getString(R.string.TemperatureHighAlarm)
            }
            val alermtype = alermdatalist.get(0).alermtype
            mHandler.postDelayed({
                if (!isDestroyed) showaleardailog(name, msg1, alermtype)
            }, 500L)
        }
    }


    /**
     * Returns while a dialog is still showing, so each alarm waits in the queue until the current
     * one is confirmed or a timer clears the list.
     */
    private fun showaleardailog(name: String, alermstr: String, alermtype: String) {
        if (alermmsgDailog != null) {
            if (alermmsgDailog!!.isShowing) {

                return
            }
        }
        // Confirming turns that alarm's switch off, removes it from the queue, stops the light or
        // sound and shows the next alarm.
        alermmsgDailog = AlermmsgDailog(this, name, alermstr, AlarmPeriodListener(name, this, alermtype))
        alermmsgDailog!!.show()
        // Type "0" shows only the dialog. Type "1" flashes the light and starts the ten-second
        // flash timer. Type "2" starts the ringtone and the ten-second sound timer. Any other
        // value also shows only the dialog.
        if (alermtype != "0") {
            if (alermtype == "1") {
                countDownTimer.start()
                FlashlightUtil.getInstance().sosOn(this);

            } else if (alermtype == "2") {
                open()
                countDownTimer2.start()
            }
        }


    }


    // 闪光报警计时
    val countDownTimer: CountDownTimer by lazy("newtag") {
        object : CountDownTimer(10 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                FlashlightUtil.getInstance().sosstop(this@WIFISettingActivity)
                alermdatalist.clear()
                alermmsgDailog?.dismiss()
            }
        }
    }

    // 声音报警计时
    val countDownTimer2: CountDownTimer by lazy("newtag") {
        object : CountDownTimer(10 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // Pausing and rewinding to 0 keeps the prepared player reusable, so the next
                // open() plays the ringtone again from the start.
                if (mp.isPlaying) {
                    mp.pause()
                    mp.seekTo(0)
                }
                alermdatalist.clear()
                alermmsgDailog?.dismiss()
            }
        }
    }


    /**
     * Created with the activity, prepared in onCreate and released in onDestroy; open() relies on
     * the prepare having been done.
     */
    var mp: MediaPlayer = MediaPlayer()

    /**
     * Only start() is called here, so replaying depends on countDownTimer2 having paused and
     * rewound the player.
     */
    private fun open() {
        // 开始播放
        mp.start()

    }

    /**
     * EventBus delivers this on the main thread, so setting the label directly is allowed. The
     * text stays only until the next chaxungaojing call rewrites tvSOCHigh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEventMessage(messageWrap: MessageEvent) {
        tvSOCHigh.text = messageWrap.value
    }


    /**
     * The timers are cancelled before mp.release(), so countDownTimer2 cannot call into a released
     * player afterwards. Reading a timer that was never started creates it here through lazy, and
     * cancelling it then has no effect.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
        EventBus.getDefault().unregister(this)
        mHandler.removeCallbacks(timeRunnable)
        mHandler.removeCallbacks(outTimeRunnable)
        countDownTimer.cancel()
        countDownTimer2.cancel()
        FlashlightUtil.getInstance().sosstop(this)
        mp.release()
    }

    /**
     * Handles the actions registered in bindReceiver. The rename result is checked first; every
     * other action is handled only when the main screen shows view 2 and the BLE_MAC extra matches
     * the current iotId, ignoring case.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // This branch runs before the filters below, so a rename result for the current device
            // is shown whichever view the main screen is on.
            if (action.equals("BROADCAST_SEND_CHANGE_NAME", true)) {
                val mac = intent.getStringExtra("MAC")
                val bState = intent.getBooleanExtra("STATE", false)
                if (getDeviceInfo().iotId.equals(mac, true)) {
                    if (bState) {
                        showToast(getString(R.string.xiugai_mingcheng_chenggong))
                    } else {
                        showToast(getString(R.string.xiugai_mingcheng_shibai))
                    }
                }
            }


            // Returns when the main activity instance is null. Without the check, getInstance()
            // would be called on null just below.
            if (WIFIMainControlActivity.getInstance() == null) return
            if (WIFIMainControlActivity.getInstance().nowShowViewNumber != 2) return
            val strIotId = intent.getStringExtra("BLE_MAC")
            if (!strIotId.equals(getDeviceInfo().iotId, true)) return
            // Each run-info update re-decodes all four alarm strings and re-evaluates the
            // thresholds, then, once the password is confirmed, requests another read through
            // sendDataByValue, which pauses the main send timer and arms the 5 s timeout.
            if (action.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO", true)) {
                var workInfo: DeviceWorkInfo =
                    DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                val alarmInfo1: String = workInfo.alarmInfo1
                var index: Int = alarmInfo1.length - 1
                if (index >= 0) {
                    while (true) {
                        val tempData: String = alarmInfo1.substring(index, index + 1)
                        alarmInfoByNumber1(tempData, index)
                        if (index == 0) {
                            break
                        }
                        index += -1
                    }
                }
                val alarmInfo2: String = workInfo.alarmInfo2
                var index2: Int = alarmInfo2.length - 1
                if (index2 >= 0) {
                    while (true) {
                        val tempData: String = alarmInfo2.substring(index2, index2 + 1)
                        alarmInfoByNumber2(tempData, index2)
                        if (index2 == 0) {
                            break
                        }
                        index2 += -1
                    }
                }
                val alarmInfo3: String = workInfo.alarmInfo3
                var index3: Int = alarmInfo3.length - 1
                if (index3 >= 0) {
                    while (true) {
                        val tempData: String = alarmInfo3.substring(index3, index3 + 1)
                        alarmInfoByNumber3(tempData, index3)
                        if (index3 == 0) {
                            break
                        }
                        index3 += -1
                    }
                }
                val alarmInfo4: String = workInfo.alarmInfo4
                var inx: Int = alarmInfo4.length - 1
                if (inx >= 0) {
                    while (true) {
                        val tempData: String = alarmInfo4.substring(inx, inx + 1)
                        alarmInfoByNumber4(tempData, inx)
                        if (inx == 0) {
                            break
                        }
                        inx += -1
                    }
                }
                chaxungaojing()
                val sendData: String =
                    CreateCtrDataHelper.getReadDataByLocNumber(0xC9, 3)
                if (WIFIMainControlActivity.getInstance().isCheckedPwd()) {
                    sendDataByValue(sendData)
                }
            } else if (action.equals("BROADCAST_RECVPIPE_TYPE_SETINFO", true)) {
                run {
                    val workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    oldTime =
                        (workInfo.contentByteArrayByReadSet.get(10) as Number?)!!.toInt()
                            .toString()
                    updateUI()
                }
            } else if (action.equals("BROADCAST_BMS_ALI_DATA_00TO7E", true)) {
                run {
                    val workInfo: DeviceWorkInfo =
                        DataAnalysisHelper.deviceStateMap.get(getDeviceInfo().iotId) as DeviceWorkInfo
                    oldTime =
                        (workInfo.contentByteArrayByReadSet.get(10) as Number?)!!.toInt()
                            .toString()
                    updateUI()
                }
            } else if (action.equals("BROADCAST_RECVPIPE_TYPE_PWD", true)) {
                val sendData: String =
                    CreateCtrDataHelper.getReadDataByLocNumber(0xD9, 5)
                sendDataByValue(sendData)
            } else if (action.equals("BROADCAST_RECVPIPE_TYPE_READ_NEW_ALARM", true)) {
                if (DemoApplication.getInstance()
                        .getValueBySharedPreferences("alarmType") == ""
                ) {
                    isDDState = 2
                } else {
                    isDDState = DemoApplication.getInstance()
                        .getValueBySharedPreferences("alarmType").toInt()
                }

            } else if (action.equals("BROADCAST_BMS_WRITE_DATA", true)) {
                intent.getStringExtra("D206")
                mHandler.removeCallbacks(outTimeRunnable)
                mHandler.postDelayed(
                    timeRunnable, 1 * 1000L
                )
            } else if (action.equals("BROADCAST_WRITE_COMMUNICATION_SOC_ALARM", true)) {
                mHandler.removeCallbacks(outTimeRunnable)
                mHandler.postDelayed(
                    timeRunnable, 1 * 1000L
                )
            }

        }
    }

    /**
     * timeRunnable and outTimeRunnable do the same thing, but as separate objects: removeCallbacks
     * on the timeout leaves a pending timeRunnable in place.
     */
    var timeRunnable: Runnable = object : Runnable {
        override fun run() {
            runOnUiThread {
                WIFIMainControlActivity.getInstance().startSendTimer(true)
            }
        }
    }

    var outTimeRunnable: Runnable = object : Runnable {
        override fun run() {
            runOnUiThread {
                WIFIMainControlActivity.getInstance().startSendTimer(true)
            }
        }
    }

    /**
     * Reads the device selected in HomeFragment on every call, so a change of selection is picked
     * up at once. It throws if nothing is selected.
     */
    fun getDeviceInfo(): CKDeviceInfoBean {
        return HomeFragment.getInstance().nowCkDeviceInfoBean!!
    }

    /**
     * Sends the frame to the current device's iotId through the application-wide send helper.
     */
    fun sendData(strData: String) {
        DemoApplication.getInstance()
            .StartSendDataByIotIdTimeOut(getDeviceInfo().iotId, strData)

    }
}
