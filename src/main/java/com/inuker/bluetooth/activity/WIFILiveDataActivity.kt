package com.inuker.bluetooth.activity

import android.content.BroadcastReceiver
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.adapter.AlarmListAdapter
import com.inuker.bluetooth.adapter.DianChiNumberAdapter
import com.inuker.bluetooth.circleprogress.CircleProgress
import com.inuker.bluetooth.data.AlermdataInfo
import com.inuker.bluetooth.data.DeviceOtatimesBean
import com.inuker.bluetooth.view.AlermmsgDailog
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.AreaCountDownWindow
import com.inuker.bluetooth.view.AreaDownloadFirmwareWindow
import com.inuker.bluetooth.view.AreaSecurityCodeWindow
import com.inuker.bluetooth.view.AreaWIFIFirmwareWindow
import com.inuker.bluetooth.view.ChaochutixingDailog
import com.inuker.bluetooth.view.ProhibitOtaDailog
import com.inuker.bluetooth.view.SendEmailWindowHint
import com.smart.datalibrary.data.http.data.FirmwareInfoResult
import java.util.Timer

class WIFILiveDataActivity : BaseActivity() {
    //刷新状态页面

    private lateinit var llshuaxin: LinearLayout

    //单片机剩余可循环次数
    private lateinit var tvResidueTime: TextView
    private lateinit var tvRLValue: TextView

    //电池最大，最小电压
    private lateinit var tvZuiGao: TextView
    private lateinit var tvZuiDi: TextView
    private lateinit var tvNowValue: TextView
    private lateinit var tvGLValue: TextView
    private lateinit var tvDLValue: TextView
    private lateinit var tvWDValue: TextView
    private lateinit var tvYaCha: TextView
    private lateinit var tvDYValue: TextView
    private lateinit var tvXunHuan: TextView

    private lateinit var tvDianChiMaxNumber: TextView
    private lateinit var gridView: RecyclerView
    private lateinit var tvMOSState: TextView
    private lateinit var tvBLEName: TextView
    private lateinit var imgZhiZhen: ImageView
    private lateinit var imgJH: ImageView
    private lateinit var imgCDMOS: ImageView
    private lateinit var imgFDMOS: ImageView
    private lateinit var imgNowValue: ImageView
    lateinit var graidAdapter: DianChiNumberAdapter
    lateinit var alarmListAdapter: AlarmListAdapter
    private var iSendNumber = 0
    private var dcList = ArrayList<String>()
    private var temperList = ArrayList<String>()
    private var alarmInfoList = ArrayList<String>()
    private var upgradetimce = 0
    private var yiChang = 0

    private lateinit var sharedPreferences: SharedPreferences



    /**
     * Holds the activity in a static field; reading instance before liveDataActivity is assigned
     * throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var liveDataActivity: WIFILiveDataActivity
        val instance: WIFILiveDataActivity
            get() = liveDataActivity
    }

    private var alermdatalist = ArrayList<AlermdataInfo>()
    private var mp: MediaPlayer = MediaPlayer()

    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow
    lateinit var areaSecurityCodeWindow2: AreaSecurityCodeWindow
    lateinit var areaWIFIFirmwareWindow: AreaWIFIFirmwareWindow
    lateinit var chaochutixing: ChaochutixingDailog
    lateinit var checkBMSOTAWindowHint: AreaAddWindowHint
    lateinit var firmwareInfoResult: FirmwareInfoResult

    lateinit var BMSUpFail: AreaAddWindowHint
    private var circle_progress_bar: CircleProgress? = null

    private var OTADataListRow = 0
    private var SEND_TYPE_DEFAULT = 0
    private var alermmsgDailog: AlermmsgDailog? = null
    private var areaCountDownWindow: AreaCountDownWindow? = null
    private var areaDownloadFirmwareWindow: AreaDownloadFirmwareWindow? = null
    private var sendEmailWindowHint: SendEmailWindowHint? = null
    private var firsttag = 0
    private var isCheckOTAOrder = 0
    private var retryResolutionFile = false
    private var retrySum = 0
    private var timeStamp = 0L

    var deviceOtatimesBean: DeviceOtatimesBean? = null

    lateinit var prohibitOtaDailog: ProhibitOtaDailog

    private var sended = false

    /**
     * Reposts itself on mHandler every 180000 ms (3 * 60 * 1000) from the UI thread, so it keeps
     * repeating until it is removed from mHandler.
     */
    private var getchisgmosrunnable: Runnable = object : Runnable {
        override fun run() {
            runOnUiThread {
                Log.e("getchosgingmos", "onSuccess: ///////")
                // Inside the runOnUiThread lambda, this still refers to the Runnable object, not
                // the activity, so the same Runnable is scheduled again.
                mHandler.postDelayed(this, 3 * 60 * 1000L)
            }
        }
    }

    private var checkD7D8 = true
    private var testobject = ""

    /**
     * Built lazily because lTimeOut is declared further down. An eager initializer here would run
     * first and read lTimeOut before it is assigned. Ticks once per second, and both callbacks do
     * nothing.
     */
    private val countDownTimer by lazy {
        object : CountDownTimer(lTimeOut, 1000L) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {}
        }
    }
    /**
     * A second, independent timer with the same timeout and the same one-second tick.
     */
    private val countDownTimer2 by lazy {
        object : CountDownTimer(lTimeOut, 1000L) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {}
        }
    }
    private lateinit var broadcastReceiver: BroadcastReceiver
    private var oldDevice = false
    private lateinit var historyTimeOut: Runnable

    var safetyCode :String? = null

    private lateinit var OTADataList: ArrayList<String>
    private lateinit var strFileCheckSum: String
    /**
     * These vals have no initializer, so the compiler requires each to be assigned exactly once
     * while the object is constructed.
     */
    private val SEND_TYPE_BOOT_REQUEST: Int
    private val SEND_TYPE_BOOT_CHECK: Int
    private val SEND_TYPE_FLASH_CLEAR: Int
    private val SEND_TYPE_BOOT_DATA: Int
    private val SEND_TYPE_BOOT_FINISH: Int
    private var sendDataType = 0
    private lateinit var OTARetryRunnable: Runnable
    private var needShowHint = false
    private lateinit var checkOTAStateRunnable: Runnable
    private lateinit var checkDateManufactureAndSNCodeRunnable: Runnable

    /**
     * Also assigned only during construction. Both lazy timers read it on first access, so its
     * value is fixed by then.
     */
    private val lTimeOut: Long
    private var otaTimer: Timer? = null


}
