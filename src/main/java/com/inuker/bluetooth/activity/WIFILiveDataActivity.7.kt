package com.inuker.bluetooth.activity

import android.util.Log
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.BaseVolume
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.fragment.HomeFragment
import com.inuker.bluetooth.view.AreaDownloadFirmwareWindow
import com.smart.datalibrary.data.http.HttpHelper
import com.smart.datalibrary.data.http.data.FirmwareInfoResult
import java.io.File
import java.io.FileReader
import java.util.Locale
import java.util.Scanner
import util.Utils

/**
 * The companion instance is a lateinit, so getInstance() throws until liveDataActivity has been
 * assigned.
 */
class WIFILiveDataActivity : BaseActivity()
{
    companion object {
        lateinit var liveDataActivity: WIFILiveDataActivity

        fun getInstance(): WIFILiveDataActivity {
            return liveDataActivity
        }
    }

    var OTADataList: ArrayList<String> = ArrayList()
    var strFileCheckSum: String = ""
    var OTARetryRunnable: Runnable
    private var areaDownloadFirmwareWindow: AreaDownloadFirmwareWindow? = null
    private var oldDevice = false

    var SEND_TYPE_DEFAULT: Int
        private set
    val SEND_TYPE_BOOT_REQUEST: Int
    val SEND_TYPE_BOOT_CHECK: Int
    var OTADataListRow = 0
    val SEND_TYPE_FLASH_CLEAR: Int
    val SEND_TYPE_BOOT_DATA: Int
    val SEND_TYPE_BOOT_FINISH: Int
    var sendDataType = 0
    var sended = false
    var retryResolutionFile = false
    val checkOTAStateRunnable: Runnable
    private var safetyCode = ""
    var timeStamp: Long = 0


    fun showFirmwareInfo(firmwareInfoResult: FirmwareInfoResult) {
        areaSecurityCodeWindow!!.dismiss()
        // Integer division truncates to whole KB. For example, a fileSize of 1500 shows as "1KB"
        // and 900 shows as "0KB".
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
                            downloadFile()
                            loadingDialog.showAndMsg("0%")
                            val wakeLock = WIFIMainControlActivity.getInstance().wakeLock
                            // The wake lock is taken with !!, so this throws if
                            // WIFIMainControlActivity has none.
                            wakeLock!!.acquire()
                        }
                    }

                })
        // The firmware window is not shown while a transfer's loading dialog is already on screen.
        if (!loadingDialog.isShowing) {
            areaDownloadFirmwareWindow!!.show()
        }
    }

    fun downloadFile() {
        // The file name comes from firmwareInfoResult. The download is refused unless the resolved
        // path stays strictly inside cacheDir.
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
        // The result is reported under the device's SN code when deviceStateMap holds a valid one.
        // Otherwise it uses the iotId.
        var iotId = deviceInfo!!.iotId
        if (DataAnalysisHelper.deviceStateMap.get(deviceInfo!!.iotId) != null) {
            if (Utils.SNCodeCheck(DataAnalysisHelper.deviceStateMap.get(deviceInfo!!.iotId)!!.sNCode)) {
                iotId = DataAnalysisHelper.deviceStateMap.get(deviceInfo!!.iotId)!!.sNCode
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

        val scanner = Scanner(FileReader(s19File.path))
        // Only S3 records are kept. Every other record type is skipped and does not count toward
        // the checksum.
        while (scanner.hasNextLine()) {
            val nextLine = scanner.nextLine()
            val substring = nextLine.substring(0, 2)
            if (substring.equals("S3", true)) {

                val bytes = nextLine.toByteArray()
                for (everyB in bytes) {
                    // The checksum sums the ASCII characters of each kept line as written, not the
                    // decoded record bytes.
                    fCheckSum += everyB
                }
                OTADataList.add(nextLine)
            }
        }

        // The file checksum is formatted as 8 hex digits, so BOOT_CHECK can send it as 4 bytes.
        // For example, 0x0001A2B3 becomes "0001A2B3".
        strFileCheckSum = String.format(Locale.ENGLISH, "%08X", fCheckSum)
        Log.e("LiveDataActivity", "升级文件拆包完成，共${OTADataList.size}行，总的校验和：${strFileCheckSum},fileSplit: s19File.path=${s19File.path}")

        // A new transfer starts from the first row with a fresh retry count. It begins at
        // BOOT_CHECK and is posted immediately.
        OTADataListRow = 0
        retrySum = 0
        sendDataType = SEND_TYPE_BOOT_CHECK
        mHandler.post(OTARetryRunnable)
    }

    fun OTASendDataOrder(number: Int) {
        Log.e("LiveDataActivity", "OTASendDataOrder: $number")
        // Frame layout is [0]=0xA5, [1]=0x40, [2]=command, [3]=payload length, then the payload,
        // then one checksum byte. That gives 4+8+1=13 bytes.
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
            for (i in 0 until 4) {
                // The hex string is sent big-endian. "0001A2B3" fills bytes 4..7 with 00 01 A2 B3.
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
        if (OTADataList.size < 1) {
            // If no rows are parsed, the sequence is restarted from BOOT_REQUEST once. A second
            // empty attempt shows the failure dialog and stops.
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
        var rowData = OTADataList[OTADataListRow]
        val bytes = rowData.toByteArray()
        if (oldDevice) {
            var alreadySplectRow = 0
            var splectRow = 0
            // A row of n bytes needs ceil(n/8) packets. For example, 43 bytes gives 5 full packets
            // plus one with 3 bytes and 5 zeros.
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
            val sf32wb32ByteData = ByteArray(48)
            // A row longer than 48 bytes makes arraycopy throw. Rows must fit the 48-byte payload.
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
        val dataByte = ByteArray(sendByteData.size - 1)
        System.arraycopy(sendByteData, 0, dataByte, 0, dataByte.size)
        // The checksum covers every byte except the last, and it is stored in that last byte.
        val check = makeCheckSumByBytes(dataByte)
        sendByteData[sendByteData.size - 1] = check
        Log.e("LiveDataActivity", "OTASendDataOrder: 转成字符${BaseVolume.bytesToHexString(sendByteData)}")
    }

    private fun isInCacheDir(file: File): Boolean {
        val basePath = cacheDir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        // Paths are canonical, so ".." segments and symlinks are resolved first. The trailing
        // separator rejects cacheDir itself and siblings such as "cache2".
        return targetPath.startsWith(basePath + File.separator)
    }

    fun makeCheckSumByBytes(bytes: ByteArray): Byte {
        var checkSum = 0
        for (everyByte in bytes) {
            checkSum += everyByte
        }
        // Only the low 8 bits survive. For example, A5 40 01 08 sums to 0xEE: the signed sum is
        // -18, and -18.toByte() is 0xEE.
        return (checkSum % 256).toByte()
    }

    var retrySum = 0
    fun analysisBMSOTAReply(data: String): Boolean {
        var state = false
        // The reply is a hex string. Characters 8..10 are the fifth byte, and 1 means success.
        val code = data.substring(8, 10).toInt(16)
        if (code == 1) {
            state = true
        }
        if (!state) {
            // On failure, the fifth and sixth bytes are shown as the error code.
            val errorCode = data.substring(8, 12)
            showToast("error,code$errorCode")
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
                // Retries stop and sendDataType returns to default, so no further OTA step is
                // sent.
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
        // Device info is uploaded at most once per activity after a successful call. Failures
        // leave sended false, so a later call tries again.
        if (!sended) {
            if (DataAnalysisHelper.deviceStateMap.get(deviceInfo!!.iotId) != null) {
                if (Utils.SNCodeCheck(DataAnalysisHelper.deviceStateMap.get(deviceInfo!!.iotId)!!.sNCode)) {
                    var deviceType = 1
                    // This product key selects deviceType 2. Every other key sends 1.
                    if (HomeFragment.getInstance().nowCkDeviceInfoBean!!.productKey.equals("a1tL1peZPEG", true)) {
                        deviceType = 2
                    }
                    HttpHelper.getInstance().SaveThing(DemoApplication.getInstance().language,
                            HomeFragment.getInstance().nowCkDeviceInfoBean!!.nickName,
                            DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.sNCode,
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

}
