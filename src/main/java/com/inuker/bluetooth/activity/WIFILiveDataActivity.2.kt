package com.inuker.bluetooth.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.TextView
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.NEWBLE.NetworkUtils
import com.inuker.bluetooth.SharedPreferencesUtil
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.BaseVolume
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.fragment.HomeFragment
import com.inuker.bluetooth.view.AreaCountDownWindow
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Timer

// This file is one part of the WIFILiveDataActivity class. It holds the fields and the
// broadcast handling, the OTA and check runnables, and the timers that the constructor sets up.
// Members used here but declared in other parts of the class:
//   fun getGraidAdapter(): DianChiNumberAdapter
//   private fun updateUIByData()
//   private fun runUpdateStep(iStep: Int, strData: String)
//   fun getOTADataListRow(): Int
//   fun OTASendDataOrder(number: Int)
//   fun getRetrySum(): Int
//   fun setRetrySum(retrySum: Int)
//   fun makeCheckSumByBytes(bytes: ByteArray): Byte
//   fun sendSaveThing()
//   fun sendSaveThingInfo()
//   fun getISendNumber(): Int
//   fun setISendNumber(iSendNumber: Int)
//   fun sendEmailWindow()
//   fun getDeviceInfo(): CKDeviceInfoBean
//   fun sendData(strData: String)
class WIFILiveDataActivity : BaseActivity() {

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var areaCountDownWindow : AreaCountDownWindow
    var isCheckOTAOrder = 0
    /**
     * Both lazies lock on the same string literal, so their first initialisations are serialised
     * together.
     */
    private val countDownTimer by lazy("newtag") { CountDownTimerHelper(this@WIFILiveDataActivity) }
    private val countDownTimer2 by lazy("newtag") { CountDownTimer2Helper(this@WIFILiveDataActivity) }
    private lateinit var tvBLEName : TextView

    // 接收蓝牙回复
    private var broadcastReceiver: android.content.BroadcastReceiver = object :
        BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.e("TAG", "wifiLiveData onReceive: $action")

            // These two checks are not chained to the MAC block, so these broadcasts still reach
            // the BLE_MAC test below and match none of its actions.
            if (action.equals("BROADCAST_SEND_CHANGE_NAME", ignoreCase = true)) {
               // 改名广播
                val strMac = intent.getStringExtra("MAC")
                // If STATE is missing it counts as failure, and the shown name is left alone.
                val isOK = intent.getBooleanExtra("STATE",false)
                if (deviceInfo.iotId.equals(strMac,ignoreCase = true)){
                    if (isOK){
                        // The broadcast carries no new name, so the label shows whatever nickname
                        // deviceInfo already holds.
                        tvBLEName.text = deviceInfo.nickName
                    }
                }

            }

            if (action.equals("BROADCAST_SEND_E_MAIL_REPLY",ignoreCase = true)){
                // A toast appears only while the main control screen is visible.
                if (WIFIMainControlActivity.instance.isShowActivity){
                    // If REPLY is missing it counts as success.
                    if (intent.getBooleanExtra("REPLY", true)) { //应答
                        showToast(getString(R.string.fasong_chenggong))
                    }else{
                        showToast(getString(R.string.fasong_shibai2))
                    }
                }

            }

            val temp_MAC = intent.getStringExtra("BLE_MAC")
            // All actions below apply only to broadcasts from the device this screen shows.
            if (temp_MAC.equals(deviceInfo.iotId,ignoreCase = true)) {
                if (action.equals("BROADCAST_BMS_OTA_DATA", ignoreCase = true)) {
                    // The !! throws if the broadcast has no BMSOTADATA extra.
                    val strData = intent.getStringExtra("BMSOTADATA")!!
                    // The frame is a hex string: the first 24 characters are 12 bytes and
                    // characters 24–25 are their checksum. Shorter frames are ignored, and a bad
                    // checksum drops the frame without touching the retry timer.
                    if (strData.length >= 26) {
                        val strMakeCheckSum = strData.substring(24, 26)
                        val strMakeCheckSumData = strData.substring(0,24)
                        if (!strMakeCheckSum.equals(NetworkUtils.makeCheckSum(strMakeCheckSumData),ignoreCase = true)){
                            Log.e("LiveDataActivity", "onReceive: 收到BMSOTA升级的指令，结果校验没通过")
                            return
                        }

                        // Progress is the row index over the package size. For example, row 50 of
                        // 200 rows shows "25.00%".
                        if (OTADataListRow > 1){
                            var re_two = DecimalFormat("0.00")
                            val strNumber = re_two.format(OTADataListRow.toDouble()/OTADataList.size*100 ) +"%"
                            loadingDialog.showAndMsg(strNumber)
                        }
                        // A valid reply cancels the pending resend and resets the retry count, so
                        // only consecutive timeouts count toward the limit.
                        mHandler.removeCallbacks(OTARetryRunnable)
                        retrySum = 0

                        // The byte at hex characters 4–5 is parsed in base 16 and picks the
                        // upgrade step. For example, "02" gives 2.
                        val strLength = strData.substring(4, 6).toInt(16)
                        //这里是BMS 升级的程序
                        runUpdateStep(strLength, strData)

                    }
                }else if ( action.equals("BROADCAST_SEND_PID",ignoreCase = true)){

                }else if (action.equals("BROADCAST_BMS_ALI_DATA_00TO7E",true)){
                    // 请求模块返回
                    if (WIFIMainControlActivity.instance != null && WIFIMainControlActivity.instance.nowShowViewNumber == 1) {
                        // Data arriving here means the module is not in upgrade mode, so the
                        // upgrade-state polling stops.
                        mHandler.removeCallbacks(checkOTAStateRunnable)//这条收到数据，说明不在升级模式
                        updateUIByData()
                        if (WIFIMainControlActivity.instance.isDeveloperMode){
                            // In developer mode every data frame re-runs the controller password
                            // check.
                            WIFIMainControlActivity.instance.isDeveloperMode = true
                            WIFIMainControlActivity.instance.checkCtrPwdToSetValue()
                        }

                        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.sNCode.length == 0) {
                        }

                        // The countdown window opens only for 1–180 and only if it is not already
                        // showing, so later frames do not reset its time.
                        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.forceStart in 1..180){
                            if (!areaCountDownWindow.isShowing){
                                areaCountDownWindow.show()
                                areaCountDownWindow.setTime(DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.forceStart)
                            }
                        }

                        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.mOSTemperature < 0xFFD7 && DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.mOSTemperature > 0){
                        }

                        if(!SharedPreferencesUtil.queryBooleanValue(sharedPreferences,"isupdate")){

                        }
                        // Both save requests are sent on every data frame that arrives while view
                        // 1 is shown.
                        sendSaveThing()
                        sendSaveThingInfo()
                    }
                }
                else if (action.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO", true)){
                    //模块读取运行状态信息
                    if (WIFIMainControlActivity.instance != null && WIFIMainControlActivity.instance.nowShowViewNumber == 1) {
                        mHandler.removeCallbacks(checkOTAStateRunnable)//这条收到数据，说明不在升级模式
                        var sendData = CreateCtrDataHelper.getReadDataByLocNumber(169,32)
                        sendData(sendData)
                        return
                    }
                }else if (action.equals("BROADCAST_RECVPIPE_TYPE_VERSION", true)){
                    if (WIFIMainControlActivity.instance != null && WIFIMainControlActivity.instance.nowShowViewNumber == 1) {
                        // A count above 0x20 means there are battery cells past the first 32.
                        // Their voltages are read first, and the LAST_BATTERY_V reply then issues
                        // the same 201/3 read that the other path sends here.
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
                        // Indices from 0x20 up to the count take lastBatteryVArray from index 0.
                        // For example, a count of 0x24 fills list slots 32–35 from array slots
                        // 0–3, so the adapter list must hold at least that many entries.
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

                            // Any password other than the default triggers the password check. The
                            // 100/1 read below is sent either way.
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
                        sendSaveThing()
                    }
                }
                else if(action.equals("BROADCAST_BMS_OTA_DATA_SNCODE", true)){
                    if (WIFIMainControlActivity.instance != null && WIFIMainControlActivity.instance.nowShowViewNumber == 1) {
                        Log.e("LiveDataActivity", "收到设备SN码的回复")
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
    var oldDevice = true
    /**
     * This runs on the UI thread because it dismisses a dialog and shows a window. It reports that
     * there are no alarm records and then offers the email window.
     */
    private var historyTimeOut = Runnable {
        runOnUiThread(Runnable {
            loadingDialog.dismiss()
            showToast(getString(R.string.meiyou_lishi_gaojing_jilu))
            sendEmailWindow()});

    }
    private var safetyCode = ""

    var OTADataList = ArrayList<String>()
    private var strFileCheckSum = ""
    /**
     * The OTA steps in order. sendDataType holds the current step so that a retry resends the same
     * order.
     */
    private val SEND_TYPE_BOOT_REQUEST = 1  //请求升级
    private val SEND_TYPE_BOOT_CHECK = 2    //升级包校验头
    private val SEND_TYPE_FLASH_CLEAR = 3   //清理FLASH
    private val SEND_TYPE_BOOT_DATA = 4     //升级包数据
    private val SEND_TYPE_BOOT_FINISH = 5   //升级包完毕
    var SEND_TYPE_DEFAULT = 0
    var sendDataType = SEND_TYPE_DEFAULT

    /**
     * Each firing counts one timeout. Firings one to three resend the current sendDataType and
     * re-arm for 3 s. The fourth firing gives up with a toast, so a silent device is abandoned
     * after about 12 s.
     */
    var OTARetryRunnable = Runnable {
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

    private var needShowHint = true
    /**
     * While isCheckOTAOrder is 0 this reposts itself every second. The 00TO7E and RUNINFO replies
     * remove it, so any normal data frame ends the loop.
     */
    var checkOTAStateRunnable = Runnable {
        runOnUiThread(Runnable {
            //每隔1秒组装查询升级状态的指令，收到模组数据时会被移除
            if (isCheckOTAOrder == 0) {
                // The frame is 13 bytes: header A5 40 02 08, eight zero bytes, then a checksum
                // over the first 12 bytes.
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
     * then SN (87, 12). After the third read ISendNumber returns to 0 and nothing is reposted.
     */
    private var checkDateManufactureAndSNCodeRunnable = Runnable {
        if (ISendNumber == 0){//查询生产日期
            Log.e("LiveDataActivity", "查询设备生产日期....")
            var instructions =CreateCtrDataHelper.getReadDataByLocNumber(204,2)
            sendData(instructions)
            ISendNumber++
            mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
            mHandler.postDelayed(checkDateManufactureAndSNCodeRunnable,50)
        }else if(ISendNumber == 1){
            Log.e("LiveDataActivity", "查询均衡状态！！！")
            var instructions =CreateCtrDataHelper.getReadDataByLocNumber(62,9)
            sendData(instructions)
            ISendNumber++
            mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
            mHandler.postDelayed(checkDateManufactureAndSNCodeRunnable,50)
        }else if(ISendNumber == 2){
            Log.e("LiveDataActivity", "查询设备SN\ufffd?...")
            var instructions =CreateCtrDataHelper.getReadDataByLocNumber(87,12)
            sendData(instructions)
            ISendNumber = 0
            mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
        }
    }
    /**
     * 180000 ms is 3 minutes.
     */
    private val lTimeOut: Long = 180000
    var otaTimer: Timer = Timer()
    

    companion object {
        // getInstance throws if it is called before this has been assigned.
        lateinit var liveDataActivity: WIFILiveDataActivity
        fun getInstance(): WIFILiveDataActivity {
            return liveDataActivity
        }
    }

}
