/*
 * Drives the settings screen of the selected battery device. Broadcasts about that device refresh
 * labels, alarm flags and follow-up reads, and taps open password-gated dialogs that either write
 * a register or store alarm thresholds in shared preferences. Device writes pause
 * MainControlActivity's send timer. A write-acknowledge broadcast restarts it one second later
 * through timeRunnable; otherwise outTimeRunnable restarts it after five seconds. chaxungaojing
 * turns stored thresholds and the latest run readings into label text and queued alarms, after
 * each run-info broadcast and each saved SOC, voltage or temperature dialog. showdailogforlist
 * shows the queue head with a flashlight or sound cue. onCreate builds every dialog before it
 * registers the receiver.
 */
package com.inuker.bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.AlermdataInfo
import com.inuker.bluetooth.data.BluetoothRegulate
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.inuker.bluetooth.data.MessageEvent
import com.inuker.bluetooth.view.AddMenuWindowDialog
import com.inuker.bluetooth.view.AlermmsgDailog
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.ChangeNameWindowHint
import com.inuker.bluetooth.view.ChangeSleepTimeWindowHint
import com.inuker.bluetooth.view.CheckPwdDialog
import com.inuker.bluetooth.view.OpticalOrAcousticWindow
import com.inuker.bluetooth.view.SetSOCAlarmValueWindow
import com.inuker.bluetooth.view.SetValueDataWindow
import java.math.BigDecimal
import java.util.Locale
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.FlashlightUtil
import util.Utils

/**
 * Settings screen for the currently selected device. Most tappable views share this activity's
 * onClick; only tvSelectDianChi has its own listener.
 *
 * Some dialogs send a command to the selected device through sendDataByValue or
 * BluetoothRegulate, and others only persist alarm settings in shared preferences. It also shows
 * the configured alarm thresholds for SOC, voltage and temperature, and lists the alarms the
 * latest device readings have triggered.
 */
class SettingActivity : BaseActivity(), View.OnClickListener {
    //TAG
    private var TAG = "SettingActivity"

    // 设备主动告警信息
    private var isDDState = 0
    /**
     * High SOC switch flag. alarmInfoByNumber2 and each tap on llHighSOCAlarm set it from
     * "highSOCSwitchValue", where any stored value other than "0", the empty value included,
     * counts as on. setHighSOCAlarmValueWindow receives it once, when initWindow builds the
     * window, and afterwards only through updateUI each time the window opens.
     */
    private var isD9State = false
    /**
     * Low SOC switch flag, kept the same way from "lowSOCSwitchValue" by alarmInfoByNumber2 and
     * the llLowSOCAlarm tap. It reaches setLowSOCAlarmValueWindow at construction and through
     * updateUI.
     */
    private var isDBState = false //lowsoc
    /**
     * Switch flags for the voltage and temperature alarm rows. Each is set from a stored switch
     * value in alarmInfoByNumber1 and re-read from shared preferences on every tap, except
     * is9AState, which follows strState.
     */
    private var is9AState = false //chargetemperature
    /**
     * Mirrors "HighTemperatureSwitchValue" and is passed to set9CValueDataWindow.updateUI when the
     * high temperature row is opened.
     */
    private var is9CState = false //hightemperatrue
    /**
     * Mirrors "LowTemperatureSwitchValue" and is passed to set9EValueDataWindow.updateUI when the
     * low temperature row is opened.
     */
    private var is9EState = false //lowtemperature
    /**
     * Mirrors "HighVoltageSwitchValue" and is passed to set90ValueDataWindow.updateUI when the
     * high voltage row is opened.
     */
    private var is90State = false //highvoltage
    /**
     * Mirrors "LowVoltageSwitchValue" and is passed to set92ValueDataWindow.updateUI when the low
     * voltage row is opened.
     */
    private var is92State = false //lowvoltage

    /**
     * 密码是否查询过. Starts false, so the first protected tap on this screen goes through
     * CheckPwdDialog; setCheckedPwd sets it.
     */
    private var isCheckedPwd = false

    // 唤醒时长数据
    private lateinit var tvSleepTime: TextView
    /**
     * Holds the decimal text of setting index 10 and is refreshed on every settings broadcast.
     * changeSleepTimeWindowHint receives the value held when initWindow runs; later assignments
     * here are not passed to it.
     */
    private var oldTime = ""
    /**
     * Opened from tvSleepTime, after the password check when this screen has not done one yet.
     */
    private lateinit var changeSleepTimeWindowHint: ChangeSleepTimeWindowHint
    // 改名的数据
    private lateinit var tvBLEName: TextView
    private lateinit var tvChangeName: TextView
    /**
     * Checks the new name against a firmware-dependent byte limit and then sends it through
     * BluetoothRegulate.sendChangeName. The loading dialog it shows is closed by the receiver's
     * rename branch.
     */
    private lateinit var changeNameWindowHint: ChangeNameWindowHint
    /**
     * Shows the battery type from setting index 9. updateUI hides it for any value outside 0..2,
     * and while it is INVISIBLE, taps on tvSelectDianChi do nothing.
     */
    private lateinit var tvDianLeiV2: TextView
    /**
     * Built with is9AState as it stood in initWindow. Its listener writes the integer value to
     * register 0x9a through sendDataByValue, and no preference is stored for it.
     */
    private lateinit var set9AValueDataWindow: SetValueDataWindow
    /**
     * Shows setting index 26 minus 40 in ℃, so a stored 65 appears as 25℃. Tapping it opens
     * set9AValueDataWindow.
     */
    private lateinit var tvSet9A: TextView
    /**
     * Saves "HighVoltageValue" and "HighVoltageSwitchValue" in preferences and reruns
     * chaxungaojing; it writes nothing to the device.
     */
    private lateinit var set90ValueDataWindow: SetValueDataWindow  //高压保存
    /**
     * Saves "LowVoltageValue" and "LowVoltageSwitchValue" in preferences and reruns chaxungaojing;
     * it writes nothing to the device.
     */
    private lateinit var set92ValueDataWindow: SetValueDataWindow  //低压保存
    /**
     * When confirmed, stores "highSOCAlarmValue", "highSOCRecoverValue" and "highSOCSwitchValue"
     * and reruns chaxungaojing. Nothing is written to the device.
     */
    private lateinit var setHighSOCAlarmValueWindow: SetSOCAlarmValueWindow
    /**
     * Works like the high SOC window, with the low SOC keys. The opening taps fill it with 10 and
     * 20 when nothing is stored.
     */
    private lateinit var setLowSOCAlarmValueWindow: SetSOCAlarmValueWindow//设置SOC报警AlarmValue的弹窗
    /**
     * Stores "HighTemperatureValue" and its switch. chaxungaojing subtracts 40 from the stored
     * value before comparing and showing it, so "95" means 55℃.
     */
    private lateinit var set9CValueDataWindow: SetValueDataWindow  //高温告警
    /**
     * Stores "LowTemperatureValue" and its switch, with the same 40 subtracted on reading, so "40"
     * means 0℃.
     */
    private lateinit var set9EValueDataWindow: SetValueDataWindow  //低温告警
    /**
     * These six labels are written only by chaxungaojing, except tvSOCHigh, which getEventMessage
     * can also overwrite.
     */
    lateinit var tvtemperhigh: TextView
    lateinit var tvtemperlow: TextView
    lateinit var tvvolhigh: TextView
    lateinit var tvvollow: TextView
    lateinit var tvSOCHigh: TextView
    lateinit var tvsoslow: TextView

    /**
     * chaxungaojing only appends to this list and never clears it, so entries build up across
     * calls; AlarmDismissListener drops the head entry when an alarm is confirmed.
     */
    var alermdatalist: ArrayList<AlermdataInfo> = ArrayList()
    /**
     * Holds the last alarm dialog shown. While it is showing, showaleardailog returns at once, so
     * only one alarm dialog is open and later alarms stay queued in alermdatalist.
     */
    var alermmsgDailog: AlermmsgDailog? = null
    // 修正SOC
    private lateinit var tvSOC100: TextView
    private lateinit var calibrationSOCWindowHint: AreaAddWindowHint

    // 高温告警
    private lateinit var llHighTemperatureAlarm: LinearLayout
    /**
     * The five bell images are set to img_bell1 by alarmInfoByNumber1 and alarmInfoByNumber2 on
     * each run-info broadcast, whatever the switch value is.
     */
    private lateinit var imgHighTemperatureAlarm: ImageView

    // 低温告警
    private lateinit var llLowTemperatureAlarm: LinearLayout
    private lateinit var imgLowTemperatureAlarm: ImageView

    // 过压告警
    private lateinit var llHighVoltageAlarm: LinearLayout// 高压报警
    private lateinit var imgHighVoltageAlarm: ImageView

    // 欠压告警
    private lateinit var llLowVoltageAlarm: LinearLayout
    private lateinit var imgLowVoltageAlarm: ImageView

    // 高SOC
    private lateinit var llHighSOCAlarm: LinearLayout
    /**
     * alarmInfoByNumber2 sets this image for both SOC positions, 5 and 7.
     */
    private lateinit var imgHighSOCAlarm: ImageView

    // 低SOC告警
    private lateinit var llLowSOCAlarm: LinearLayout


    // 光声指令
    private lateinit var tvOpticalOrAcoustic: TextView
    /**
     * Created with isDDState as it stood in initWindow. The tap handler passes the current
     * isDDState to updateUI each time the window opens.
     */
    private lateinit var opticalOrAcousticWindow: OpticalOrAcousticWindow
    // The low and high SOC windows share this field.
    private var isReleaseValue = 0

    // 选择电池代码
    private lateinit var tvSelectDianChi: TextView

    /**
     * Handles the rename result for the selected device whatever view is showing. Every other
     * action is processed only while MainControlActivity shows view 2 and the intent's BLE_MAC
     * matches the selected address. The run-info branch walks the four alarm strings, then runs
     * chaxungaojing and requests a further read. The two write-acknowledge branches swap the 5 s
     * fallback restart for a 1 s one.
     */
    private var broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A null action matches no branch, because Kotlin's nullable String.equals returns
            // false when compared with a non-null string.
            var strAction = intent.action
            if (strAction.equals("BROADCAST_SEND_CHANGE_NAME", ignoreCase = true)) {
                var strMac = intent.getStringExtra("MAC")
                var isState = intent.getBooleanExtra("STATE", false)
                // The address comparison ignores case. A rename result for another device is
                // dropped without closing the loading dialog.
                if (DemoApplication.getInstance().nowSelectDevice.address.equals(strMac, ignoreCase = true)) {
                    if (isState) {
                        showToast(getString(R.string.xiugai_mingcheng_chenggong))
                        // The loading dialog is dismissed once the device reports the rename result.
                        if (loadingDialog.isShowing) {
                            loadingDialog.dismiss()
                        }
                        // The device's changed-name flag is set only on success; failure just
                        // shows a toast and dismisses the dialog.
                        DemoApplication.getInstance().nowSelectDevice.setChangeName(true)
                    } else {
                        showToast(getString(R.string.xiugai_mingcheng_shibai))
                        if (loadingDialog.isShowing) {
                            loadingDialog.dismiss()
                        }
                    }
                }
            }
            // instance is nullable, so with no MainControlActivity no device data is processed
            // here.
            if (MainControlActivity.instance != null && MainControlActivity.instance!!.NowShowViewNumber == 2) {
                // A missing BLE_MAC extra gives null, which equals no address, so such an intent
                // is ignored.
                var strMac = intent.getStringExtra("BLE_MAC")
                if (strMac.equals(DemoApplication.getInstance().nowSelectDevice.address, ignoreCase = true)) {
                    if (strAction.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO", ignoreCase = true)) {
                        // 接收到了电池运行状态返回的数据
                        var deviceWorkInfo = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]
                        // The !! throws if deviceStateMap holds no entry for the selected address
                        // yet.
                        var strAlermInfo1 = deviceWorkInfo!!.alarmInfo1

                        // Each character is passed with its string index, and the
                        // alarmInfoByNumber methods use 15 minus that index as the position. In a
                        // 16-character string the last character is position 0 and the first is
                        // position 15. With a shorter string, say 8 characters, the indexes run
                        // from 7 down to 0 and map to positions 8 through 15.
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
                        // Runs after all four strings are handled, so the switch flags and bell
                        // images are current when thresholds are checked and alarms are queued.
                        chaxungaojing()

                        // Requests a read of 3 at location 201. The ?. skips the send when no
                        // connection is stored for the address.
                        var dataByPwd = CreateCtrDataHelper.getReadDataByLocNumber(201, 3)
                        ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.address]?.startSendData(dataByPwd)

                    } else if (strAction.equals("BROADCAST_RECVPIPE_TYPE_SETINFO", ignoreCase = true)) {
                        // 是接收到了读取到设置数据的广播
                        var deviceWorkInfo = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]
                        // The !! throws without device state. updateUI then redraws every label
                        // that depends on the settings array.
                        oldTime = deviceWorkInfo!!.contentByteArrayByReadSet[10].toInt().toString()
                        updateUI()
                    } else if (strAction.equals("BROADCAST_RECVPIPE_TYPE_PWD", ignoreCase = true)) {
                        // 接收到了密码的返回数据

                        var dataByPwd = CreateCtrDataHelper.getReadDataByLocNumber(217, 5)

                        // The password reply is answered with a read of 5 at location 217 on the
                        // same connection.
                        ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.address]?.startSendData(dataByPwd)

                    } else if (strAction.equals("BROADCAST_RECVPIPE_TYPE_READ_NEW_ALARM", ignoreCase = true)) {
                        // 接收到了报警信息的返回数据
                        if (DemoApplication.getInstance().getValueBySharedPreferences("alarmType").equals("")) {
                            isDDState = 2
                        } else {
                            isDDState = DemoApplication.getInstance().getValueBySharedPreferences("alarmType").toInt()
                        }

                    } else if (strAction.equals("BROADCAST_BMS_WRITE_DATA", ignoreCase = true)) {
                        var strKey = intent.getStringExtra("D206")
                        // Removing the 5 s fallback first means the timer is restarted once, one
                        // second after the acknowledgement, and not again when the fallback would
                        // have fired.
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
     * Restarts MainControlActivity's send timer on the main thread. The !! throws if that activity
     * has no instance when this runs.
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
     * Does the same restart as timeRunnable. It is posted 5 s after a write as a fallback, and it
     * is removed when an acknowledgement broadcast arrives first.
     */
    var outTimeRunnable = object : Runnable {
        override fun run() {
            runOnUiThread {
                // 重新开启定时器
                MainControlActivity.instance!!.startSendTimer(true)
            }
        }
    }
    //mp alarm
    var mp: MediaPlayer = MediaPlayer()
    /**
     * Both lazy timers lock on the same interned "newtag" string, so their first creations are
     * serialised against each other. Each runs 30 s: SosTimer then turns the SOS light off,
     * AlarmMusicTimer pauses the alarm sound.
     */
    val countDownTimer by lazy ("newtag")
    {
        SosTimer(this)
    }
    val countDownTimer2 by lazy ("newtag")
    {
        AlarmMusicTimer(this)
    }

    /**
     * Order matters. Views are bound before init uses them, and init builds every dialog before
     * bindReceiver. The receiver touches those lateinit dialogs as soon as a run-info broadcast
     * arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seting)
        // Registered here and unregistered in onDestroy, so getEventMessage receives MessageEvent
        // posts only while this screen exists.
        EventBus.getDefault().register(this)

        imgHighSOCAlarm = findViewById(R.id.imgHighSOCAlarm)
        imgHighTemperatureAlarm = findViewById(R.id.imgHighTemperatureAlarm)
        imgHighVoltageAlarm = findViewById(R.id.imgHighVoltageAlarm)
        imgLowTemperatureAlarm = findViewById(R.id.imgLowTemperatureAlarm)
        imgLowVoltageAlarm = findViewById(R.id.imgLowVoltageAlarm)


        llHighSOCAlarm = findViewById(R.id.llHighSOCAlarm)
        llHighTemperatureAlarm = findViewById(R.id.llHighTemperatureAlarm)
        llHighVoltageAlarm = findViewById(R.id.llHighVoltageAlarm)
        llLowSOCAlarm = findViewById(R.id.llLowSOCAlarm)
        llLowTemperatureAlarm = findViewById(R.id.llLowTemperatureAlarm)
        llLowVoltageAlarm = findViewById(R.id.llLowVoltageAlarm)

        tvBLEName = findViewById(R.id.tvBLEName)
        tvChangeName = findViewById(R.id.tvChangeName)

        tvDianLeiV2 = findViewById(R.id.tvDianLeiV2)
        tvOpticalOrAcoustic = findViewById(R.id.tvOpticalOrAcoustic)
        tvSOC100 = findViewById(R.id.tvSOC100)
        tvSelectDianChi = findViewById(R.id.tvSelectDianChi)
        tvSet9A = findViewById(R.id.tvSet9A)
        tvSleepTime = findViewById(R.id.tvSleepTime)
        tvsoslow = findViewById(R.id.tvsoslow)
        tvtemperhigh = findViewById(R.id.tvtemperhigh)
        tvtemperlow = findViewById(R.id.tvtemperlow)
        tvvolhigh = findViewById(R.id.tvvolhigh)
        tvvollow = findViewById(R.id.tvvollow)
        tvSOCHigh = findViewById(R.id.tvSOCHigh)

        // init sets listeners on the bound views and builds the dialogs the receiver relies on, so
        // both calls must stay after the findViewById block and in this order.
        init()
        bindReceiver()
        //media player init
        mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
        mp.prepare()

    }

    /**
     * Registers the seven actions the receiver handles. RECEIVER_NOT_EXPORTED keeps other apps
     * from delivering them. onDestroy unregisters the receiver.
     */
    private fun bindReceiver() {

        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO")
        intentFilter.addAction("BROADCAST_WRITE_COMMUNICATION_SOC_ALARM")
        intentFilter.addAction("BROADCAST_SEND_CHANGE_NAME")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_PWD")
        intentFilter.addAction("BROADCAST_BMS_WRITE_DATA")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_READ_NEW_ALARM")
        mContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Sets the name label and wires every tap target to onClick, except tvSelectDianChi, which
     * gets its own lambda. It then builds the dialogs through initWindow.
     */
    private fun init() {
        tvBLEName.text = DemoApplication.getInstance().nowSelectDevice.nameLong

        tvChangeName.setOnClickListener(this)

        tvSOC100.setOnClickListener(this)

        //自动休眠time set
        tvSleepTime.setOnClickListener(this)
        tvSet9A.setOnClickListener(this)
        llLowSOCAlarm.setOnClickListener(this)
        llHighSOCAlarm.setOnClickListener(this)
        llLowVoltageAlarm.setOnClickListener(this)
        llHighVoltageAlarm.setOnClickListener(this)
        llLowTemperatureAlarm.setOnClickListener(this)
        llHighTemperatureAlarm.setOnClickListener(this)
        tvOpticalOrAcoustic.setOnClickListener(this)

        tvSelectDianChi.setOnClickListener{
            // An INVISIBLE type label means setting index 9 held no known type, so the menu is not
            // offered.
            if (tvDianLeiV2.visibility == View.INVISIBLE) return@setOnClickListener
            // the battery type menu opens directly once the control password has been checked
            if (MainControlActivity.getInstance()?.isCheckedPwd!!) {

                deviceSelectMenu(it)
            } else {
                val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                // The dialog compares the entry with the selected device's strControlPwd. The !!
                // throws if no state is stored yet.
                dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                // A correct password sets MainControlActivity's flag, so later taps here open the
                // menu without asking again, and then opens the menu.
                dialog.setOnClickListener(PwdCheckedSelectListener(this, it))

                dialog.show()
            }
        }

        initWindow()
    }

    /**
     * Marks the control password as checked on this screen and on MainControlActivity, so later
     * taps here and on the other tabs open without asking again.
     */
    fun setCheckedPwd(isCheckedPwd: Boolean) {
        this.isCheckedPwd = isCheckedPwd
        // instance is nullable, so with no MainControlActivity only this screen's flag changes.
        MainControlActivity.instance?.isCheckedPwd = isCheckedPwd
    }

    /**
     * Offers the three battery types. When one is chosen on device type 1, it writes a 35-word
     * block at location 129, built from the current settings plus fixed and computed words for
     * that type. Each write pauses the send timer and posts the 5 s fallback that restarts it.
     */
    fun deviceSelectMenu(view: View?) {
        val stringAllInfo: MutableList<String> = ArrayList()
        stringAllInfo.add(getString(R.string.linsuan_tieli))
        stringAllInfo.add(getString(R.string.san_yuan_li))
        stringAllInfo.add(getString(R.string.tai_suanli))

        // 根据运行数据第49项限制可选的电池类型
        if(MainControlActivity.instance!!.devicetype == 1) {
            val regulate = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!
            val textContent = regulate.contentByteArrayByReadRun[49].toInt()

            if (textContent > 20)
                stringAllInfo.removeAt(1)

            if (textContent < 6)
                stringAllInfo.removeAt(2)
        }

        val menuWindow = AddMenuWindowDialog(
            mContext, R.style.dialog_style,
            stringAllInfo, getString(R.string.dianchi_leixing)
        )
        // Entries are matched by their text, not by number, because a removed entry shifts the
        // positions of the rest.
        menuWindow.setListener(object : AddMenuWindowDialog.PeriodListener {
            override fun refreshListener(number: Int, strItem: String) {
                // 按所选电池类型组装参数包并写入设备
                if (MainControlActivity.instance!!.devicetype == 1) {

                    if (strItem == getString(R.string.linsuan_tieli)) {

                        val regulate = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!
                        val textContent = regulate.contentByteArrayByReadRun[49].toInt()

                        val sb = java.lang.StringBuilder()
                        // All three types use the same layout. It holds a fixed first word,
                        // setting indexes 2 to 8, the type code and setting index 10. Then come
                        // four fixed words, four words scaled by run index 49, setting indexes 19
                        // to 34 and a closing fixed word. That is 35 words in all, matching the
                        // count passed with location 129.
                        sb.append(String.format(Locale.ENGLISH, "%04X", 3200))

                        // Each value becomes four upper-case hex digits, so 25 gives 0019. A value
                        // outside 0..0xFFFF gives more digits and shifts every later word. The
                        // copied words keep a one-slot offset: word k carries settings index k+1.
                        val vi21 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[2])
                        val vi22 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[3])
                        val vi23 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[4])
                        val vi24 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[5])
                        val vi25 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[6])
                        val i6 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[7])
                        val i7 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[8])

                        // Type code 0 sits where the copied offset would put setting index 9,
                        // which updateUI reads as this entry's type. The other branches send 1 and
                        // 2.
                        val i8 = String.format(Locale.ENGLISH, "%04X", 0)
                        val i9 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[10])

                        sb.append(vi21)
                        sb.append(vi22)
                        sb.append(vi23)
                        sb.append(vi24)
                        sb.append(vi25)
                        sb.append(i6)
                        sb.append(i7)
                        sb.append(i8)
                        sb.append(i9)
                        // Each scaled word multiplies run index 49 by a per-type factor and by 10,
                        // then rounds. With 16, the factors 3.55, 3.6, 2.65 and 2.6 give 568, 576,
                        // 424 and 416, sent as 0238, 0240, 01A8 and 01A0.
                        var write =
                            CreateCtrDataHelper.getWriteDataByLocNumber(
                                129,
                                sb.toString() + String.format(Locale.ENGLISH, "%04X", 3550) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            3600
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            2650
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            2600
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (3.55 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (3.6 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (2.65 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (2.6 * textContent * 10).roundToInt()
                                        ) +

                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[19]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[20]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[21]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[22]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[23]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[24]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[25]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[26]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[27]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[28]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[29]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[30]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[31]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[32]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[33]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[34]
                                        ) +
                                        String.format(Locale.ENGLISH, "%04X", 3000), 35
                            )
                        // Pauses the periodic send timer while this write is pending.
                        // runOnUiThread runs the block immediately when it is called on the main
                        // thread.
                        runOnUiThread {
                            MainControlActivity.instance!!.startSendTimer(
                                false
                            )
                        }
                        // The ?. skips the send when the address has no connection, yet the timer
                        // stays paused until the fallback below restarts it.
                        ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.address]?.startSendData(
                            write
                        )
                        // Fallback restart after 5 s. An acknowledgement broadcast removes it and
                        // restarts the timer after 1 s instead.
                        mHandler.postDelayed(outTimeRunnable, 5000)
                    } else if (strItem == getString(R.string.san_yuan_li)) {

                        val regulate = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!
                        val textContent = regulate.contentByteArrayByReadRun[49].toInt()

                        val sb = java.lang.StringBuilder()
                        // Same layout as the first entry, with a different fixed first word and
                        // type code 1.
                        sb.append(String.format(Locale.ENGLISH, "%04X", 3700))

                        val vi21 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[2])
                        val vi22 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[3])
                        val vi23 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[4])
                        val vi24 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[5])
                        val vi25 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[6])
                        val i6 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[7])
                        val i7 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[8])

                        val i8 = String.format(Locale.ENGLISH, "%04X", 1)
                        val i9 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[10])

                        sb.append(vi21)
                        sb.append(vi22)
                        sb.append(vi23)
                        sb.append(vi24)
                        sb.append(vi25)
                        sb.append(i6)
                        sb.append(i7)
                        sb.append(i8)
                        sb.append(i9)
                        // Here the scaled words use 4.1, 4.2, 2.85 and 2.82. With run index 49 at
                        // 16 they are 656, 672, 456 and 451, sent as 0290, 02A0, 01C8 and 01C3.
                        var write =
                            CreateCtrDataHelper.getWriteDataByLocNumber(
                                129,
                                sb.toString() + String.format(Locale.ENGLISH, "%04X", 4100) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            4200
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            2850
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            2820
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (4.1 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (4.2 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (2.85 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (2.82 * textContent * 10).roundToInt()
                                        ) +

                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[19]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[20]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[21]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[22]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[23]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[24]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[25]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[26]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[27]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[28]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[29]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[30]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[31]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[32]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[33]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[34]
                                        ) +
                                        String.format(Locale.ENGLISH, "%04X", 3000), 35
                            )

                        runOnUiThread {
                            MainControlActivity.instance!!.startSendTimer(
                                false
                            )
                        }
                        mHandler.postDelayed(outTimeRunnable, 5000)
                        ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.address]?.startSendData(
                            write
                        )
                    } else if (strItem == getString(R.string.tai_suanli)) {

                        val regulate = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!
                        val textContent = regulate.contentByteArrayByReadRun[49].toInt()

                        val sb = java.lang.StringBuilder()
                        // Same layout again, with its own fixed first word and type code 2.
                        sb.append(String.format(Locale.ENGLISH, "%04X", 2400))

                        val vi21 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[2])
                        val vi22 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[3])
                        val vi23 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[4])
                        val vi24 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[5])
                        val vi25 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[6])
                        val i6 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[7])
                        val i7 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[8])

                        val i8 = String.format(Locale.ENGLISH, "%04X", 2)
                        val i9 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[10])

                        sb.append(vi21)
                        sb.append(vi22)
                        sb.append(vi23)
                        sb.append(vi24)
                        sb.append(vi25)
                        sb.append(i6)
                        sb.append(i7)
                        sb.append(i8)
                        sb.append(i9)
                        // Here the scaled words use 2.65, 2.7, 1.85 and 1.8. With run index 49 at
                        // 16 they are 424, 432, 296 and 288, sent as 01A8, 01B0, 0128 and 0120.
                        var write =
                            CreateCtrDataHelper.getWriteDataByLocNumber(
                                129,
                                sb.toString() + String.format(Locale.ENGLISH, "%04X", 2650) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            2700
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            1850
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            1800
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (2.65 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (2.7 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (1.85 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (1.8 * textContent * 10).roundToInt()
                                        ) +

                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[19]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[20]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[21]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[22]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[23]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[24]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[25]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[26]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[27]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[28]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[29]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[30]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[31]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[32]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[33]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[34]
                                        ) +

                                        String.format(Locale.ENGLISH, "%04X", 3000),
                                35
                            )

                        runOnUiThread {
                            MainControlActivity.instance!!.startSendTimer(
                                false
                            )
                        }
                        mHandler.postDelayed(outTimeRunnable, 5000)
                        ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.address]?.startSendData(
                            write
                        )
                    }
                }
            }
        })

        menuWindow.show()
    }

    /**
     * Builds every dialog once. The boolean and text arguments are the values held at that moment.
     * Later state reaches a dialog only through the updateUI and updateValue calls made when it is
     * opened.
     */
    private fun initWindow() {
        changeNameWindowHint = ChangeNameWindowHint(this, R.style.dialog_style,
            resources.getString(R.string.inputchangename), DemoApplication.getInstance().nowSelectDevice.getNameLong(),object:ChangeNameWindowHint.PeriodListener{
                override fun refreshListener(setValue: String?) {
                    // Maximum name length in bytes depends on the firmware version
                    var aa: Int = 12
                    if (DemoApplication.getInstance().nowSelectDevice.versions.length >= 16){
                        // Characters 10 to 15 are read as one hex number. For example, "030000" is
                        // 0x30000, at least 0x2010B, and its first two characters "03" give 22.
                        // "02010C" passes the first test but matches no listed family, so it gets
                        // 19. Non-hex characters make toInt throw.
                        if(DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 16).toInt(16) >= 0x2010B){
                            if ((DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16) == 0x03) || (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16) == 0x204) || (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16) == 0x205) || (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16) == 0x08) || (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16) == 0x203) ){
                                aa = 22
                            }else{
                                aa = 19
                            }
                        }else{
                            aa = 12
                        }
                    }
                    // The empty check runs after the limit is worked out but before anything is
                    // sent, so no loading dialog appears for it.
                    if (setValue == "") {
                        showToast(getString(R.string.mingcheng_buneng_weikong))
                        return
                    }
                    // The result of Utils.stringToByte for the name is compared with the limit;
                    // over it, only a toast is shown.
                    if (Utils.stringToByte(setValue) > aa) {
                        showToast(getString(R.string.mingcheng_guochang))
                        return
                    }
                    // Shown before sending and dismissed by the receiver's rename branch, on
                    // success or failure. The as BluetoothRegulate casts below throw if
                    // bleCombination holds no connection for the address.
                    loadingDialog.show()
                    // Each branch checks the length of versions before reading characters 10–13
                    // or 10–11, so shorter strings fall through to the last branch.
                    // Families not listed get "DL-" added after the length check, so the name sent
                    // is 3 characters longer than the one validated.
                    if (DemoApplication.getInstance().nowSelectDevice.versions.length >= 14 && DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16)==0x203){
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName(setValue)
                    }else if (DemoApplication.getInstance().nowSelectDevice.versions.length >= 12 && DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16)==0x03){
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName(setValue)
                    }else if (DemoApplication.getInstance().nowSelectDevice.versions.length >= 14 && DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16)==0x204){
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName(setValue)
                    }else if (DemoApplication.getInstance().nowSelectDevice.versions.length >= 12 && DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16)==0x05){
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName(setValue)
                    }else if (DemoApplication.getInstance().nowSelectDevice.versions.length >= 12 && DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16)==0x08){
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName(setValue)
                    }else if (DemoApplication.getInstance().nowSelectDevice.versions.length >= 12 && DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16)==0x0d){
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName(setValue)
                    }else{
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName("DL-" + setValue)
                    }

                }

            })
        // Confirming ignores setValue and writes 1000 to register 0xa7. sendDataByValue asks for
        // the password first if this screen has not checked it.
        calibrationSOCWindowHint = AreaAddWindowHint(mContext, R.style.dialog_style,
            resources.getString(R.string.jiaozhuntital),object:AreaAddWindowHint.PeriodListener{
                override fun refreshListener(setValue: String?) {
                    sendDataByValue(0xa7, 1000)
                }
            }, resources.getString(R.string.jiaozhunname), true,1);
        // The entered text is parsed as a float and truncated, so "12.9" sends 12 to register
        // 0x8a. A null or non-numeric value throws.
        changeSleepTimeWindowHint = ChangeSleepTimeWindowHint(mContext, R.style.dialog_style,
            resources.getString(R.string.xiumiantital), oldTime,object:ChangeSleepTimeWindowHint.PeriodListener{
                override fun refreshListener(setValue: String?) {
                    sendDataByValue(0x8a, (1 * setValue!!.toFloat()).toInt())
                }
            }
        )
        // setValue!!.toInt() needs an integer string; a decimal such as "25.5", or a null value,
        // throws. Unlike the alarm windows, nothing is saved locally and chaxungaojing is not
        // rerun.
        set9AValueDataWindow = SetValueDataWindow(
            mContext,
            R.style.dialog_style,
            resources.getString(R.string.chongdianwenduerjitital),
            is9AState,
            resources.getString(R.string.chongdianwenduerjiname),
            0,
            0,
            "10",
            object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(setValue: String?, isOpen: Boolean) {
                    sendDataByValue(0x9a,setValue!!.toInt())
                }

            }, false, "℃");
        // Saving stores the thresholds and switch under the low SOC keys. Turning the switch on
        // also clears "islowsetshow", so the next check at or below the alarm value queues a fresh
        // alarm. chaxungaojing then runs at once against the current SOC.
        setLowSOCAlarmValueWindow = SetSOCAlarmValueWindow(mContext, R.style.dialog_style,
            resources.getString(R.string.socguoditital),
            resources.getString(R.string.socguodiname),
            isDBState, 0,11,true
            ,object :SetSOCAlarmValueWindow.PeriodListener{
                override fun refreshListener(
                    setValue: Int,
                    releaseValue: Int,
                    isOpen: Boolean
                ) {
                    isReleaseValue = releaseValue
                    // Appending the empty string leaves the decimal text unchanged, so 15 is
                    // stored as "15".
                    DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCAlarmValue", setValue.toString() + "")
                    DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCRecoverValue", releaseValue.toString() + "")
                    if (isOpen) {//开启
                        DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCSwitchValue", "1")
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowsetshow", "")
                    } else {//关闭
                        DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCSwitchValue", "0")
                    }
                    chaxungaojing()
                }

            } );
        // Works like the low SOC window, with the high SOC keys and "ishighsetshow".
        setHighSOCAlarmValueWindow = SetSOCAlarmValueWindow(mContext, R.style.dialog_style,
            resources.getString(R.string.socguogaotital),
            resources.getString(R.string.socguogaoname),
            isD9State, 0,11,false
            ,object :SetSOCAlarmValueWindow.PeriodListener{
                override fun refreshListener(
                    setValue: Int,
                    releaseValue: Int,
                    isOpen: Boolean
                ) {
                    isReleaseValue = releaseValue
                    DemoApplication.getInstance().saveValueBySharedPreferences("highSOCAlarmValue", setValue.toString() + "")
                    DemoApplication.getInstance().saveValueBySharedPreferences("highSOCRecoverValue", releaseValue.toString() + "")
                    if (isOpen) {//开启
                        DemoApplication.getInstance().saveValueBySharedPreferences("highSOCSwitchValue", "1")
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighsetshow", "")
                    } else {//关闭
                        DemoApplication.getInstance().saveValueBySharedPreferences("highSOCSwitchValue", "0")
                    }
                    chaxungaojing()
                }
            } );
        // Stores "LowVoltageValue" and its switch, clearing "islowvoltagesetshow" when the switch
        // is on. chaxungaojing reads the value in tenths of a volt, and the tap handler uses
        // toInt, so the window must report an integer string. "480" is shown as 48.0V, while
        // "48.0" would throw on the next tap.
        set92ValueDataWindow = SetValueDataWindow(
            mContext,
            R.style.dialog_style,
            resources.getString(R.string.dianyaguodierjitital),
            is92State,
            resources.getString(R.string.dianyaguodierjiname),
            10,
            10,
            "48.0",
            object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(setValue: String?, isOpen: Boolean) {
                    if (isOpen) {//开启
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowVoltageSwitchValue", "1")
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowvoltagesetshow", "")
                    } else {//关闭
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowVoltageSwitchValue", "0")
                    }
                    // The value is saved even when the switch is turned off.
                    DemoApplication.getInstance().saveValueBySharedPreferences("LowVoltageValue", setValue)
                    chaxungaojing()
                }

            }, true, "V"
        );
        // High voltage counterpart, using "HighVoltageValue", "HighVoltageSwitchValue" and
        // "ishighvoltagesetshow". It is read in the same tenths, so "600" shows as 60.0V.
        set90ValueDataWindow = SetValueDataWindow(
            mContext,
            R.style.dialog_style,
            resources.getString(R.string.dianyaguogaoerjitital),
            is90State,
            resources.getString(R.string.dianyaguogaoerjiname),
            13,
            15,
            "60.0",
            object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(setValue: String?, isOpen: Boolean) {
                    if (isOpen) {//开启
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighVoltageSwitchValue", "1")
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighvoltagesetshow", "")
                    } else {//关闭
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighVoltageSwitchValue", "0")
                    }
                    DemoApplication.getInstance().saveValueBySharedPreferences("HighVoltageValue", setValue)
                    chaxungaojing()

                }

            }, true, "V"
        );

        // Low temperature. chaxungaojing subtracts 40 from "LowTemperatureValue", so "40" shows as
        // 0℃ and "20" as -20℃. Turning the switch on clears "LowTemperatureshow".
        set9EValueDataWindow = SetValueDataWindow(
            mContext,
            R.style.dialog_style,
            resources.getString(R.string.fangdianwenduguodierjitital),
            is9EState,
            resources.getString(R.string.fangdianwenduguodierjiname),
            -20,
            0,
            "10",
            object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(setValue: String?, isOpen: Boolean) {
                    if (isOpen) {//开启
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureSwitchValue", "1")
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureshow", "")
                    } else {//关闭
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureSwitchValue", "0")
                    }
                    DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureValue", setValue)
                    chaxungaojing()
                }

            }, true, "℃"
        );

        // High temperature. "95" shows as 55℃ after the same 40 is subtracted. Turning the switch
        // on clears "HighTemperatureshow".
        set9CValueDataWindow = SetValueDataWindow(
            mContext,
            R.style.dialog_style,
            resources.getString(R.string.fangdianwenduguogaoerjitital),
            is9CState,
            resources.getString(R.string.fangdianwenduguogaoerjiname),
            40,
            55,
            "60",
            object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(setValue: String?, isOpen: Boolean) {
                    if (isOpen) {//开启
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureSwitchValue", "1")
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureshow", "")
                    } else {//关闭
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureSwitchValue", "0")
                    }
                    DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureValue", setValue)
                    chaxungaojing()
                }

            }, true, "℃"
        );

        opticalOrAcousticWindow = OpticalOrAcousticWindow(mContext,R.style.dialog_style,isDDState,object : OpticalOrAcousticWindow.PeriodListener {
            override fun refreshListener(str: String?) {
                // The window reports its state as "0", "1" or "2".
                val setValue = str!!.toInt()
                // Kept so that the next tap's updateUI shows the choice. The value is also written
                // to register 0xdd. A non-numeric string makes toInt throw before anything is
                // sent.
                isDDState = setValue
                sendDataByValue(0xdd, setValue)
                // Saved as "alarmType", which picks light or sound for the phone-side alarms.
                AlarmTypeListener().refreshListener(str)
            }
        });

    }

    /**
     * Redraws the sleep time, the temperature at setting index 26 and the battery type from the
     * settings array. Each as Int cast throws if the element is not an Int, and the !! throws when
     * the address has no state.
     */
    private fun updateUI() {
        //sleep
        tvSleepTime.text = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[10].toString() + "S"

        //9A
        tvSet9A.text =
                ((DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[26] as Int) - 40).toString() +
                "\u2103"


        //工作模式
        when(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[9] as Int) {
            // Codes 0, 1 and 2 pick the same names as the type codes the menu sends. Any other
            // code leaves the previous text, and the label is hidden below.
            1 ->
                tvDianLeiV2.apply { text = Editable.Factory.getInstance().newEditable(getString(R.string.san_yuan_li))}
            2 ->
                tvDianLeiV2.apply { text = Editable.Factory.getInstance().newEditable(getString(R.string.tai_suanli))}

            0 ->
                tvDianLeiV2.apply { text = Editable.Factory.getInstance().newEditable(getString(R.string.linsuan_tieli))}
        }
        // Only known battery types (0, 1, 2) are shown
        tvDianLeiV2.setVisibility(
            if ((DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[9] as Int?) == 0 ||
            (DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[9] as Int?) == 1 ||
            (DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[9] as Int?) == 2) View.VISIBLE else View.INVISIBLE
        )
    }

    /**
     * The position is 15 minus the index. Position 11 sets is9AState from the bit itself.
     * Positions 7, 5, 15 and 13 instead reload the low voltage, high voltage, low temperature and
     * high temperature switches from preferences. Every set bit is then logged; nothing here is
     * shown to the user.
     */
    private fun alarmInfoByNumber1(strState:String,iNumber:Int) {
        val iNumberAlarm = 15 - iNumber
        if (iNumberAlarm==11)
            is9AState = strState != "0"
        //低压保存
        if (iNumberAlarm==7) {
            // Any stored value other than "0", the empty value included, turns the flag on.
            if (DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue") == "0") {
                imgLowVoltageAlarm.setImageResource(R.drawable.img_bell1)
                is92State = false
            } else {
                imgLowVoltageAlarm.setImageResource(R.drawable.img_bell1)
                is92State = true
            }
            set92ValueDataWindow.isShowing
        }
        //高压保存
        if (iNumberAlarm==5) {
            if (DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue") == "0") {
                imgHighVoltageAlarm.setImageResource(R.drawable.img_bell1)
                is90State = false
            } else {
                imgHighVoltageAlarm.setImageResource(R.drawable.img_bell1)
                is90State = true
            }
            set90ValueDataWindow.isShowing
        }
        //低温保存
        if (iNumberAlarm==15) {
            if (DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureSwitchValue") == "0") {
                imgLowTemperatureAlarm.setImageResource(R.drawable.img_bell1)
                is9EState = false
            } else {
                imgLowTemperatureAlarm.setImageResource(R.drawable.img_bell1)
                is9EState = true
            }
            set9EValueDataWindow.isShowing
        }
        //高温保存
        if (iNumberAlarm==13) {
            if (DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureSwitchValue") == "0") {
                imgHighTemperatureAlarm.setImageResource(R.drawable.img_bell1)
                is9CState = false
            } else {
                imgHighTemperatureAlarm.setImageResource(R.drawable.img_bell1)
                is9CState = true
            }
            set9CValueDataWindow.isShowing
        }



        // Only set bits, meaning any character other than "0", are logged, with the alarm text
        // resolved through getString.
        when(iNumberAlarm) {
            0 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_dianya_guogao1) )}//电池电压过
            1 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_dianya_guogao2))}//电池电压过
            2 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_dianya_guodi1))}//电池电压低
            3 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_dianya_guodi2))}//电池电压低
            4 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_zongya_guogao1))}//系统总压过
            5 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_zongya_guogao2))}//系统总压过
            6 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_zongya_guodi1))}//系统总压低
            7 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_zongya_guodi2))}//系统总压低
            8 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_chongwen_guogao1))}//充电温度过高
            9 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_chongwen_guogao2))}//充电温度过高
            10 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_chongwen_guodi1))}//充电温度过低
            11 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_chongwen_guodi2))}//充电温度过低
            12 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_fangwen_guogao1))}//放电温度过高
            13 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_fangwen_guogao2))}//放电温度过高
            14 -> if (strState != "0"){Log.e(TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_fangwen_guodi1))}//放电温度过低
            15 -> if (strState != "0"){Log.e(TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_fangwen_guodi2))}//放电温度过低
        }

    }

    /**
     * Position 5 reloads the high SOC switch and position 7 the low SOC switch from preferences.
     * Positions 0 to 11 are logged when set, and positions 12 to 15 have no branch.
     */
    private fun alarmInfoByNumber2(strState: String, iNumber: Int) {
        val i = 15 - iNumber
        if(i==5){
            val highSOCSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("highSOCSwitchValue")
            if(highSOCSwitchValue == "0"){
                imgHighSOCAlarm.setImageResource(R.drawable.img_bell1)
                isD9State = false
            }else{
                imgHighSOCAlarm.setImageResource(R.drawable.img_bell1)
                isD9State = true
            }
            setHighSOCAlarmValueWindow.isShowing()
        }
        if(i==7){
            val lowSOCSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("lowSOCSwitchValue")
            if(lowSOCSwitchValue == "0"){
                imgHighSOCAlarm.setImageResource(R.drawable.img_bell1)
                isDBState = false
            }else{
                imgHighSOCAlarm.setImageResource(R.drawable.img_bell1)
                isDBState = true
            }

            setLowSOCAlarmValueWindow.isShowing()
        }
        when (i) {
            0 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_chongdian_guoliu1)
                )
            }
            1 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_chongdian_guoliu2)
                )
            }
            2 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_fangdian_guoliu1)
                )
            }
            3 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_fangdian_guoliu2)
                )
            }
            4 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_soc_guogao1)
                )
            }
            5 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_soc_guogao2)
                )
            }
            6 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_soc_guodi1)
                )
            }
            7 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_soc_guodi2)
                )
            }
            8 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_yacha_guoda1)
                )
            }
            9 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_yacha_guoda2)
                )
            }
            10 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_wencha_guoda1)
                )
            }
            11 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_wencha_guoda2)
                )
            }
        }
    }

    /**
     * Logs each set bit of the third alarm string for positions 0 to 15. It changes no state.
     */
    private fun alarmInfoByNumber3(strState: String, iNumber: Int) {
        when (15 - iNumber) {
            0 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_chongmos_guowen)
                )
            }
            1 -> if (strState != "0") {
                Log.e(TAG, "alarmInfoByNumber3: " + getString(R.string.alarm_fangmos_guowen))
            }
            2 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_chongmos_chuangan)
                )
            }
            3 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_fangmos_chuangan)
                )
            }
            4 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_chongmos_zhanlian)
                )
            }
            5 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_fangmos_zhanlian)
                )
            }
            6 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_chongmos_duanlu)
                )
            }
            7 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_fangmos_duanlu)
                )
            }
            8 -> if (strState != "0") {
                Log.e(TAG, "alarmInfoByNumber3: " + getString(R.string.alarm_afe_xinpian))
            }
            9 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_canji_diaoxian)
                )
            }
            10 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_danwen_guzhang)
                )
            }
            11 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_eeprom_guzhang)
                )
            }
            12 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_rtc_guzhang)
                )
            }
            13 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_yuchong_shibai)
                )
            }
            14 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_zhengche_tongxun)
                )
            }
            15 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_neiwang_tongxun)
                )
            }
        }
    }

    /**
     * Only positions 0 to 3 of the fourth string are logged; the rest are ignored.
     */
    private fun alarmInfoByNumber4(strState: String, iNumber: Int) {
        when (15 - iNumber) {
            0 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber4: " + getString(R.string.alarm_dianliu_mokuai)
                )
            }
            1 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber4: " + getString(R.string.alarm_neizongya_mokuai)
                )
            }
            2 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber4: " + getString(R.string.alarm_duanlu_baohu)
                )
            }
            3 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber4: " + getString(R.string.alarm_diya_jinchong)
                )
            }
        }
    }

    /**
     * Every branch follows one pattern. When isCheckedPwd is set, the dialog opens at once.
     * Otherwise CheckPwdDialog compares the entry with strControlPwd and, on success, calls
     * setCheckedPwd(true) and opens the same dialog. Cancelling does nothing. The alarm rows
     * refresh their switch flag from preferences before either path.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvChangeName -> {
                if (isCheckedPwd) {
                    changeNameWindowHint.show()
                } else {
                    //输入密码
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            setCheckedPwd(true)
                            changeNameWindowHint.show()

                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()
                }
            }
            R.id.tvSOC100 -> {
                if (isCheckedPwd) {
                    this.calibrationSOCWindowHint.show()
                } else {
                    //输入密码
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            setCheckedPwd(true)
                            this@SettingActivity.calibrationSOCWindowHint.show()

                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                }
            }
            R.id.tvSleepTime -> {
                if (isCheckedPwd) {
                    changeSleepTimeWindowHint.show()
                } else {
                    //输入密码
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            setCheckedPwd(true)
                            changeSleepTimeWindowHint.show()

                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                }
            }
            // The window opens only when setting index 0x1A has a value. It is loaded with that
            // raw value and with is9AState from the last run-info broadcast.
            R.id.tvSet9A -> {
                if (!isCheckedPwd) {
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            setCheckedPwd(true)
                            if (DataAnalysisHelper.deviceStateMap.get(
                                    DemoApplication.getInstance().nowSelectDevice.address
                                )!!.contentByteArrayByReadSet[0X1A] == null
                            ) {
                                // A missing setting returns after the password is already marked
                                // checked, so the next tap skips the dialog.
                                return
                            }
                            // show comes before updateMiddle and updateUI, so the window's values
                            // are set after it appears.
                            this@SettingActivity.set9AValueDataWindow.show()
                            this@SettingActivity.set9AValueDataWindow.updateMiddle(
                                DataAnalysisHelper.deviceStateMap.get(
                                    DemoApplication.getInstance().nowSelectDevice.address
                                )!!.contentByteArrayByReadSet[0X1A]
                            )
                            this@SettingActivity.set9AValueDataWindow.updateUI(this@SettingActivity.is9AState)
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                    // Returns so the window does not open before the password dialog is answered.
                    return
                }
                if (DataAnalysisHelper.deviceStateMap.get(
                        DemoApplication.getInstance().nowSelectDevice.address
                    )!!.contentByteArrayByReadSet[0X1A] == null
                ) {
                    return
                }
                this.set9AValueDataWindow.show()
                this.set9AValueDataWindow.updateMiddle(
                    DataAnalysisHelper.deviceStateMap.get(
                        DemoApplication.getInstance().nowSelectDevice.address
                    )!!.contentByteArrayByReadSet[0X1A]
                )
                this.set9AValueDataWindow.updateUI(this@SettingActivity.is9AState)
            }
            R.id.llLowSOCAlarm -> {//低SOC警告
                // Refreshes the flag from preferences on every tap, so a switch saved since the
                // last broadcast is shown.
                this.isDBState = !DemoApplication.getInstance()
                    .getValueBySharedPreferences("lowSOCSwitchValue").equals("0")
                if (this.isCheckedPwd) {
                    setLowSOCAlarmValueWindow.show()
                    this.setLowSOCAlarmValueWindow.updateUI(this@SettingActivity.isDBState)

                    // The defaults 10 and 20 match those chaxungaojing uses when nothing is
                    // stored. A stored non-integer makes toInt throw.
                    val lowSOCAlarmValue = if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("lowSOCAlarmValue") == "") 10 else DemoApplication.getInstance()
                        .getValueBySharedPreferences("lowSOCAlarmValue").toInt()

                    val lowSOCRecoverValue = if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("lowSOCRecoverValue") == "") 20 else DemoApplication.getInstance()
                        .getValueBySharedPreferences("lowSOCRecoverValue").toInt()

                    this.setLowSOCAlarmValueWindow.updateValue(
                        lowSOCAlarmValue,
                        lowSOCRecoverValue
                    )
                } else {
                    val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(pwd: String) {
                            setCheckedPwd(true)
                            setLowSOCAlarmValueWindow.show()
                            setLowSOCAlarmValueWindow.updateUI(this@SettingActivity.isDBState)


                            val lowSOCAlarmValue = if (DemoApplication.getInstance()
                                    .getValueBySharedPreferences("lowSOCAlarmValue") == "") 10 else DemoApplication.getInstance()
                                .getValueBySharedPreferences("lowSOCAlarmValue").toInt()

                            val lowSOCRecoverValue = if (DemoApplication.getInstance()
                                    .getValueBySharedPreferences("lowSOCRecoverValue") == "") 20 else DemoApplication.getInstance()
                                .getValueBySharedPreferences("lowSOCRecoverValue").toInt()

                            setLowSOCAlarmValueWindow.updateValue(
                                lowSOCAlarmValue,
                                lowSOCRecoverValue
                            )

                        }

                        override fun onCancel() {}
                    })
                    dialog.show()
                }

            }

            R.id.llHighSOCAlarm -> {

                this.isD9State = !DemoApplication.getInstance()
                    .getValueBySharedPreferences("highSOCSwitchValue").equals("0")
                if (this.isCheckedPwd) {

                    setHighSOCAlarmValueWindow.show()
                    this.setHighSOCAlarmValueWindow.updateUI(this@SettingActivity.isD9State)

                    // Defaults 90 and 80, again as in chaxungaojing.
                    val highSOCAlarmValue = if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("highSOCAlarmValue") == "") 90 else DemoApplication.getInstance()
                        .getValueBySharedPreferences("highSOCAlarmValue").toInt()

                    val highSOCRecoverValue = if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("highSOCRecoverValue") == "") 80 else DemoApplication.getInstance()
                        .getValueBySharedPreferences("highSOCRecoverValue").toInt()

                    this.setHighSOCAlarmValueWindow.updateValue(
                        highSOCAlarmValue,
                        highSOCRecoverValue
                    )
                } else {
                    val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(pwd: String) {
                            setCheckedPwd(true)

                            setHighSOCAlarmValueWindow.show()
                            this@SettingActivity.setHighSOCAlarmValueWindow.updateUI(
                                this@SettingActivity.isD9State
                            )

                            val highSOCAlarmValue =
                                if (DemoApplication.getInstance()
                                        .getValueBySharedPreferences("highSOCAlarmValue") == ""
                                ) 90 else DemoApplication.getInstance()
                                    .getValueBySharedPreferences("highSOCAlarmValue").toInt()

                            val highSOCRecoverValue =
                                if (DemoApplication.getInstance()
                                        .getValueBySharedPreferences("highSOCRecoverValue") == ""
                                ) 80 else DemoApplication.getInstance()
                                    .getValueBySharedPreferences("highSOCRecoverValue").toInt()

                            setHighSOCAlarmValueWindow.updateValue(
                                highSOCAlarmValue,
                                highSOCRecoverValue
                            )

                        }

                        override fun onCancel() {}
                    })
                    dialog.show()
                }

            }

            // Setting index 0x12 only decides whether the window opens. The window is filled from
            // "LowVoltageValue", default 100, not from the device setting.
            R.id.llLowVoltageAlarm -> {
                //低压报警
                this@SettingActivity.is92State =
                    !DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue").equals("0")
                if (!this@SettingActivity.isCheckedPwd) {
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            this@SettingActivity.setCheckedPwd(true)
                            if (DataAnalysisHelper.deviceStateMap.get(
                                    DemoApplication.getInstance().nowSelectDevice.address
                                )!!.contentByteArrayByReadSet[0X12] == null
                            ) {
                                return
                            }
                            this@SettingActivity.set92ValueDataWindow.show()
                            this@SettingActivity.set92ValueDataWindow.updateMiddle(
                                if (DemoApplication.getInstance()
                                        .getValueBySharedPreferences("LowVoltageValue") == "") 100 else DemoApplication.getInstance()
                                    .getValueBySharedPreferences("LowVoltageValue").toInt()
                            )
                            this@SettingActivity.set92ValueDataWindow.updateUI(
                                this@SettingActivity.is92State
                            )
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                } else {
                    if (DataAnalysisHelper.deviceStateMap.get(
                            DemoApplication.getInstance().nowSelectDevice.address
                        )!!.contentByteArrayByReadSet[0X12] == null
                    ) {
                        return
                    }
                    this@SettingActivity.set92ValueDataWindow.show()
                    this@SettingActivity.set92ValueDataWindow.updateMiddle(
                        if (DemoApplication.getInstance()
                                .getValueBySharedPreferences("LowVoltageValue") == "") 100 else DemoApplication.getInstance()
                            .getValueBySharedPreferences("LowVoltageValue").toInt()
                    )
                    this@SettingActivity.set92ValueDataWindow.updateUI(
                        this@SettingActivity.is92State
                    )
                }

            }
            // Same, with setting index 0x10 deciding and "HighVoltageValue", default 150, filling
            // the window.
            R.id.llHighVoltageAlarm -> {
                this@SettingActivity.is90State =
                    !DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue").equals("0")
                if (!this@SettingActivity.isCheckedPwd) {
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            this@SettingActivity.setCheckedPwd(true)
                            if (DataAnalysisHelper.deviceStateMap.get(
                                    DemoApplication.getInstance().nowSelectDevice.address
                                )!!.contentByteArrayByReadSet[0X10] == null
                            ) {
                                return
                            }
                            this@SettingActivity.set90ValueDataWindow.show()
                            this@SettingActivity.set90ValueDataWindow.updateMiddle(
                                if (DemoApplication.getInstance()
                                        .getValueBySharedPreferences("HighVoltageValue") == "") 150 else DemoApplication.getInstance()
                                    .getValueBySharedPreferences("HighVoltageValue").toInt()
                            )
                            this@SettingActivity.set90ValueDataWindow.updateUI(
                                this@SettingActivity.is90State
                            )
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                } else {
                    if (DataAnalysisHelper.deviceStateMap.get(
                            DemoApplication.getInstance().nowSelectDevice.address
                        )!!.contentByteArrayByReadSet[0X10] == null
                    ) {
                        return
                    }
                    this@SettingActivity.set90ValueDataWindow.show()
                    this@SettingActivity.set90ValueDataWindow.updateMiddle(
                        if (DemoApplication.getInstance()
                                .getValueBySharedPreferences("HighVoltageValue") == "") 150 else DemoApplication.getInstance()
                            .getValueBySharedPreferences("HighVoltageValue").toInt()
                    )
                    this@SettingActivity.set90ValueDataWindow.updateUI(
                        this@SettingActivity.is90State
                    )
                }
            }

            // Setting index 0x1E decides, and "LowTemperatureValue", default 40, fills the window.
            R.id.llLowTemperatureAlarm -> {
                this@SettingActivity.is9EState =
                    !DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureSwitchValue").equals("0")
                if (!this@SettingActivity.isCheckedPwd) {
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            this@SettingActivity.setCheckedPwd(true)
                            if (DataAnalysisHelper.deviceStateMap.get(
                                    DemoApplication.getInstance().nowSelectDevice.address
                                )!!.contentByteArrayByReadSet[0X1E] == null
                            ) {
                                return
                            }
                            this@SettingActivity.set9EValueDataWindow.show()

                            this@SettingActivity.set9EValueDataWindow.updateMiddle(
                                if (DemoApplication.getInstance()
                                        .getValueBySharedPreferences("LowTemperatureValue") == "") 40 else DemoApplication.getInstance()
                                    .getValueBySharedPreferences("LowTemperatureValue").toInt()
                            )

                            this@SettingActivity.set9EValueDataWindow.updateUI(
                                this@SettingActivity.is9EState
                            )
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                } else {
                    if (DataAnalysisHelper.deviceStateMap.get(
                            DemoApplication.getInstance().nowSelectDevice.address
                        )!!.contentByteArrayByReadSet[0X1E] == null
                    ) {
                        return
                    }
                    this@SettingActivity.set9EValueDataWindow.show()

                    this@SettingActivity.set9EValueDataWindow.updateMiddle(
                        if (DemoApplication.getInstance()
                                .getValueBySharedPreferences("LowTemperatureValue") == "") 40 else DemoApplication.getInstance()
                            .getValueBySharedPreferences("LowTemperatureValue").toInt()
                    )

                    this@SettingActivity.set9EValueDataWindow.updateUI(
                        this@SettingActivity.is9EState
                    )
                }
            }

            // Setting index 0x1C decides, and "HighTemperatureValue", default 95, fills the
            // window.
            R.id.llHighTemperatureAlarm -> {
                this@SettingActivity.is9CState =
                    !DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureSwitchValue").equals("0")
                if (!this@SettingActivity.isCheckedPwd) {
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            this@SettingActivity.setCheckedPwd(true)
                            if (DataAnalysisHelper.deviceStateMap.get(
                                    DemoApplication.getInstance().nowSelectDevice.address
                                )!!.contentByteArrayByReadSet[0X1C] == null
                            ) {
                                return
                            }
                            this@SettingActivity.set9CValueDataWindow.show()

                            this@SettingActivity.set9CValueDataWindow.updateMiddle(
                                if (DemoApplication.getInstance()
                                        .getValueBySharedPreferences("HighTemperatureValue") == "") 95 else DemoApplication.getInstance()
                                    .getValueBySharedPreferences("HighTemperatureValue").toInt()
                            )

                            this@SettingActivity.set9CValueDataWindow.updateUI(
                                this@SettingActivity.is9CState
                            )
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                } else {
                    if (DataAnalysisHelper.deviceStateMap.get(
                            DemoApplication.getInstance().nowSelectDevice.address
                        )!!.contentByteArrayByReadSet[0X1C] == null
                    ) {
                        return
                    }
                    this@SettingActivity.set9CValueDataWindow.show()

                    this@SettingActivity.set9CValueDataWindow.updateMiddle(
                        if (DemoApplication.getInstance()
                                .getValueBySharedPreferences("HighTemperatureValue") == "") 95 else DemoApplication.getInstance()
                            .getValueBySharedPreferences("HighTemperatureValue").toInt()
                    )

                    this@SettingActivity.set9CValueDataWindow.updateUI(
                        this@SettingActivity.is9CState
                    )
                }
            }

            // The alarm-type window opens with isDDState, which the READ_NEW_ALARM broadcast and
            // the window's own listener keep current.
            R.id.tvOpticalOrAcoustic -> {
                if (this.isCheckedPwd) {
                    opticalOrAcousticWindow.show()
                    opticalOrAcousticWindow.updateUI(this@SettingActivity.isDDState)
                } else {
                    val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(pwd: String) {
                            setCheckedPwd(true)
                            opticalOrAcousticWindow.show()
                            opticalOrAcousticWindow.updateUI(isDDState)

                        }

                        override fun onCancel() {}
                    })
                    dialog.show()
                }
            }
        }
    }

    /**
     * 密码校验成功时，会向该方法中发送数据
     *
     * @param iLocation
     * @param iValue
     */
    private fun sendDataByValue(iLocation: Int, iValue: Int) {
        // Writes iValue at iLocation to the selected device when this screen's flag is set, then
        // pauses the send timer and posts the 5 s fallback restart. Otherwise it asks for the
        // password, sets only the local flag on success and calls itself again. The second call
        // takes the first branch, so the write goes out once.
        if (isCheckedPwd) {
            //密码已校验进行状态设置
            val str: String = CreateCtrDataHelper.getWriteDataByLocNumber(
                iLocation, iValue
            )
            // With no connection for the address, the ?. skips the write, but the timer is still
            // paused until the fallback fires.
            val regulate: BluetoothRegulate? =
                ConnectTypeActivity.getInstance().bleCombination.get(
                    DemoApplication.getInstance().nowSelectDevice.address
                )
            regulate?.startSendData(str)

            MainControlActivity.getInstance().startSendTimer(false)
            mHandler.postDelayed(outTimeRunnable, (5 * 1000).toLong())
        } else {
            //未校验则进行密码校验
            val dialog: CheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
            dialog.setOldPwd(
                (DataAnalysisHelper.deviceStateMap.get(
                    DemoApplication.getInstance().nowSelectDevice.address
                ) as DeviceWorkInfo?)!!.strControlPwd
            )
            dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(editValue: String) {
                    // Only this screen's flag is set here, unlike setCheckedPwd, so
                    // MainControlActivity still asks for the password.
                    isCheckedPwd = true
                    sendDataByValue(iLocation, iValue)
                }

                override fun onCancel() {
                }
            })
            dialog.show()
        }
    }

    /**
     * 密码校验成功时，会向该方法中发送数据
     *
     * @param str
     */
    private fun sendDataByValue(str: String) {
        // Sends an already built command string. Unlike the Int overload, it reads and sets
        // MainControlActivity's flag, not this screen's.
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
                (DataAnalysisHelper.deviceStateMap.get(
                    DemoApplication.getInstance().nowSelectDevice.address
                ) as DeviceWorkInfo?)!!.strControlPwd
            )
            dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(editValue: String) {
                    MainControlActivity.getInstance().isCheckedPwd = true
                    sendDataByValue(str)
                }

                override fun onCancel() {
                }
            })
            dialog.show()
        }
    }

    // Reads the stored alarm thresholds and the current battery readings, updates the alarm
    // labels, collects the triggered alarms and then shows them.
    private fun chaxungaojing(){
        // The cast throws if the selected address has no state yet.
        val deviceWorkInfo =
            DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo
        //当前Soc
        val soc = (deviceWorkInfo.contentByteArrayByReadRun[42] as Number).toInt() / 10f
        // soc above is run index 42 divided by 10, so 853 gives 85.3. Each preference read below
        // is a string, empty when it was never saved.
        var lowSOCAlarmValue = DemoApplication.getInstance().getValueBySharedPreferences("lowSOCAlarmValue")//低电量告警值
        var lowSOCRecoverValue =
            DemoApplication.getInstance().getValueBySharedPreferences("lowSOCRecoverValue")//低电量恢复值
        var lowSOCSwitchValue =
            DemoApplication.getInstance().getValueBySharedPreferences("lowSOCSwitchValue")//低电量开关值
        var highSOCAlarmValue =
            DemoApplication.getInstance().getValueBySharedPreferences("highSOCAlarmValue")//高电量告警值
        var highSOCRecoverValue =
            DemoApplication.getInstance().getValueBySharedPreferences("highSOCRecoverValue")//高电量恢复值
        var highSOCSwitchValue =
            DemoApplication.getInstance().getValueBySharedPreferences("highSOCSwitchValue")//高电量开关值


        //获取可见光和声光
        var alarmType =
            DemoApplication.getInstance().getValueBySharedPreferences("alarmType")
        // Nothing stored shows the acoustic label and queues alarms with type "2". "1" shows the
        // optical label. Any other value shows nones and queues alarms whose type starts no light
        // or sound.
        if(alarmType==""){
            tvOpticalOrAcoustic.text = getString(R.string.Acoustic)
            alarmType = "2"
        }else if(alarmType=="1"){
            tvOpticalOrAcoustic.text = getString(R.string.Optical)
        }else if(alarmType=="2"){
            tvOpticalOrAcoustic.text= getString(R.string.Acoustic)
        }else{
            tvOpticalOrAcoustic.text= getString(R.string.nones)
        }




        //防止没有值
        if(lowSOCAlarmValue==""){
            // Defaults 10, 20, 90 and 80. After these, the emptiness tests below are always true.
            lowSOCAlarmValue="10"
        }
        if(lowSOCRecoverValue==""){
            lowSOCRecoverValue="20"
        }
        if(highSOCAlarmValue==""){
            highSOCAlarmValue="90"
        }
        if(highSOCRecoverValue==""){
            highSOCRecoverValue="80"
        }
        //判断低电量启用还是禁用
        if(!lowSOCAlarmValue.equals("") && !lowSOCRecoverValue.equals("")){
            // At or below the alarm value, an enabled switch with "islowsetshow" empty queues the
            // alarm and sets the flag to "yes", so later checks do not queue it again. A switch of
            // "0" clears the flag, and an empty switch queues nothing. Example: alarm 10, SOC 9.5
            // and switch "1" give one lowsoc entry and the label 10%.
            if(soc < lowSOCAlarmValue.toInt() || soc == lowSOCAlarmValue.toFloat()){//不可恢复
                if(!lowSOCSwitchValue.equals("")){
                    if(lowSOCSwitchValue.toInt()==0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowsetshow","")//false
                    }else if(DemoApplication.getInstance().getValueBySharedPreferences("islowsetshow")==""){
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowsetshow","yes")//true
                        // Each entry records the alarm type in force now, so changing the type
                        // later does not alter entries already queued.
                        val bean = AlermdataInfo()
                        bean.name="lowsoc"
                        bean.alermtype=alarmType
                        alermdatalist.add(bean)
                    }
                }
                if(lowSOCSwitchValue != "" && lowSOCSwitchValue.toInt()==0){//禁用
                    tvsoslow.text= getString(R.string.Deactivated)//"禁用"
                }else{//启用
                    tvsoslow.text=lowSOCAlarmValue+"%"
                }
            }else if(soc > lowSOCAlarmValue.toInt() && soc<lowSOCRecoverValue.toInt()){//可恢复
                if(lowSOCSwitchValue != "" && lowSOCSwitchValue.toInt()==0){//禁用
                    tvsoslow.text= getString(R.string.Deactivated)//"禁用"
                }else{//启用
                    tvsoslow.text=lowSOCRecoverValue+"%"
                }
            }else if(soc > lowSOCRecoverValue.toFloat()){//可恢复
                if(lowSOCSwitchValue.equals("")){
                    tvsoslow.text=lowSOCAlarmValue+"%"//启用
                }else{
                    if(lowSOCSwitchValue.toInt()==0){//禁用
                        tvsoslow.text= getString(R.string.Deactivated)//"禁用"
                    }else{//启用
                        tvsoslow.text=lowSOCAlarmValue+"%"
                    }
                }
            }
        }

        //判断高电量启用还是禁用
        if(!highSOCAlarmValue.equals("") && !highSOCRecoverValue.equals("")){
            // Mirrors the low case. At or above the high alarm value, an enabled switch queues one
            // highsoc entry, guarded by "ishighsetshow"; for example alarm 90 and SOC 93.
            if(soc > highSOCAlarmValue.toInt() || soc == highSOCAlarmValue.toFloat()){//不可恢复
                if(!highSOCSwitchValue.equals("")){
                    if(highSOCSwitchValue.toInt()==0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighsetshow","")//false
                    }else if(DemoApplication.getInstance().getValueBySharedPreferences("ishighsetshow")==""){
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighsetshow","yes")//true
                        val bean = AlermdataInfo()
                        bean.name="highsoc"
                        bean.alermtype=alarmType
                        alermdatalist.add(bean)
                    }
                }
                if(highSOCSwitchValue != "" && highSOCSwitchValue.toInt()==0){//禁用
                    tvSOCHigh.text= getString(R.string.Deactivated)//"禁用"
                }else{//启用
                    tvSOCHigh.text=highSOCAlarmValue+"%"
                }
            }else if(soc < highSOCAlarmValue.toInt() && soc>highSOCRecoverValue.toInt()){//可恢复
                if(highSOCSwitchValue != "" && highSOCSwitchValue.toInt()==0){//禁用
                    tvSOCHigh.text= getString(R.string.Deactivated)//"禁用"
                }else{//启用
                    tvSOCHigh.text=highSOCRecoverValue+"%"
                }
            }else if(soc < highSOCRecoverValue.toInt()){//可恢复
                if(highSOCSwitchValue.equals("")){
                    tvSOCHigh.text=highSOCAlarmValue+"%"//启用
                }else{
                    if(highSOCSwitchValue.toInt()==0){//禁用
                        tvSOCHigh.text= getString(R.string.Deactivated)//"禁用"
                    }else{//启用
                        tvSOCHigh.text=highSOCAlarmValue+"%"
                    }
                }
            }
        }

        //=======================================================================================
        //获取低电压告警的值
        var lowvoltagevalue = DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageValue")
        //获取高电压告警的值
        var highvoltagevalue = DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageValue")
        //当前电压的值
        val deviceWorkInfo1 =
            DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo
        // Run index 40 times 0.1, so 523 gives 52.3. The thresholds are stored in the same tenths,
        // so both sides are an integer times 0.1 and equal raw values compare equal.
        val BatVol= (deviceWorkInfo1.contentByteArrayByReadRun[40] as Number).toDouble() * 0.1
        //获取低电压是否开关值
        var lowvoltageswitchvalue = DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue")
        //获取高电压是否开关值
        var highvoltageswitchvalue = DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue")
        // The defaults 100 and 150 are shown as 10.0V and 15.0V.
        if(lowvoltagevalue == ""){
            lowvoltagevalue = "100"
        }
        if(highvoltagevalue== ""){
            highvoltagevalue = "150"
        }
        //低电压
        if(lowvoltagevalue != ""){
            // Queuing needs the voltage strictly below the threshold, while the label's trigger
            // case also accepts equality. The "islowvoltagesetshow" flag stops repeats until the
            // switch is saved on again or read as "0".
            if(BatVol < lowvoltagevalue.toFloat()*0.1){
                if(lowvoltageswitchvalue != ""){
                    if(lowvoltageswitchvalue.toInt() == 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowvoltagesetshow","")//false
                    }else if(DemoApplication.getInstance().getValueBySharedPreferences("islowvoltagesetshow") == ""){
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowvoltagesetshow","yes")//true
                        val bean = AlermdataInfo()
                        bean.name="lowvoltage"
                        bean.alermtype=alarmType
                        alermdatalist.add(bean)
                    }
                }
            }
            // The label shows Deactivated when the switch is "0". Otherwise every branch shows the
            // threshold to one decimal, e.g. "100" as 10.0V.
            if(lowvoltageswitchvalue != "" && lowvoltageswitchvalue.toInt() == 0){
                //禁用
                tvvollow.text = getString(R.string.Deactivated)//"禁用"
            }else if(BatVol < lowvoltagevalue.toFloat()*0.1 || BatVol == lowvoltagevalue.toFloat()*0.1){
                //不可恢复
                tvvollow.text = "%.1f".format(lowvoltagevalue.toFloat()*0.1) + "V"
            }else{
                if(lowvoltageswitchvalue == ""){
                    tvvollow.text = "%.1f".format(lowvoltagevalue.toFloat()*0.1) + "V"
                    //启动
                }else{
                    if(lowvoltageswitchvalue.toInt() == 0){
                        //禁用
                        tvvollow.text = getString(R.string.Deactivated)//"禁用"
                    }else{
                        //开启
                        tvvollow.text = "%.1f".format(lowvoltagevalue.toFloat()*0.1) + "V"
                    }
                }
            }
        }
        //高电压
        if(highvoltagevalue != ""){
            // highvoltage is queued only when the voltage is strictly above the threshold. The
            // label follows the low side's logic, e.g. "150" shows as 15.0V.
            if(BatVol > highvoltagevalue.toFloat()*0.1){
                if(highvoltageswitchvalue != ""){
                    if(highvoltageswitchvalue.toInt() == 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighvoltagesetshow","")//false
                    }else if(DemoApplication.getInstance().getValueBySharedPreferences("ishighvoltagesetshow") == ""){
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighvoltagesetshow","yes")//true
                        val bean = AlermdataInfo()
                        bean.name="highvoltage"
                        bean.alermtype=alarmType
                        alermdatalist.add(bean)
                    }
                }
            }
            if(highvoltageswitchvalue != "" && highvoltageswitchvalue.toInt() == 0){
                //禁用
                tvvolhigh.text = getString(R.string.Deactivated)//"禁用"
            }else if(BatVol > highvoltagevalue.toFloat()*0.1 || BatVol == highvoltagevalue.toFloat()*0.1){
                //不可恢复
                tvvolhigh.text = "%.1f".format(highvoltagevalue.toFloat()*0.1) + "V"
            }else{
                if(highvoltageswitchvalue == ""){
                    tvvolhigh.text = "%.1f".format(highvoltagevalue.toFloat()*0.1) + "V"
                    //启动
                }else{
                    if(highvoltageswitchvalue.toInt() == 0){
                        //禁用
                        tvvolhigh.text = getString(R.string.Deactivated)//"禁用"
                    }else{
                        //开启
                        tvvolhigh.text = "%.1f".format(highvoltagevalue.toFloat()*0.1) + "V"
                    }
                }
            }
        }

        //======================================================================================
        var lowtempervalue = DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureValue")
        var hightemperavalue = DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureValue")
        //低温度
        //如果没有值
        if(lowtempervalue == ""){
            // Both defaults are read with 40 subtracted: "40" means 0℃ and "95" means 55℃.
            lowtempervalue = "40"
        }
        //高温度
        //如果没有值
        if(hightemperavalue == ""){
            hightemperavalue = "95"
        }
        //间接获取
        var inseTemr1 = 0
        val deviceWorkInfo3 =
            DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo
        // Run index 50 gives the number of temperature readings averaged, capped at 8. The
        // batteryTemperArray values are summed as ints and compared directly with the threshold
        // minus 40.
        var destorynum = (deviceWorkInfo3.contentByteArrayByReadRun[50] as Number).toInt()
        if(destorynum>8){
            destorynum =8
        }
        for (t in 0 until destorynum){
            val deviceWorkInfo5 =
                DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo
            inseTemr1 += deviceWorkInfo5.batteryTemperArray[t].toInt()
        }
        // Integer division, so the average is truncated before rounding: a sum of 203 over 8 cells
        // gives 25, and the setScale below turns it into 25.0. With a count of 0 there is no
        // average; NaN fails every comparison below, so no temperature alarm is queued.
        //获取值
        val valutemp = if (destorynum == 0) Float.NaN else BigDecimal(inseTemr1/destorynum).setScale(1,
            BigDecimal.ROUND_HALF_UP).toFloat()
        //获取低温是否开关
        var lowTemperatureSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureSwitchValue")
        //获取高温是否开关
        var HighTemperatureSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureSwitchValue")
        //低温度
        if(lowtempervalue != ""){
            // At or below the low threshold minus 40 (0℃ by default), an enabled switch queues one
            // LowTemperature entry, guarded by "LowTemperatureshow". For example, an average of -3
            // with the default queues it.
            if(valutemp < lowtempervalue.toFloat()-40
                || valutemp == lowtempervalue.toFloat()-40){
                if(lowTemperatureSwitchValue != ""){
                    if(lowTemperatureSwitchValue.toInt()== 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureshow","")//false
                    }else if(DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureshow") == ""){
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureshow","yes")//true
                        val bean = AlermdataInfo()
                        bean.name="LowTemperature"
                        bean.alermtype=alarmType
                        alermdatalist.add(bean)
                    }
                }
            }
            // The label shows the threshold minus 40, e.g. "40" as 0℃, unless the switch is "0".
            if(lowTemperatureSwitchValue != "" && lowTemperatureSwitchValue.toInt() == 0){
                //禁用
                tvtemperlow.text = getString(R.string.Deactivated)//"禁用"
            }else if(valutemp < lowtempervalue.toFloat()-40
                || valutemp == lowtempervalue.toFloat()-40){
                //不可恢复
                tvtemperlow.text = (lowtempervalue.toInt()-40).toString() + "℃"
            }else{
                if(lowTemperatureSwitchValue == ""){
                    tvtemperlow.text = (lowtempervalue.toInt()-40).toString() + "℃"
                    //启动
                }else{
                    if(lowTemperatureSwitchValue.toInt() == 0){
                        //禁用
                        tvtemperlow.text = getString(R.string.Deactivated)//"禁用"
                    }else{
                        //开启
                        tvtemperlow.text = (lowtempervalue.toInt()-40).toString() + "℃"
                    }
                }
            }
        }


        //高温度
        if(hightemperavalue!= ""){
            // At or above the high threshold minus 40 (55℃ by default), an enabled switch queues
            // one HighTemperature entry, guarded by "HighTemperatureshow". An average of 25 with
            // the default queues nothing.
            if(valutemp > hightemperavalue.toFloat()-40
                || valutemp==hightemperavalue.toFloat()-40){
                if(HighTemperatureSwitchValue != ""){
                    if(HighTemperatureSwitchValue.toInt()==0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureshow","")//false
                    }else if(DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureshow") == ""){
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureshow","yes")//true
                        val bean = AlermdataInfo()
                        bean.name="HighTemperature"
                        bean.alermtype=alarmType
                        alermdatalist.add(bean)
                    }
                }
            }
            if(HighTemperatureSwitchValue != "" && HighTemperatureSwitchValue.toInt() == 0){
                //禁用
                tvtemperhigh.text = getString(R.string.Deactivated)//"禁用"
            }else if(valutemp > hightemperavalue.toFloat()-40
                || valutemp == hightemperavalue.toFloat()-40){
                //不可恢复
                tvtemperhigh.text = (hightemperavalue.toInt()-40).toString() + "℃"
            }else{
                // Each branch of this else shows the queue and returns, and the other paths reach
                // the final call, so showdailogforlist runs exactly once per check.
                if(HighTemperatureSwitchValue == ""){
                    tvtemperhigh.text = (hightemperavalue.toInt()-40).toString() + "℃"
                    showdailogforlist()
                    return
                    //启动
                }else{
                    if(HighTemperatureSwitchValue.toInt() == 0){
                        //禁用
                        tvtemperhigh.text= getString(R.string.Deactivated)//"禁用"
                        showdailogforlist()
                        return
                    }else{
                        //开启
                        tvtemperhigh.text = (hightemperavalue.toInt()-40).toString() + "℃"
                        showdailogforlist()
                        return
                    }
                }
            }
        }
        showdailogforlist()
    }

    /**
     * Sets text through runOnUiThread, which runs the block immediately on the main thread and
     * posts it otherwise.
     */
    private fun showtex(tex: TextView, value: String) {
        runOnUiThread {
            tex.text = value
        }
    }

    /**
     * Looks only at the head of alermdatalist and leaves it in place; AlarmDismissListener removes
     * it on confirm. An unknown name leaves msg empty. The dialog is shown 500 ms later, provided
     * the activity has not been destroyed by then.
     */
    internal fun showdailogforlist() {
        var msg = ""
        if (alermdatalist.size > 0) {
            val alermdatainfo = alermdatalist.get(0)
            val name=alermdatainfo.name
            if (name=="lowsoc"){
                msg=getString(R.string.SOCLowAlarm)
            }else if(name=="highsoc"){
                msg=getString(R.string.SOCHighAlarm)
                DemoApplication.getInstance().getValueBySharedPreferences("highSOCAlarmValue")
            }else if(name=="lowvoltage"){
                msg=getString(R.string.VoltageLowAlarm)
            }else if(name=="highvoltage"){
                msg=getString(R.string.VoltageHighAlarm)
            }else if(name=="LowTemperature"){
                msg=getString(R.string.TemperatureLowAlarm)
            }
            else if(name=="HighTemperature"){
                msg=getString(R.string.TemperatureHighAlarm)
            }
            val alermtype = alermdatainfo.alermtype
            // name, msg and alermtype are captured now, so the delayed dialog shows this entry
            // even if the list changes in the meantime.
            mHandler.postDelayed({
                if (!isDestroyed) showaleardailog(name,msg, alermtype)
            }, 500L)
        }
    }


    /**
     * A dialog already showing takes precedence: the call returns and the entry waits in the
     * queue.
     */
    private fun showaleardailog(name:String,msg: String, alermtype: String) {
        if (alermmsgDailog != null && alermmsgDailog!!.isShowing()) {
            return
        }


        // Confirming saves the alarm's switch as off, shows Deactivated, drops the head of the
        // queue, closes the dialog, stops the light or sound of its type and shows the next alarm.
        val dailog=  AlermmsgDailog(this,name,msg, AlarmDismissListener(name, this, alermtype))
        // Stored before show, so a second call during the delay finds this dialog showing and
        // returns.
        alermmsgDailog=dailog
        dailog.show()

        // Type "1" runs the flashlight SOS and type "2" plays the sound, until the alarm is
        // confirmed or its 30 s timer ends. Any other type shows the dialog with no flash or sound.
        if (alermtype=="1"){
            // The first access creates the SosTimer lazily. The timer is started before the
            // flashlight turns on.
            countDownTimer.start()
                FlashlightUtil.getInstance().sosOn(this)

        }else if(alermtype=="2"){
            // Plays the prepared alarm sound before the 30 s timer starts.
            open()
            countDownTimer2.start()
        }


    }

    /**
     * Starts the player prepared in onCreate, or resumes it after a pause.
     */
    private fun open() {
        mp.start()
    }

    /**
     * Delivered on the main thread. It overwrites tvSOCHigh with the event's value until the next
     * chaxungaojing rewrites it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEventMessage(messageWrap: MessageEvent) {
        tvSOCHigh.setText(messageWrap.value)

    }

    /**
     * Undoes onCreate's registrations and stops any alarm cue. Removing both runnables keeps them
     * from restarting the send timer after this screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this)
        mHandler.removeCallbacks(timeRunnable)
        mHandler.removeCallbacks(outTimeRunnable)
        // Reading countDownTimer or countDownTimer2 here creates the timer if it was never used,
        // only to cancel it.
        countDownTimer.cancel()
        countDownTimer2.cancel()
        FlashlightUtil.getInstance().sosstop(this)
        // Released after the timers are cancelled, so no timer callback reaches the released
        // player.
        mp.release()
    }
}
