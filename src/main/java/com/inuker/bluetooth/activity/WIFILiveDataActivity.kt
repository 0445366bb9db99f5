/*
 * Shows live battery data for the device selected in HomeFragment and runs its firmware upgrades.
 * broadcastReceiver takes replies whose id matches deviceInfo.iotId; each read reply requests the
 * next register block, and run-info replies drive updateUIByData, which fills the gauges, cell
 * grid and alarm queue. A local upgrade splits a cached S19 file into S3 rows and steps
 * sendDataType from request to finish, with OTARetryRunnable resending each step every 3 s. A
 * cloud upgrade, started by getSecurityCode2, reports progress through EventBus under a 180 s
 * timeout. onCreate must run before any callback; onDestroy undoes its registrations.
 */
package com.inuker.bluetooth.activity

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.NEWBLE.NetworkUtils
import com.inuker.bluetooth.SharedPreferencesUtil
import com.inuker.bluetooth.adapter.AlarmListAdapter
import com.inuker.bluetooth.adapter.DianChiNumberAdapter
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bean.CKDeviceInfoBean
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.circleprogress.CircleProgress
import com.inuker.bluetooth.circleprogress.utils.ExcelUtil
import com.inuker.bluetooth.circleprogress.utils.MiscUtil
import com.inuker.bluetooth.data.AlermdataInfo
import com.inuker.bluetooth.data.BaseVolume
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceOtatimesBean
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.inuker.bluetooth.data.OTAReportInfo
import com.inuker.bluetooth.data.ResultFirmwareInfo
import com.inuker.bluetooth.fragment.HomeFragment
import com.inuker.bluetooth.http.HttpHelperByUser
import com.inuker.bluetooth.view.AlermmsgDailog
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.AreaCountDownWindow
import com.inuker.bluetooth.view.AreaDownloadFirmwareWindow
import com.inuker.bluetooth.view.AreaSecurityCodeWindow
import com.inuker.bluetooth.view.AreaWIFIFirmwareWindow
import com.inuker.bluetooth.view.ChaochutixingDailog
import com.inuker.bluetooth.view.ProhibitOtaDailog
import com.inuker.bluetooth.view.SendEmailWindowHint
import com.inuker.bluetooth.view.UpdateDevicedataDailog
import com.smart.datalibrary.data.http.HttpHelper
import com.smart.datalibrary.data.http.data.FirmwareInfoResult
import com.zalleLia.data.WIFIMessageInfo
import java.io.File
import java.io.FileReader
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Scanner
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.FlashlightUtil
import util.Utils

/**
 * Every read of deviceInfo goes back to HomeFragment.instance.nowCkDeviceInfoBean, so the device
 * this screen shows, filters replies for and sends to follows that selection at call time; the
 * selection must be non-null or the !! throws.
 */
class WIFILiveDataActivity : BaseActivity() {
    //刷新状态页面

    private lateinit var llshuaxin: LinearLayout

    //单片机剩余可循环次数
    private lateinit var tvResidueTime: TextView
    /**
     * Remaining capacity in Ah from run register 48, recoloured by updateNowValue according to the
     * SOC band.
     */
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

    /**
     * Shows the cell count from run register 49, which also sizes the list handed to graidAdapter.
     */
    private lateinit var tvDianChiMaxNumber: TextView
    /**
     * Four-column grid of per-cell voltage strings backed by graidAdapter; entries from index 32
     * up are overwritten with lastBatteryVArray.
     */
    private lateinit var gridView: RecyclerView
    /**
     * Caption for the remaining-time field; updateUIByData sets its tag to 1 while charging and 0
     * while discharging and leaves both text and tag alone in any other state.
     */
    private lateinit var tvMOSState: TextView
    private lateinit var tvBLEName: TextView
    private lateinit var imgZhiZhen: ImageView
    private lateinit var imgJH: ImageView
    private lateinit var imgCDMOS: ImageView
    private lateinit var imgFDMOS: ImageView
    private lateinit var imgNowValue: ImageView
    lateinit var graidAdapter: DianChiNumberAdapter
    lateinit var alarmListAdapter: AlarmListAdapter
    /**
     * Step of checkDateManufactureAndSNCodeRunnable: 0 reads the production date, 1 the balance
     * state, 2 the SN, after which it returns to 0.
     */
    var iSendNumber = 0
    /**
     * Thirty-two placeholder strings "0" to "310" built in initUI, shown in the grid until the
     * first run-info update replaces the adapter's list.
     */
    var dcList: ArrayList<String> = ArrayList()
    var temperList: ArrayList<String> = ArrayList()
    /**
     * Alarm texts decoded from alarmInfo1 to alarmInfo4 on each run-info update, cleared first so
     * it holds only the latest frame; getDataList exports it and getSecurityCode2 checks it for
     * under-voltage alarms before allowing a cloud upgrade.
     */
    private var alarmInfoList = ArrayList<String?>()
    private var upgradetimce = 0
    /**
     * Reset to 0 on every accepted data row; runUpdateStep resends a rejected row while it is 0, 1
     * or 2 and shows BMSUpFail on the fourth rejection in a row.
     */
    private var yiChang: Int = 0                        //重试次数

    /**
     * Holds the "isshow" flag that keeps showsavedate from reappearing and the "isupdate" choice
     * made in that dialog.
     */
    private lateinit var sharedPreferences: SharedPreferences



    /**
     * liveDataActivity is assigned in onCreate, so reading instance before the first onCreate
     * throws UninitializedPropertyAccessException; a newer instance of this screen replaces the
     * reference.
     */
    companion object {
        lateinit var liveDataActivity: WIFILiveDataActivity
        val instance: WIFILiveDataActivity
            get() = liveDataActivity
    }

    /**
     * areaSecurityCodeWindow stores the entered code in safetyCode; areaSecurityCodeWindow2, used
     * by getSecurityCode2 when timces is 5 or less, does not. getFirmwareInfo2 checks
     * isInitialized before dismissing either, since either may never have been created.
     */
    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow
    lateinit var areaSecurityCodeWindow2: AreaSecurityCodeWindow
    lateinit var areaWIFIFirmwareWindow: AreaWIFIFirmwareWindow
    lateinit var chaochutixing: ChaochutixingDailog
    lateinit var checkBMSOTAWindowHint: AreaAddWindowHint         //检查更新窗口
    /**
     * Set by getFirmwareInfo's success callback and read by showFirmwareInfo, downloadFile and
     * fileSplit; fileSplit returns with an empty OTADataList while it is null, while downloadFile
     * dereferences it with !!.
     */
    var firmwareInfoResult: FirmwareInfoResult? = null

    /**
     * Confirming this hint finishes the activity; analysisBMSOTAReply, a fourth rejected data row
     * and a second empty-file attempt show it, each only when it is not already showing.
     */
    lateinit var BMSUpFail: AreaAddWindowHint
    private lateinit var circle_progress_bar: CircleProgress

    /**
     * Index into OTADataList of the row being sent; it advances only when the device accepts a
     * row, and reaching OTADataList.size moves the upgrade to the finish step.
     */
    var OTADataListRow = 0
    private lateinit var areaCountDownWindow: AreaCountDownWindow //OTA时间
    private var areaDownloadFirmwareWindow: AreaDownloadFirmwareWindow? = null
    private var sendEmailWindowHint: SendEmailWindowHint? = null
    /**
     * Lets the 20752 event restart WIFIMainControlActivity's send timer only the first time it
     * arrives.
     */
    private var firsttag = 0
    /**
     * checkOTAStateRunnable builds and reposts its query only while this is 0.
     */
    var isCheckOTAOrder = 0
    /**
     * Allows sendFileDataByDevType one restart from the request step when OTADataList is empty; a
     * second empty attempt ends the upgrade with BMSUpFail.
     */
    var retryResolutionFile = false
    /**
     * Time in ms of the last SaveThingInfo upload; starting at 0 lets the first call through the
     * three-minute gate.
     */
    private var timeStamp = 0L

    /**
     * Per-device upgrade record parsed from the JSON stored under the device iotId, or a fresh
     * bean when nothing is stored; getSecurityCode2 compares its timces with 5.
     */
    lateinit var deviceOtatimesBean: DeviceOtatimesBean

    /**
     * Created anew each time getSecurityCode2 refuses an upgrade.
     */
    lateinit var prohibitOtaDailog: ProhibitOtaDailog

    /**
     * Becomes true after the first successful SaveThing upload, so sendSaveThing uploads at most
     * once per screen instance; a failed call leaves it false.
     */
    var sended = false

    /**
     * Once started it logs and reposts itself every 3 minutes (180 000 ms) on mHandler; onDestroy
     * removes it.
     */
    private var getchisgmosrunnable: Runnable = object : Runnable {
        override fun run() {
            runOnUiThread {
                Log.e("getchosgingmos", "onSuccess: ///////")
                mHandler.postDelayed(this, 3 * 60 * 1000L)
            }
        }
    }

    private var checkD7D8 = true
    /**
     * JSON text of the stored DeviceOtatimesBean; an empty string means nothing was stored and
     * onCreate builds a new bean.
     */
    private var testobject = ""

    /**
     * Both timers are built on first access, with creation synchronized on the "newtag" lock
     * object. countDownTimer runs with the flashlight SOS for alarm type 1, countDownTimer2 with
     * the alarm sound for type 2 and is cancelled in onDestroy.
     */
    val countDownTimer by lazy("newtag") { SosCountDownTimer(this@WIFILiveDataActivity) }
    val countDownTimer2 by lazy("newtag") { AudioCountDownTimer(this@WIFILiveDataActivity) }

    // 接收蓝牙回复
    private var broadcastReceiver: android.content.BroadcastReceiver = object :
        BroadcastReceiver() {
        // Runs on the main thread for each action registered in bindReceiver. The name-change and
        // e-mail actions are handled for any device; every other action is dropped unless its
        // BLE_MAC or DEVICE_IOTID extra matches deviceInfo.iotId ignoring case.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.e("TAG", "wifiLiveData onReceive: $action")

            // The title is reloaded from deviceInfo.nickName only when the MAC matches this device
            // and STATE reports success; a failed rename leaves it unchanged.
            if (action.equals("BROADCAST_SEND_CHANGE_NAME", ignoreCase = true)) {
               // 改名广播
                val strMac = intent.getStringExtra("MAC")
                val isOK = intent.getBooleanExtra("STATE",false)
                if (deviceInfo.iotId.equals(strMac,ignoreCase = true)){
                    if (isOK){
                        tvBLEName.text = deviceInfo.nickName
                    }
                }

            }

            // The send-result toast appears only while WIFIMainControlActivity reports
            // isShowActivity; REPLY defaults to true, so a broadcast without it counts as sent.
            if (action.equals("BROADCAST_SEND_E_MAIL_REPLY",ignoreCase = true)){
                if (WIFIMainControlActivity.instance.isShowActivity){
                    if (intent.getBooleanExtra("REPLY", true)) { //应答
                        showToast(getString(R.string.fasong_chenggong))
                    }else{
                        showToast(getString(R.string.fasong_shibai2))
                    }
                }

            }

            // BLE_MAC is preferred and DEVICE_IOTID used when it is absent. If both are missing
            // temp_MAC is null, and Kotlin's nullable equals returns false against a non-null
            // iotId, so the broadcast is ignored.
            val temp_MAC = intent.getStringExtra("BLE_MAC") ?: intent.getStringExtra("DEVICE_IOTID")
            if (temp_MAC.equals(deviceInfo.iotId,ignoreCase = true)) {
                if (action.equals("BROADCAST_BMS_OTA_DATA", ignoreCase = true)) {
                    val strData = intent.getStringExtra("BMSOTADATA")!!
                    // Frames shorter than 26 hex characters (13 bytes) are ignored. The last byte,
                    // characters 24 to 26, must equal NetworkUtils.makeCheckSum of the first 24
                    // characters, compared ignoring case, or the frame is dropped before any state
                    // changes.
                    if (strData.length >= 26) {
                        val strMakeCheckSum = strData.substring(24, 26)
                        val strMakeCheckSumData = strData.substring(0,24)
                        if (!strMakeCheckSum.equals(NetworkUtils.makeCheckSum(strMakeCheckSumData),ignoreCase = true)){
                            Log.e("LiveDataActivity", "onReceive: 收到BMSOTA升级的指令，结果校验没通过")
                            return
                        }

                        // Progress is shown only once more than one row has been accepted:
                        // OTADataListRow 50 of 200 rows formats as "25.00%".
                        if (OTADataListRow > 1){
                            var re_two = DecimalFormat("0.00")
                            val strNumber = re_two.format(OTADataListRow.toDouble()/OTADataList.size*100 ) +"%"
                            loadingDialog.showAndMsg(strNumber)
                        }
                        // Any valid reply cancels the pending resend and clears retrySum, so the
                        // step chosen next starts with a fresh budget of three sends.
                        mHandler.removeCallbacks(OTARetryRunnable)
                        retrySum = 0

                        // Characters 4 to 6 are frame byte 2, the step number the request carried;
                        // a reply starting "A54004" is 4, SEND_TYPE_BOOT_DATA.
                        val strLength = strData.substring(4, 6).toInt(16)
                        //这里是BMS 升级的程序
                        runUpdateStep(strLength, strData)

                    }
                }else if ( action.equals("BROADCAST_SEND_PID",ignoreCase = true)){

                }else if (action.equals("BROADCAST_BMS_ALI_DATA_00TO7E",true)){
                    // 请求模块返回
                    if (WIFIMainControlActivity.instance != null && WIFIMainControlActivity.instance.nowShowViewNumber == 1) {
                        mHandler.removeCallbacks(checkOTAStateRunnable)//这条收到数据，说明不在升级模式
                        // updateUIByData reads the run and set registers of this device's
                        // deviceStateMap entry and also schedules the date, balance and SN reads.
                        updateUIByData()
                        // refreshing is set by the llshuaxin click, so the loading dialog is
                        // dismissed here only for a manual refresh and not during other uses of
                        // that dialog.
                        if (refreshing) {
                            refreshing = false
                            loadingDialog.dismiss()
                        }
                        // In developer mode each data frame re-runs
                        // WIFIMainControlActivity.checkCtrPwdToSetValue; the flag is already true
                        // when this is reached.
                        if (WIFIMainControlActivity.instance.isDeveloperMode){
                            WIFIMainControlActivity.instance.isDeveloperMode = true
                            WIFIMainControlActivity.instance.checkCtrPwdToSetValue()
                        }

                        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.SNCode.length == 0) {
                        }

                        // A forceStart value of 1 to 180 opens the countdown window with that
                        // value; while the window is showing, later frames do not reset its time.
                        // Zero and values above 180 open nothing.
                        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.forceStart in 1..180){
                            if (!areaCountDownWindow.isShowing){
                                areaCountDownWindow.show()
                                areaCountDownWindow.setTime(DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.forceStart)
                            }
                        }

                        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.MOSTemperature < 0xFFD7 && DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.MOSTemperature > 0){
                        }

                        if(!SharedPreferencesUtil.queryBooleanValue(sharedPreferences,"isupdate")){

                        }
                        // Both uploads are attempted on every data frame; sendSaveThing stops
                        // after its first success and sendSaveThingInfo passes at most every three
                        // minutes, and both need a valid SN code.
                        sendSaveThing()
                        sendSaveThingInfo()
                    }
                }
                else if (action.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO", true)){
                    //模块读取运行状态信息
                    if (WIFIMainControlActivity.instance != null && WIFIMainControlActivity.instance.nowShowViewNumber == 1) {
                        mHandler.removeCallbacks(checkOTAStateRunnable)//这条收到数据，说明不在升级模式
                        // The run-info reply is followed by a read of 32 registers from address
                        // 169, and the return skips the rest of the handler.
                        var sendData = CreateCtrDataHelper.getReadDataByLocNumber(169,32)
                        sendData(sendData)
                        return
                    }
                }else if (action.equals("BROADCAST_RECVPIPE_TYPE_VERSION", true)){
                    if (WIFIMainControlActivity.instance != null && WIFIMainControlActivity.instance.nowShowViewNumber == 1) {
                        // Register 49 of the run block holds the cell count. With more than 32
                        // (0x20) cells the 16 registers from 71 are read first and the
                        // LAST_BATTERY_V reply then issues the 201/3 read; otherwise the 201/3
                        // read goes out directly. Example: 40 cells reads 71/16 first.
                        if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[49] > 0x20){
                            Log.e("LiveDataActivity", "查询剩余电池的电压数据！！！")
                            var sendData = CreateCtrDataHelper.getReadDataByLocNumber(71,16)
                            sendData(sendData)
                            return
                        }
                        var sendData = CreateCtrDataHelper.getReadDataByLocNumber(201,3)
                        sendData(sendData)
                    }
                }else if (action.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V", true)){
                    if (WIFIMainControlActivity.instance != null && WIFIMainControlActivity.instance.nowShowViewNumber == 1) {
                        // Copies lastBatteryVArray into grid slots from 32 up to the cell count:
                        // 40 cells fill slots 32 to 39 from lastBatteryVArray[0] to [7].
                        for (i_for in 0x20 until DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[49]){
                            graidAdapter.getmDataList()[i_for] = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.lastBatteryVArray[i_for-0x20]
                        }
                        graidAdapter.notifyDataSetChanged()
                        var sendData = CreateCtrDataHelper.getReadDataByLocNumber(201,3)
                        sendData(sendData)
                    }
                }else if(action.equals("BROADCAST_RECVPIPE_TYPE_PWD", true)){
                    if (WIFIMainControlActivity.instance != null && WIFIMainControlActivity.instance.nowShowViewNumber == 1) {
                        if (!WIFIMainControlActivity.instance.isDeveloperMode) { //如果判断出现开发者模式，就不自动处理密码功能了

                            // Outside developer mode, a control password other than "123456" makes
                            // WIFIMainControlActivity check the password; the single register at
                            // 100 is read in either case.
                            if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.strControlPwd != "123456"){
                                WIFIMainControlActivity.instance.isCheckedPwd()
                                // 判断是否调整至密码界面

                            }
                        }
                        var sendData = CreateCtrDataHelper.getReadDataByLocNumber(100,1)
                        sendData(sendData)
                    }
                }else if(action.equals("BROADCAST_READ_COMMUNICATION_PRODUCT_DATE", true)){
                    if (WIFIMainControlActivity.instance != null && WIFIMainControlActivity.instance.nowShowViewNumber == 1) {
                        Log.e("LiveDataActivity", "收到设备生产日期的回复！")
                        // The production date is one of the fields SaveThing uploads, so
                        // sendSaveThing is called again once it arrives.
                        sendSaveThing()
                    }
                }
                else if(action.equals("BROADCAST_BMS_OTA_DATA_SNCODE", true)){
                    if (WIFIMainControlActivity.instance != null && WIFIMainControlActivity.instance.nowShowViewNumber == 1) {
                        Log.e("LiveDataActivity", "收到设备SN码的回复")
                        // The SN gates both uploads through Utils.SNCodeCheck, so the info upload
                        // is attempted again when it arrives.
                        sendSaveThingInfo()
                    }
                }else if(action.equals("BROADCAST_READ_FORCESTART", true)){

                }else if (action.equals("BROADCAST_BMS_OTA_DATA", ignoreCase = true)) {
                    val strData = intent.getStringExtra("BMSOTADATA")!!
                    if (strData.length >= 26) {
                        val strMakeCheckSum = strData.substring(24, 26)
                        val strMakeCheckSumData = strData.substring(0,24)
                        if (!strMakeCheckSum.equals(NetworkUtils.makeCheckSum(strMakeCheckSumData),ignoreCase = true)){
                            Log.e("LiveDataActivity", "onReceive: 收到BMSOTA升级的指令，结果校验没通过")
                            return
                        }

                        if (OTADataListRow > 1){
                            var re_two = DecimalFormat("0.00")
                            val strNumber = re_two.format(OTADataListRow.toDouble()/OTADataList.size*100 ) +"%"
                            loadingDialog.showAndMsg(strNumber)
                        }
                        mHandler.removeCallbacks(OTARetryRunnable)
                        retrySum = 0

                        val strLength = strData.substring(4, 6).toInt(16)
                        runUpdateStep(strLength, strData)

                    }
                }else if ( action.equals("BROADCAST_SEND_PID",ignoreCase = true)){

                }
                else if(action.equals("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE", true)){
                    Log.e("TAG", "onReceive: 收到查询均衡状态的回复，修改温度的显示 ")
                }
            }
        }
    }
    //旧设备：true  新设备:false
    private var oldDevice = true
    private var refreshing = false //the refresh button's dialog is up
    /**
     * When it runs it dismisses the loading dialog, reports that no alarm history exists and
     * offers the e-mail export; onDestroy removes it.
     */
    private var historyTimeOut = Runnable {
        runOnUiThread(Runnable {
            loadingDialog.dismiss()
            showToast(getString(R.string.meiyou_lishi_gaojing_jilu))
            sendEmailWindow()});

    }
    /**
     * Code from the security window, sent with BMSOTAResult; it stays empty when the code came
     * through areaSecurityCodeWindow2.
     */
    private var safetyCode = ""

    /**
     * S3 record lines of the firmware file, each sent as one data step; fileSplit clears and
     * refills it.
     */
    var OTADataList = ArrayList<String>()
    /**
     * Eight uppercase hex digits of the character sum computed in fileSplit, sent as the four
     * payload bytes of the check step.
     */
    private var strFileCheckSum = ""
    /**
     * Step numbers go into frame byte 2 and come back in the reply's byte 2, where runUpdateStep
     * dispatches on them.
     */
    private val SEND_TYPE_BOOT_REQUEST = 1  //请求升级
    private val SEND_TYPE_BOOT_CHECK = 2    //升级包校验头
    private val SEND_TYPE_FLASH_CLEAR = 3   //清理FLASH
    private val SEND_TYPE_BOOT_DATA = 4     //升级包数据
    private val SEND_TYPE_BOOT_FINISH = 5   //升级包完毕
    /**
     * sendDataType is the step OTARetryRunnable sends; SEND_TYPE_DEFAULT (0) means no local
     * upgrade is running, which also changes how a check-step reply is handled.
     */
    var SEND_TYPE_DEFAULT = 0
    var sendDataType = SEND_TYPE_DEFAULT

    /**
     * Each run increments retrySum and sends sendDataType, then reposts itself 3 s later; a reply
     * removes it and resets retrySum, and a new post sends the next step. Without replies a step
     * is sent at retrySum 1, 2 and 3, and the fourth run shows the timeout toast and stops.
     */
    var OTARetryRunnable: Runnable = Runnable {
        runOnUiThread(Runnable {
            retrySum++
            if (retrySum > 3) {
                mHandler.removeCallbacks(OTARetryRunnable)
                showToast(getString(R.string.ota_qingqiu_chaoshi))
                return@Runnable
            }
            WIFIMainControlActivity.instance.startSendTimer(false)
            OTASendDataOrder(sendDataType)
            mHandler.postDelayed(OTARetryRunnable, 3000)
        })
    }

    /**
     * Lets a check-step reply received outside an upgrade show the unfinished-upgrade hint only
     * once per screen.
     */
    private var needShowHint = true
    /**
     * Polls every second while isCheckOTAOrder is 0. The 13-byte query A5 40 02 08 with eight zero
     * bytes gets checksum 0xEF (0xA5+0x40+0x02+0x08 = 239) and the frame is logged as hex. Data
     * frames, downloadFile's success and an empty-row restart remove the callback.
     */
    var checkOTAStateRunnable: Runnable = Runnable {
        runOnUiThread(Runnable {
            //每隔1秒组装查询升级状态的指令，收到模组数据时会被移除
            if (isCheckOTAOrder == 0) {
                val data = ByteArray(13)
                data[0] = 0xA5.toByte()
                data[1] = 0x40
                data[2] = 0x02
                data[3] = 0x08
                for (i_for in 0 until 8) {
                    data[4 + i_for] = 0x00
                }
                val strCheckSumDataByte = ByteArray(12)
                System.arraycopy(data, 0, strCheckSumDataByte, 0, 12)
                data[12] = makeCheckSumByBytes(strCheckSumDataByte)
                Log.e(
                    "LiveDataActivity",
                    "OTASendDataOrder: 转成字符" + BaseVolume.bytesToHexString(
                        data
                    )
                )

                mHandler.postDelayed(checkOTAStateRunnable, 1000)
            }
        })
    }
    /**
     * The three reads run in turn, 50 ms apart: production date (204, 2), balance state (62, 9),
     * then SN (87, 12). After the third read iSendNumber returns to 0 and nothing is reposted.
     */
    private var checkDateManufactureAndSNCodeRunnable: Runnable = Runnable {
        // Each step cancels any pending copy before reposting, so at most one is queued. When
        // updateUIByData reposts it after 100 ms mid-sequence, the sequence continues from the
        // current iSendNumber rather than restarting.
        if (iSendNumber == 0){//查询生产日期
            Log.e("LiveDataActivity", "查询设备生产日期....")
            var instructions =CreateCtrDataHelper.getReadDataByLocNumber(204,2)
            sendData(instructions)
            iSendNumber++
            mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
            mHandler.postDelayed(checkDateManufactureAndSNCodeRunnable,50)
        }else if(iSendNumber == 1){
            Log.e("LiveDataActivity", "查询均衡状态！！！")
            var instructions =CreateCtrDataHelper.getReadDataByLocNumber(62,9)
            sendData(instructions)
            iSendNumber++
            mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
            mHandler.postDelayed(checkDateManufactureAndSNCodeRunnable,50)
        }else if(iSendNumber == 2){
            Log.e("LiveDataActivity", "查询设备SN\ufffd?...")
            var instructions =CreateCtrDataHelper.getReadDataByLocNumber(87,12)
            sendData(instructions)
            iSendNumber = 0
            mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
        }
    }
    /**
     * Cloud upgrade timeout: 180 000 ms is 3 minutes without a progress report.
     */
    private val lTimeOut: Long = 180000
    /**
     * Replaced on every start because a cancelled java.util.Timer cannot schedule new tasks.
     */
    var otaTimer: Timer = Timer()

    /**
     * Views are bound before initUI and bindReceiver because receiver callbacks write to them.
     * HomeFragment's selected device must be set, as several !! dereferences here throw otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_data)
        circle_progress_bar = findViewById(R.id.circle_progress_bar)
        gridView = findViewById(R.id.gridView)
        imgCDMOS = findViewById(R.id.imgCDMOS)
        imgFDMOS = findViewById(R.id.imgFDMOS)
        imgJH = findViewById(R.id.imgJH)
        imgNowValue = findViewById(R.id.imgNowValue)
        imgZhiZhen = findViewById(R.id.imgZhiZhen)
        llshuaxin=findViewById(R.id.llshuaxin)
        tvBLEName = findViewById(R.id.tvBLEName)
        tvDLValue = findViewById(R.id.tvDLValue)
        tvDYValue = findViewById(R.id.tvDYValue)
        tvGLValue = findViewById(R.id.tvGLValue)
        tvMOSState = findViewById(R.id.tvMOSState)
        tvNowValue = findViewById(R.id.tvNowValue)
        tvRLValue = findViewById(R.id.tvRLValue)
        tvResidueTime = findViewById(R.id.tvResidueTime)
        tvWDValue = findViewById(R.id.tvWDValue)
        tvXunHuan = findViewById(R.id.tvXunHuan)
        tvYaCha = findViewById(R.id.tvYaCha)
        tvZuiDi = findViewById(R.id.tvZuiDi)
        tvZuiGao = findViewById(R.id.tvZuiGao)
        tvDianChiMaxNumber = findViewById(R.id.tvDianChiMaxNumber)
        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE)
        // Published before anything that can call back through WIFILiveDataActivity.instance.
        liveDataActivity = this
        areaCountDownWindow = AreaCountDownWindow(this, R.style.dialog_style, 0)
        initUI()
        bindReceiver()
        // Starts the once-per-second upgrade-state poll; the first run-info or data frame removes
        // it.
        mHandler.post(checkOTAStateRunnable)
        EventBus.getDefault().register(this)
        DemoApplication.getInstance().getProperties(HomeFragment.instance.nowCkDeviceInfoBean!!.iotId,  HomeFragment.instance.nowCkDeviceInfoBean!!.deviceName)
        testobject = DemoApplication.getInstance().getValueBySharedPreferences(HomeFragment.instance.nowCkDeviceInfoBean!!.iotId)
        if (testobject.equals("")) {
            deviceOtatimesBean = DeviceOtatimesBean()
        } else {
            deviceOtatimesBean = Gson().fromJson(testobject, object : TypeToken<DeviceOtatimesBean>() {}.type)
        }


        // The upgrade-notice dialog appears until the user has answered it once; its listener
        // writes "isshow".
        if (!SharedPreferencesUtil.queryBooleanValue(
                sharedPreferences,
                "isshow"
            )
        ) { //是否提示更新
            showsavedate()
        }
        // The alarm ringtone is loaded once here, started by open for type-2 alarms and released
        // in onDestroy; prepare loads the source synchronously.
        mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));//设置播放源
        mp.prepare();//加载准备
        // Seeds each alarm switch with "0" only when nothing is stored, so a saved user choice
        // survives; chaxungaojing would otherwise see an empty switch and neither latch nor clear
        // that alarm.
        if (DemoApplication.getInstance().getValueBySharedPreferences("lowSOCSwitchValue").equals("")){           DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCSwitchValue","0")}
        if (DemoApplication.getInstance().getValueBySharedPreferences("highSOCSwitchValue").equals("")){           DemoApplication.getInstance().saveValueBySharedPreferences("highSOCSwitchValue","0")}
        if (DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue").equals("")){           DemoApplication.getInstance().saveValueBySharedPreferences("LowVoltageSwitchValue","0")}
        if (DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue").equals("")){           DemoApplication.getInstance().saveValueBySharedPreferences("HighVoltageSwitchValue","0")}
        if (DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureSwitchValue").equals("")){           DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureSwitchValue","0")}
        if (DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureSwitchValue").equals("")){           DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureSwitchValue","0")}
    }
    /**
     * A "2" from the dialog stores isupdate true, any other answer false; in both cases isshow
     * becomes true so the dialog is not shown again.
     */
    private fun showsavedate() {                      //设置 云ota 更新 提示
        UpdateDevicedataDailog(this, object : UpdateDevicedataDailog.PeriodListener {
            override fun refreshListener(string: String?) {
                if (string.equals("2")) {
                    SharedPreferencesUtil.keepShared(sharedPreferences, "isupdate", true)
                } else {
                    SharedPreferencesUtil.keepShared(sharedPreferences, "isupdate", false)
                }
                SharedPreferencesUtil.keepShared(sharedPreferences, "isshow", true)
            }
        }).show()
    }

    /**
     * Every action handled in broadcastReceiver is listed here; an action missing from the filter
     * never reaches it.
     */
    private fun bindReceiver() { //注册广播接收
        val mFilter = IntentFilter()
        mFilter.addAction("BROADCAST_READ_HISTORY_REPLY")
        mFilter.addAction("BROADCAST_SEND_CHANGE_NAME")
        mFilter.addAction("BROADCAST_BMS_OTA_DATA")
        mFilter.addAction("BROADCAST_BMS_OTA_DATA_FAILURE")
        mFilter.addAction("BROADCAST_SEND_E_MAIL_REPLY")
        mFilter.addAction("BROADCAST_SEND_PID")
        mFilter.addAction("BROADCAST_BMS_ALI_DATA_00TO7E")
        mFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO")
        mFilter.addAction("BROADCAST_RECVPIPE_TYPE_VERSION")
        mFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V")
        mFilter.addAction("BROADCAST_RECVPIPE_TYPE_PWD")
        mFilter.addAction("BROADCAST_READ_COMMUNICATION_PRODUCT_DATE")
        mFilter.addAction("BROADCAST_BMS_OTA_DATA_SNCODE")
        mFilter.addAction("BROADCAST_READ_FORCESTART")
        mFilter.addAction("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE")

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system;
        // onDestroy unregisters it.
        mContext.registerReceiver(broadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Builds the list placeholders, the grid and the two upgrade hints; it must run after the
     * views are bound in onCreate.
     */
    private fun initUI() {
        tvBLEName.setText(getDeviceInfo().nickName)
        imgZhiZhen.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        })
        // Eight temperature steps "0" to "70".
        for (i in 0..7) { //温度档
            temperList.add((i * 10).toString())
        }
        // 32 placeholder cell entries "0" to "310", so the grid has slots before data arrives.
        for (i in 0..31) { //电池串数
            dcList.add((i * 10).toString())
        }
        graidAdapter = DianChiNumberAdapter(mContext, dcList) //电池串数
        gridView.layoutManager = GridLayoutManager(mContext, 4)
        gridView.adapter = graidAdapter
        // The unfinished-upgrade hint: confirming it opens the security-code window that starts
        // the local upgrade.
        checkBMSOTAWindowHint = AreaAddWindowHint(mContext, R.style.dialog_style, mContext.getString(R.string.xitong_tishi)
            , object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(content: String?) {
                    getSecurityCode()
                }
            }, getString(R.string.dangqian_shebei_shengji_wei_wancheng))
        // Confirming the upgrade-failure hint closes the screen.
        BMSUpFail = AreaAddWindowHint(mContext, R.style.dialog_style, mContext.getString(R.string.xitong_tishi)
            , object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(content: String?) {
                    finish()
                }
            }, getString(R.string.shengji_shibai_tuichu_yemian), true)
        llshuaxin!!.setVisibility(View.VISIBLE)
   // The loading dialog is shown before the refresh call, so it is up while
   // WIFIMainControlActivity reloads, until the refreshed data arrive. That activity's instance
   // must already exist.
   llshuaxin!!.setOnClickListener{
       loadingDialog.showAndMsg(getString(R.string.shuaxins))
       refreshing = true
       WIFIMainControlActivity.instance.shoudongshuaxin()

   }

    }

    /*刷新电池组参数（电池电压，电池温度）*/
    private fun updateUIByData() {
        // Does nothing until the run block has at least 62 entries. Reads the run block
        // (contentByteArrayByReadRun) and set block (contentByteArrayByReadSet) of this device's
        // deviceStateMap entry, which must exist or !! throws.
        if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun.size >= 62) {
            // Register 42 holds SOC in tenths of a percent, so 875 passes 87.5 to updateNowValue.
            val muValue =
                DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[42] as Int
            updateNowValue(muValue / 10f)
            // Current is offset by 30000 in 0.1 A steps: 30125 gives 12.5 A and 29800 gives -20.0
            // A; power and remaining time use its absolute value.
            var num =
                (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[41] as Int).minus(
                    30000
                ) * 0.1
            val chongdcdn =
                String.format(
                    Locale.ENGLISH,
                    "%.2f",
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[12] as Int) * 0.001f
                )
            val fangdcdn =
                String.format(
                    Locale.ENGLISH,
                    "%.2f",
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[14] as Int) * 0.001f
                )

            // Two set-register pairs scale the current: registers 12 and 14 formatting as "3.71"
            // and "2.71" (raw 3710 and 2710) multiply it by 3.472, "3.72" and "2.72" by 3.37;
            // getDataList applies the same rule to the export.
            if (chongdcdn == "3.71" && fangdcdn == "2.71") {
                num *= 3.472
            } else if (chongdcdn == "3.72" && fangdcdn == "2.72") {
                num *= 3.37
            }

            val drefMS =
                String.format(Locale.ENGLISH, "%.1f", num)

            tvDLValue.text = drefMS + "A"
            //总电压
            if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun.size >= 40) {
                // Total voltage in 0.1 V steps: 523 shows "52.3V".
                val dv =
                    String.format(
                        Locale.ENGLISH,
                        "%.1f",
                        (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[40] as Int) * 0.1
                    )
                tvDYValue.text = dv + "V"
                //剩余容量
                val da =
                    String.format(
                        Locale.ENGLISH,
                        "%.1f",
                        (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[48] as Int) * 0.1
                    )
                tvRLValue.text = da + "Ah"
                //充电MOS
                val cdmos = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[53]
                if (cdmos == 1) {
                    imgCDMOS.setImageResource(R.drawable.img_switch_on)
                } else {
                    imgCDMOS.setImageResource(R.drawable.img_switch_off)
                }
                //放电MOS
                val fdmos = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[54]
                if (fdmos == 1) {
                    imgFDMOS.setImageResource(R.drawable.img_switch_on)
                } else {
                    imgFDMOS.setImageResource(R.drawable.img_switch_off)
                }
                //加热MOS
                val isJiareActive = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.jiarezhuangtai
                if (isJiareActive == 1) {
                    imgJH.setImageResource(R.drawable.img_switch_on)
                } else {
                    imgJH.setImageResource(R.drawable.img_switch_off)
                }
                //最高电压
                val zuigaody = String.format(
                    Locale.ENGLISH,
                    "%.3f",
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[43] as Int) / 1000f
                )
                // Highest cell voltage in millivolts: 3312 shows "3.312V"; the lowest (register
                // 44) and the spread (register 56) use the same scale.
                tvZuiGao.text = zuigaody + "V"
                //最低电压
                val zuididy = String.format(
                    Locale.ENGLISH,
                    "%.3f",
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[44] as Int) / 1000f
                )
                tvZuiDi.text = zuididy + "V"
                //压差
                val yacha = String.format(
                    Locale.ENGLISH,
                    "%.3f",
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[56] as Int) / 1000f
                )
                tvYaCha.text = yacha + "V"
                //循环次数
                val xunhuancishu = String.format(
                    Locale.ENGLISH,
                    "%d",
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[51])
                )
                // Cycle count from register 51 printed as an integer with the ci_shu suffix.
                tvXunHuan.text = xunhuancishu + getString(R.string.ci_shu)

                // Rebuilt on every frame from the four alarm bit strings.
                alarmInfoList.clear()
                val alarm1 =
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.alarmInfo1
                // Walks each bit string from its last character to its first; the helper maps
                // position length to case 15 - length, so in a 16-character string the rightmost
                // character is case 0 and the leftmost case 15.
                for (length in alarm1.length - 1 downTo 0) {
                    val cutString = alarm1.substring(length, length + 1)
                    alarmInfoList.addAll(alarmInfoByNumber1(cutString, length))
                }


                val alarm2 =
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.alarmInfo2
                for (length in alarm2.length - 1 downTo 0) {
                    val cutString = alarm2.substring(length, length + 1)
                    alarmInfoList.addAll(alarmInfoByNumber2(cutString, length))
                }

                val alarm3 =
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.alarmInfo3
                for (length in alarm3.length - 1 downTo 0) {
                    val cutString = alarm3.substring(length, length + 1)
                    alarmInfoList.addAll(alarmInfoByNumber3(cutString, length))
                }

                val alarm4 =
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.alarmInfo4
                for (length in alarm4.length - 1 downTo 0) {
                    val cutString = alarm4.substring(length, length + 1)
                    alarmInfoList.addAll(alarmInfoByNumber4(cutString, length))
                }

                //温度
                var tempTotal = 0
                //参与平均的温度个数，最多8个
                var cellCount: Int =
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[50] as Int
                // At most eight temperature sensors are averaged.
                if (cellCount > 8) {
                    cellCount = 8
                }
                for (cellIndex in 0 until cellCount) {
                    tempTotal += DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.batteryTemperArray[cellIndex].toInt()
                }
                // With no sensors the temperature text keeps its previous value. The average is an
                // integer quotient of the raw sensor values with no offset applied, so readings 50
                // and 51 show 50.0.
                if (cellCount != 0) {
                    tvWDValue.text =
                        BigDecimal(tempTotal / cellCount).setScale(1, BigDecimal.ROUND_HALF_UP)
                            .toFloat().toString()
                }

                //功率
                val da1 = Math.abs(num)
                // Power is the absolute current times the absolute total voltage, rounded half-up
                // to one decimal: 12.5 A at 52.3 V gives 653.75, shown "653.8W".
                val db = Math.abs(
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[40] as Int) * 0.1
                )
                val gl = BigDecimal(da1 * db).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                tvGLValue.text = kotlin.math.abs(gl).toString() + "W"
                //剩余时间
                val n =
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[48] as Int * 0.1) / (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[0] as Int * 0.1)
                // n is remaining over rated capacity (run 48 over set 0). Register 47 selects the
                // mode: 1 charging, 2 discharging, anything else shows "-- h --m".
                val isCharging = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[47]
                if (isCharging == 1) {
                    tvMOSState.text =
                        resources.getString(R.string.TimeToFull)
                    tvMOSState.tag = 1
                    val times = Math.abs(num)
                    if (times == 0.0) {
                        tvResidueTime.text = "-- h --m"
                    } else {
                        // Minutes to full = rated Ah × (1 − n) / |current| × 60, truncated: rated
                        // 100.0 Ah, remaining 50.0 Ah and 25 A give 120, shown "2h 0m"; under 60
                        // minutes the text starts with "0h".
                        val time = ((DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[0] as Int * 0.1) * (1 - n) / times * 60).toInt()
                        if (time >= 60) {
                            val h = time / 60
                            val m = time % 60
                            tvResidueTime.text = "$h" + "h " + "$m" + "m"
                        } else {
                            tvResidueTime.text = "0h " + "${Math.round(time.toDouble())}" + "m"
                        }
                    }

                } else if (isCharging == 2) {
                    tvMOSState.text =
                        resources.getString(R.string.TimetoEmpty)
                    tvMOSState.tag = 0
                    val times = Math.abs(num)
                    if (times == 0.0) {
                        tvResidueTime.text = "-- h --m"
                    } else {

                        // Minutes to empty = rated Ah × n / |current| × 60: the same 100 Ah pack
                        // half full at 40 A gives 75, shown "1h 15m".
                        val time = ((DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[0] as Int * 0.1) * n / times * 60).toInt()
                        if (time >= 60) {
                            val h = time / 60
                            val m = time % 60
                            tvResidueTime.text = "$h" + "h " + "$m" + "m"
                        } else {
                            tvResidueTime.text = "0h " + "${Math.round(time.toDouble())}" + "m"
                        }
                    }

                } else {
                    tvResidueTime.text = "-- h --m"
                }
                //电池最大编号
                val dianchimaxnumber =
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[49] as Int)
                tvDianChiMaxNumber.text = dianchimaxnumber.toString()
                // One string per cell: the parsed batteryVArray value when present, otherwise the
                // grid's current entry, otherwise "0.00V"; so cells beyond batteryVArray keep the
                // values last written into the adapter.
                val data = ArrayList<String>()
                for (i in 0 until dianchimaxnumber) {
                    if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.batteryVArray.size > i) {
                        data.add(DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.batteryVArray[i])
                    } else {
                        if (graidAdapter.getmDataList().size > i) {
                            data.add(graidAdapter.getmDataList()[i])
                        } else {
                            data.add("0.00V")
                        }

                    }
                }
                // Each frame restarts the date, balance and SN read sequence 100 ms later.
                mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
                mHandler.postDelayed(checkDateManufactureAndSNCodeRunnable, 100)
                graidAdapter.setDataList(data)
                chaxungaojing()
                // Above 32 cells, slots from 32 are refilled from lastBatteryVArray after
                // setDataList, matching what the LAST_BATTERY_V reply writes.
                if (dianchimaxnumber > 32) {
                    for (i in 32 until (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[49] as Int)) {
                        graidAdapter.getmDataList()[i] =
                            DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.lastBatteryVArray[i - 32]
                    }
                }
            }
        }


    }

    /**
     * Queue of threshold alarms added by chaxungaojing; showdailogforlist displays only its first
     * entry.
     */
    var alermdatalist  = ArrayList<AlermdataInfo>()
    /**
     * Dialog for the queue head; while it is showing no other alarm dialog is opened.
     */
    var alermmsgDailog: AlermmsgDailog? = null

    // Checks SOC, voltage and temperature against the stored alarm settings and queues the alarms to show
    private fun chaxungaojing(){

        // SOC here is register 42 in tenths, as in updateUIByData. Each check follows one pattern:
        // when the value is in alarm range and its switch is "0", the show flag is cleared; when
        // the switch is on and the flag is empty, the flag becomes "yes" and one entry is queued.
        // The flag keeps later frames from queuing the same alarm again.
        val bWorkInfo = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] as DeviceWorkInfo
        val SOC2  = bWorkInfo.contentByteArrayByReadRun[42] as Int
        var SOC = SOC2/10f
        var LowSOCAlarmValue = DemoApplication.getInstance().getValueBySharedPreferences("lowSOCAlarmValue")
        var LowSOCRecoverValue = DemoApplication.getInstance().getValueBySharedPreferences("lowSOCRecoverValue")
        var lowSOCSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("lowSOCSwitchValue")
        var HighSOCAlarmValue = DemoApplication.getInstance().getValueBySharedPreferences("highSOCAlarmValue")
        var HighSOCRecoverValue = DemoApplication.getInstance().getValueBySharedPreferences("highSOCRecoverValue")
        var highSOCSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("highSOCSwitchValue")
        var alarmType = DemoApplication.getInstance().getValueBySharedPreferences("alarmType")
        // Missing settings fall back to alarm type "2" (sound) and SOC limits 10, 20, 90 and 80;
        // stored values must be integer strings, since toInt is applied to them.
        if (alarmType.equals("")){alarmType = "2"}
        if (LowSOCAlarmValue.equals("")){LowSOCAlarmValue = "10"}
        if (LowSOCRecoverValue.equals("")){LowSOCRecoverValue = "20"}
        if (HighSOCAlarmValue.equals("")){HighSOCAlarmValue = "90"}
        if (HighSOCRecoverValue.equals("")){HighSOCRecoverValue = "80"}
        if(!LowSOCAlarmValue.equals("") && !LowSOCRecoverValue.equals("")) {
            // Low SOC fires at or below the alarm value: raw 95 is 9.5, under the default 10. A
            // SOC between the alarm and recover values changes nothing.
            if (SOC < LowSOCAlarmValue.toInt() || SOC == LowSOCAlarmValue.toFloat()){
                if (!lowSOCSwitchValue.equals("")){
                    if (lowSOCSwitchValue.toInt() == 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowsetshow","")

                    }else{
                        if (DemoApplication.getInstance().getValueBySharedPreferences("islowsetshow").equals("")){
                            DemoApplication.getInstance().saveValueBySharedPreferences("islowsetshow","yes")
                            var mtm =  AlermdataInfo()
                            mtm.setName("lowsoc")
                            mtm.setAlermtype(alarmType)
                            alermdatalist.add(mtm)
                        }
                    }
                }

            }else if(SOC > LowSOCAlarmValue.toInt() && SOC < LowSOCRecoverValue.toInt()){

            }else if(SOC > LowSOCRecoverValue.toFloat()){
                if (!lowSOCSwitchValue.equals("")){
                    if (lowSOCSwitchValue.toInt() == 0){

                    }

                }
            }
        }

        if(!HighSOCAlarmValue.equals("") && !HighSOCRecoverValue.equals("")) {
            // High SOC fires at or above the alarm value: raw 905 is 90.5 against the default 90.
            if (SOC > HighSOCAlarmValue.toInt() || SOC == HighSOCAlarmValue.toFloat()) {
                if (!highSOCSwitchValue.equals("")){
                    if (highSOCSwitchValue.toInt() == 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighsetshow","")
                    }else{
                        if (DemoApplication.getInstance().getValueBySharedPreferences("ishighsetshow").equals("")){
                            DemoApplication.getInstance().saveValueBySharedPreferences("ishighsetshow","yes")
                            var mtm =  AlermdataInfo()
                            mtm.setName("highsoc")
                            mtm.setAlermtype(alarmType)
                            alermdatalist.add(mtm)
                        }
                    }
                }


            } else if (SOC < HighSOCAlarmValue.toInt() && SOC > HighSOCRecoverValue.toInt()) {

            } else if (SOC <= HighSOCRecoverValue.toInt()) {

            }
        }


        // Voltage thresholds are stored in tenths of a volt and compared after ×0.1: a stored
        // "480" means 48.0 V, so a pack at raw 475 (47.5 V) raises the low alarm. The defaults
        // "10" and "15" therefore mean 1.0 V and 1.5 V.
        var LowVoltageValue = DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageValue")
        var HighVoltageValue = DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageValue")

        val bWorkInfo2 = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] as DeviceWorkInfo
        val Voltage2  = bWorkInfo2.contentByteArrayByReadRun[40] as Int
        var Voltage = Voltage2*0.1
        var LowVoltageSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue")
        var HighVoltageSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue")
        if (LowVoltageValue.equals("")){
            LowVoltageValue = "10"
        }
        if (HighVoltageValue.equals("")){
            HighVoltageValue = "15"
        }

        if (!LowVoltageValue.equals("")) {
            if (Voltage < LowVoltageValue.toFloat()*0.1){
                if (!LowVoltageSwitchValue.equals("")){
                    if (LowVoltageSwitchValue.toInt() == 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowvoltagesetshow","")
                    }else{
                        if (DemoApplication.getInstance().getValueBySharedPreferences("islowvoltagesetshow").equals("")){
                            DemoApplication.getInstance().saveValueBySharedPreferences("islowvoltagesetshow","yes")
                            var mtm =  AlermdataInfo()
                            mtm.setName("lowvoltage")
                            mtm.setAlermtype(alarmType)
                            alermdatalist.add(mtm)
                        }
                    }
                }

            }else{
                if (!LowVoltageSwitchValue.equals("")){
                    if (LowVoltageSwitchValue.toInt() == 0){

                    }
                }
            }
        }

        if (!HighVoltageValue.equals("")){

           // High voltage fires only strictly above the threshold, while the SOC and temperature
           // checks also fire on equality.
           if (Voltage > HighVoltageValue.toFloat()*0.1){

               if (!HighVoltageSwitchValue.equals("")){
                   if (HighVoltageSwitchValue.toInt() == 0){
                       DemoApplication.getInstance().saveValueBySharedPreferences("ishighvoltagesetshow","")
                   }else{
                       if (DemoApplication.getInstance().getValueBySharedPreferences("ishighvoltagesetshow").equals("")){
                           DemoApplication.getInstance().saveValueBySharedPreferences("ishighvoltagesetshow","yes")
                           var mtm =  AlermdataInfo()
                           mtm.setName("highvoltage")
                           mtm.setAlermtype(alarmType)
                           alermdatalist.add(mtm)
                       }
                   }
               }
           }else{
               if (!HighVoltageSwitchValue.equals("")){
                   if (HighVoltageSwitchValue.toInt() == 0){

                   }
               }
           }

        }

       // Defaults "0" and "55" become −40 and 15 once temsub is subtracted below; a stored "95"
       // compares as 55.
       var LowTemperatureValue = DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureValue")
       var HighTemperatureValue = DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureValue")
       if (LowTemperatureValue.equals("")){LowTemperatureValue = "0"}
       if (HighTemperatureValue.equals("")){HighTemperatureValue = "55"}
       val bWorkInfo3 = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] as DeviceWorkInfo
       // The sensor count from run register 50 is capped at eight, as in updateUIByData.
       val tempCountnNum  = bWorkInfo3.contentByteArrayByReadRun[50]
       var Temperaturearrnum = tempCountnNum.toInt()
       if (Temperaturearrnum > 8){Temperaturearrnum = 8}
       var total = 0
       for (i in 0 until Temperaturearrnum){
           val bWorkInfo = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] as DeviceWorkInfo
           var temp = bWorkInfo.batteryTemperArray[i]
           total+=temp.toInt()
       }
        // With no sensors the temperature checks are skipped, but SOC and voltage alarms already
        // queued are still shown.
        if (Temperaturearrnum == 0) {
            showdailogforlist()
            return
        }
        // total and Temperaturearrnum are both Int, so the division truncates before BigDecimal
        // and the scale of 1 always gives ".0": 103 / 3 gives 34.0, not 34.3.
        var avgstring = BigDecimal(total/Temperaturearrnum).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
        var lowTemperatureSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureSwitchValue")
        var highTemperatureSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureSwitchValue")
        // Stored temperature thresholds carry an offset of 40
        var temsub = 40f
    // Low temperature fires when the average is at or below the limit minus 40: a stored "40"
    // fires at an average of 0 or less.
    if (!LowTemperatureValue.equals("")){
        if (avgstring < (LowTemperatureValue.toFloat() - temsub) || avgstring == (LowTemperatureValue.toFloat() - temsub)){
            if (!lowTemperatureSwitchValue.equals("")){
                if (lowTemperatureSwitchValue.toInt() == 0){
                    DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureshow","")

                }else{
                    if (DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureshow").equals("")){
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureshow","yes")
                        var mtm =  AlermdataInfo()
                        mtm.setName("LowTemperature")
                        mtm.setAlermtype(alarmType)
                        alermdatalist.add(mtm)
                    }
                }
            }
        }else{
            if (!lowTemperatureSwitchValue.equals("")){
                if (lowTemperatureSwitchValue.toInt() == 0){

                }
            }

        }
    }

        if (!HighTemperatureValue.equals("")){
            // High temperature fires at or above the limit minus 40: a stored "95" fires from an
            // average of 55.
            if (avgstring > (HighTemperatureValue.toFloat() - temsub) || avgstring == (HighTemperatureValue.toFloat() - temsub)){
                if (!highTemperatureSwitchValue.equals("")){

                    if (highTemperatureSwitchValue.toInt() == 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureshow","")

                    }else{
                        if (DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureshow").equals("")){
                            DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureshow","yes")
                            var mtm =  AlermdataInfo()
                            mtm.setName("HighTemperature")
                            mtm.setAlermtype(alarmType)
                            alermdatalist.add(mtm)
                        }
                    }
                }
            }else{
                if (!highTemperatureSwitchValue.equals("")){
                    if (highTemperatureSwitchValue.toInt() == 0){

                    }
                }
            }
        }

        // Shows the queue head once all checks have queued their entries.
        showdailogforlist()

    }

    /**
     * Maps the stored alarm name to its title; an unknown name leaves the title empty. The entry
     * stays in the list here.
     */
    internal fun showdailogforlist(){
        if (alermdatalist.size>0){
            var tmg = ""
            var alermname = alermdatalist.get(0).getName()
            if (alermname.equals("lowsoc")){
                tmg = getString(R.string.SOCLowAlarm)
            }else if (alermname.equals("highsoc")){
                tmg = getString(R.string.SOCHighAlarm)
            }else if (alermname.equals("lowvoltage")){
                tmg = getString(R.string.VoltageLowAlarm)
            }else if (alermname.equals("highvoltage")){
                tmg = getString(R.string.VoltageHighAlarm)
            }else if (alermname.equals("LowTemperature")){
                tmg = getString(R.string.TemperatureLowAlarm)
            }else if (alermname.equals("HighTemperature")){
                tmg = getString(R.string.TemperatureHighAlarm)
            }

           var alermtype = alermdatalist.get(0).getAlermtype()

            showaleardailog(alermname,tmg,alermtype)

        }

    }

   /**
    * all is the alarm name passed to the dialog and its listener, type the alarm style from the
    * queue entry. Returning while a dialog is up keeps one alarm dialog at a time; later entries
    * wait in alermdatalist.
    */
   private fun showaleardailog(all:String,tilte:String,type:String){
       if (alermmsgDailog != null){
           if (alermmsgDailog!!.isShowing){
               return
           }
       }

       // Every confirm turns that alarm's switch off, removes one entry, stops the sound or light and
       // shows the next one, so one click is needed per queued alarm.
       alermmsgDailog = AlermmsgDailog(this,all, tilte, AlarmDialogListener(all, this, type))
       alermmsgDailog!!.show()

        // Type "0" shows the dialog only, "2" plays the prepared alarm sound with countDownTimer2,
        // and "1" starts countDownTimer with the flashlight SOS; other values behave like "0".
        if (type.equals("0")){


        }else{
            if (type.equals("2")){
                open()
                countDownTimer2.start()
            }else if(type.equals("1")){
                countDownTimer.start()
               FlashlightUtil.getInstance().sosOn(this)

            }
        }
    }

    /**
     * Created with the screen and prepared in onCreate; it cannot be used after onDestroy releases
     * it.
     */
    var mp = MediaPlayer()

    /**
     * Plays the alarm ringtone prepared in onCreate.
     */
    private fun open(){
        mp.start()




    }

    /**
     * The text goes through MiscUtil.getSOCData while the ring takes the raw value. Bands: up to
     * 25 red, up to 40 orange, up to 60 yellow, up to 100 green; a value above 100 keeps the
     * previous colour. Example: 38.0 is orange.
     */
    private fun updateNowValue(iValue:Float){
        tvNowValue.text =MiscUtil.getSOCData(iValue).toString() +"%"
        circle_progress_bar.setValue(iValue)


        if(iValue<= 25){
            tvRLValue.setTextColor(mContext.resources.getColor(R.color.red_fb2301))
            imgNowValue.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.red_fb2301))
        }else if(iValue > 25 && iValue<= 40){
            tvRLValue.setTextColor(mContext.resources.getColor(R.color.orange_ff7905))
            imgNowValue.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.orange_ff7905))
        }else if(iValue > 40 && iValue<= 60){
            tvRLValue.setTextColor(mContext.resources.getColor(R.color.yellow_e9ab0e))
            imgNowValue.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.yellow_e9ab0e))
        }else if(iValue > 60 && iValue<= 100){
            tvRLValue.setTextColor(mContext.resources.getColor(R.color.colorPrimary_green))
            imgNowValue.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.colorPrimary_green))
        }


    }

    fun getYiChang(): Int {
        return yiChang
    }

    fun setYiChang(yiChang: Int) {
        this.yiChang = yiChang
    }

    /**
     * Decided by the request-step reply: true sends data rows in 8-byte frames, false in one
     * 48-byte frame.
     */
    fun getOldDevice(): Boolean {
        return oldDevice
    }

    fun setOldDevice(oldDevice: Boolean) {
        this.oldDevice = oldDevice
    }

    //处理OTA各步骤的设备应答
    private fun runUpdateStep(iStep: Int, strData: String) {
        // iStep is the step byte of the reply, not sendDataType, so a reply is handled by the
        // branch of the step it answers.
        when (iStep) {
            SEND_TYPE_BOOT_REQUEST -> {    //bootloader升级请求
                oldDevice = true
                // The request reply's second-to-last byte decides the device kind: "5A" marks a
                // new device, any other value an old one.
                if (strData.substring(strData.length - 4, strData.length - 2)
                        .equals("5A", ignoreCase = true)
                ) {
                    oldDevice = false
                }
                val strDev1 = strData.substring(strData.length - 4, strData.length - 2)
                Log.e("TAG", "onReceive: 新旧设备特征" + strDev1 + "{strDev}")
                retrySum = 0
                mHandler!!.removeCallbacks(OTARetryRunnable)
                // A request reply re-reads the firmware file, which restarts row counting at 0 and
                // moves on to the check step.
                fileSplit()
            }
            SEND_TYPE_BOOT_CHECK -> {     //设备状态发送应答
                // Outside an upgrade a check-step reply opens checkBMSOTAWindowHint once per
                // screen; during an upgrade a status of 1 advances to flash clear and any other
                // status ends the upgrade through analysisBMSOTAReply.
                if (sendDataType == SEND_TYPE_DEFAULT) {
                    if (needShowHint) {

                        if (!checkBMSOTAWindowHint.isShowing) {
                            checkBMSOTAWindowHint.show()
                        }
                        needShowHint = false
                        return
                    }
                } else {
                    if (analysisBMSOTAReply(strData)) {
                        sendDataType = SEND_TYPE_FLASH_CLEAR
                        retrySum = 0
                        mHandler!!.removeCallbacks(OTARetryRunnable)
                        mHandler!!.post(OTARetryRunnable)
                    }
                }
            }
            // A successful erase moves to the data step, whose first send is row OTADataListRow, 0
            // after fileSplit.
            SEND_TYPE_FLASH_CLEAR -> {    //flash擦除应答
                if (analysisBMSOTAReply(strData)) {
                    sendDataType = SEND_TYPE_BOOT_DATA
                    retrySum = 0
                    mHandler!!.removeCallbacks(OTARetryRunnable)
                    mHandler!!.post(OTARetryRunnable)
                }
            }
            SEND_TYPE_BOOT_DATA -> {    //升级包数据传输应答
                // Status byte 4 (characters 8 to 10) equal to 1 accepts the row. After the last of
                // 200 rows OTADataListRow becomes 200 and the next send is the finish frame.
                val strRes = strData.substring(8, 10)
                if (strRes.toInt(16) == 1) {
                    OTADataListRow++

                    yiChang = 0
                    if (OTADataListRow >= OTADataList.size) {
                        //下载进度
                        sendDataType = SEND_TYPE_BOOT_FINISH
                    }

                    retrySum = 0
                    mHandler!!.removeCallbacks(OTARetryRunnable)
                    mHandler!!.post(OTARetryRunnable)
                } else {
                    // A rejected row is resent with the same OTADataListRow; yiChang 0, 1 and 2
                    // allow three resends, and the fourth rejection shows BMSUpFail without
                    // reposting the retry runnable.
                    if (yiChang <= 2) {
                        yiChang++
                        mHandler!!.removeCallbacks(OTARetryRunnable)
                        mHandler!!.post(OTARetryRunnable)
                    } else {
                        if (!BMSUpFail.isShowing) {
                            BMSUpFail.show()
                        }
                    }
                }
            }
            // Finish succeeded: sendDataType returns to 0, the success is reported to the server
            // and the progress dialog closes.
            SEND_TYPE_BOOT_FINISH -> {    //结束升级
                if (analysisBMSOTAReply(strData)) {
                    sendDataType = SEND_TYPE_DEFAULT
                    retrySum = 0
                    mHandler!!.removeCallbacks(OTARetryRunnable)
                    showToast(getString(R.string.shengji_jieshu))
                    //成功
                    BMSOTAResult(true)
                    loadingDialog!!.dismiss()
                }
            }
        }
    }

    //告警信息转换
    private fun alarmInfoByNumber1(strState: String, iNumber: Int): ArrayList<String?> {
        // Each call returns at most one text: the string for case 15 − iNumber when strState is
        // anything but "0". Example: "1" at index 15 gives case 0, "1" at index 0 gives case 15;
        // positions outside 0 to 15 give nothing.
        val errorInfo: ArrayList<String?> = ArrayList()
        if (strState != "0") {
            when (15 - iNumber) {
                0 -> errorInfo.add(mContext!!.getString(R.string.alarm_dianya_guogao1))
                1 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_dianya_guogao2))
                    return errorInfo
                }
                2 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_dianya_guodi1))
                    return errorInfo
                }
                3 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_dianya_guodi2))
                    return errorInfo
                }
                4 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_zongya_guogao1))
                    return errorInfo
                }
                5 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_zongya_guogao2))
                    return errorInfo
                }
                6 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_zongya_guodi1))
                    return errorInfo
                }
                7 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_zongya_guodi2))
                    return errorInfo
                }
                8 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_chongwen_guogao1))
                    return errorInfo
                }
                9 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_chongwen_guogao2))
                    return errorInfo
                }
                10 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_chongwen_guodi1))
                    return errorInfo
                }
                11 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_chongwen_guodi2))
                    return errorInfo
                }
                12 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_fangwen_guogao1))
                    return errorInfo
                }
                13 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_fangwen_guogao2))
                    return errorInfo
                }
                14 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_fangwen_guodi1))
                    return errorInfo
                }
                15 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_fangwen_guodi2))
                    return errorInfo
                }
            }
        }
        return errorInfo
    }

    //告警信息转换
    private fun alarmInfoByNumber2(strState: String, iNumber: Int): ArrayList<String?> {
        // Same mapping as alarmInfoByNumber1 with twelve texts; set bits at cases 12 to 15 (string
        // indices 3 down to 0) add nothing.
        val errorInfo: ArrayList<String?> = ArrayList()
        if (strState != "0") {
            when (15 - iNumber) {
                0 -> errorInfo.add(mContext!!.getString(R.string.alarm_chongdian_guoliu1))
                1 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_chongdian_guoliu2))
                    return errorInfo
                }
                2 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_fangdian_guoliu1))
                    return errorInfo
                }
                3 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_fangdian_guoliu2))
                    return errorInfo
                }
                4 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_soc_guogao1))
                    return errorInfo
                }
                5 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_soc_guogao2))
                    return errorInfo
                }
                6 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_soc_guodi1))
                    return errorInfo
                }
                7 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_soc_guodi2))
                    return errorInfo
                }
                8 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_yacha_guoda1))
                    return errorInfo
                }
                9 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_yacha_guoda2))
                    return errorInfo
                }
                10 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_wencha_guoda1))
                    return errorInfo
                }
                11 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_wencha_guoda2))
                    return errorInfo
                }
            }
        }
        return errorInfo
    }

    //告警信息转换
    private fun alarmInfoByNumber3(strState: String, iNumber: Int): ArrayList<String?> {
        // Same mapping as alarmInfoByNumber1 over the third bit string, with a text for every case
        // 0 to 15.
        val errorInfo: ArrayList<String?> = ArrayList()
        if (strState != "0") {
            when (15 - iNumber) {
                0 -> errorInfo.add(mContext!!.getString(R.string.alarm_chongmos_guowen))
                1 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_fangmos_guowen))
                    return errorInfo
                }
                2 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_chongmos_chuangan))
                    return errorInfo
                }
                3 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_fangmos_chuangan))
                    return errorInfo
                }
                4 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_chongmos_zhanlian))
                    return errorInfo
                }
                5 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_fangmos_zhanlian))
                    return errorInfo
                }
                6 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_chongmos_duanlu))
                    return errorInfo
                }
                7 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_fangmos_duanlu))
                    return errorInfo
                }
                8 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_afe_xinpian))
                    return errorInfo
                }
                9 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_canji_diaoxian))
                    return errorInfo
                }
                10 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_danwen_guzhang))
                    return errorInfo
                }
                11 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_eeprom_guzhang))
                    return errorInfo
                }
                12 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_rtc_guzhang))
                    return errorInfo
                }
                13 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_yuchong_shibai))
                    return errorInfo
                }
                14 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_zhengche_tongxun))
                    return errorInfo
                }
                15 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_neiwang_tongxun))
                    return errorInfo
                }
            }
        }
        return errorInfo
    }

    //告警信息转换
    private fun alarmInfoByNumber4(strState: String, iNumber: Int): ArrayList<String?> {
        // Fourth bit string: only cases 0 to 3, string indices 15 down to 12, produce a text.
        val errorInfo: ArrayList<String?> = ArrayList()
        if (strState != "0") {
            when (15 - iNumber) {
                0 -> errorInfo.add(mContext!!.getString(R.string.alarm_dianliu_mokuai))
                1 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_neizongya_mokuai))
                    return errorInfo
                }
                2 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_duanlu_baohu))
                    return errorInfo
                }
                3 -> {
                    errorInfo.add(mContext!!.getString(R.string.alarm_diya_jinchong))
                    return errorInfo
                }
            }
        }
        return errorInfo
    }

    private fun startAnimator(start: Float, end: Float, animTime: Long) {
        // Animates the pointer image's rotation in degrees from start to end over animTime ms;
        // each frame's value is parsed back from its string form.
        val animator = ValueAnimator.ofFloat(start, end)
        animator.setDuration(animTime)
        animator.addUpdateListener { animation ->
            val value: String = animation.getAnimatedValue().toString()
            imgZhiZhen.rotation = value.toFloat()
        }
        animator.start()
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * Sizes a ListView to show every row without scrolling; without an adapter nothing changes.
     * Each row adds its measured height plus 10, then dividers, another 10 per row and 20 are
     * added: three 40 px rows with 1 px dividers give 150 + 2 + 30 + 20 = 202.
     */
    fun setListViewHeightBasedOnChildren(listView: ListView) {
        val listAdapter: ListAdapter = listView.adapter
            ?: // pre-condition
            return
        var totalHeight = 0
        val listCount = listAdapter.count
        for (i in 0 until listCount) {
            val listItem: View = listAdapter.getView(i, null, listView)
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            totalHeight += listItem.measuredHeight + 10
        }
        val params: ViewGroup.LayoutParams = listView.layoutParams
        params.height = (totalHeight
                + listView.dividerHeight * (listAdapter.count - 1))+listAdapter.count*10+20
        listView.layoutParams = params
    }

    /**
     * 获取输入安全码
     */
    fun getSecurityCode() {
        // Entry to the local upgrade: the entered code is sent to getFirmwareInfo and kept in
        // safetyCode for the result report.
        areaSecurityCodeWindow = AreaSecurityCodeWindow(
            mContext,
            R.style.dialog_style,
            object : AreaSecurityCodeWindow.PeriodListener{
                override fun refreshListener(code: String) {
                    getFirmwareInfo(code)
                    safetyCode = code
                }

                override fun cancelListener() {
                }

            }, getString(R.string.shuru_anquan_gujian)
        )
        if (areaSecurityCodeWindow.isShowing==false) {
            areaSecurityCodeWindow.show()
        }
    }

    /**
     * 获取固件信息
     */
    fun getFirmwareInfo(code:String) {
        // The firmware query uses the device SN when Utils.SNCodeCheck accepts it and the iotId
        // otherwise, including when no state entry exists. On failure the toast shows the server
        // message and a failed result is reported.
        var snCode:String= deviceInfo.iotId
        if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] != null) {

            if (!Utils.SNCodeCheck(
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.SNCode)
            ) {
                snCode = deviceInfo.iotId
            } else {
                snCode = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.SNCode
            }
        }
        HttpHelper.getInstance().getFirmwareInfo(DemoApplication.getInstance().language,code,snCode,object :
            HttpHelper.HttpCallBack {
            override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                firmwareInfoResult = strResultInfo as FirmwareInfoResult
                showFirmwareInfo(firmwareInfoResult!!)
            }

            override fun onError(iCode: Int, strErrorInfo: String?) {
                showToast(getString(R.string.chaxun_gujian_shibai)+strErrorInfo)
                BMSOTAResult(false)
            }
        })
    }

    fun showFirmwareInfo(firmwareInfoResult: FirmwareInfoResult) {
        // Requires areaSecurityCodeWindow to have been created by getSecurityCode. The size is
        // shown in whole KB by integer division: 20500 bytes shows "20KB".
        areaSecurityCodeWindow!!.dismiss()
        val fileSize: Int = firmwareInfoResult.data.fileSize / 1024

        areaDownloadFirmwareWindow = AreaDownloadFirmwareWindow(mContext,
                R.style.dialog_style,
                firmwareInfoResult.data.versions,
                "${fileSize}KB",
                object : AreaDownloadFirmwareWindow.PeriodListener {

                    override fun cancelListener() {
                    }

                    override fun refreshListener() {
                        runOnUiThread {
                            // Confirming starts the download, shows 0% and acquires
                            // WIFIMainControlActivity's wake lock.
                            downloadFile()
                            loadingDialog.showAndMsg("0%")
                            val wakeLock = WIFIMainControlActivity.getInstance().wakeLock
                            wakeLock!!.acquire()
                        }
                    }

                })
        // The download offer is not shown while the loading dialog is up.
        if (!loadingDialog.isShowing) {
            areaDownloadFirmwareWindow!!.show()
        }
    }

    fun downloadFile() {
        // The target path must resolve inside cacheDir; a name that leaves it, such as "../x.s19",
        // fails before any request. On success the upgrade restarts from the request step 1 s
        // later, after cancelling the state poll and any pending resend.
        if (!isInCacheDir(File(cacheDir.path + "/" + firmwareInfoResult!!.data.originFileName))) {
            showToast(getString(R.string.xiazai_shibai))
            BMSOTAResult(false)
            return
        }
        HttpHelper.getInstance().onDownloadFirmware(
                this, firmwareInfoResult!!.data.originFileName,
                firmwareInfoResult!!.data.fileUrl, object : HttpHelper.HttpCallBack {
            override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                runOnUiThread {
                    runOnUiThread {
                        //如果在已有回包的情况下开始新的一轮OTA
                        mHandler.removeCallbacks(checkOTAStateRunnable)
                        sendDataType = SEND_TYPE_BOOT_REQUEST
                        retrySum = 0
                        //如果在已有回包的情况下开始新的一轮OTA
                        mHandler.removeCallbacks(OTARetryRunnable)
                        mHandler.postDelayed(OTARetryRunnable, 1000)
                    }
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

    fun BMSOTAResult(state: Boolean) {
        // Reports the outcome with the SN when valid, otherwise the iotId, plus safetyCode; both
        // callbacks ignore the result.
        var iotId = deviceInfo!!.iotId
        if (DataAnalysisHelper.deviceStateMap.get(deviceInfo!!.iotId) != null) {
            if (Utils.SNCodeCheck(DataAnalysisHelper.deviceStateMap.get(deviceInfo!!.iotId)!!.SNCode)) {
                iotId = DataAnalysisHelper.deviceStateMap.get(deviceInfo!!.iotId)!!.SNCode
            }
        }

        HttpHelper.getInstance().BMSOTAResult(DemoApplication.getInstance().language,
                iotId,
                safetyCode,
                object : HttpHelper.HttpCallBack {
                    override fun onSuccess(iCode: Int, strResultInfo: Any?) {

                    }

                    override fun onError(iCode: Int, strErrorInfo: String?) {
                        runOnUiThread {
                        }
                    }
                }, state)
    }

    fun fileSplit() {
        // Clears the old rows first, so a missing result or file leaves OTADataList empty;
        // sendFileDataByDevType treats that as a reason to restart once.
        OTADataList.clear()
        if (firmwareInfoResult == null) {
            return
        }

        val s19File = File(cacheDir.path + "/" + firmwareInfoResult!!.data.originFileName)
        if (!isInCacheDir(s19File) || !s19File.exists()) {
            showToast(getString(R.string.wenjian_bu_cunzai))
            return
        }

        var fCheckSum = 0

        // Reads line by line; only S3 records are kept and summed. Each line's characters are
        // added as bytes, so "S3" alone contributes 0x53 + 0x33 = 0x86; every line needs at least
        // two characters for the substring.
        val scanner = Scanner(FileReader(s19File.path))
        while (scanner.hasNextLine()) {
            val nextLine = scanner.nextLine()
            val substring = nextLine.substring(0, 2)
            if (substring.equals("S3", true)) {

                val bytes = nextLine.toByteArray()
                for (everyB in bytes) {
                    fCheckSum += everyB
                }
                OTADataList.add(nextLine)
            }
        }
        scanner.close()

        // The sum is printed as eight uppercase hex digits: 110326 becomes "0001AEF6".
        strFileCheckSum = String.format(Locale.ENGLISH, "%08X", fCheckSum)
        Log.e("LiveDataActivity", "升级文件拆包完成，共${OTADataList.size}行，总的校验和：${strFileCheckSum},fileSplit: s19File.path=${s19File.path}")

        OTADataListRow = 0
        retrySum = 0
        // Rows restart at 0 and the check step is sent next with a fresh retry budget.
        sendDataType = SEND_TYPE_BOOT_CHECK
        mHandler.post(OTARetryRunnable)
    }

    fun OTASendDataOrder(number: Int) {
        Log.e("LiveDataActivity", "OTASendDataOrder: $number")
        // Frames are A5 40, the step in byte 2, the payload length in byte 3, the payload, and a
        // checksum in the last byte: 13 bytes for an 8-byte payload, or 53 for the 48-byte data
        // payload of a new device.
        var sendByteData = ByteArray(13)
        sendByteData[3] = 8
        if (number == 4 && !oldDevice) {
            //新设备发送数据的长度定为48
            sendByteData = ByteArray(53)
            sendByteData[3] = 48
        }
        sendByteData[0] = 0xa5.toByte()
        sendByteData[1] = 0x40
        sendByteData[2] = number.toByte()
        if (number == SEND_TYPE_BOOT_REQUEST) {
            for (i in 0 until 8) {
                sendByteData[4 + i] = 0
            }
            sendOTADataInfo(sendByteData)
        } else if (number == SEND_TYPE_BOOT_CHECK) {
            // The check payload is strFileCheckSum split into four bytes: "0001AEF6" gives 00 01
            // AE F6, followed by four zero bytes.
            for (i in 0 until 4) {
                sendByteData[4 + i] = strFileCheckSum.substring(i * 2, i * 2 + 2).toInt(16).toByte()
            }
            for (i in 0 until 4) {
                sendByteData[8 + i] = 0
            }
            sendOTADataInfo(sendByteData)
        } else if (number == SEND_TYPE_FLASH_CLEAR) {
            for (i in 0 until 8) {
                sendByteData[4 + i] = 0
            }
            sendOTADataInfo(sendByteData)
        } else if (number == SEND_TYPE_BOOT_DATA) {
            sendFileDataByDevType(sendByteData)
        } else if (number == SEND_TYPE_BOOT_FINISH) {
            for (i in 0 until 8) {
                sendByteData[4 + i] = 0
            }
            sendOTADataInfo(sendByteData)
        }
    }

    private fun sendFileDataByDevType(sendByteData: ByteArray) {
        // With no rows the first time, the upgrade restarts from the request step so fileSplit
        // runs again; the second time it stops and shows BMSUpFail.
        if (OTADataList.size < 1) {
            if (!retryResolutionFile) {
                //如果在已有回包的情况下开始新的一轮OTA
                mHandler.removeCallbacks(checkOTAStateRunnable)
                sendDataType = SEND_TYPE_BOOT_REQUEST
                retrySum = 0
                //如果在已有回包的情况下开始新的一轮OTA
                mHandler.removeCallbacks(OTARetryRunnable)
                mHandler.postDelayed(OTARetryRunnable, 1000)
                Log.e("LiveDataActivity", "sendFileDataByDevType: 文件还没有拆包，需要重新拆")
                retryResolutionFile = true
            } else {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                    mHandler.removeCallbacks(OTARetryRunnable)
                }
                sendDataType = SEND_TYPE_DEFAULT
                if (!BMSUpFail!!.isShowing) {
                    BMSUpFail!!.show()
                }
            }
            return
        }
        // Sends row OTADataListRow as the bytes of its characters, not as decoded hex.
        var rowData = OTADataList[OTADataListRow]
        val bytes = rowData.toByteArray()
        if (oldDevice) {
            var alreadySplectRow = 0
            var splectRow = 0
            // Old devices: the row is cut into 8-byte chunks on a background thread, all written
            // through the same frame array; a 45-character row gives six chunks, the last holding
            // 5 bytes and 3 zeros.
            splectRow = bytes.size / 8
            val various = bytes.size % 8
            if (various > 0) splectRow++
            //旧设备按每包8字节分包发送
            object : Thread() {
                override fun run() {
                    while (alreadySplectRow < splectRow) {
                        val start = alreadySplectRow * 8
                        val length = if (alreadySplectRow == splectRow - 1 && various > 0) various else 8
                        for (i in 0 until 8) {
                            sendByteData[4 + i] = if (i < length) bytes[start + i] else 0
                        }
                        sendOTADataInfo(sendByteData)
                        alreadySplectRow++
                    }
                }
            }.start()
        } else {
            // New devices: the row goes into one 48-byte payload padded with zeros; rows must be
            // at most 48 characters for the arraycopy to fit.
            val sf32wb32ByteData = ByteArray(48)
            System.arraycopy(bytes, 0, sf32wb32ByteData, 0, bytes.size)
            val various = 48 - bytes.size
//将不足的字节设为0
            for (i in 0 until various) {
                sf32wb32ByteData[bytes.size + i] = 0
            }
            for (i in 0 until sf32wb32ByteData.size) {
                sendByteData[4 + i] = sf32wb32ByteData[i]
            }
            sendOTADataInfo(sendByteData)
        }
    }


    internal fun sendOTADataInfo(sendByteData: ByteArray) {
        // Writes the checksum of all bytes but the last into the last byte and logs the finished
        // frame as hex.
        val dataByte = ByteArray(sendByteData.size - 1)
        System.arraycopy(sendByteData, 0, dataByte, 0, dataByte.size)
        val check = makeCheckSumByBytes(dataByte)
        sendByteData[sendByteData.size - 1] = check
        Log.e("LiveDataActivity", "OTASendDataOrder: 转成字符${BaseVolume.bytesToHexString(sendByteData)}")
    }

    private fun isInCacheDir(file: File): Boolean {
        // Compares canonical paths, so "..", symbolic links and cacheDir itself are resolved
        // before the prefix test; only files strictly under cacheDir pass.
        val basePath = cacheDir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        return targetPath.startsWith(basePath + File.separator)
    }

    fun makeCheckSumByBytes(bytes: ByteArray): Byte {
        // Adds the bytes as signed values and keeps the low eight bits: A5 40 02 08 sums to −17,
        // and (−17 % 256).toByte() is 0xEF, the same as the unsigned sum 239.
        var checkSum = 0
        for (everyByte in bytes) {
            checkSum += everyByte
        }
        return (checkSum % 256).toByte()
    }

    /**
     * Count of sends for the current step, raised by OTARetryRunnable and reset on each valid
     * reply; above 3 the runnable stops.
     */
    var retrySum = 0
    fun analysisBMSOTAReply(data: String): Boolean {
        var state = false
        // Status byte 4 equal to 1 is success. Any other value ends the local upgrade: the toast
        // shows bytes 4 and 5 as hex, pending resends stop if the progress dialog is up, the step
        // returns to 0, BMSUpFail shows and a failure is reported.
        val code = data.substring(8, 10).toInt(16)
        if (code == 1) {
            state = true
        }
        if (!state) {
            val errorCode = data.substring(8, 12)
            showToast("error,code$errorCode")
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
                mHandler.removeCallbacks(OTARetryRunnable)
            }
            sendDataType = SEND_TYPE_DEFAULT
            if (!BMSUpFail!!.isShowing) {
                BMSUpFail!!.show()
            }
            //OTA失败 ，上报失败结果
            BMSOTAResult(false)
        }
        return state
    }


    fun sendSaveThing() {
        // Uploads the device names, SN, three version strings and production time once; deviceType
        // is 2 for one product key and 1 otherwise. On error sended stays false, so the next data
        // frame or date reply tries again.
        if (!sended) {
            if (DataAnalysisHelper.deviceStateMap.get(deviceInfo!!.iotId) != null) {
                if (Utils.SNCodeCheck(DataAnalysisHelper.deviceStateMap.get(deviceInfo!!.iotId)!!.SNCode)) {
                    var deviceType = 1
                    if (HomeFragment.getInstance().nowCkDeviceInfoBean!!.productKey.equals("a1tL1peZPEG", true)) {
                        deviceType = 2
                    }
                    HttpHelper.getInstance().SaveThing(DemoApplication.getInstance().language,
                            HomeFragment.getInstance().nowCkDeviceInfoBean!!.nickName,
                            DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.SNCode,
                            "",
                            DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.strVersionByApplication,
                            DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.strVersionByMCU,
                            DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.strVersionByMachine,
                            DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.strProductionTime,
                            "",
                            deviceType,
                            "",
                            "",
                            object : HttpHelper.HttpCallBack {
                                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                                    Log.e("TAG", "onSuccess: 主动上报基本信息成功")
                                    sended = true
                                }

                                override fun onError(iCode: Int, strErrorInfo: String?) {
                                    showToast(strErrorInfo)
                                }
                            })
                }
            }
        }
    }

  fun sendSaveThingInfo() {
    // Uploads the whole state entry with its SN at most every three minutes: a call 2 minutes
    // after the last one returns early. timeStamp is updated before the request, so a failed
    // upload also waits the full interval.
    if(DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] == null) {
      return
    }
    if (!Utils.SNCodeCheck(DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.SNCode)) {
      return
    }
    //距上次上报不足3分钟则不上报
    val currentTimeStamp = System.currentTimeMillis()
    if(!(currentTimeStamp-timeStamp >= 3 * 1000 * 60 )) {
      return
    }
    timeStamp = currentTimeStamp

    HttpHelper.getInstance().SaveThingInfo(DemoApplication.getInstance().language , DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.SNCode,  DataAnalysisHelper.deviceStateMap[deviceInfo.iotId],object: HttpHelper.HttpCallBack {
      override fun onSuccess(iCode: Int, strResultInfo: Any?) {
        // Errors are ignored.
      }

      override fun onError(iCode: Int, strErrorInfo: String?) {
      }
    })
  }


  fun sendEmailWindow() {
    // A new dialog is built on each call; the e-mail address it returns goes to sendXlsxFile.
    sendEmailWindowHint = SendEmailWindowHint(this, R.style.dialog_style, getString(R.string.fason_youxiang)) { mail ->
      sendXlsxFile(mail)
    }
    if (sendEmailWindowHint!!.isShowing()) {
      return
    }
    sendEmailWindowHint!!.show()
  }

  /**
   * 导出xlsx文件，并发送邮件
   */
  fun sendXlsxFile(mail: String) {
    // Builds a one-row spreadsheet in cacheDir and e-mails it to the given address; the header
    // array and getDataList both hold 24 entries in the same order, so adding a column means
    // changing both.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")
    val xlsxDate = dateFormat.format(Date())
    val path = cacheDir.path
    val file = File(path)
    if (!file.exists()) {
      file.mkdirs()
    }
    val xlsxName = "/${getString(R.string.shebei_shuju_jilu)}.xlsx"

    val arrayHead = arrayOf("DeviceName", getString(R.string.zong_ya),
      getString(R.string.dianliu_shuju),"SOC", getString(R.string.zuigao_danti_dianya),
      getString(R.string.zuidi_danti_dianya), getString(R.string.zuigao_danti_wendu),
      getString(R.string.zuidi_danti_wendu), getString(R.string.chongfang_dian_zhuangtai),
      getString(R.string.eding_ronglian), getString(R.string.dianchi_shengyu_ronglian),
      getString(R.string.dianchi_shulian), getString(R.string.dianchi_wendu_chuangan_qi_shulian),
      getString(R.string.dianchi_shiyon_xunhuan),
      getString(R.string.junhen_zhuangtai),
      getString(R.string.chondian_mos_zhuangtai),
      getString(R.string.fangdian_mos_zhuangtai),
      getString(R.string.ya_cha2),
      getString(R.string.gong_lv2),
      getString(R.string.shengyu_licheng),
      getString(R.string.junhen_dianliu),
      getString(R.string.dangti_dianchi_dianya),
      getString(R.string.dangti_dianchi_wendu),
      getString(R.string.guzhang_xinxi2))
    val excelFileName = getString(R.string.shishi_shuju_xiangqing)
    ExcelUtil.initExcel(path + xlsxName, null, null, excelFileName, arrayHead, true)

    val dataList = getDataList()

    ExcelUtil.writeObjListToExcel2(dataList, path + xlsxName, this, 0)


    // The attachment name is xlsxName without its leading slash.
    val xlsxFile = File(path + "/" + xlsxName)
    HttpHelper.getInstance().sendEmailFile(
      this,
      getString(R.string.shebei_shuju),
      getString(R.string.shebei_shuju_chakan_fujian), mail,
      mail,
      xlsxName.substring(1),
      xlsxFile
    )
  }

  private fun getDataList():MutableList<String> {
    // Exports the same register values as updateUIByData, but the SOC goes through
    // MiscUtil.getSOCData and the state entry is cast to DeviceWorkInfo, so it must exist for this
    // device.
    val dataList = mutableListOf<String>()

    val  mDeviceWorkState = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] as DeviceWorkInfo

    val data0 =deviceInfo.nickName
    dataList.add(data0)

    val data1 = String.format(Locale.ENGLISH, "%.1f",(mDeviceWorkState.contentByteArrayByReadRun[40] as Number).toDouble()*0.1)//总压
    dataList.add(data1 + "V")

    var data2 = (mDeviceWorkState.contentByteArrayByReadRun[41] as Int -30000)*0.1 //电流

    val data3 = String.format(Locale.ENGLISH, "%.2f", (mDeviceWorkState.contentByteArrayByReadSet[12] as Number).toFloat() *0.001F)
    val data4 = String.format(Locale.ENGLISH, "%.2f", (mDeviceWorkState.contentByteArrayByReadSet[14] as Number).toFloat() *0.001F)

    //按特定的数值组合校正电流
    if(data3 =="3.71" &&  data4 =="2.71" ) {
      data2 *= 3.472
    }else if(data3 =="3.72" &&  data4 =="2.72" ) {
      data2 *= 3.37
    }

    val strData2 = String.format(Locale.ENGLISH, "%.1f",data2)//电流
    dataList.add(strData2+"A")

    dataList.add(MiscUtil.getSOCData((mDeviceWorkState.contentByteArrayByReadRun[42] as Number).toFloat()*0.1F)+"%")                //SOC 	%

    val data5 = String.format(Locale.ENGLISH, "%.3f", (mDeviceWorkState.contentByteArrayByReadRun[43] as Int) / 1000.0F)   //单体电压最大值  V
    dataList.add(data5+"V")

    val data6  = String.format(Locale.ENGLISH, "%.3f",(mDeviceWorkState.contentByteArrayByReadRun[44] as Int) / 1000.0F)  //单体电压最小值  V
    dataList.add(data6+"V")

    // Max and min cell temperature with the 40 offset removed: raw 65 exports "25".
    val data7  = (mDeviceWorkState.contentByteArrayByReadRun[45] as Int -40).toString() //单体温度最大值   摄氏度
    dataList.add(data7)

    val data8  = (mDeviceWorkState.contentByteArrayByReadRun[46] as Int -40).toString()  //单体温度最小值   摄氏度
    dataList.add(data8)

    val data9 =
      when(mDeviceWorkState.contentByteArrayByReadRun[47]  as Int) {
        0 ->  getString(R.string.jingzhi) //充放电状态

        1 ->   getString(R.string.chongdian)

        2 -> getString(R.string.fangdian)

        else -> ""
      }
    dataList.add(data9)

    // Rated capacity from set register 0 in tenths: 1000 exports "100.0AH".
    val data10  = String.format(Locale.ENGLISH, "%.1f",((mDeviceWorkState.contentByteArrayByReadSet[0]  as Int)/   10.0F)).toString() //额定容量  Ah
    dataList.add(data10+"AH")

    val data11  = String.format(Locale.ENGLISH, "%.1f",(mDeviceWorkState.contentByteArrayByReadRun[48] as Int).toFloat()*0.1) //剩余容量  Ah
    dataList.add(data11+"AH")

    val data12  = mDeviceWorkState.contentByteArrayByReadRun[49].toString()  //电池串数
    dataList.add("" + data12)

    var data13 =  mDeviceWorkState.contentByteArrayByReadRun[50] as Int //温度传感器数量，最多8个
    if ( data13 > 8 ) {
      data13 = 8
    }
    dataList.add("" + data13)

    val data14  = mDeviceWorkState.contentByteArrayByReadRun[51].toString() //电池循环次数
    dataList.add(""+data14)

    val data15 = when (mDeviceWorkState.contentByteArrayByReadRun[52] as Int) {
      0  -> getString(R.string.guangbi)
      1  ->  getString(R.string.kaiqi)

      else -> ""
    }
    dataList.add(data15)

    val data16 = when (mDeviceWorkState.contentByteArrayByReadRun[53] as Int) {
      0  -> getString(R.string.guangbi)
      1  ->  getString(R.string.kaiqi)

      else -> ""
    }
    dataList.add(data16)

    val data17 = when (mDeviceWorkState.contentByteArrayByReadRun[54] as Int) {
      0  -> getString(R.string.guangbi)
      1  ->  getString(R.string.kaiqi)

      else -> ""
    }
    dataList.add(data17)

    val data18 =  String.format(Locale.ENGLISH, "%.3f",(mDeviceWorkState.contentByteArrayByReadRun[56] as Int)/ 1000.0F)
    dataList.add(data18+"V")

    val data19 =  String.format(Locale.ENGLISH, "%.3f",(mDeviceWorkState.contentByteArrayByReadRun[57] as Int)/ 1000.0F)
    dataList.add(data19+"KW")

    if (!mDeviceWorkState.strLiChengHex.equals("",true )) {

      // Mileage is hex in tenths: "03E8" is 1000 and exports "100.000KM". Without mileage both
      // mileage and balance current export "0".
      val data20  =  String.format(Locale.ENGLISH, "%.3f",  Integer.parseInt(mDeviceWorkState.strLiChengHex, 16) / 10.0f)

      dataList.add(data20+"KM")

      dataList.add( mDeviceWorkState.fJunHengDianLiu.toString()  + "A") //均衡电流
    }else {
      dataList.add( "0")
      dataList.add( "0")
    }


    val data21_1 =   mDeviceWorkState.contentByteArrayByReadRun[49] as Int //动态电池串数

    var data21 = ""
    // Cells are joined with " , " and the last two characters removed, so two cells give "3.30V ,
    // 3.31V " with a trailing space; missing voltages export as "0.00V".
    for (i in 0 until data21_1) {  //电池电压
      if (mDeviceWorkState.batteryVArray.size > i)
        data21 += "${mDeviceWorkState.batteryVArray[i]} , "
      else  data21 += "0.00V , "
    }
    if(data21.length >2) {
      data21  = data21.substring(0, data21.length - 2)
    }
    dataList.add( data21)

    var data22 = ""
    // Temperatures use the capped sensor count, so batteryTemperArray must hold at least that many
    // entries.
    for (i in 0 until data13) {  //电池温度
      data22 += "${ mDeviceWorkState.batteryTemperArray[i]} , "
    }
    if(data22.length >2) {
      data22  = data22.substring(0, data22.length - 2)
    }
    dataList.add( data22)

    val listData23 = alarmInfoList
    var data23 = ""

    for (i in listData23.indices) {
      data23 += "${listData23[i]} , "
    }
    if(data23.length >2) {
      data23  = data23.substring(0, data23.length - 2)
    }
    dataList.add( data23)

    return dataList
  }

    fun getSecurityCode2() {
        // Gate for the cloud upgrade. It is refused while current is positive (register 41 above
        // 30000) or, when alarms are present, while any of the four under-voltage texts is in
        // alarmInfoList. After more than five recorded attempts a 120 s pause from the stored time
        // applies; otherwise the code window opens directly.
        val ckDeviceContentObjectBean = DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]
        var refVol = ((ckDeviceContentObjectBean!!.contentByteArrayByReadRun[41].toInt() - 30000) * 0.1).toDouble()
        val iAlarmInfoListSize = alarmInfoList.size
        if (iAlarmInfoListSize > 0) {
            if (alarmInfoList.contains(mContext.getString(R.string.alarm_dianya_guodi1)) ||
                alarmInfoList.contains(mContext.getString(R.string.alarm_dianya_guodi2)) ||
                alarmInfoList.contains(mContext.getString(R.string.alarm_zongya_guodi1)) ||
                alarmInfoList.contains(mContext.getString(R.string.alarm_zongya_guodi2)) ||
                refVol>0) {
                prohibitOtaDailog = ProhibitOtaDailog(mContext)
                prohibitOtaDailog.show()
            } else {
                if (deviceOtatimesBean.timces > 5) {
                    val time = (DemoApplication.getInstance()
                        .getValueBySharedPreferences(HomeFragment.instance.nowCkDeviceInfoBean!!.iotId + "//time")!!
                        .toLong())
                    // Seconds since the time stored under iotId + "//time": 45 s elapsed shows 75
                    // s remaining; from 120 s on the code window opens.
                    val v = (System.currentTimeMillis() - time)/1000
                    if (v < 120) {
                        chaochutixing = ChaochutixingDailog(
                            mContext, String.format(
                                mContext.resources.getString(R.string.shengjichaochutixing),
                                (120 -
                                        ((System.currentTimeMillis() - time) / 1000))
                            )
                        )
                        chaochutixing.show()
                    } else {
                        areaSecurityCodeWindow =
                            AreaSecurityCodeWindow(mContext, R.style.dialog_style,
                                object : AreaSecurityCodeWindow.PeriodListener {
                                    override fun refreshListener(code: String) {
                                        getFirmwareInfo2(code)
                                        safetyCode = code
                                    }

                                    override fun cancelListener() {

                                    }
                                }, getString(R.string.shuru_anquan_gujian));
                        if (!areaSecurityCodeWindow.isShowing) areaSecurityCodeWindow.show()
                    }

                    Log.e(
                        "getSecurityCode",
                        "getSecurityCode: ++++++" + ((System.currentTimeMillis() - time) / 1000)
                    )
                } else {
                    // With five or fewer attempts the second window is used, and the entered code
                    // is not kept in safetyCode.
                    areaSecurityCodeWindow2 =
                        AreaSecurityCodeWindow(mContext, R.style.dialog_style,
                            object : AreaSecurityCodeWindow.PeriodListener {
                                override fun refreshListener(code: String) {
                                    getFirmwareInfo2(code)
                                }

                                override fun cancelListener() {

                                }
                            }, getString(R.string.shuru_anquan_gujian));
                    if (!areaSecurityCodeWindow2.isShowing) areaSecurityCodeWindow2.show()
                }
            }
        } else {
            // Without alarms only the current and attempt-count checks apply, in the same order as
            // above.
            if (refVol > 0){
                prohibitOtaDailog = ProhibitOtaDailog(mContext)
                prohibitOtaDailog.show()
            }
           else if (deviceOtatimesBean.timces > 5) {
                val time = (DemoApplication.getInstance()
                    .getValueBySharedPreferences(HomeFragment.instance.nowCkDeviceInfoBean!!.iotId + "//time")!!
                    .toLong())
                val v = (System.currentTimeMillis() - time)/1000
                if (v < 120) {
                    chaochutixing = ChaochutixingDailog(
                        mContext, String.format(
                            getString(R.string.shengjichaochutixing),
                            (120 - ((System.currentTimeMillis() - time) / 1000))
                        )
                    )
                    chaochutixing.show()
                } else {
                    areaSecurityCodeWindow = AreaSecurityCodeWindow(mContext, R.style.dialog_style,
                        object : AreaSecurityCodeWindow.PeriodListener {
                            override fun refreshListener(code: String) {
                                getFirmwareInfo2(code)
                                safetyCode = code
                            }

                            override fun cancelListener() {

                            }
                        }, getString(R.string.shuru_anquan_gujian));
                    if (!areaSecurityCodeWindow.isShowing) areaSecurityCodeWindow.show()
                }

                Log.e(
                    "getSecurityCode",
                    "getSecurityCode: ++++++" + ((System.currentTimeMillis() - time) / 1000)
                )
            } else {
                areaSecurityCodeWindow2 = AreaSecurityCodeWindow(mContext, R.style.dialog_style,
                    object : AreaSecurityCodeWindow.PeriodListener {
                        override fun refreshListener(code: String) {
                            getFirmwareInfo2(code)
                        }

                        override fun cancelListener() {

                        }
                    }, getString(R.string.shuru_anquan_gujian));
                if (!areaSecurityCodeWindow2.isShowing) areaSecurityCodeWindow2.show()
            }

        }

    }

    fun getFirmwareInfo2(strCode: String) {
        // Shows the loading dialog for the lookup and closes it on either result. The size is
        // formatted to two decimals of KB, 20480 bytes giving "20.00KB", and both code windows are
        // closed on the UI thread before the confirm dialog.
        loadingDialog!!.show()
        HttpHelperByUser.getInstance().getFirmwareInfoByValue(
            DemoApplication.getInstance().language,
            this, strCode, "", "",
            object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    if (loadingDialog!!.isShowing) {
                        loadingDialog!!.dismiss()
                    }
                    var resultFirmwareInfo = strResultInfo as ResultFirmwareInfo
                    val fileSize = resultFirmwareInfo.getData().getFileSize()
                    val kbsize = String.format("%.2f", fileSize / 1024f)
                    val size = "${kbsize}KB";

                    runOnUiThread {
                        if (this@WIFILiveDataActivity::areaSecurityCodeWindow.isInitialized && areaSecurityCodeWindow.isShowing) {
                            areaSecurityCodeWindow.dismiss()
                        }
                        if (this@WIFILiveDataActivity::areaSecurityCodeWindow2.isInitialized && areaSecurityCodeWindow2.isShowing) {
                            areaSecurityCodeWindow2.dismiss()
                        }
                        sureUpgradeByNow(
                            resultFirmwareInfo.getData()
                                .getVersions(), size, resultFirmwareInfo.getData()
                        )
                    }
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    if (loadingDialog!!.isShowing) {
                        loadingDialog!!.dismiss()
                    }
                    showToast("$iCode : $strErrorInfo")
                }
            })
    }

    private fun sureUpgradeByNow(
        strVersion: String,
        size: String,
        dataBean: ResultFirmwareInfo.DataBean
    ) {
        // Confirming starts the cloud upgrade: it takes the wake lock, calls
        // startSendTimer(false), arms the 180 s timeout, asks DemoApplication to sync the chosen
        // firmware to this device and shows the preparing message.
        areaWIFIFirmwareWindow = AreaWIFIFirmwareWindow(
            mContext,
            R.style.dialog_style,
            strVersion,
            size,
            object : AreaWIFIFirmwareWindow.PeriodListener {
                override fun refreshListener() {
                    WIFIMainControlActivity.instance.wakeLock!!.acquire()//锁屏唤醒
                    WIFIMainControlActivity.instance.startSendTimer(false)
                    startOTATimeOut(true)

                    DemoApplication.getInstance().RequestSyncDataByIotId(HomeFragment.instance.nowCkDeviceInfoBean!!.iotId,dataBean)

                    loadingDialog!!.showAndMsg(getString(R.string.zhunbei_shengji))

                }

                override fun cancelListener() {

                }
            })
        areaWIFIFirmwareWindow.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(wifiMessageInfo: WIFIMessageInfo) {
        // Only events for the selected device are handled; other iCode values are ignored.
        if (wifiMessageInfo.strIotID == HomeFragment.instance.nowCkDeviceInfoBean!!.iotId) {
            when (wifiMessageInfo.iCode) {
                // The first 20752 event restarts the send timer; later ones change nothing.
                20752 -> {
                    if (firsttag == 0) {
                        WIFIMainControlActivity.instance.startSendTimer(true)
                        firsttag = 1
                    }
                }
                // 62976: iParam 1 shows the upgrading message, 3 or 4 the unfinished-upgrade hint;
                // in every case the fixed bin-OTA command is sent and the send timer restarted.
                62976 -> {
                    when (wifiMessageInfo.iParam) {
                        1 -> {
                            loadingDialog!!.showAndMsg(getString(R.string.shengjizhong))
                        }
                        3, 4 -> {
                            if (!checkBMSOTAWindowHint.isShowing) {
                                checkBMSOTAWindowHint.show()
                            }
                        }
                    }
                    val binOTAData =
                        CreateCtrDataHelper.getBinOTAData("0F05", "0002", "00000000")
                    DemoApplication.getInstance()
                        .StartSendDataByIotIdTimeOut(
                            HomeFragment.instance.nowCkDeviceInfoBean!!.iotId,
                            binOTAData
                        )
                    WIFIMainControlActivity.instance.startSendTimer(true)
                }
                // 65522 carries an OTAReportInfo whose upgrade_state drives updateGradeState.
                65522 -> {
                    var otaReportInfo = wifiMessageInfo.objects as OTAReportInfo
                    updateGradeState(otaReportInfo)
                }
            }
        }
    }

    private fun startOTATimeOut(isStart: Boolean) {
        // Always cancels the running timer; with true it starts a new one. When 180 s pass, a
        // state-3 report with the timeout text goes through updateGradeState on mHandler and the
        // send timer restarts.
        otaTimer.cancel()
        if (isStart) {
            otaTimer = Timer()
            otaTimer.schedule(object : TimerTask() {
                override fun run() {
                    mHandler.post {
                        if (loadingDialog!!.isShowing) {
                            loadingDialog!!.dismiss()
                        }
                        val otaReportInfo = OTAReportInfo()
                        otaReportInfo.upgrade_state = 3
                        otaReportInfo.desc =
                            getString(com.inuker.bluetooth.bulltron.R.string.shengji_chaoshi)
                        updateGradeState(otaReportInfo)
                        WIFIMainControlActivity.instance.startSendTimer(true)
                    }
                }
            }, lTimeOut)
        }
    }

    private fun updateGradeState(otaReportInfo: OTAReportInfo) {
        // States 0 and 1 rearm the timeout, so it measures time since the last report; 2, 3 and 4
        // stop it. The result toast and send-timer restart for 2 to 4 happen only while the
        // loading dialog is showing, so a final report after dismissal is silent.
        when (otaReportInfo.upgrade_state) {
            1 -> {
                startOTATimeOut(true)
                loadingDialog!!.showAndMsg(getString(R.string.shengjizhong) + "：${otaReportInfo.progress}%")
            }
            2 -> {
                startOTATimeOut(false)
                if (loadingDialog!!.isShowing) {
                    loadingDialog!!.dismiss()
                    showToast(getString(R.string.shengji_chenggong))
                    WIFIMainControlActivity.getInstance().startSendTimer(true)
                }
            }
            3 -> {
                startOTATimeOut(false)
                if (loadingDialog!!.isShowing) {
                    loadingDialog!!.dismiss()
                    showToast(getString(R.string.shengji_shibai) + "：${otaReportInfo.desc}")
                    WIFIMainControlActivity.getInstance().startSendTimer(true)
                }
            }
            4 -> {
                startOTATimeOut(false)
                if (loadingDialog!!.isShowing) {
                    loadingDialog!!.dismiss()
                    showToast(getString(R.string.xiazai_shibai) + "：${otaReportInfo.desc}")
                    WIFIMainControlActivity.getInstance().startSendTimer(true)
                }
            }
            0 -> {
                startOTATimeOut(true)
                loadingDialog!!.showAndMsg(getString(R.string.zhunbei_shengji))
            }

        }
    }

    // 获取当前选中的设备信息
    fun getDeviceInfo(): CKDeviceInfoBean {
        // Reads HomeFragment's selection each time; it must be non-null.
        return HomeFragment.getInstance().nowCkDeviceInfoBean!!
    }
    /**
     * The property's JVM getter is renamed because its default name, getDeviceInfo, would clash
     * with the function above.
     */
    @get:JvmName("deviceInfoProperty") val deviceInfo: CKDeviceInfoBean get() = getDeviceInfo()

    fun sendData(strData: String) {
        // Commands go to the selected device through DemoApplication's timed send.
        DemoApplication.getInstance()
            .StartSendDataByIotIdTimeOut(deviceInfo.iotId, strData)
    }


    override fun onStop() {
        super.onStop()
        // The loading dialog is closed whenever the screen stops, including during an upgrade.
        loadingDialog.dismiss()
    }

    override fun onDestroy() {
        // Removes the receiver, pending runnables, countdown window, OTA timer, EventBus
        // registration, countDownTimer2 and media player.
        super.onDestroy()
        // 1.反注册广播
        unregisterReceiver(broadcastReceiver)
        // 2.mhandler
        mHandler.removeCallbacks(historyTimeOut)
        mHandler.removeCallbacks(OTARetryRunnable)
        mHandler.removeCallbacks(checkOTAStateRunnable)
        areaCountDownWindow.dismiss()
        // 重置SNCode
        if (DataAnalysisHelper.deviceStateMap[getDeviceInfo().iotId] != null) {
            // An SN longer than one character is cleared from the shared state entry, so a later
            // screen for the same device starts with an empty SN until a new one is read.
            if (DataAnalysisHelper.deviceStateMap[getDeviceInfo().iotId]!!.SNCode.length > 1) {
                DataAnalysisHelper.deviceStateMap[getDeviceInfo().iotId]!!.SNCode = ""
            }
        }
        startOTATimeOut(false)
        // 消除EventBus
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(getchisgmosrunnable)
        countDownTimer2.cancel()
        mp.release()
    }

}
