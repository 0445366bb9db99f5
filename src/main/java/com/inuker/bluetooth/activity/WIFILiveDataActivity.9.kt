package com.inuker.bluetooth.activity

import android.util.Log
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceOtatimesBean
import com.inuker.bluetooth.data.OTAReportInfo
import com.inuker.bluetooth.data.ResultFirmwareInfo
import com.inuker.bluetooth.fragment.HomeFragment
import com.inuker.bluetooth.http.HttpHelperByUser
import com.inuker.bluetooth.view.AreaSecurityCodeWindow
import com.inuker.bluetooth.view.AreaWIFIFirmwareWindow
import com.inuker.bluetooth.view.ChaochutixingDailog
import com.inuker.bluetooth.view.ProhibitOtaDailog
import com.zalleLia.data.WIFIMessageInfo
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WIFILiveDataActivity : BaseActivity() {
    lateinit var prohibitOtaDailog: ProhibitOtaDailog
    lateinit var chaochutixing: ChaochutixingDailog

    lateinit var areaSecurityCodeWindow2: AreaSecurityCodeWindow

    lateinit var areaWIFIFirmwareWindow: AreaWIFIFirmwareWindow

    private lateinit var deviceOtatimesBean: DeviceOtatimesBean

    //报警信息相关
    private var alarmInfoList = ArrayList<String>()

    private val lTimeOut = 0L //ota超时时间

    private lateinit var otaTimer: Timer

    fun getSecurityCode2() {
        val ckDeviceContentObjectBean = DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]
        // Index 41 holds a value offset by 30000 in tenths, so 30050 gives refVol 5.0. Any value
        // above 30000 makes refVol positive and blocks the upgrade on both branches below.
        var refVol = ((ckDeviceContentObjectBean!!.contentByteArrayByReadRun[41].toInt() - 30000) * 0.1).toDouble()
        val iAlarmInfoListSize = alarmInfoList.size
        if (iAlarmInfoListSize > 0) {
            // Any of the four low-voltage or low-total-voltage alarms, or a positive refVol,
            // blocks the upgrade with the prohibit dialog instead of asking for a code.
            if (alarmInfoList.contains(mContext.getString(R.string.alarm_dianya_guodi1)) ||
                alarmInfoList.contains(mContext.getString(R.string.alarm_dianya_guodi2)) ||
                alarmInfoList.contains(mContext.getString(R.string.alarm_zongya_guodi1)) ||
                alarmInfoList.contains(mContext.getString(R.string.alarm_zongya_guodi2)) ||
                refVol>0) {
                prohibitOtaDailog = ProhibitOtaDailog(mContext)
                prohibitOtaDailog.show()
            } else {
                // After more than 5 attempts, a 120-second wait applies, counted from the time
                // stored under iotId + "//time". That entry must exist here, because the !! throws
                // if it is missing.
                if (deviceOtatimesBean.timces > 5) {
                    val time = (DemoApplication.getInstance()
                        .getValueBySharedPreferences(HomeFragment.instance.nowCkDeviceInfoBean!!.iotId + "//time")!!
                        .toLong())
                    // Elapsed whole seconds. For a time stored 30 s ago, v is 30 and the dialog
                    // shows 90 seconds left.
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
                        // Unlike the path with 5 or fewer attempts, this window also keeps the
                        // entered code in safetyCode.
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
                        // Guarded so a second tap does not stack another copy of the same window.
                        if (!areaSecurityCodeWindow.isShowing) areaSecurityCodeWindow.show()
                    }

                    Log.e(
                        "getSecurityCode",
                        "getSecurityCode: ++++++" + ((System.currentTimeMillis() - time) / 1000)
                    )
                } else {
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
            // With no alarms, only the refVol check can block the upgrade before the attempt limit
            // is applied.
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

    /**
     * Looks up firmware by the entered security code. The loading dialog stays up until one of the
     * callbacks dismisses it.
     */
    fun getFirmwareInfo2(strCode: String) {
        loadingDialog!!.show()
        HttpHelperByUser.getInstance().getFirmwareInfoByValue(
            DemoApplication.getInstance().language,
            this, strCode, "", "",
            object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    if (loadingDialog!!.isShowing) {
                        loadingDialog!!.dismiss()
                    }
                    // The cast assumes a successful result is always a ResultFirmwareInfo.
                    var resultFirmwareInfo = strResultInfo as ResultFirmwareInfo
                    val fileSize = resultFirmwareInfo.getData().getFileSize()
                    // The byte size is shown in KB with two decimals, so 204800 gives "200.00KB".
                    // The default locale decides the decimal separator.
                    val kbsize = String.format("%.2f", fileSize / 1024f)
                    val size = "${kbsize}KB";

                    // Window dismissal and the next dialog run on the UI thread.
                    runOnUiThread {
                        if (areaSecurityCodeWindow2.isShowing) {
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
        areaWIFIFirmwareWindow = AreaWIFIFirmwareWindow(
            mContext,
            R.style.dialog_style,
            strVersion,
            size,
            object : AreaWIFIFirmwareWindow.PeriodListener {
                // Order matters here. The wake lock keeps the device awake, the periodic send is
                // stopped before the upgrade request goes out, and the timeout is armed before the
                // request so that it covers it.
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


    companion object {
        /**
         * Reads liveDataActivity, which throws until that property has been assigned.
         */
        val instance: WIFILiveDataActivity
            get() = liveDataActivity

        lateinit var liveDataActivity: WIFILiveDataActivity
    }

    private var firsttag = 0

    /**
     * Main-thread handler for WIFI messages. Messages for any device other than the currently
     * selected one are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(wifiMessageInfo: WIFIMessageInfo) {
        if (wifiMessageInfo.strIotID == HomeFragment.instance.nowCkDeviceInfoBean!!.iotId) {
            when (wifiMessageInfo.iCode) {
                20752 -> {
                    // firsttag is only ever set to 1, so only the first 20752 message in this
                    // activity instance restarts the send timer.
                    if (firsttag == 0) {
                        WIFIMainControlActivity.instance.startSendTimer(true)
                        firsttag = 1
                    }
                }
                62976 -> {
                    when (wifiMessageInfo.iParam) {
                        1 -> {
                            loadingDialog!!.showAndMsg(getString(R.string.shengjizhong))
                        }
                        3, 4 -> {
                            // The same hint window is shown at most once while visible, for
                            // parameter 3 or 4.
                            if (!getCheckBMSOTAWindowHint().isShowing) {
                                getCheckBMSOTAWindowHint().show()
                            }
                        }
                    }
                    // Whatever the parameter, this reply is sent and the periodic send is resumed.
                    val binOTAData =
                        CreateCtrDataHelper.getBinOTAData("0F05", "0002", "00000000")
                    DemoApplication.getInstance()
                        .StartSendDataByIotIdTimeOut(
                            HomeFragment.instance.nowCkDeviceInfoBean!!.iotId,
                            binOTAData
                        )
                    WIFIMainControlActivity.instance.startSendTimer(true)
                }
                // OTA progress reports pass straight to updateGradeState.
                65522 -> {
                    var otaReportInfo = wifiMessageInfo.objects as OTAReportInfo
                    updateGradeState(otaReportInfo)
                }
            }
        }
    }

    /**
     * Cancels any pending OTA timeout. When isStart is true it arms a new one that reports
     * upgrade_state 3 with the timeout text and resumes the periodic send.
     */
    private fun startOTATimeOut(isStart: Boolean) {
        otaTimer.cancel()
        if (isStart) {
            // A cancelled Timer cannot schedule again, so a fresh one is created each time.
            otaTimer = Timer()
            otaTimer.schedule(object : TimerTask() {
                override fun run() {
                    // The task runs on the timer's own thread, so the dialog and state updates are
                    // posted through mHandler.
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

}
