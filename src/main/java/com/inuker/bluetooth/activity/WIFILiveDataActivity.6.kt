package com.inuker.bluetooth.activity

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.ListView
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.view.AreaSecurityCodeWindow
import com.smart.datalibrary.data.http.HttpHelper
import com.smart.datalibrary.data.http.data.FirmwareInfoResult
import util.Utils

class WIFILiveDataActivity : BaseActivity() {

    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow

    lateinit var firmwareInfoResult: FirmwareInfoResult

    private lateinit var imgZhiZhen: ImageView

    private var SEND_TYPE_DEFAULT: Int      //默认状态
    private var retrySum: Int = 0                       //重试次数
    /**
     * Counts consecutive rejected replies for the current data row and is reset when a row is
     * accepted.
     */
    private var yiChang: Int = 0                        //重试次数

    private var needShowHint = false

    fun getYiChang(): Int {
        return yiChang
    }

    fun setYiChang(yiChang: Int) {
        this.yiChang = yiChang
    }

    fun getOldDevice(): Boolean {
        return oldDevice
    }

    fun setOldDevice(oldDevice: Boolean) {
        this.oldDevice = oldDevice
    }

    //旧设备：true  新设备:false
    private var oldDevice = false

    private val SEND_TYPE_BOOT_REQUEST: Int     //bootloader升级请求
    private val SEND_TYPE_BOOT_CHECK: Int       //设备状态发送应答
    private val SEND_TYPE_FLASH_CLEAR: Int      //flash擦除升级包大小
    private val SEND_TYPE_BOOT_DATA: Int        //升级包数据传输
    private val SEND_TYPE_BOOT_FINISH: Int      //结束升级
    /**
     * Holds the OTA step whose reply is expected next. runUpdateStep moves it forward only after a
     * reply is accepted.
     */
    private var sendDataType = 0        //OTA外层步骤
    private var OTADataList: ArrayList<String> = ArrayList()
    /**
     * Index of the next OTADataList row to send. It advances only when the device accepts the
     * current row.
     */
    private var OTADataListRow: Int = 0

    var broadcastReceiver: BroadcastReceiver

    private var OTARetryRunnable: Runnable

    //处理OTA各步骤的设备应答
    private fun runUpdateStep(iStep: Int, strData: String) {
        when (iStep) {
            SEND_TYPE_BOOT_REQUEST -> {    //bootloader升级请求
                oldDevice = true
                // The second-to-last byte of the reply (characters length-4 to length-2) marks the
                // device type. Only "5A", in either case, means a new device; any other value
                // leaves oldDevice true. The reply must be at least 4 characters long.
                if (strData.substring(strData.length - 4, strData.length - 2)
                        .equals("5A", ignoreCase = true)
                ) {
                    oldDevice = false
                }
                val strDev1 = strData.substring(strData.length - 4, strData.length - 2)
                Log.e("TAG", "onReceive: 新旧设备特征" + strDev1 + "{strDev}")
                retrySum = 0
                // Once the device answers the boot request, the pending retry is cancelled before
                // the package is split.
                mHandler!!.removeCallbacks(OTARetryRunnable)
                fileSplit()
            }
            SEND_TYPE_BOOT_CHECK -> {     //设备状态发送应答
                // In the default state, a status reply is only used to show the hint once.
                // needShowHint is cleared so later replies do not reopen the dialog.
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
                        // Removing before posting keeps at most one pending copy of the retry
                        // runnable. Without it, a late reply could queue a second send of the same
                        // step.
                        mHandler!!.removeCallbacks(OTARetryRunnable)
                        mHandler!!.post(OTARetryRunnable)
                    }
                }
            }
            SEND_TYPE_FLASH_CLEAR -> {    //flash擦除应答
                if (analysisBMSOTAReply(strData)) {
                    sendDataType = SEND_TYPE_BOOT_DATA
                    retrySum = 0
                    mHandler!!.removeCallbacks(OTARetryRunnable)
                    mHandler!!.post(OTARetryRunnable)
                }
            }
            // Reply hex characters 8 to 10 hold the device's verdict on the last row; 0x01 means
            // it was accepted. A reply shorter than 10 characters throws
            // StringIndexOutOfBoundsException, and non-hex text there throws
            // NumberFormatException.
            SEND_TYPE_BOOT_DATA -> {    //升级包数据传输应答
                val strRes = strData.substring(8, 10)
                if (strRes.toInt(16) == 1) {
                    // A successful row clears yiChang, so the three-retry limit applies to each
                    // row separately, not to the whole transfer.
                    OTADataListRow++

                    yiChang = 0
                    // The step switches to finish only once the last row has been acknowledged.
                    // The retry runnable posted below then sends the finish command rather than
                    // another row.
                    if (OTADataListRow >= OTADataList.size) {
                        //下载进度
                        sendDataType = SEND_TYPE_BOOT_FINISH
                    }

                    retrySum = 0
                    mHandler!!.removeCallbacks(OTARetryRunnable)
                    mHandler!!.post(OTARetryRunnable)
                } else {
                    // Retries happen while yiChang is 0, 1 or 2, so one row is re-sent at most
                    // three times. The fourth rejection in a row shows the failure dialog and
                    // posts no further retry.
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
            // A good finish reply returns the flow to SEND_TYPE_DEFAULT, cancels any pending retry
            // and reports success through BMSOTAResult(true).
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
        val errorInfo: ArrayList<String?> = ArrayList()
        if (strState != "0") {
            // iNumber counts bits from the opposite end of the 16-bit word: iNumber 15 maps to
            // case 0 and iNumber 0 to case 15. A state of "0", or an index with no case, gives an
            // empty list. At most one message is ever added.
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
        val errorInfo: ArrayList<String?> = ArrayList()
        if (strState != "0") {
            // Only cases 0 to 11 exist here, so iNumber 0 to 3 always yields an empty list.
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
        val errorInfo: ArrayList<String?> = ArrayList()
        if (strState != "0") {
            // Only iNumber 12 to 15 (cases 3 to 0) produce a message.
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

    var historyTimeOut: Runnable

    private fun startAnimator(start: Float, end: Float, animTime: Long) {
        val animator = ValueAnimator.ofFloat(start, end)
        animator.setDuration(animTime)
        animator.addUpdateListener { animation ->
            val value: String = animation.getAnimatedValue().toString()
            // The animated value is passed through toString and back to Float before being used as
            // the rotation.
            imgZhiZhen.rotation = value.toFloat()
        }
        animator.start()
    }

    public override fun onResume() {
        super.onResume()
    }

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
        // Each item ends up 20 px taller: 10 in the loop and 10 more here. One extra 20 is added
        // for the whole list. Example: 3 items of 50 px with a 2 px divider give 180 + 4 + 30 + 20
        // = 234. With no items the result is 20 minus one divider height.
        params.height = (totalHeight
                + listView.dividerHeight * (listAdapter.count - 1))+listAdapter.count*10+20
        listView.layoutParams = params
    }

    var safetyCode: String

    /**
     * 获取输入安全码
     */
    fun getSecurityCode() {
        // A new window is built on every call, replacing the previous reference.
        areaSecurityCodeWindow = AreaSecurityCodeWindow(
            mContext,
            R.style.dialog_style,
            object : AreaSecurityCodeWindow.PeriodListener{
                override fun refreshListener(code: String) {
                    // The firmware query starts before safetyCode is stored, so safetyCode is not
                    // yet set while the request is being made.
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
        // The device iotId is used unless a state entry exists and its SNCode passes
        // Utils.SNCodeCheck.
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
                // This cast throws ClassCastException if the callback delivers anything other than
                // a FirmwareInfoResult.
                firmwareInfoResult = strResultInfo as FirmwareInfoResult
                showFirmwareInfo(firmwareInfoResult)
            }

            override fun onError(iCode: Int, strErrorInfo: String?) {
                // A null error text is appended as the word "null". A failed query is also
                // reported as a failed OTA result.
                showToast(getString(R.string.chaxun_gujian_shibai)+strErrorInfo)
                BMSOTAResult(false)
            }
        })
    }
    companion object {
         /**
          * Reading this before liveDataActivity is assigned throws
          * UninitializedPropertyAccessException.
          */
         val instance: WIFILiveDataActivity
            get() = liveDataActivity

        lateinit var liveDataActivity: WIFILiveDataActivity
    }

}
