/*
 * Lists the battery devices bound to the account, lets the user group some of them as single,
 * parallel or series, and turns periodic readings from the grouped devices into combined ring,
 * current, power, temperature, capacity and remaining-time values. initDeviceList loads the device
 * list from the cloud. The grouped subset is stored in shared preferences as an iotId string, and
 * UPIotList rebuilds selectWIFIDeviceInfoBeanList from that string. initResumeData starts
 * runnableSendTime, which asks each online grouped device for data; replies arrive as app
 * broadcasts, where the first kind triggers a second read and the second kind is summed over
 * devices and shown. Tapping an online device first looks for it on the local network by UDP, then
 * opens the control screen over TCP if the link holds for three seconds, or over the cloud
 * otherwise.
 */
package com.inuker.bluetooth.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice
import com.aliyun.alink.linksdk.tools.ThreadTools
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.log.ALog
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.NEWBLE.SelectTypeWindowHint
import com.inuker.bluetooth.activity.MyLoginActivity
import com.inuker.bluetooth.activity.SelectAddModeActivity
import com.inuker.bluetooth.activity.WIFIDeviceListActivity
import com.inuker.bluetooth.activity.WIFIMainControlActivity
import com.inuker.bluetooth.adapter.WIFIDeviceRecordListAdapter
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bean.CKDeviceInfoBean
import com.inuker.bluetooth.bean.MessageInfo
import com.inuker.bluetooth.bean.RefushEvent
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.circleprogress.CircleProgress
import com.inuker.bluetooth.circleprogress.utils.MiscUtil
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.SeletDevicetypeBean
import com.inuker.bluetooth.http.HttpHelperByUser
import com.inuker.bluetooth.library.utils.BluetoothUtils
import com.inuker.bluetooth.util.FindDeviceIP
import com.inuker.bluetooth.util.TCPClientS
import com.inuker.bluetooth.view.AreaAddWindow
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.AreaOTAProgressWindow
import com.inuker.bluetooth.view.LoadingDialog
import com.inuker.bluetooth.view.LoadingProgressDialog
import com.inuker.bluetooth.view.SelectMenuWindowDialog
import com.zalleLia.data.WIFIMessageInfo

import java.math.BigDecimal
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class HomeFragment : Fragment() {
    /**
     * Holds the latest instance, set in onViewCreated on first show; calling getInstance or
     * instance before that throws, because the lateinit field is still unset. The JvmName on the
     * property getter keeps it from clashing on the JVM with getInstance().
     */
    companion object{
        private lateinit var homeFragment: HomeFragment
        fun getInstance():HomeFragment{
            return homeFragment
        }
        @get:JvmName("instanceProperty") val instance: HomeFragment get() = homeFragment
    }
    /**
     * Kept across view recreations: onCreateView inflates it once and hands back the same view
     * afterwards.
     */
    lateinit var viewParent:View
    val TAG = "HomeFragment"
    /**
     * Every bound device from the last successful list call. The adapter created in initUI holds
     * this same list instance, so the list is changed in place to keep the adapter in step.
     */
    private var wifiDeviceInfoBeanList = ArrayList<CKDeviceInfoBean>()
    /**
     * Grouped devices rebuilt by UPIotList from the saved iotId string; they follow the order of
     * wifiDeviceInfoBeanList, not the saved order. Polling and the totals only use entries with
     * status 1.
     */
    private var selectWIFIDeviceInfoBeanList = ArrayList<CKDeviceInfoBean>()
    private var mAdapter: WIFIDeviceRecordListAdapter? = null
    /**
     * Guards the one-time setup in onViewCreated: the dialogs, the instance reference, initUI and
     * the EventBus registration.
     */
    private var isFirstShow = true
    lateinit var loadingDialog: LoadingDialog
    private lateinit var loadingProgressDialog: LoadingProgressDialog

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * created the fragment; it holds the pending TCP confirmation.
     */
    var mHandler: Handler = Handler()

    private lateinit var areaOTAProgressWindow: AreaOTAProgressWindow
    private lateinit var tvNowValue: TextView
    private lateinit var circle_progress_bar: CircleProgress
    private lateinit var imgNowValue: ImageView
    private lateinit var tvDYValue: TextView
    private lateinit var tvDLValue: TextView
    private lateinit var tvGLValue: TextView
    private lateinit var tvWDValue: TextView
    private lateinit var tvAhValue: TextView
    private lateinit var listview:ListView
    private lateinit var llSingleUnit:LinearLayout
    private lateinit var llParallel:LinearLayout
    private lateinit var llSeries:LinearLayout
    private lateinit var imgAddDevice:ImageView
    private lateinit var tvSingleUnit:TextView
    private lateinit var tvParallel:TextView
    private lateinit var tvSeries:TextView
    private lateinit var tvAddSum:TextView
    private lateinit var tvResidueTime:TextView
    private lateinit var tvMOSState:TextView
    /**
     * True between onResume and onPause; LAN link broadcasts are ignored while it is false.
     */
    var isFragmentVisible: Boolean = false
    private lateinit var imgZhiZhen:ImageView

    val findDeviceIP: FindDeviceIP = FindDeviceIP()
    /**
     * Created in onViewCreated and set to null in onDestroy; it runs the UDP search loop and
     * receives the search reply message.
     */
    var tcphandler: Handler? = null
    /**
     * Device the user last tapped. strwifimianactivity dereferences it with !!, so it must be set
     * before the search or the TCP callbacks reach that method.
     */
    var nowCkDeviceInfoBean: CKDeviceInfoBean? = null
    /**
     * Search budget, reset to 10 in onResume and initResumeData, so one tap sends at most 10 UDP
     * probes 300 ms apart, about 3 seconds in total.
     */
    var iFindCount = 10
    /**
     * Repeats the UDP probe for nowCkDeviceInfoBean while budget remains and the loading dialog is
     * showing. Once either runs out it clears the TCP flags and opens the control screen in cloud
     * mode, so dismissing the dialog before a reply also opens that screen in cloud mode on the
     * next run.
     */
    val udpRunnable: Runnable = object : Runnable {
        override fun run() {
            if (iFindCount > 0 && loadingDialog.isShowing()) {
                Log.e(TAG, "udpRunnable 搜索次数: " + iFindCount + "," + nowCkDeviceInfoBean?.deviceName
                        + "," + nowCkDeviceInfoBean?.iotId)
                findDeviceIP.sendUdpCommand(requireContext(), nowCkDeviceInfoBean?.deviceName, tcphandler)
                iFindCount--
                iFindCount
                // Reposting itself is what makes this a loop; the reply handler in tcphandler
                // removes it as soon as a device answers.
                tcphandler?.postDelayed(this, 300)
            } else {
                tcphandler?.removeCallbacks(this)
                Log.e(TAG, "udpRunnable 搜索次数: 没搜索到 ")
                // Clearing the app-wide TCP flags before opening the screen makes the control
                // screen use the cloud link.
                DemoApplication.getInstance().istcpmode = false
                DemoApplication.getInstance().tcpdevicename = ""
                strwifimianactivity(false)
            }
        }
    }

    /**
     * function:接收广播
     */
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Dispatches on the intent action. It is registered without a handler, so each branch runs
        // on the main thread and may touch views directly.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // A scanned share code is sent to the bind-by-share call, and RegisterResponseCallback
            // receives the reply.
            if (action == "SCAN_QR") {//收到二维码
                val scanResult = intent.getStringExtra("scan")
                val map: MutableMap<String, Any> = HashMap()
                map["qrKey"] = scanResult.toString()
                val request = IoTRequestBuilder()
                    .setPath("/uc/scanBindByShareQrCode")
                    .setApiVersion("1.0.8")
                    .setAuthType("iotAuth")
                    .setParams(map)
                    .build()
                IoTAPIClientFactory().getClient().send(request, RegisterResponseCallback(this@HomeFragment))
            }else if (action == "BIND_DEV_SUCCESS") {
                // A finished bind reloads the whole device list from the cloud.
                initDeviceList()
            }else if (action == "BROADCAST_BMS_ALI_DATA_80TOEF") {
                Log.e(TAG,"HomeFragment onReceive: 查询数据0X80~0XEF的回复"+intent.getStringExtra("BLE_MAC"))
                // Each device's first 0x80..0xEF reply after initResumeData sends its follow-up
                // read (timeSentIds, cleared by initResumeData). onPause clears timeSend.
                if (timeSend && timeSentIds.add(intent.getStringExtra("BLE_MAC").toString())) {
                    for (i in 0 until selectWIFIDeviceInfoBeanList.size) {
                        if (selectWIFIDeviceInfoBeanList[i].status == 1) {
                            if (selectWIFIDeviceInfoBeanList[i].iotId.equals(intent.getStringExtra("BLE_MAC"))){
                                // Each matching online device gets one follow-up read built from
                                // the arguments 0 and 126, sent through the app's timed send for
                                // that iotId.
                                val nowReadDataInfo = CreateCtrDataHelper.getReadDataByLocNumber(0, 126)
                                DemoApplication.getInstance().StartSendDataByIotIdTimeOut(intent.getStringExtra("BLE_MAC"),nowReadDataInfo)
                                Log.e(TAG, "HomeFragment onReceive 0X80~0XEF: "+intent.getStringExtra("BLE_MAC"))
                            }
                        }
                    }
                }
            }else if (action == "BROADCAST_BMS_ALI_DATA_00TO7E"){
                Log.e(TAG, "HomeFragment onReceive: 查询数据0X80~0X7E的回复"+intent.getStringExtra("BLE_MAC"))
                // The locals below are running totals over the contributing devices: selected
                // devices with status 1 whose stored set and run arrays both hold more than one
                // value. wensum counts those devices.
                var nowValue = 0.0
                var sumData = 0.0
                var diya = 0.0
                var dl = 0.0
                var gl = 0.0
                var HighestBatDiff = 1000.0
                var endS = false
                var wensum = 0
                var rObbiJS = 0
                var DuserFul = 0.0
                var bb = 0
                for (i in 0 until selectWIFIDeviceInfoBeanList.size) {
                    if (selectWIFIDeviceInfoBeanList[i].status == 1) {
                        if (DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId] != null){
                           if (DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadSet.size > 1 &&
                                DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadRun.size > 1){
                               // Set word 12 is scaled by 0.001 and formatted to two decimals,
                               // e.g. 3710 -> "3.71". Locale.ENGLISH always gives the "." decimal
                               // separator that the comparisons below expect.
                               var FullVolat = String.format(Locale.ENGLISH, "%.2f", DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadSet[12].toFloat() * 0.001f).toString()
                               var ZeroVolat = String.format(Locale.ENGLISH, "%.2f", DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadSet[14].toFloat() * 0.001f).toString()

                               // Run word 41 is offset by 30000 and scaled by 0.1, so a raw 30150
                               // gives 15.0 and a raw value under 30000 gives a negative result;
                               // the sign is kept in nowValue.
                               var TheoQu = (DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadRun[41] - 30000) * 0.1

                               // Only these two exact set-value pairs rescale the value; with the
                               // first pair 15.0 becomes 52.08. Any other pair leaves it unscaled.
                               if (FullVolat == "3.71" && ZeroVolat == "2.71") {
                                   TheoQu *= 3.472
                               }else if (FullVolat == "3.72" && ZeroVolat == "2.72") {
                                   TheoQu *= 3.37
                               }
                               // diya adds the absolute run word 42 times 0.1; its average later
                               // drives the ring through updateNowValue.
                               diya += abs(DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadRun[42].toDouble() * 0.1)
                               nowValue += TheoQu
                               // dl adds the absolute run word 40 times 0.1, and gl adds that same
                               // value multiplied by the absolute TheoQu, so 15.0 with 26.5 adds
                               // 397.5.
                               dl += abs(DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadRun[40].toDouble() * 0.1)
                               wensum += 1
                               gl += abs(TheoQu) * abs(DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadRun[40].toDouble() * 0.1)
                               if (abs(DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadRun[42].toDouble() * 0.1) < HighestBatDiff) {
                                   HighestBatDiff = abs(DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadRun[42].toDouble() * 0.1)
                               }
                               // rObbiJS adds the first temperature entry as an Int. DuserFul and
                               // sumData add run word 48 and set word 0, each times 0.1, and their
                               // ratio becomes socRatio.
                               rObbiJS += DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.batteryTemperArray[0].toInt()
                               DuserFul += DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadRun[48].toDouble() * 0.1
                               sumData += DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadSet[0].toDouble() * 0.1
                               // bb is taken from the first contributing device. Every later
                               // contributing device is compared with it, and one mismatch sets
                               // endS, which replaces the remaining-time text with the
                               // inconsistent-state message.
                               if (wensum == 1) {
                                   bb = DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadRun[47] as Int
                               } else {
                                   if (bb != DataAnalysisHelper.deviceStateMap[selectWIFIDeviceInfoBeanList[i].iotId]!!.contentByteArrayByReadRun[47]) {
                                       endS = true
                                   }
                               }
                           }

                        }
                    }
                }

                // With no contributing device both totals are 0 and this is NaN. nowValue is then
                // 0 as well, so the placeholder branch below runs and the ratio is never used.
                val socRatio = DuserFul / sumData

                // Remaining time is written only when a group exists. The direction label and its
                // tag (1 for full, 0 for empty) change only when the current is nonzero and the
                // devices agree.
                if (selectWIFIDeviceInfoBeanList.size > 0) {
                    val absCurrent = abs(nowValue)
                    if (endS){
                        tvResidueTime.text = context.getString(R.string.moszhuangtaibuyizhi)
                    }else{
                        if (absCurrent == 0.0) {
                            tvResidueTime.text = "-- h --m"
                        }else{
                            // Run word 47 of the first contributing device picks the direction. 1
                            // shows time to full; any other value shows time to empty.
                            if (bb == 1) {//充电
                                tvMOSState.text = this@HomeFragment.resources.getString(R.string.TimeToFull)
                                tvMOSState.tag = 1
                                // Minutes until full are the missing capacity over the current.
                                // With sumData 100, DuserFul 40 (socRatio 0.4) and current 20 this
                                // is 100 × 0.6 / 20 × 60 = 180, shown as "3h 0m".
                                var rChangRemaind = (sumData * (1 - socRatio))/absCurrent*60.0
                                // Above 60 the value is split into whole hours and leftover
                                // minutes, both truncated; otherwise the minutes are rounded, so
                                // 44.6 shows "0h 45m".
                                if (rChangRemaind > 60.0) {
                                    var nowHour = (rChangRemaind/60).toInt()
                                    var nowMin = (rChangRemaind%60).toInt()
                                    tvResidueTime.text = ""+nowHour +"h "+nowMin+"m"
                                }else{
                                    tvResidueTime.text = "0h "+Math.round(rChangRemaind)+"m"
                                }
                            }else{//放电
                                tvMOSState.text = this@HomeFragment.resources.getString(R.string.TimetoEmpty)
                                tvMOSState.tag = 0
                                // Minutes until empty use the remaining fraction instead: with the
                                // same numbers 100 × 0.4 / 20 × 60 = 120, shown as "2h 0m".
                                var rChangRemaind = (sumData * socRatio)/absCurrent*60.0
                                if (rChangRemaind > 60.0) {
                                    var nowHour = (rChangRemaind/60).toInt()
                                    var nowMin = (rChangRemaind%60).toInt()
                                    tvResidueTime.text = ""+nowHour +"h "+nowMin+"m"
                                }else{
                                    tvResidueTime.text = "0h "+Math.round(rChangRemaind)+"m"
                                }
                            }
                        }
                    }
                }
                // The ring, temperature and tvDYValue values are averages over wensum, while
                // current, power and capacity stay as totals; each is rounded half-up to one
                // decimal.
                if (wensum > 0){
                    val socValue = BigDecimal((diya / wensum)).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                    // rObbiJS / wensum is integer division, so 51 over two devices gives 25 and
                    // shows "25.0℃".
                    val wdValue = BigDecimal((rObbiJS / wensum)).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                    val ahValue = BigDecimal((DuserFul)).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                    val dlValue = BigDecimal((nowValue)).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                    tvDLValue.text = ""+dlValue+"A"
                    val dyValue = BigDecimal((dl / wensum)).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                    tvDYValue.text = ""+dyValue+"V"
                    val glValue = BigDecimal((gl)).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                    // Power is shown as an absolute value, so its sign never reaches the label.
                    tvGLValue.text = ""+abs(glValue)+"W"
                    tvWDValue.text = ""+wdValue+"℃"
                    tvAhValue.text = ""+ahValue+"Ah"

                    // The rounded average of diya sets both the percentage text and the ring.
                    updateNowValue(socValue)
                }
            }else if (intent.action == "BROADCAST_UPDATE_LAN") {
                // This branch handles the result of the TCP connect that the UDP reply starts. A
                // "disconnect" info extra is ignored outright, and nothing happens while the
                // fragment is hidden.
                val tcpConnectState = intent.getBooleanExtra("BROADCAST_UPDATE_LAN_STATUS", false)
                if (intent.getStringExtra("BROADCAST_UPDATE_LAN_STATUS_INFO") == "disconnect") return
                if (isFragmentVisible) {
                    Log.e(TAG, "TCP连接状态: $tcpConnectState")
                    if (tcpConnectState) {
                        val sendByte: ByteArray = byteArrayOf(65, 80, 80)//('A','P','P')
                        TCPClientS.getInstance().sendByteCmd(sendByte, 1001)
                        // After the bytes are sent, the link counts as working only if no overflow
                        // broadcast removes tcpConnectCountTime within 3000 ms.
                        mHandler.postDelayed(tcpConnectCountTime, 3000)
                    } else {
                        // A failed connect closes the link and opens the control screen in cloud
                        // mode instead.
                        TCPClientS.getInstance().disconnect()
                        DemoApplication.getInstance().istcpmode = false
                        DemoApplication.getInstance().tcpdevicename = ""
                        strwifimianactivity(false)
                    }
                }
            }else if (intent.action == "BROADCAST_TCP_DEVICE_OVER_FLOW") {
                Log.e(TAG, "onReceive: HomeFragment拒绝TCP连接," + nowCkDeviceInfoBean?.iotId)
                // Overflow cancels the pending TCP confirmation, and falls back to cloud mode only
                // when a tapped device with an iotId is known.
                mHandler.removeCallbacks(tcpConnectCountTime)
                if (nowCkDeviceInfoBean != null && nowCkDeviceInfoBean?.iotId != null) {
                    DemoApplication.getInstance().istcpmode = false
                    DemoApplication.getInstance().tcpdevicename = ""
                    strwifimianactivity(false)
                }
            }
        }
    }

    /**
     * Runs 3000 ms after the bytes are sent unless an overflow broadcast removed it. It marks the
     * app as being in TCP mode with the connected device name and opens the control screen.
     */
    val tcpConnectCountTime: Runnable = object : Runnable {
        override fun run() {
            DemoApplication.getInstance().istcpmode = true
            DemoApplication.getInstance().tcpdevicename = TCPClientS.getInstance().deviceName
            strwifimianactivity(true)
            Log.e(TAG, "onReceive: HomeFragment连接成功且能发数据," + nowCkDeviceInfoBean?.iotId)
        }
    }

    /**
     * Each message it handles queues another poll 1000 ms later.
     */
    var handler: Handler = HomeHandler()
    /**
     * While false, replies to the first read start no follow-up read; initResumeData sets it
     * again.
     */
    var timeSend = true
    /**
     * iotIds that already got their follow-up read in the current round. HashSet.add returns false
     * for a repeat, which blocks a second follow-up for that device.
     */
    private val timeSentIds = HashSet<String>()
    /**
     * One poll sends the same read, built from 0x80 and 0x70, to each grouped device with status
     * 1. It does not repost itself; repeats come from HomeHandler. With no online grouped device
     * every reading is reset to its dash placeholder.
     */
    private val runnableSendTime: Runnable = object : Runnable {
        @SuppressLint("SuspiciousIndentation")
        override fun run() {
            var nowSend = false
            for (i in 0 until selectWIFIDeviceInfoBeanList.size) {
                if (selectWIFIDeviceInfoBeanList[i].status == 1) {
                    val nowReadDataInfo = CreateCtrDataHelper.getReadDataByLocNumber(0x80, 0x70)
                    Log.e(TAG, "run nowReadDataInfo: "+nowReadDataInfo )
                    DemoApplication.getInstance().StartSendDataByIotIdTimeOut(selectWIFIDeviceInfoBeanList[i].iotId,nowReadDataInfo)
                    nowSend = true
                }
            }
            if (!nowSend) {
                updateNowValue(0f)
                tvDYValue.text = "-V"
                tvDLValue.text = "-A"
                tvGLValue.text = "-W"
                tvWDValue.text = "-℃"
                tvNowValue.text = "-%"
                tvAhValue.text = "-Ah"
            }
        }
    }

    fun getWifiDeviceInfoBeanList(): ArrayList<CKDeviceInfoBean> {
        return wifiDeviceInfoBeanList
        }

    /**
     * The setters replace the list reference, while the adapter from initUI keeps the instance it
     * was given.
     */
    fun setWifiDeviceInfoBeanList(wifiDeviceInfoBeanList: ArrayList<CKDeviceInfoBean>) {
        this.wifiDeviceInfoBeanList = wifiDeviceInfoBeanList
        }

    fun getSelectWIFIDeviceInfoBeanList(): ArrayList<CKDeviceInfoBean> {
        return selectWIFIDeviceInfoBeanList
    }

    fun setSelectWIFIDeviceInfoBeanList(selectWIFIDeviceInfoBeanList: ArrayList<CKDeviceInfoBean>) {
        this.selectWIFIDeviceInfoBeanList = selectWIFIDeviceInfoBeanList
    }

    /**
     * Returns the cached view when one exists. Inflating with a null parent means the layout root
     * gets no layout params from the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!this::viewParent.isInitialized) {
            viewParent = inflater.inflate(R.layout.fragment_home, null)
        }
        return viewParent
    }

    /**
     * Views, the loading dialog and tcphandler are bound again on every view creation, because
     * onCreateView may hand back the cached view. The remaining setup runs only on first show.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(context, R.style.dialog_style)
        tvNowValue = view.findViewById(R.id.tvNowValue)
        circle_progress_bar = view.findViewById(R.id.circle_progress_bar)
        imgNowValue = view.findViewById(R.id.imgNowValue)
        tvDYValue = view.findViewById(R.id.tvDYValue)
        tvDLValue = view.findViewById(R.id.tvDLValue)
        tvGLValue = view.findViewById(R.id.tvGLValue)
        tvWDValue = view.findViewById(R.id.tvWDValue)
        tvAhValue = view.findViewById(R.id.tvAhValue)
        listview = view.findViewById(R.id.listview)
        llSingleUnit = view.findViewById(R.id.llSingleUnit)
        llParallel = view.findViewById(R.id.llParallel)
        llSeries = view.findViewById(R.id.llSeries)
        imgAddDevice = view.findViewById(R.id.imgAddDevice)
        tvSingleUnit = view.findViewById(R.id.tvSingleUnit)
        tvParallel = view.findViewById(R.id.tvParallel)
        tvSeries = view.findViewById(R.id.tvSeries)
        tvAddSum = view.findViewById(R.id.tvAddSum)
        imgZhiZhen = view.findViewById(R.id.imgZhiZhen)
        tvMOSState = view.findViewById(R.id.tvMOSState)
        tvResidueTime = view.findViewById(R.id.tvResidueTime)
        // Only message 123321 is handled, and its bundle carries IP and DeviceName. It stops the
        // probe loop and, when no TCP link is open, connects to that IP on port 9999 with the
        // tapped device's iotId.
        tcphandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 123321) {
                    val bundle = msg.data
                    val msgip = bundle.getString("IP")
                    val deviceName = bundle.getString("DeviceName")
                    Log.e(TAG, "handleMessage: 收到UDP回复")
                    removeCallbacks(udpRunnable)
                    if (!TCPClientS.getInstance().isConnect) {
                        TCPClientS.getInstance().setDeviceName(deviceName)
                        TCPClientS.getInstance().setDeviceID(nowCkDeviceInfoBean?.iotId)
                        TCPClientS.getInstance().connect(msgip, 9999)
                    }
                }
            }
        }
        if (isFirstShow) {
            loadingProgressDialog = LoadingProgressDialog(context, R.style.dialog_style)
            areaOTAProgressWindow = AreaOTAProgressWindow(context, R.style.ASlideDialog)
            // Publishes this instance for getInstance before initUI runs.
            Companion.homeFragment = this
            initUI()

            isFirstShow = false

            // Registered once here and unregistered in onDestroy.
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Wires the adapter and its three item callbacks, restores the saved connection type, loads
     * the devices, registers the receiver and sets up the type and add buttons.
     */
    private fun initUI() {
        mAdapter = WIFIDeviceRecordListAdapter(context, wifiDeviceInfoBeanList)
        mAdapter!!.setOnItemClick(object : WIFIDeviceRecordListAdapter.OnItemClick{
            override fun setOnItemClick(position: Int) {
                // Only an online device (status 1) starts the local search; for any other status a
                // toast is shown instead.
                if (wifiDeviceInfoBeanList[position].status != 1){
                    val string = getString(R.string.shebei_yi_lixian)
                    showToast(string)
                    return
                }
                nowCkDeviceInfoBean = wifiDeviceInfoBeanList[position]
                loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                // Posting to tcphandler runs udpRunnable at once, and it then repeats every 300
                // ms.
                tcphandler?.post(udpRunnable)
            }

            // Toggles the device in the group and rewrites the saved iotId string from every
            // flagged device, for example "id1;id2;". It then rebuilds the selection from that
            // string and restarts polling.
            override fun setOnItemStateClick(position: Int) {
                val isSetGrouping = wifiDeviceInfoBeanList[position].isSetGrouping
                if (isSetGrouping){
                    wifiDeviceInfoBeanList[position].isSetGrouping = false
                }else{
                    wifiDeviceInfoBeanList[position].isSetGrouping = true
                }
                var list = ""
                for (i in 0 until wifiDeviceInfoBeanList.size) {
                    if (wifiDeviceInfoBeanList[i].isSetGrouping) {
                        list += wifiDeviceInfoBeanList[i].iotId+";"
                    }
                }
                DemoApplication.getInstance().saveValueBySharedPreferences("WIFI_IOTID_LIST",list)
                UPIotList()
                mAdapter!!.notifyDataSetChanged()
                initResumeData()
            }

            override fun setOnItemLongClick(position: Int) {
                var wifiDeviceInfoBean = wifiDeviceInfoBeanList[position]
                deviceSelectMenu(wifiDeviceInfoBean)
            }
        })
        listview.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()

        // An empty saved type leaves all three tabs in their layout state; otherwise the stored
        // digit picks the highlighted tab.
        var BmsType = DemoApplication.getInstance().getValueBySharedPreferences("WIFI_CONNECT_TYPE")
        if (BmsType != "") {
            upConnectType(BmsType!!.toInt())
        }
        initDeviceList()
        //接受广播
        reciverBand()

        llSingleUnit.setOnClickListener { selectSingleUnit() }

        // Parallel and series go through the hint dialog, which asks for confirmation before a
        // group of another type is discarded.
        llParallel.setOnClickListener {
            val string = getString(R.string.binglian_tishi)
            selectTypeHintWindow(string,1)
        }

        llSeries.setOnClickListener {
            val string = getString(R.string.chuanlian_tishi)
            selectTypeHintWindow(string,2)
        }

        // The add button sets the parallel type directly, without the hint dialog and without
        // clearing the saved group.
        imgAddDevice.setOnClickListener { selectParallelConnection() }
    }

    /**
     * Opens the control screen for nowCkDeviceInfoBean. Three listed product keys are passed as
     * "4g" and every other key as "wifi", and the flag chooses the TCP or cloud connect type.
     */
    private fun strwifimianactivity(isTCPType: Boolean) {
        val intent = Intent(activity, WIFIMainControlActivity::class.java)
        if (nowCkDeviceInfoBean!!.productKey == "a1tL1peZPEG"){
            intent.putExtra("devicetype", "4g")
        } else if (nowCkDeviceInfoBean!!.productKey == "a1PJnUj04qD"){
            intent.putExtra("devicetype", "4g")
        }else if (nowCkDeviceInfoBean!!.productKey == "a10TuehXbpg"){
            intent.putExtra("devicetype", "4g")
        } else {
            intent.putExtra("devicetype", "wifi")
        }
        intent.putExtra("nameLong", nowCkDeviceInfoBean!!.nickName)
        if (isTCPType) {
            intent.putExtra("connectType", "CONNECT_TYPE_TCP")
        } else {
            intent.putExtra("connectType", "CONNECT_TYPE_ALI")
        }
        intent.putExtra("deviceMapKey", nowCkDeviceInfoBean!!.iotId)
        intent.setPackage(requireContext().packageName)
        startActivity(intent)
        Log.e(TAG, "strwifimianactivity: 开始跳转控制页面")
        loadingDialog.dismiss()
    }

    /**
     * Called once from initUI. RECEIVER_NOT_EXPORTED stops other apps from delivering these
     * actions.
     */
    private fun reciverBand() {
        val filter = IntentFilter()
        filter.addAction("SCAN_QR")
        filter.addAction("BIND_DEV_SUCCESS")
        filter.addAction("BROADCAST_BMS_ALI_DATA_80TOEF")
        filter.addAction("BROADCAST_BMS_ALI_DATA_00TO7E")
        filter.addAction("BROADCAST_UPDATE_LAN")
        filter.addAction("BROADCAST_TCP_DEVICE_OVER_FLOW")
        requireContext().registerReceiver(
            mBroadcastReceiver,
            filter,
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Resets all three tabs to their default look, then highlights the tab for 0, 1 or 2; any
     * other value leaves none highlighted. The readings are also reset to placeholders.
     */
    private fun upConnectType(connectType: Int) {
        llSingleUnit.setBackgroundResource(R.drawable.bg_radius_white)
        tvSingleUnit.setBackgroundResource(R.drawable.bg_radius_white_top)
        tvSingleUnit.setTextColor(resources.getColor(R.color.color_black))
        llParallel.setBackgroundResource(R.drawable.bg_radius_grey1)
        tvParallel.setBackgroundResource(R.drawable.bg_radius_grey1_top)
        tvParallel.setTextColor(resources.getColor(R.color.color_black))
        llSeries.setBackgroundResource(R.drawable.bg_radius_grey2)
        tvSeries.setBackgroundResource(R.drawable.bg_radius_grey2_top)
        tvSeries.setTextColor(resources.getColor(R.color.color_black))
        when(connectType){
            0 -> {
                tvSingleUnit.setBackgroundResource(R.drawable.bg_radius_red_top)
                tvSingleUnit.setTextColor(resources.getColor(R.color.color_white))
            }
            1 -> {
                tvParallel.setBackgroundResource(R.drawable.bg_radius_red_top)
                tvParallel.setTextColor(resources.getColor(R.color.color_white))
            }
            2 -> {
                tvSeries.setBackgroundResource(R.drawable.bg_radius_red_top)
                tvSeries.setTextColor(resources.getColor(R.color.color_white))
            }
        }
        updateNowValue(0f)
        tvDYValue.text = "-V"
        tvDLValue.text = "-A"
        tvGLValue.text = "-W"
        tvWDValue.text = "-℃"
        tvNowValue.text = "-%"
        tvAhValue.text = "-Ah"
    }

    private fun showMaxNumberWindow() {
        SelectTypeWindowHint(requireContext(), R.style.dialog_style, SelectTypeListener(),getString(R.string.chao_shangxian), false).show()
    }

    /**
     * Switching to single from another type first empties the saved group; choosing single again
     * keeps it.
     */
    private fun selectSingleUnit() {
        var BmsType = DemoApplication.getInstance().getValueBySharedPreferences("WIFI_CONNECT_TYPE")
        if (BmsType != "0") {
            DemoApplication.getInstance().saveValueBySharedPreferences("WIFI_IOTID_LIST","")
            UPIotList()
        }
        DemoApplication.getInstance().saveValueBySharedPreferences("WIFI_CONNECT_TYPE","0")
        upConnectType(0)

        startActivity(Intent(context,SelectAddModeActivity::class.java))
    }

    private fun selectParallelConnection() {
        DemoApplication.getInstance().saveValueBySharedPreferences("WIFI_CONNECT_TYPE","1")
        upConnectType(1)
        startActivity(Intent(context,SelectAddModeActivity::class.java))
    }

    private fun selectSeriesConnection() {
        DemoApplication.getInstance().saveValueBySharedPreferences("WIFI_CONNECT_TYPE","2")
        upConnectType(2)
        startActivity(Intent(context, WIFIDeviceListActivity::class.java))
    }

    /**
     * If the stored type already equals the requested one, it proceeds at once. Otherwise it asks
     * first, and on confirm empties the saved group before switching; cancel changes nothing.
     */
    private fun selectTypeHintWindow(hint:String,type:Int) {
        var BmsType = DemoApplication.getInstance().getValueBySharedPreferences("WIFI_CONNECT_TYPE")
        if (BmsType == ""+type) {
            when(type){
                0 -> {
                    selectSingleUnit()
                }
                1 -> {
                    selectParallelConnection()
                }
                2 -> {
                    selectSeriesConnection()
                }
            }
        }else{
            SelectTypeWindowHint(context, R.style.dialog_style, object : SelectTypeWindowHint.PeriodListener{
                override fun confirmListener() {
                    DemoApplication.getInstance().saveValueBySharedPreferences("WIFI_IOTID_LIST","")
                    UPIotList()
                    when(type){
                        0 -> {
                            selectSingleUnit()
                        }
                        1 -> {
                            selectParallelConnection()
                        }
                        2 -> {
                            selectSeriesConnection()
                        }
                    }
                }

                override fun cancelListener() {

                }

            }, hint, true).show()
        }
    }

    /**
     * function:获取设备列表
     */
    fun initDeviceList() {
        // Fetches every device bound to the account. A 200 reply with a device array refills
        // wifiDeviceInfoBeanList, rebuilds the selection, sends the "GET_BIND_DEV_LIST" broadcast
        // and restarts polling.
        Log.e(TAG, "获取设备列表。。。。。。。。。")
        val map: MutableMap<String, Any> = HashMap()
        val request = IoTRequestBuilder()
            .setPath("/uc/listBindingByAccount")
            .setScheme(Scheme.HTTPS)
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(map)
            .build()
        IoTAPIClientFactory().getClient().send(request, object : IoTCallback {

            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                //请求失败
                ALog.d(TAG, "onFailure")
                // The SDK's auth failure message is matched as a literal string and leads to
                // logout on the UI thread, the same as a 401 reply.
                if ("request auth error." == e.message) {
                    ThreadTools.runOnUiThread(Runnable { logoutHttp() })
                }
            }

            @SuppressLint("NewApi")
            override fun onResponse(ioTRequest: IoTRequest, response: IoTResponse) {
                //请求成功，可以判断当前状态码是否是200
                ThreadTools.runOnUiThread {
                    // The adapter was given this list instance in initUI, so the list is cleared
                    // and refilled in place rather than replaced. It is cleared only once a 200
                    // reply's device array has been parsed, so other replies leave it as it was.
                    val code = response.code
                    val localizedMsg = response.localizedMsg
                    when (code) {
                        HttpURLConnection.HTTP_OK -> {
                            val data: Any? = response.data
                            if (data != null && data is JSONObject) {
                                try {
                                    Log.e(TAG, "onResponse: 获取到设备列表=" + data)
                                    val jsonObject = data
                                    val jsonArray = JSON.parseArray(jsonObject.getJSONArray("data").toString(), CKDeviceInfoBean::class.java)
                                    wifiDeviceInfoBeanList.clear()
                                    for (i in 0 until jsonArray.size) {
                                        wifiDeviceInfoBeanList.add(jsonArray[i])
                                        DemoApplication.getInstance().regiestneiwangdata(
                                            PanelDevice(jsonArray[i].iotId),
                                            jsonArray[i].iotId
                                        )
                                    }
                                    // Positions are 1-based in list order, so the third device
                                    // gets 3.
                                    for (j in 1..wifiDeviceInfoBeanList.size) {
                                        wifiDeviceInfoBeanList[j - 1].iNowPosition = j
                                        Log.e(TAG, "setDrayWIFI: " + wifiDeviceInfoBeanList[j - 1].iotId + ",nowOrder:" + j)
                                    }
                                    loadingDialog.dismiss()
                                    // The selection is rebuilt only after the new list is in
                                    // place, so saved iotIds that no longer exist drop out of it.
                                    UPIotList()
                                    DemoApplication.getInstance().seletDevicetypeBeans.clear()
                                    for (i in 0 until selectWIFIDeviceInfoBeanList.size) {
                                        val seletDevicetypeBean = SeletDevicetypeBean()
                                        seletDevicetypeBean.IotId = selectWIFIDeviceInfoBeanList[i].iotId
                                        seletDevicetypeBean.DeviceName = selectWIFIDeviceInfoBeanList[i].deviceName
                                        getdeviceinfo(seletDevicetypeBean)
                                    }
                                    BluetoothUtils.sendBroadcast(
                                        Intent("GET_BIND_DEV_LIST")
                                            .setPackage(
                                                requireContext().packageName
                                            )
                                    )
                                    // Restarts polling for the rebuilt selection.
                                    initResumeData()

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        // A 401 logs the user out; every other code is ignored.
                        HttpURLConnection.HTTP_UNAUTHORIZED -> logoutHttp()
                        else -> { }
                    }
                }
            }

        })
    }

    /**
     * Splits the saved string at ';' and selects each listed device, comparing iotIds without
     * regard to case. An id listed twice selects that device twice. The group label shows the
     * resulting selection size.
     */
    fun UPIotList() {
        val list = DemoApplication.getInstance().getValueBySharedPreferences("WIFI_IOTID_LIST")!!.split(";").toTypedArray()
        selectWIFIDeviceInfoBeanList.clear()
        // All flags are cleared first, so a device missing from the saved string also loses its
        // flag.
        for (j in 0 until wifiDeviceInfoBeanList.size) {
            wifiDeviceInfoBeanList[j].isSetGrouping = false
        }
        for (j in 0 until wifiDeviceInfoBeanList.size) {
            for (i in list.indices) {
                if (wifiDeviceInfoBeanList[j].iotId.equals(list[i],true)) {
                    wifiDeviceInfoBeanList[j].isSetGrouping = true
                    selectWIFIDeviceInfoBeanList.add(wifiDeviceInfoBeanList[j])
                }
            }
        }
        mAdapter!!.notifyDataSetChanged()
        tvAddSum.text = ""+selectWIFIDeviceInfoBeanList.size
    }

    /**
     * Sets the percentage text and the ring, then colours the Ah text and the icon: red up to 10,
     * orange above 10 to 30, green above 30 to 100. A value above 100, or NaN, leaves the previous
     * colours.
     */
    private fun updateNowValue(iValue: Float) {
        tvNowValue.text = MiscUtil.getSOCData(iValue)+"%"
        circle_progress_bar.value = iValue
        if (iValue <= 10f) {
            tvAhValue.setTextColor(requireContext().getColor(R.color.red_fb2301))
            imgNowValue.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.red_fb2301))
        }else if (10f < iValue && iValue <= 30f) {
            tvAhValue.setTextColor(requireContext().getColor(R.color.orange_ff7905))
            imgNowValue.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.orange_ff7905))
        } else if (30f < iValue && iValue <= 100f) {
            tvAhValue.setTextColor(requireContext().getColor(R.color.colorPrimary_green))
            imgNowValue.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorPrimary_green))
        }
    }

    private fun startAnimator(start: Float, end: Float, animTime: Long) {
        val anim: ValueAnimator = ValueAnimator.ofFloat(start, end)
        anim.setDuration(animTime)
        // 添加刷新监听
        anim.addUpdateListener(ValueAnimator.AnimatorUpdateListener {animation -> //获取当前动画的进度值
            val dd = animation.animatedValue.toString().toFloat()
            imgZhiZhen.rotation = dd
        })
        anim.start()
    }

    /**
     * function:退出登录
     */
    private fun logoutHttp() {
        // The host activity is cast to BaseActivity without a check. On success auto login is
        // switched off and the login screen starts in a fresh task, finishing this one; on error
        // the code and message are shown as a toast.
        HttpHelperByUser.getInstance().logoutUser(DemoApplication.getInstance().language, getActivity() as BaseActivity, object : HttpHelperByUser.HttpHelperCallBack {
            override fun onSuccess(iCode: Int, strResultInfo: Any) {
                DemoApplication.getInstance().saveBooleanBySharedPreferences("SHARED_AUTO_LOGIN", false)
                val intent = Intent(context, MyLoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                requireActivity().finish()
            }

            override fun onError(iCode: Int, strErrorInfo: String) {
                showToast("$iCode : $strErrorInfo")
            }
        })
    }

    /**
     * function:接收EventBus消息，iCode为1时刷新设备列表
     *
     * @param messageInfo 消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(messageInfo: MessageInfo) {
        // Only code 1 reloads the list; every other code is ignored.
        if (messageInfo.iCode == 1) {
            initDeviceList()
        }
    }

    /**
     * 接收设备消息：0xF000 更新设备在线状态，0xF200 移除设备
     * @param wifiMessageInfo
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(wifiMessageInfo: WIFIMessageInfo) {
        when(wifiMessageInfo.iCode) {
            0xF000 -> {
                // Only the first device whose iotId matches, ignoring case, is updated. polling is
                // restarted so that runnableSendTime uses the new status.
                for (j in 0 until wifiDeviceInfoBeanList.size) {
                    if (wifiDeviceInfoBeanList[j].iotId.equals(wifiMessageInfo.strIotID, true)) {
                        wifiDeviceInfoBeanList[j].status = wifiMessageInfo.iParam
                        mAdapter!!.notifyDataSetChanged()
                        initResumeData()
                        break
                    }
                }
            }
            0xF200 -> {
                // Removal happens only when blParam is false. UPIotList then drops the device from
                // the selection because it is no longer in the list, although its iotId stays in
                // the saved string. The adapter refresh and the broadcast run even when no device
                // matched.
                if (!wifiMessageInfo.blParam) {
                    for (j in 0 until wifiDeviceInfoBeanList.size) {
                        if (wifiDeviceInfoBeanList[j].iotId.equals(wifiMessageInfo.strIotID, true)) {
                            wifiDeviceInfoBeanList.removeAt(j)
                            UPIotList()
                            mAdapter!!.notifyDataSetChanged()
                            initResumeData()
                            break
                        }
                    }
                    mAdapter!!.notifyDataSetChanged()
                    BluetoothUtils.sendBroadcast(Intent("GET_BIND_DEV_LIST").setPackage(requireContext().packageName))
                }
            }
        }
    }

    /**
     * 设备操作菜单
     *
     * @param deviceInfoBean 当前请求参数
     */
    private fun deviceSelectMenu(deviceInfoBean: CKDeviceInfoBean) {
        // The owned flag is passed to the dialog. Option 0 renames the device, and option 3
        // removes it after confirmation.
        SelectMenuWindowDialog(context,R.style.BottomDialog,deviceInfoBean.owned, object : SelectMenuWindowDialog.PeriodListener{
            override fun refreshListener(number: Int) {
                when(number){
                    0 -> {
                        reSetName(deviceInfoBean)
                    }
                    1 -> {
                        Log.e(TAG, "refreshListener:CreateShareCode ")

                    }
                    2 -> {
                        showToast("管理按钮")
                    }
                    3 -> {
                        removeDeviceByIotID(deviceInfoBean.iotId)
                    }
                }
            }

        }).show()
    }

    /**
     * 重新命名
     *
     * @param deviceInfoBean 当前请求参数
     */
    private fun reSetName(deviceInfoBean: CKDeviceInfoBean) {
        // The current nickname fills the dialog in advance, and NickNameListener receives the
        // entered name.
        val rename = deviceInfoBean.nickName
        AreaAddWindow(context,
        R.style.ASlideDialog, getString(R.string.chong_mingming),NickNameListener(deviceInfoBean,this),rename, false).show()
    }

    /**
     * 根据IOTID删除设备
     *
     * @param strIotID 当前请求参数
     */
    private fun removeDeviceByIotID(strIotID: String) {
        // Unbinding starts only after the user confirms the hint dialog.
        AreaAddWindowHint(context,R.style.ASlideDialog, getString(R.string.xitong_tishi), object : AreaAddWindowHint.PeriodListener{
            override fun refreshListener(iString: String?) {
                unBindEwayInfoByALi(strIotID)
            }

        }, getString(R.string.shanchu_shebei_tishi), false).show()
    }

    /**
     * 根据AEPsdk 解绑设备
     *
     * @param strIotID 当前请求参数
     */
    private fun unBindEwayInfoByALi(strIotID: String) {
        // On 200 the list is reloaded from the cloud; any other code, or a failure, is shown as a
        // toast on the UI thread.
        val map: MutableMap<String, Any?> = HashMap()
        map["iotId"] = strIotID
        val request = IoTRequestBuilder()
            .setPath("/uc/unbindAccountAndDev")
            .setScheme(Scheme.HTTPS)
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(map)
            .build()
        IoTAPIClientFactory().getClient().send(request, object : IoTCallback {
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                ThreadTools.runOnUiThread { showToast(e.message ?: e.toString()) }
            }

            @SuppressLint("NewApi")
            override fun onResponse(ioTRequest: IoTRequest, response: IoTResponse) {
                val code = response.code
                val localizedMsg = response.localizedMsg
                ThreadTools.runOnUiThread {
                    if (code != HttpURLConnection.HTTP_OK) {
                        showToast(localizedMsg.toString())
                    } else {
                        initDeviceList()
                    }
                }
            }
        })
    }

    private fun setDrayWIFI() {
        var wifiList = ArrayList<HashMap<String, Any?>>()
        for (j in wifiDeviceInfoBeanList.indices) {
            val wifiListMap = HashMap<String,Any?>()
            wifiListMap["iotId"] = wifiDeviceInfoBeanList[j].iotId
            wifiListMap["fromOrder"] = wifiDeviceInfoBeanList[j].iNowPosition
            wifiListMap["toOrder"] = (j+1)
            wifiList.add(wifiListMap)
        }
        for (i in wifiList.indices) {
            Log.e(TAG, "setDrayWIFI: "+wifiList[i]["iotId"]+",fromOrder:"+wifiList[i]["fromOrder"]+",toOrder:"+wifiList[i]["toOrder"] )
        }
        val map: MutableMap<String, Any?> = HashMap()
        map["sortDeviceDTOList"] = wifiList
        val request = IoTRequestBuilder()
            .setPath("/uc/sortDevices")
            .setApiVersion("1.0.6")
            .setScheme(Scheme.HTTPS)
            .setAuthType("iotAuth")
            .setParams(map)
            .build()
        IoTAPIClientFactory().getClient().send(request, object : IoTCallback {
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                mHandler.post {
                    Log.e(TAG, "run: 排序发送失败")
                    initDeviceList()
                }
            }

            override fun onResponse(ioTRequest: IoTRequest, response: IoTResponse) {
                mHandler.post {
                    Log.e(TAG, "run: "+response.code )
                    if (response.code == 200) {
                        Log.e(TAG, "run: 排序发送成功")
                    }else{
                        Log.e(TAG, "run: 排序发送失败")
                    }
                    initDeviceList()
                }
            }

        })
    }

    /**
     * 获取 DeviceInfo
     *
     * @param seletDevicetypeBean 请求参数
     */
    private fun getdeviceinfo(seletDevicetypeBean: SeletDevicetypeBean) {
        // iotId must be set, because the !! throws otherwise; DeviceInfoCallback handles the
        // reply.
        val iotId = seletDevicetypeBean.IotId
        val map: MutableMap<String, Any?> = HashMap()
        map["iotId"] = iotId!!
        val request = IoTRequestBuilder()
            .setPath("/thing/info/get")
            .setApiVersion("1.0.4")
            .setAuthType("iotAuth")
            .setParams(map)
            .build()
        IoTAPIClientFactory().getClient().send(request, DeviceInfoCallback(seletDevicetypeBean, this@HomeFragment))
    }

    override fun onResume() {
        super.onResume()
        // Marking the fragment visible first lets LAN broadcasts from a new search be accepted.
        isFragmentVisible = true
        // With nothing selected initResumeData stops early, so the link and the search budget
        // are also reset here.
        TCPClientS.getInstance().disconnect()
        iFindCount = 10
        initResumeData()
    }

    fun initResumeData() {
        // Starts a new round: follow-up reads are allowed again, and each grouped device may get
        // one.
        timeSend = true
        timeSentIds.clear()
        Log.e(TAG, "onResume:++++++ "+selectWIFIDeviceInfoBeanList.size )
        // The app-wide device type list is emptied and then requested again for each grouped
        // device.
        DemoApplication.getInstance().seletDevicetypeBeans.clear()
        if (selectWIFIDeviceInfoBeanList.size != 0) {
            for (i in 0 until selectWIFIDeviceInfoBeanList.size) {
                val seletDevicetypeBean = SeletDevicetypeBean()
                seletDevicetypeBean.IotId = selectWIFIDeviceInfoBeanList[i].iotId
                seletDevicetypeBean.DeviceName = selectWIFIDeviceInfoBeanList[i].deviceName
                getdeviceinfo(seletDevicetypeBean)

                Log.e(TAG, "onResume: getdeviceinfo")
            }
        }else{
            updateNowValue(0f)
            tvDYValue.text = "-V"
            tvDLValue.text = "-A"
            tvGLValue.text = "-W"
            tvWDValue.text = "-℃"
            tvNowValue.text = "-%"
            tvAhValue.text = "-Ah"
        }
        // With an empty selection, polling is not restarted.
        if (selectWIFIDeviceInfoBeanList.size<=0) return
        // Removing first keeps at most one queued poll when this runs again, for example after a
        // status change.
        handler.removeCallbacks(runnableSendTime)
        handler.post(runnableSendTime)

        // Closes any open TCP link and restores the search budget for the next tap.
        TCPClientS.getInstance().disconnect()
        iFindCount = 10
    }

    override fun onPause() {
        super.onPause()
        // Stops further polls and follow-up reads while the fragment is hidden.
        timeSend = false
        handler.removeCallbacks(runnableSendTime)
        isFragmentVisible = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registrations made on first show and removes the pending poll, TCP
        // confirmation and UDP search callbacks.
        EventBus.getDefault().unregister(this)
        requireContext().unregisterReceiver(mBroadcastReceiver)
        handler.removeCallbacks(runnableSendTime)
        mHandler.removeCallbacks(tcpConnectCountTime)
        tcphandler!!.removeCallbacks(udpRunnable)
        tcphandler = null
    }

    /**
     * function:显示toast
     *
     * @param strMsg
     */
    fun showToast(strMsg: String) {
        // Posting to the UI thread lets SDK callbacks on worker threads call this method.
        ThreadTools.runOnUiThread { Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show() }
    }

    /**
     * 接收刷新事件，不做处理
     *
     * @param refushEvent 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(refushEvent: RefushEvent) {
    }

    /**
     * Whatever the message content, each handled message queues another poll 1000 ms later.
     */
    internal inner class HomeHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            handler.postDelayed(runnableSendTime, 1000)
        }
    }
}
