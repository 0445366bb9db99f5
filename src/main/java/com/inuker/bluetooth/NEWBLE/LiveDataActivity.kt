/*
 * Drives the live tab for the selected battery through one broadcast receiver, and drops frames
 * from other MACs. OTA and BIN replies advance the firmware upgrade whether or not the tab is
 * shown. Run, version, last-cell and password frames are handled only while tab 1 is shown: each
 * one asks for the next read and redraws from DataAnalysisHelper.deviceStateMap. Each run frame
 * also checks the phone-side thresholds and queues alarm dialogs that sound the ringtone or flash
 * SOS. The upgrade is a state machine on sendDataType: OTARetryRunnable sends the current step and
 * re-arms itself, and each good reply moves sendDataType on and reposts it, so moving to a new
 * step means changing sendDataType and posting that runnable.
 */
package com.inuker.bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.inuker.bluetooth.adapter.DianChiNumberAdapter
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.circleprogress.CircleProgress
import com.inuker.bluetooth.circleprogress.utils.MiscUtil
import com.inuker.bluetooth.data.AlermdataInfo
import com.inuker.bluetooth.data.BaseVolume
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.inuker.bluetooth.view.AlermmsgDailog
import com.inuker.bluetooth.view.AreaDownloadFirmwareWindow
import com.inuker.bluetooth.view.AreaSecurityCodeWindow
import com.smart.datalibrary.data.http.HttpHelper
import com.smart.datalibrary.data.http.data.FirmwareInfoResult
import java.io.File
import java.io.FileReader
import java.math.BigDecimal
import java.util.Locale
import java.util.Scanner
import java.util.Timer
import kotlin.jvm.internal.Ref
import util.FlashlightUtil
import util.Utils

/**
 * Tab 1 of MainControlActivity: live data of the selected battery (BLE twin of
 * activity/WIFILiveDataActivity, same layout and rules), the phone-side alarms set on the
 * settings tab, the entry to the device history, and the BMS firmware upgrade (S19 over A5 40
 * frames, BIN over 8110 frames) that the system tab and OtaActivity start through
 * getSecurityCode().
 */
class LiveDataActivity : BaseActivity() {

    /**
     * onDestroy does not clear this reference.
     */
    companion object {
        /** The live tab last created; set in onCreate. */
        var instance: LiveDataActivity? = null
    }

    private lateinit var circle_progress_bar: CircleProgress
    private lateinit var gridView: RecyclerView
    private lateinit var imgCDMOS: ImageView
    private lateinit var imgFDMOS: ImageView
    private lateinit var imgJH: ImageView
    private lateinit var imgNowValue: ImageView
    private lateinit var tvBLEName: TextView
    private lateinit var tvDLValue: TextView
    private lateinit var tvDYValue: TextView
    private lateinit var tvDianChiMaxNumber: TextView
    private lateinit var tvGLValue: TextView
    private lateinit var tvHistory: TextView
    private lateinit var tvMOSState: TextView
    private lateinit var tvNowValue: TextView
    private lateinit var tvRLValue: TextView
    private lateinit var tvResidueTime: TextView
    private lateinit var tvWDValue: TextView
    private lateinit var tvXunHuan: TextView
    private lateinit var tvYaCha: TextView
    private lateinit var tvZuiDi: TextView
    private lateinit var tvZuiGao: TextView
    /**
     * Backs the cell grid. Run frames replace its whole list, and the last-cell reply overwrites
     * entries from index 32 upward.
     */
    lateinit var graidAdapter: DianChiNumberAdapter
    /**
     * Seeded in onCreate with 32 strings, "0", "10" up to "310", one per grid slot, before any
     * frame arrives.
     */
    private val dcList = ArrayList<String>()

    /** The device alarms of the last run frame, as text; passed on to HistoryActivity. */
    var alarmInfoList = ArrayList<String>()

    // Phone-side alarms: the queue (index 0 on screen), its dialog, the ringtone and the two 30 s
    // timers that stop the flashlight SOS (type "1") and the ringtone (type "2").
    var alermdatalist = ArrayList<AlermdataInfo>()
    /**
     * Null until the first alarm. It is kept so showaleardailog can see whether a dialog is still
     * on screen and not open a second one.
     */
    var alermmsgDailog: AlermmsgDailog? = null
    /**
     * Prepared once in onCreate with the default alarm ringtone and released in onDestroy; an
     * alarm of type "2" starts it.
     */
    var mp: MediaPlayer = MediaPlayer()
    /**
     * Created on first use, with the string "newtag" as the lazy lock; each SOS alarm starts it.
     */
    val countDownTimer by lazy("newtag") { SosCountDownTimer(this) }
    /**
     * Uses the same lock; each ringtone alarm starts it, and onDestroy cancels it.
     */
    val countDownTimer2 by lazy("newtag") { MediaCountDownTimer(this) }

    // Firmware upgrade
    var binFileSendNumber = 0 //BIN packets sent (OtaBinSendTask)
    /**
     * Kept so showFirmwareInfo can close the code prompt once the lookup succeeds.
     */
    private var areaSecurityCodeWindow: AreaSecurityCodeWindow? = null
    /**
     * Set by a successful lookup; downloadFile and both split methods read the file name and URL
     * from it.
     */
    private var firmwareInfoResult: FirmwareInfoResult? = null
    /**
     * The code entered in the prompt, sent again with the upgrade result.
     */
    private var safetyCode = ""
    /**
     * Upgrade rows: either the S3 lines of an S19 file, or 256-byte BIN packets as hex text.
     */
    private var OTADataList = ArrayList<String>()
    /**
     * Index of the row in flight. It advances only on an accepted reply and also serves as the BIN
     * packet id.
     */
    private var OTADataListRow = 0
    /**
     * Eight hex digits from fileSplit, sent as four bytes in the check-header step.
     */
    private var strFileCheckSum = ""
    private var oldDevice = false //旧设备：true  新设备:false
    /**
     * Counts firings of OTARetryRunnable since the last reply. Every handled reply resets it, so
     * each step gets its own tries.
     */
    private var retrySum = 0
    /**
     * Counts rejections of the current row; it resets when a row is accepted.
     */
    private var yiChang = 0
    /**
     * Set once the empty-row restart has been used, so a second empty list ends the upgrade.
     */
    private var retryResolutionFile = false
    /**
     * These step values are the command byte of the A5 40 frames, and of the replies that
     * runUpdateStep switches on.
     */
    private val SEND_TYPE_DEFAULT = 0
    private val SEND_TYPE_BOOT_REQUEST = 1  //请求升级
    private val SEND_TYPE_BOOT_CHECK = 2    //升级包校验头
    private val SEND_TYPE_FLASH_CLEAR = 3   //清理FLASH
    private val SEND_TYPE_BOOT_DATA = 4     //升级包数据
    private val SEND_TYPE_BOOT_FINISH = 5   //升级包完毕
    private val SEND_TYPE_BIN = 6           //BIN packets (8110 frames)
    private val binTimer = Timer()          //sends the rest of each BIN frame (OtaBinSendTask)
    /**
     * The step the retry runnable sends next. SEND_TYPE_DEFAULT means no upgrade is running, and
     * check and clear replies are then ignored.
     */
    private var sendDataType = SEND_TYPE_DEFAULT
    /**
     * Which of the three follow-up reads the SN runnable sends next: 0, 1 or 2.
     */
    private var iSendNumber = 0

    // The four alarm words of the run block (registers 58..61), bit n = entry n.
    private val alarmNames = arrayOf(
        intArrayOf(R.string.alarm_dianya_guogao1, R.string.alarm_dianya_guogao2, R.string.alarm_dianya_guodi1,
            R.string.alarm_dianya_guodi2, R.string.alarm_zongya_guogao1, R.string.alarm_zongya_guogao2,
            R.string.alarm_zongya_guodi1, R.string.alarm_zongya_guodi2, R.string.alarm_chongwen_guogao1,
            R.string.alarm_chongwen_guogao2, R.string.alarm_chongwen_guodi1, R.string.alarm_chongwen_guodi2,
            R.string.alarm_fangwen_guogao1, R.string.alarm_fangwen_guogao2, R.string.alarm_fangwen_guodi1,
            R.string.alarm_fangwen_guodi2),
        intArrayOf(R.string.alarm_chongdian_guoliu1, R.string.alarm_chongdian_guoliu2, R.string.alarm_fangdian_guoliu1,
            R.string.alarm_fangdian_guoliu2, R.string.alarm_soc_guogao1, R.string.alarm_soc_guogao2,
            R.string.alarm_soc_guodi1, R.string.alarm_soc_guodi2, R.string.alarm_yacha_guoda1,
            R.string.alarm_yacha_guoda2, R.string.alarm_wencha_guoda1, R.string.alarm_wencha_guoda2),
        intArrayOf(R.string.alarm_chongmos_guowen, R.string.alarm_fangmos_guowen, R.string.alarm_chongmos_chuangan,
            R.string.alarm_fangmos_chuangan, R.string.alarm_chongmos_zhanlian, R.string.alarm_fangmos_zhanlian,
            R.string.alarm_chongmos_duanlu, R.string.alarm_fangmos_duanlu, R.string.alarm_afe_xinpian,
            R.string.alarm_canji_diaoxian, R.string.alarm_danwen_guzhang, R.string.alarm_eeprom_guzhang,
            R.string.alarm_rtc_guzhang, R.string.alarm_yuchong_shibai, R.string.alarm_zhengche_tongxun,
            R.string.alarm_neiwang_tongxun),
        intArrayOf(R.string.alarm_dianliu_mokuai, R.string.alarm_neizongya_mokuai, R.string.alarm_duanlu_baohu,
            R.string.alarm_diya_jinchong)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_data)
        circle_progress_bar = findViewById(R.id.circle_progress_bar)
        gridView = findViewById(R.id.gridView)
        imgCDMOS = findViewById(R.id.imgCDMOS)
        imgFDMOS = findViewById(R.id.imgFDMOS)
        imgJH = findViewById(R.id.imgJH)
        imgNowValue = findViewById(R.id.imgNowValue)
        tvBLEName = findViewById(R.id.tvBLEName)
        tvDLValue = findViewById(R.id.tvDLValue)
        tvDYValue = findViewById(R.id.tvDYValue)
        tvDianChiMaxNumber = findViewById(R.id.tvDianChiMaxNumber)
        tvGLValue = findViewById(R.id.tvGLValue)
        tvHistory = findViewById(R.id.tvHistory)
        tvMOSState = findViewById(R.id.tvMOSState)
        tvNowValue = findViewById(R.id.tvNowValue)
        tvRLValue = findViewById(R.id.tvRLValue)
        tvResidueTime = findViewById(R.id.tvResidueTime)
        tvWDValue = findViewById(R.id.tvWDValue)
        tvXunHuan = findViewById(R.id.tvXunHuan)
        tvYaCha = findViewById(R.id.tvYaCha)
        tvZuiDi = findViewById(R.id.tvZuiDi)
        tvZuiGao = findViewById(R.id.tvZuiGao)
        instance = this

        tvBLEName.text = DemoApplication.getInstance().nowSelectDevice.nameLong
        // Fills 32 slots; each drawn run frame replaces the list with run[49] entries.
        for (i in 0..31) { //电池串数
            dcList.add((i * 10).toString())
        }
        graidAdapter = DianChiNumberAdapter(mContext, dcList)
        // Four cells per grid row.
        gridView.layoutManager = GridLayoutManager(mContext, 4)
        gridView.adapter = graidAdapter
        // Passes the alarm texts of the latest run frame, as they stand at the moment of the tap.
        tvHistory.setOnClickListener {
            startActivity(Intent(mContext, HistoryActivity::class.java).putStringArrayListExtra("alarmInfoList", alarmInfoList))
        }

        // prepare() runs synchronously here, so the ringtone is ready as soon as an alarm dialog
        // opens.
        mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))//设置播放源
        mp.prepare()
        // Each alarm switch is seeded with "0" (off) only when nothing is stored yet.
        for (key in arrayOf("lowSOCSwitchValue", "highSOCSwitchValue", "LowVoltageSwitchValue",
                "HighVoltageSwitchValue", "LowTemperatureSwitchValue", "HighTemperatureSwitchValue")) {
            // An empty value means unset, and chaxungaojing skips any switch left empty; seeding
            // "0" makes each alarm defined but off.
            if (DemoApplication.getInstance().getValueBySharedPreferences(key) == "") {
                DemoApplication.getInstance().saveValueBySharedPreferences(key, "0")
            }
        }
        bindReceiver()
    }

    private fun bindReceiver() {
        val mFilter = IntentFilter()
        mFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO")
        mFilter.addAction("BROADCAST_RECVPIPE_TYPE_VERSION")
        mFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V")
        mFilter.addAction("BROADCAST_RECVPIPE_TYPE_PWD")
        mFilter.addAction("BROADCAST_BMS_OTA_DATA")
        mFilter.addAction("BROADCAST_BMS_BIN_UP_REPLY")
        // Not exported, so other apps cannot send these actions; onDestroy unregisters it.
        mContext.registerReceiver(broadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Only frames of the selected battery count.
            if (!intent.getStringExtra("BLE_MAC").equals(DemoApplication.getInstance().nowSelectDevice.address, true)) {
                return
            }
            if (action == "BROADCAST_BMS_OTA_DATA") {
                val strData = intent.getStringExtra("BMSOTADATA")!!
                // 12 bytes and their checksum; a bad checksum drops the reply.
                if (strData.length >= 26) {
                    // The data is hex text: characters 24..25 must match the checksum of
                    // characters 0..23. A reply that is dropped leaves OTARetryRunnable armed, so
                    // the step is sent again after its wait.
                    if (!strData.substring(24, 26).equals(NetworkUtils.makeCheckSum(strData.substring(0, 24)), true)) {
                        Log.e("LiveDataActivity", "onReceive: 收到BMSOTA升级的指令，结果校验没通过")
                        return
                    }
                    // Progress goes out for every checked reply once past row 1; for example, row
                    // 50 of 200 sends "25.0".
                    if (OTADataListRow > 1) {
                        sendOtaBroadcast("upgrading", (OTADataListRow.toDouble() / OTADataList.size * 100).toString())
                    }
                    // Any checked reply stops the pending resend and gives the step a fresh try
                    // count before runUpdateStep picks what comes next.
                    mHandler.removeCallbacks(OTARetryRunnable)
                    retrySum = 0
                    // Characters 4..5 hold the reply's command byte, which is the step it answers.
                    runUpdateStep(strData.substring(4, 6).toInt(16), strData)
                }
                return
            }
            if (action == "BROADCAST_BMS_BIN_UP_REPLY") {
                // Only the reply for the packet in flight counts; a good one sends the next.
                if (sendDataType == SEND_TYPE_BIN && intent.getStringExtra("BROADCAST_BMS_BIN_UP_ID_REPLY")!!.toInt(16) == OTADataListRow) {
                    // The packet counts as taken only when the result field reads 1 and the check
                    // flag is true; a missing flag counts as rejected.
                    binReply(intent.getStringExtra("BROADCAST_BMS_BIN_UP_RESULT_REPLY")!!.toInt(16) == 1 &&
                            intent.getBooleanExtra("BROADCAST_BMS_BIN_UP_CHECK_REPLY", false))
                }
                return
            }
            // The read chain below runs only while this tab is shown:
            // run data -> versions -> last cells (over 32 cells) -> password -> residue time.
            if (MainControlActivity.instance?.NowShowViewNumber != 1) {
                // Frames that arrive while another tab is shown are dropped, which also stops the
                // read chain until a new run frame comes in.
                return
            }
            // With no parsed state for the selected MAC yet, there is nothing to draw and no next
            // read.
            val info = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] ?: return
            when (action) {
                "BROADCAST_RECVPIPE_TYPE_RUNINFO" -> {
                    // Every run frame redraws the tab, then asks for 32 registers at 169.
                    updateUIByData(info)
                    sendData(CreateCtrDataHelper.getReadDataByLocNumber(169, 32))
                }
                "BROADCAST_RECVPIPE_TYPE_VERSION" -> {
                    // run[49] is the cell count. More than 32 (0x20) cells needs the extra read of
                    // 16 registers at 71; otherwise the chain skips straight to register 201.
                    if (info.contentByteArrayByReadRun[49] > 0x20) {
                        sendData(CreateCtrDataHelper.getReadDataByLocNumber(71, 16))
                    } else {
                        sendData(CreateCtrDataHelper.getReadDataByLocNumber(201, 3))
                    }
                }
                "BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V" -> {
                    // Cells from 32 up to the cell count come from lastBatteryVArray, offset by
                    // 32; for example, 36 cells fill grid slots 32..35 from entries 0..3.
                    for (i in 0x20 until info.contentByteArrayByReadRun[49]) {
                        // Slots past the grid list or past the reply are skipped, not added.
                        if (i < graidAdapter.getmDataList().size && i - 0x20 < info.lastBatteryVArray.size) {
                            graidAdapter.getmDataList()[i] = info.lastBatteryVArray[i - 0x20]
                        }
                    }
                    graidAdapter.notifyDataSetChanged()
                    // Continues the chain to register 201, as the short path does.
                    sendData(CreateCtrDataHelper.getReadDataByLocNumber(201, 3))
                }
                "BROADCAST_RECVPIPE_TYPE_PWD" -> {
                    // A password reply leads to one read of 1 register at 100.
                    sendData(CreateCtrDataHelper.getReadDataByLocNumber(100, 1))
                }
            }
        }
    }

    /** Production date (204,2), balance state (62,9) and serial number (87,12), 50 ms apart. */
    private val checkDateManufactureAndSNCodeRunnable: Runnable = object : Runnable {
        override fun run() {
            val loc = intArrayOf(204, 62, 87)[iSendNumber]
            sendData(CreateCtrDataHelper.getReadDataByLocNumber(loc, intArrayOf(2, 9, 12)[iSendNumber]))
            // The index wraps to 0 after the third read, and the runnable then stops reposting. A
            // repost does not reset it, so a run cut short by a new frame resumes where it
            // stopped.
            iSendNumber = (iSendNumber + 1) % 3
            // Removing first leaves only one pending copy when the runnable reposts itself.
            mHandler.removeCallbacks(this)
            if (iSendNumber != 0) mHandler.postDelayed(this, 50)
        }
    }

    private fun sendData(strData: String) {
        // If there is no link for the selected MAC, the request is not sent and nothing reports
        // it.
        ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.address]?.startSendData(strData)
    }

    /*刷新电池组参数（电池电压，电池温度）*/
    private fun updateUIByData(info: DeviceWorkInfo) {
        val run = info.contentByteArrayByReadRun
        val set = info.contentByteArrayByReadSet
        // Needs run registers up to 61 and set registers up to 14; a shorter block leaves the
        // screen as it was.
        if (run.size < 62 || set.size < 15) {
            return
        }
        // SOC is in 0.1 %, so 875 passes 87.5.
        updateNowValue(run[42] / 10f)
        // Current: offset 30000, 0.1 A; two board types scale it (as the cloud twin and the export).
        var num = (run[41] - 30000) * 0.1
        // Both set values are formatted to two decimals before the match; for example,
        // set[12]=3710 gives "3.71".
        val chongdcdn = String.format(Locale.ENGLISH, "%.2f", set[12] * 0.001f)
        val fangdcdn = String.format(Locale.ENGLISH, "%.2f", set[14] * 0.001f)
        // Example: run[41]=30150 gives 15.0 A, and with "3.71"/"2.71" it becomes 52.08, shown as
        // "52.1A".
        if (chongdcdn == "3.71" && fangdcdn == "2.71") {
            num *= 3.472
        } else if (chongdcdn == "3.72" && fangdcdn == "2.72") {
            num *= 3.37
        }
        tvDLValue.text = String.format(Locale.ENGLISH, "%.1f", num) + "A"
        // The displayed current keeps its sign; power and remaining time use its absolute value.
        tvDYValue.text = String.format(Locale.ENGLISH, "%.1f", run[40] * 0.1) + "V" //总电压
        tvRLValue.text = String.format(Locale.ENGLISH, "%.1f", run[48] * 0.1) + "Ah" //剩余容量
        // Only the value 1 shows the switch as on.
        imgCDMOS.setImageResource(if (run[53] == 1) R.drawable.img_switch_on else R.drawable.img_switch_off) //充电MOS
        imgFDMOS.setImageResource(if (run[54] == 1) R.drawable.img_switch_on else R.drawable.img_switch_off) //放电MOS
        imgJH.setImageResource(if (info.jiarezhuangtai == 1) R.drawable.img_switch_on else R.drawable.img_switch_off) //加热
        // Cell extremes and spread are in mV; for example, 3421 shows "3.421V".
        tvZuiGao.text = String.format(Locale.ENGLISH, "%.3f", run[43] / 1000f) + "V"
        tvZuiDi.text = String.format(Locale.ENGLISH, "%.3f", run[44] / 1000f) + "V"
        tvYaCha.text = String.format(Locale.ENGLISH, "%.3f", run[56] / 1000f) + "V"
        tvXunHuan.text = String.format(Locale.ENGLISH, "%d", run[51]) + getString(R.string.ci_shu)

        // Rebuilt from scratch on each frame, so HistoryActivity gets only the latest alarms.
        alarmInfoList.clear()
        val words = arrayOf(info.alarmInfo1, info.alarmInfo2, info.alarmInfo3, info.alarmInfo4)
        for (w in words.indices) {
            for (length in words[w].length - 1 downTo 0) {
                // The rightmost character is bit 0. In the 16-character word "0000000000000101",
                // positions 15 and 13 give iCase 0 and 2, which are the first and third names of
                // that word.
                val iCase = 15 - length
                // Any character other than "0" counts as set. The index check drops bits that have
                // no name, so the fourth word maps only its lowest four bits.
                if (words[w].substring(length, length + 1) != "0" && iCase in alarmNames[w].indices) {
                    alarmInfoList.add(getString(alarmNames[w][iCase]))
                }
            }
        }

        //温度：最多 8 个的平均值（整除）
        val cellCount = minOf(run[50], 8)
        // Averages the first min(cells, 8) temperatures with integer division before rounding; for
        // example, 25, 26 and 26 give 77 / 3 = 25, shown as "25.0".
        var tempTotal = 0
        for (cellIndex in 0 until cellCount) {
            tempTotal += info.batteryTemperArray[cellIndex].toInt()
        }
        // With zero cells the previous temperature stays, and there is no division by zero.
        if (cellCount != 0) {
            tvWDValue.text = BigDecimal(tempTotal / cellCount).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat().toString()
        }
        //功率
        val gl = BigDecimal(Math.abs(num) * Math.abs(run[40] * 0.1)).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
        // Power is |current| × |voltage| rounded to 0.1; for example, 15.0 A at 52.0 V gives
        // "780.0W".
        tvGLValue.text = Math.abs(gl).toString() + "W"
        //剩余时间: n = remaining / rated capacity
        val n = (run[48] * 0.1) / (set[0] * 0.1)
        val times = Math.abs(num)
        // run[47] is the charge state: 1 (charging) counts the missing share 1 − n, and 2
        // (discharging) counts the remaining share n. Any other value shows no time.
        if (run[47] == 1 || run[47] == 2) {
            tvMOSState.text = getString(if (run[47] == 1) R.string.TimeToFull else R.string.TimetoEmpty)
            // The tag is 1 for charging and 0 for discharging.
            tvMOSState.tag = if (run[47] == 1) 1 else 0
            // Zero current would divide by zero, so no time is shown.
            if (times == 0.0) {
                tvResidueTime.text = "-- h --m"
            } else {
                // Capacity in Ah divided by amps, then converted to minutes. For example, rated
                // 1000, remaining 400 and 20 A give 100 × 0.4 / 20 × 60 = 120 while discharging
                // ("2h 0m"), and 180 while charging ("3h 0m").
                val time = ((set[0] * 0.1) * (if (run[47] == 1) 1 - n else n) / times * 60).toInt()
                // Times under an hour keep the "0h" prefix.
                tvResidueTime.text = if (time >= 60) "${time / 60}h ${time % 60}m" else "0h ${time}m"
            }
        } else {
            tvResidueTime.text = "-- h --m"
        }
        //电池串数与单体电压
        val dianchimaxnumber = run[49]
        tvDianChiMaxNumber.text = dianchimaxnumber.toString()
        val data = ArrayList<String>()
        // Each slot up to the cell count takes the run frame's voltage first, then the value
        // already in the grid (such as a last-cell entry), then "0.00V".
        for (i in 0 until dianchimaxnumber) {
            data.add(when {
                info.batteryVArray.size > i -> info.batteryVArray[i]
                graidAdapter.getmDataList().size > i -> graidAdapter.getmDataList()[i]
                else -> "0.00V"
            })
        }
        // Restarts the three follow-up reads 100 ms after every drawn run frame; removing first
        // keeps only one pending.
        mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
        mHandler.postDelayed(checkDateManufactureAndSNCodeRunnable, 100)
        // A cell count of zero keeps the current grid.
        if (data.size > 0) {
            graidAdapter.setDataList(data)
        }
        // The alarm checks run after the draw, on the same frame's data.
        chaxungaojing(info)
    }

    private fun updateNowValue(iValue: Float) {
        // The text goes through MiscUtil.getSOCData, while the ring gets the raw value.
        tvNowValue.text = MiscUtil.getSOCData(iValue).toString() + "%"
        circle_progress_bar.setValue(iValue)
        // Red up to 25 %, orange to 40, yellow to 60, green to 100.
        val color = when {
            // Example: 30 shows orange and 87.5 shows green.
            iValue <= 25 -> R.color.red_fb2301
            iValue <= 40 -> R.color.orange_ff7905
            iValue <= 60 -> R.color.yellow_e9ab0e
            iValue <= 100 -> R.color.colorPrimary_green
            else -> return
        }
        // Above 100 the when returns early, so both views keep their previous color.
        tvRLValue.setTextColor(ContextCompat.getColor(mContext, color))
        imgNowValue.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(mContext, color))
    }

    // Checks SOC, voltage and temperature against the thresholds saved on the settings tab
    // (voltage in 0.1 V, temperature +40) and queues the alarms to show, once each until reset.
    private fun chaxungaojing(info: DeviceWorkInfo) {
        val app = DemoApplication.getInstance()
        // pref replaces an empty stored value with the given default.
        fun pref(key: String, def: String) = app.getValueBySharedPreferences(key).ifEmpty { def }
        // The alarm type defaults to "2", the ringtone, until the settings tab stores another.
        val alarmType = pref("alarmType", "2")
        fun check(name: String, hit: Boolean, switchKey: String, shownKey: String) {
            val switchValue = app.getValueBySharedPreferences(switchKey)
            // An unset switch, or a value within the limits, changes nothing. A shown flag stays
            // set until the condition is met again while the switch is off.
            if (!hit || switchValue == "") return
            // A switch of "0" clears the shown flag, so turning the switch back on lets the alarm
            // fire once more.
            if (switchValue.toInt() == 0) {
                app.saveValueBySharedPreferences(shownKey, "")
            } else if (app.getValueBySharedPreferences(shownKey) == "") {
                app.saveValueBySharedPreferences(shownKey, "yes")
                val bean = AlermdataInfo()
                bean.name = name
                bean.alermtype = alarmType
                alermdatalist.add(bean)
            }
        }
        val soc = info.contentByteArrayByReadRun[42] / 10f
        val lowSOC = pref("lowSOCAlarmValue", "10")
        val highSOC = pref("highSOCAlarmValue", "90")
        // With whole-number limits this means soc ≤ limit; for example, limit "10" hits at 10.0
        // and below. The high check works the same way as soc ≥ limit.
        check("lowsoc", soc < lowSOC.toInt() || soc == lowSOC.toFloat(), "lowSOCSwitchValue", "islowsetshow")
        check("highsoc", soc > highSOC.toInt() || soc == highSOC.toFloat(), "highSOCSwitchValue", "ishighsetshow")
        // Voltage limits are stored in 0.1 V: the default "100" means 10.0 V and "150" means 15.0
        // V, compared against run[40] × 0.1.
        val batVol = info.contentByteArrayByReadRun[40] * 0.1
        check("lowvoltage", batVol < pref("LowVoltageValue", "100").toFloat() * 0.1, "LowVoltageSwitchValue", "islowvoltagesetshow")
        check("highvoltage", batVol > pref("HighVoltageValue", "150").toFloat() * 0.1, "HighVoltageSwitchValue", "ishighvoltagesetshow")
        // The same average the display uses, over at most 8 sensors.
        val count = minOf(info.contentByteArrayByReadRun[50], 8)
        if (count > 0) {
            var total = 0
            for (t in 0 until count) total += info.batteryTemperArray[t].toInt()
            val avg = BigDecimal(total / count).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
            // Temperature limits are stored 40 higher: the default "40" means 0 and "95" means 55.
            // Both comparisons include equality.
            check("LowTemperature", avg <= pref("LowTemperatureValue", "40").toFloat() - 40, "LowTemperatureSwitchValue", "LowTemperatureshow")
            check("HighTemperature", avg >= pref("HighTemperatureValue", "95").toFloat() - 40, "HighTemperatureSwitchValue", "HighTemperatureshow")
        }
        // Called on every run frame; while a dialog is up, showaleardailog returns at once, so the
        // queue head waits its turn.
        showdailogforlist()
    }

    /** Shows the head of the alarm queue; AlarmPeriodListener drops it and calls this again. */
    fun showdailogforlist() {
        if (alermdatalist.size > 0) {
            // Only the head of the queue is shown; the rest wait in order.
            val name = alermdatalist[0].name
            // An unknown name gives an empty message.
            val msg = when (name) {
                "lowsoc" -> getString(R.string.SOCLowAlarm)
                "highsoc" -> getString(R.string.SOCHighAlarm)
                "lowvoltage" -> getString(R.string.VoltageLowAlarm)
                "highvoltage" -> getString(R.string.VoltageHighAlarm)
                "LowTemperature" -> getString(R.string.TemperatureLowAlarm)
                "HighTemperature" -> getString(R.string.TemperatureHighAlarm)
                else -> ""
            }
            showaleardailog(name, msg, alermdatalist[0].alermtype)
        }
    }

    private fun showaleardailog(name: String, msg: String, type: String) {
        // While one alarm is on screen, later calls return here, so a second dialog is not opened
        // over it.
        if (alermmsgDailog != null && alermmsgDailog!!.isShowing) {
            return
        }
        alermmsgDailog = AlermmsgDailog(this, name, msg, AlarmPeriodListener(name, this, type))
        alermmsgDailog!!.show()
        // "1" flashes SOS, "2" plays the alarm ringtone, each for at most 30 s.
        if (type == "1") {
            countDownTimer.start()
            FlashlightUtil.getInstance().sosOn(this)
        } else if (type == "2") {
            mp.start()
            countDownTimer2.start()
        }
    }

    // ---------------------------------------------------------------- firmware upgrade

    /** 获取输入安全码: asks for the security code, then looks the firmware up. */
    fun getSecurityCode() {
        // A new prompt is made on each call; the listener keeps the entered code for the result
        // report.
        areaSecurityCodeWindow = AreaSecurityCodeWindow(mContext, R.style.dialog_style,
            object : AreaSecurityCodeWindow.PeriodListener {
                override fun refreshListener(code: String) {
                    getFirmwareInfo(code)
                    // Stored after the lookup has started; BMSOTAResult sends whatever value is
                    // stored when it runs.
                    safetyCode = code
                }

                // Cancelling the prompt ends the flow without any report.
                override fun cancelListener() {
                }
            }, getString(R.string.shuru_anquan_gujian))
        if (!areaSecurityCodeWindow!!.isShowing) {
            areaSecurityCodeWindow!!.show()
        }
    }

    /** The battery's serial number when it is valid, else its MAC. */
    private fun deviceCode(): String {
        val mac = DemoApplication.getInstance().nowSelectDevice.address
        val sn = DataAnalysisHelper.deviceStateMap[mac]?.SNCode
        // Falls back to the MAC when there is no state, no serial, or a serial that fails
        // Utils.SNCodeCheck.
        return if (sn != null && Utils.SNCodeCheck(sn)) sn else mac
    }

    /** 获取固件信息 */
    fun getFirmwareInfo(code: String) {
        // Looks the firmware up by app language, entered code and device code; the success result
        // is cast to FirmwareInfoResult.
        HttpHelper.getInstance().getFirmwareInfo(DemoApplication.getInstance().language, code, deviceCode(),
            object : HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    firmwareInfoResult = strResultInfo as FirmwareInfoResult
                    showFirmwareInfo(firmwareInfoResult!!)
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast(getString(R.string.chaxun_gujian_shibai) + strErrorInfo)
                    // A failed lookup is reported as a failed upgrade, both to the server and to
                    // OtaActivity.
                    BMSOTAResult(false)
                }
            })
    }

    /** Offers the download; confirming opens OtaActivity, which follows the upgrade broadcasts. */
    fun showFirmwareInfo(firmwareInfoResult: FirmwareInfoResult) {
        areaSecurityCodeWindow?.dismiss()
        // Size in whole KB by integer division; for example, 204800 bytes gives "200KB".
        val fileSize = "${firmwareInfoResult.data.fileSize / 1024}KB"
        val window = AreaDownloadFirmwareWindow(mContext, R.style.dialog_style, firmwareInfoResult.data.versions, fileSize,
            object : AreaDownloadFirmwareWindow.PeriodListener {
                override fun cancelListener() {
                }

                override fun refreshListener() {
                    runOnUiThread {
                        val main = MainControlActivity.getInstance()
                        // isOTAing is set here, and sendOtaBroadcast clears it on any final
                        // result.
                        main.isOTAing = true
                        // The wake lock is acquired only if MainControlActivity holds one.
                        main.wakeLock?.acquire()
                        downloadFile()
                        startActivity(Intent(mContext, OtaActivity::class.java)
                            .putExtra("mac", DemoApplication.getInstance().nowSelectDevice.address)
                            .putExtra("lastversion", firmwareInfoResult.data.versions)
                            .putExtra("filesize", fileSize))
                    }
                }
            })
        // While the loading dialog is up, the download offer is not shown at all.
        if (!loadingDialog.isShowing) {
            window.show()
        }
    }

    fun downloadFile() {
        val result = firmwareInfoResult!!
        // The file must stay inside cacheDir.
        if (!isInCacheDir(File(cacheDir.path + "/" + result.data.originFileName))) {
            showToast(getString(R.string.xiazai_shibai))
            BMSOTAResult(false)
            return
        }
        // fileSplit and binSplit later read the file as cacheDir/originFileName.
        HttpHelper.getInstance().onDownloadFirmware(this, result.data.originFileName, result.data.fileUrl,
            object : HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    runOnUiThread {
                        // A name ending in .bin, in any case, takes the BIN path and is split at
                        // once. Any other file starts the S19 handshake with a boot request and is
                        // split only after the device answers.
                        sendDataType = if (result.data.originFileName.endsWith(".bin", true)) binSplit() else SEND_TYPE_BOOT_REQUEST
                        retrySum = 0
                        mHandler.removeCallbacks(OTARetryRunnable)
                        // The first send goes out 1 s later through the retry runnable, which then
                        // repeats every 3 s until a reply comes.
                        mHandler.postDelayed(OTARetryRunnable, 1000)
                    }
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    runOnUiThread {
                        showToast(getString(R.string.xiazai_shibai))
                        BMSOTAResult(false)
                    }
                }
            })
    }

    /** Reports the result to the server and to OtaActivity ("upgradsuccess" / "upgradfial"). */
    fun BMSOTAResult(state: Boolean) {
        // The server's answer is ignored either way; only the local broadcast reaches OtaActivity.
        HttpHelper.getInstance().BMSOTAResult(DemoApplication.getInstance().language, deviceCode(), safetyCode,
            object : HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                }
            }, state)
        sendOtaBroadcast(if (state) "upgradsuccess" else "upgradfial", null)
    }

    private fun sendOtaBroadcast(action: String, fProgress: String?) {
        // Every action other than "upgrading" is a final result and clears the OTA flag.
        if (action != "upgrading") {
            MainControlActivity.instance?.isOTAing = false
        }
        // setPackage keeps the broadcast inside this app; fProgress is null for final results.
        sendBroadcast(Intent(action).putExtra("fProgress", fProgress).setPackage(packageName))
    }

    /**
     * Each firing resends the current step and re-arms for 3 s; the fourth firing without a reply
     * gives up.
     */
    private val OTARetryRunnable: Runnable = object : Runnable {
        override fun run() {
            // The count rises before the send, so firings 1 to 3 send (at 0, 3 and 6 s after the
            // first post) and the firing at 9 s fails.
            retrySum++
            if (retrySum > 3) {
                mHandler.removeCallbacks(this)
                showToast(getString(R.string.ota_qingqiu_chaoshi))
                sendOtaBroadcast("upgradfial", null)
                return
            }
            MainControlActivity.getInstance().startSendTimer(false)
            // Sends whatever step sendDataType names, so moving to a new step only needs a new
            // sendDataType and a repost.
            OTASendDataOrder(sendDataType)
            mHandler.postDelayed(this, 3000)
        }
    }

    //处理OTA各步骤的设备应答
    private fun runUpdateStep(iStep: Int, strData: String) {
        when (iStep) {
            SEND_TYPE_BOOT_REQUEST -> {
                // "5A" in the second-to-last byte marks a new device (48-byte rows).
                oldDevice = !strData.substring(strData.length - 4, strData.length - 2).equals("5A", true)
                retrySum = 0
                mHandler.removeCallbacks(OTARetryRunnable)
                // Splitting the file moves the state to the check step and posts its first send; a
                // missing file posts nothing.
                fileSplit()
            }
            SEND_TYPE_BOOT_CHECK, SEND_TYPE_FLASH_CLEAR -> {
                // Replies that arrive while no upgrade is running are ignored; a failing reply
                // ends the upgrade inside analysisBMSOTAReply.
                if (sendDataType != SEND_TYPE_DEFAULT && analysisBMSOTAReply(strData)) {
                    // The check step leads to flash clear, and flash clear leads to data.
                    sendDataType = if (iStep == SEND_TYPE_BOOT_CHECK) SEND_TYPE_FLASH_CLEAR else SEND_TYPE_BOOT_DATA
                    retrySum = 0
                    mHandler.removeCallbacks(OTARetryRunnable)
                    // Posted at once, not delayed, so the next step goes out right after the
                    // reply.
                    mHandler.post(OTARetryRunnable)
                }
            }
            SEND_TYPE_BOOT_DATA -> {
                // A result byte of 1 accepts the row.
                if (strData.substring(8, 10).toInt(16) == 1) {
                    OTADataListRow++
                    yiChang = 0
                    // Once the last row is accepted, the next send is the finish frame.
                    if (OTADataListRow >= OTADataList.size) {
                        sendDataType = SEND_TYPE_BOOT_FINISH
                    }
                    retrySum = 0
                    mHandler.removeCallbacks(OTARetryRunnable)
                    mHandler.post(OTARetryRunnable)
                } else if (yiChang <= 2) {
                    // A rejected row is resent at most three times.
                    yiChang++
                    mHandler.removeCallbacks(OTARetryRunnable)
                    // With yiChang at 0, 1 and 2 the row is resent, three times in all; the fourth
                    // rejection fails the upgrade.
                    mHandler.post(OTARetryRunnable)
                } else {
                    // This failure only reaches OtaActivity. The receiver already removed the
                    // retry runnable, so nothing more is sent.
                    sendOtaBroadcast("upgradfial", null)
                }
            }
            SEND_TYPE_BOOT_FINISH -> {
                if (analysisBMSOTAReply(strData)) {
                    sendDataType = SEND_TYPE_DEFAULT
                    retrySum = 0
                    mHandler.removeCallbacks(OTARetryRunnable)
                    showToast(getString(R.string.shengji_jieshu))
                    // Success is reported both to the server and to OtaActivity.
                    BMSOTAResult(true)
                }
            }
        }
    }

    /** Byte 5 of the reply is 1 on success; otherwise the upgrade stops and is reported failed. */
    private fun analysisBMSOTAReply(data: String): Boolean {
        if (data.substring(8, 10).toInt(16) == 1) {
            return true
        }
        // Characters 8..11 carry the result byte and the byte after it, shown together as the
        // error code.
        showToast("error,code" + data.substring(8, 12))
        mHandler.removeCallbacks(OTARetryRunnable)
        sendDataType = SEND_TYPE_DEFAULT
        BMSOTAResult(false)
        return false
    }

    /** Keeps the S3 lines of the S19 file and sums their characters as the file checksum. */
    fun fileSplit() {
        // Cleared first, so a missing file leaves no rows from an earlier pass.
        OTADataList.clear()
        val result = firmwareInfoResult ?: return
        val s19File = File(cacheDir.path + "/" + result.data.originFileName)
        if (!isInCacheDir(s19File) || !s19File.exists()) {
            showToast(getString(R.string.wenjian_bu_cunzai))
            return
        }
        var fCheckSum = 0
        val scanner = Scanner(FileReader(s19File.path))
        while (scanner.hasNextLine()) {
            val nextLine = scanner.nextLine()
            if (nextLine.length >= 2 && nextLine.substring(0, 2).equals("S3", true)) {
                // Sums the ASCII code of every character in the line, the "S3" prefix included;
                // "S3" alone adds 83 + 51 = 134.
                for (everyB in nextLine.toByteArray()) {
                    fCheckSum += everyB
                }
                OTADataList.add(nextLine)
            }
        }
        scanner.close()
        // Eight hex digits; for example, a total of 1234567 gives "0012D687". The %08X form of an
        // Int never exceeds eight digits.
        strFileCheckSum = String.format(Locale.ENGLISH, "%08X", fCheckSum)
        Log.e("LiveDataActivity", "升级文件拆包完成，共${OTADataList.size}行，总的校验和：$strFileCheckSum")
        // Resets the row index and try count for a new pass before the check header is sent.
        OTADataListRow = 0
        retrySum = 0
        sendDataType = SEND_TYPE_BOOT_CHECK
        mHandler.post(OTARetryRunnable)
    }

    /** Splits a BIN image into 256-byte packets (hex) and starts with packet 0. */
    private fun binSplit(): Int {
        // Reads the whole image; a 600-byte file gives packets of 256, 256 and 88 bytes.
        val bytes = File(cacheDir.path + "/" + firmwareInfoResult!!.data.originFileName).readBytes()
        OTADataList.clear()
        for (start in bytes.indices step 256) {
            // Each packet becomes hex text, two characters per byte.
            OTADataList.add(BaseVolume.bytesToHexString(bytes.copyOfRange(start, minOf(start + 256, bytes.size))))
        }
        OTADataListRow = 0
        yiChang = 0
        // The returned value becomes sendDataType in downloadFile.
        return SEND_TYPE_BIN
    }

    /**
     * Frame 8110 id length data CRC: the first 270 characters at once, the rest by OtaBinSendTask.
     * startSendData needs at least 8 characters, so a frame with a shorter rest goes out in one write.
     */
    private fun sendBinPacket() {
        val data = OTADataList[OTADataListRow]
        // The id and byte count go out as four hex digits; for example, row 2 holding 256 bytes
        // gives "0002" and "0100".
        val frame = CreateCtrDataHelper.getBinOTAData(String.format("%04X", OTADataListRow), String.format("%04X", data.length / 2), data)
        // For example, a 530-character frame goes out as 270 characters now and 260 after 100 ms,
        // while a 275-character frame goes in one write.
        val head = if (frame.length < 278) frame.length else 270
        sendData(frame.substring(0, head))
        if (frame.length > head) {
            // The tail runs on binTimer's own thread; onDestroy cancels that timer.
            binTimer.schedule(OtaBinSendTask(frame, this), 100)
        }
    }

    /** A taken packet moves on (the last ends the upgrade); a rejected one is resent at most three times. */
    private fun binReply(taken: Boolean) {
        // Each matching reply stops the pending resend and resets the try count.
        mHandler.removeCallbacks(OTARetryRunnable)
        retrySum = 0
        if (taken) {
            OTADataListRow++
            yiChang = 0
            // Progress goes out after each taken packet; for example, 3 of 12 gives "25.0".
            sendOtaBroadcast("upgrading", (OTADataListRow.toDouble() / OTADataList.size * 100).toString())
            if (OTADataListRow >= OTADataList.size) {
                sendDataType = SEND_TYPE_DEFAULT
                showToast(getString(R.string.shengji_jieshu))
                BMSOTAResult(true)
                return
            }
        } else if (yiChang++ > 2) {
            // The post-increment lets yiChang 0, 1 and 2 resend; the fourth rejection ends the
            // upgrade here.
            sendDataType = SEND_TYPE_DEFAULT
            BMSOTAResult(false)
            return
        }
        // Resends the same packet after a rejection, or sends the next one after a taken packet.
        mHandler.post(OTARetryRunnable)
    }

    /** Frame A5 40 cmd len data[len] checksum; new devices take 48-byte data rows. */
    fun OTASendDataOrder(number: Int) {
        // BIN packets use their own 8110 framing instead of the A5 40 frame.
        if (number == SEND_TYPE_BIN) {
            return sendBinPacket()
        }
        // The default frame is 4 header bytes, 8 data bytes and a checksum, 13 in all; a
        // new-device data frame is 4 + 48 + 1 = 53.
        var sendByteData = ByteArray(13)
        sendByteData[3] = 8
        if (number == SEND_TYPE_BOOT_DATA && !oldDevice) {
            sendByteData = ByteArray(53)
            sendByteData[3] = 48
        }
        sendByteData[0] = 0xa5.toByte()
        sendByteData[1] = 0x40
        sendByteData[2] = number.toByte()
        when (number) {
            SEND_TYPE_BOOT_DATA -> sendFileDataByDevType(sendByteData)
            SEND_TYPE_BOOT_CHECK -> {
                for (i in 0 until 4) {
                    // The checksum text goes in big-endian; for example, "0012D687" fills bytes
                    // 4..7 with 00 12 D6 87.
                    sendByteData[4 + i] = strFileCheckSum.substring(i * 2, i * 2 + 2).toInt(16).toByte()
                }
                sendOTADataInfo(sendByteData)
            }
            // These steps carry no data, so the 8 data bytes stay zero; for example, the request
            // frame is A5 40 01 08, eight zeros, then EE.
            SEND_TYPE_BOOT_REQUEST, SEND_TYPE_FLASH_CLEAR, SEND_TYPE_BOOT_FINISH -> sendOTADataInfo(sendByteData)
        }
    }

    private fun sendFileDataByDevType(sendByteData: ByteArray) {
        // Reached in the data step when no rows were split.
        if (OTADataList.size < 1) {
            // No rows: start over from the request once, then give up.
            if (!retryResolutionFile) {
                retryResolutionFile = true
                sendDataType = SEND_TYPE_BOOT_REQUEST
                retrySum = 0
                mHandler.removeCallbacks(OTARetryRunnable)
                mHandler.postDelayed(OTARetryRunnable, 1000)
            } else {
                mHandler.removeCallbacks(OTARetryRunnable)
                sendDataType = SEND_TYPE_DEFAULT
                sendOtaBroadcast("upgradfial", null)
            }
            return
        }
        // Rows are sent as the characters of the line itself, not as decoded hex bytes.
        val bytes = OTADataList[OTADataListRow].toByteArray()
        if (oldDevice) {
            //旧设备按每包8字节分包发送
            val iMaxCount = Ref.IntRef()
            // The chunk count rounds up; for example, a 46-byte row gives 5 + 1 = 6 chunks, the
            // last holding 6 bytes.
            iMaxCount.element = bytes.size / 8 + if (bytes.size % 8 > 0) 1 else 0
            OtaFileSendThread(Ref.IntRef(), iMaxCount, bytes.size % 8, bytes, sendByteData, this).start()
        } else {
            // A row must fit in the 48 data bytes; a shorter row leaves the remaining bytes zero.
            System.arraycopy(bytes, 0, sendByteData, 4, bytes.size)
            sendOTADataInfo(sendByteData)
        }
    }

    /** Puts the checksum into the last byte and writes the frame to the selected battery. */
    fun sendOTADataInfo(sendByteData: ByteArray) {
        // The sum covers every byte except the last, so whatever the checksum slot held before
        // does not count.
        val dataByte = ByteArray(sendByteData.size - 1)
        System.arraycopy(sendByteData, 0, dataByte, 0, dataByte.size)
        sendByteData[sendByteData.size - 1] = makeCheckSumByBytes(dataByte)
        // Goes through the link's OTA write, not startSendData.
        ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.address]
            ?.startSendDeviceOTAData(sendByteData)
    }

    fun makeCheckSumByBytes(bytes: ByteArray): Byte {
        var checkSum = 0
        for (everyByte in bytes) {
            // Bytes are signed, so the sum can be negative. % 256 keeps the sign, but toByte keeps
            // only the low 8 bits, which match the unsigned sum mod 256; for example, A5+40+01+08
            // sums to −18, which is 0xEE.
            checkSum += everyByte
        }
        return (checkSum % 256).toByte()
    }

    private fun isInCacheDir(file: File): Boolean {
        // Canonical paths resolve ".." and links. The trailing separator also rejects cacheDir
        // itself, and sibling folders whose names merely start with it.
        return file.canonicalFile.path.startsWith(cacheDir.canonicalFile.path + File.separator)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops frames from reaching a destroyed screen.
        unregisterReceiver(broadcastReceiver)
        mHandler.removeCallbacks(OTARetryRunnable)
        mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
        // Cancelling the timer drops any pending BIN tail.
        binTimer.cancel()
        countDownTimer2.cancel()
        mp.release()
    }
}
