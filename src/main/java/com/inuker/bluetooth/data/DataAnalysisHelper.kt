/*
 * Parses hex-string replies from a device identified by its MAC, stores the values in a per-MAC
 * DeviceWorkInfo, and announces each update with a broadcast limited to this app's package.
 * Control enters through analysisPressValueByCan. It looks up or creates the device's record in
 * the shared deviceStateMap and points the shared deviceState at it. It then picks a parser from
 * the leading command code and, for D203, a two-character length field, and sends an Intent
 * carrying BLE_MAC so receivers can read the updated record. initDataInfo must run first: it
 * initialises the SDK and stores the Application, and parsing without it ends the process. All
 * state lives in the companion, so every instance sees the same map and flags.
 */
package com.inuker.bluetooth.data

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Process
import android.util.Log
import com.smart.datalibrary.data.http.InitSDK

/**
 * Holds a Context only to send broadcasts; the companion owns all device state, so the instance
 * itself carries nothing per device.
 */
class DataAnalysisHelper constructor(mContext: Context) {

    private val TAG = "DataAnalysisHelper"

    companion object {

        /**
         * Set on the first getInstance call; later calls return that same object and ignore the
         * Context they pass.
         */
        lateinit var dataAnalysisHelper: DataAnalysisHelper
        /**
         * 默认返回一个实例
         */
        @JvmStatic
        fun getInstance(con: Context): DataAnalysisHelper {
            if (!::dataAnalysisHelper.isInitialized) {
                dataAnalysisHelper = DataAnalysisHelper(con)
            }
            return dataAnalysisHelper
        }

        /**
         * The record last touched by analysisPressValueByCan; it is reassigned on every call, so
         * it refers to whichever MAC was parsed most recently, not to one fixed device.
         */
        var deviceState = DeviceWorkInfo("")
        /**
         * Keyed by MAC string; an entry is created the first time a MAC is seen and is never
         * removed here, so a record keeps earlier values when later frames update only some of its
         * fields.
         */
        var deviceStateMap = HashMap<String, DeviceWorkInfo>()

        /**
         * Non-null only after initDataInfo; analysisPressValueByCan treats it as its precondition.
         */
        private var dataApplication: Application? = null
        var nowReadLocaction = 0
        /**
         * Plain flags read and written only through the accessors below; nothing else in this file
         * changes them.
         */
        private var isD7 = false
        private var haveD7D8 = false

        /**
         * Must be called before any frame is parsed.
         */
        fun initDataInfo(con: Context, application: Application) {
            InitSDK(con, application)
            dataApplication = application
        }

        fun isD7(): Boolean {
            return isD7
        }

        fun setD7(isD7: Boolean) {
            Companion.isD7 = isD7
        }

        fun getHaveD7D8(): Boolean {
            return haveD7D8
        }

        fun setHaveD7D8(haveD7D8: Boolean) {
            Companion.haveD7D8 = haveD7D8
        }
    }

    /**
     * Assigned from the constructor argument in init; for the singleton this is the Context of the
     * first getInstance caller.
     */
    lateinit var mContext: Context
    private var strData: String? = null

    init {
        this.mContext = mContext
    }

    /**
     * 接收返回的数据
     */
    fun analysisPressValueByCan(mac: String, strData: String) {
        // If initDataInfo has not run, the process is ended at once, so no frame is ever parsed in
        // that state.
        if (dataApplication == null) {
            Process.killProcess(Process.myPid())
        }
        // Lookup-or-create: a new MAC gets a fresh record stored in the map, and a known MAC
        // reuses its record, so fields this frame does not touch keep their earlier values.
        if (deviceStateMap.get(mac) == null) {
            deviceState = DeviceWorkInfo(mac)
            deviceStateMap[mac] = deviceState
        } else {
            deviceState = deviceStateMap[mac]!!
        }
        // Frame layout as sliced here: chars 0-4 pick the command, chars 4-6 pick the sub-parser,
        // and chars from 6 up to the last four form the body passed on. For example "D2037C" +
        // body + "ABCD" gives strPreTwo "D203", strLength "7C" and strReal = body. Input shorter
        // than 10 chars makes these substring calls throw StringIndexOutOfBoundsException.
        val strPreTwo = strData.substring(0, 4)
        val strLength = strData.substring(4, 6)
        val strReal = strData.substring(6, strData.length - 4)
        Log.e(TAG, "analysisPressValueByCan strLength: $strLength")
        // The command code is matched case-sensitively, so a lowercase "d203" matches none of the
        // three branches and the frame is dropped without a broadcast; the length field below is
        // matched ignoring case. A length value not listed below likewise updates nothing and
        // sends nothing.
        if (strPreTwo.equals("D203", ignoreCase = false)) {
            if (strLength.equals("7C", ignoreCase = true)) {
                // Each branch parses into the device record first and only then broadcasts, so a
                // receiver that reads deviceStateMap for BLE_MAC sees the new values.
                deviceState.analysisRunDataInfo(strReal)
                mContext.sendBroadcast(
                    Intent("BROADCAST_RECVPIPE_TYPE_RUNINFO")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )

            } else if (strLength.equals("20", ignoreCase = true)) {
                deviceState.analysisRunDataInfoByLastBatteryValue(strReal)
                mContext.sendBroadcast(
                    Intent("BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )

            } else if (strLength.equals("52", ignoreCase = true)) {
                deviceState.analysisSetDataInfo(strReal)
                mContext.sendBroadcast(
                    Intent("BROADCAST_RECVPIPE_TYPE_SETINFO")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )

            } else if (strLength.equals("40", ignoreCase = true)) {   //读到板子版本
                deviceState.analyVersionDataInfo(strReal)
                mContext.sendBroadcast(
                    Intent("BROADCAST_RECVPIPE_TYPE_VERSION")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )

            } else if (strLength.equals("06", ignoreCase = true)) {
                deviceState.analyPwdDataInfo(strReal)
                mContext.sendBroadcast(
                    Intent("BROADCAST_RECVPIPE_TYPE_PWD")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )

            } else if (strLength.equals("12", ignoreCase = true)) {
                deviceState.analyJunHengStateInfo(strReal)
                mContext.sendBroadcast(
                    Intent("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )

            } else if (strLength.equals("0A", ignoreCase = true)) {
                deviceState.analyNewAlarmInfo(strReal)
                mContext.sendBroadcast(
                    Intent("BROADCAST_RECVPIPE_TYPE_READ_NEW_ALARM")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )
            } else if (strLength.equals("4A", ignoreCase = true)) {
                deviceState.analyDeviceParameterInfo(strReal)
                mContext.sendBroadcast(
                    Intent("BROADCAST_RECVPIPE_TYPE_READ_DEVICE_PARAMETER")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )
            } else if (strLength.equals("04", ignoreCase = true)) {
                // One length value carries two reply kinds, told apart by the body. Only when
                // chars 0-2 and chars 4-6 are both "00" is it parsed as communication mode and
                // protocol type; any other body, e.g. "0012..." or "01...", goes to
                // analyProductDate.
                val strTmp = strReal.substring(0, 2)
                if (strTmp.equals("00")) {
                    val strTmp3 = strReal.substring(4, 6)
                    if (strTmp3.equals("00")) {
                        deviceState.analyCommunicationModeProtocolTypeInfo(strReal)

                        mContext.sendBroadcast(
                            Intent("BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE")
                                .putExtra("BLE_MAC", mac)
                                .setPackage(mContext.packageName)
                        )
                    } else {
                        deviceState.analyProductDate(strReal)
                        mContext.sendBroadcast(
                            Intent("BROADCAST_READ_COMMUNICATION_PRODUCT_DATE")
                                .putExtra("BLE_MAC", mac)
                                .setPackage(mContext.packageName)
                        )
                    }
                } else {
                    deviceState.analyProductDate(strReal)
                    mContext.sendBroadcast(
                        Intent("BROADCAST_READ_COMMUNICATION_PRODUCT_DATE")
                            .putExtra("BLE_MAC", mac)
                            .setPackage(mContext.packageName)
                    )
                }
            } else if (strLength.equals("FE", ignoreCase = true)) {
                deviceState.analyHistoryInfo(strReal)
                mContext.sendBroadcast(
                    Intent("BROADCAST_READ_HISTORY_REPLY")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )
            } else if (strLength.equals("18", ignoreCase = true)) {
                deviceState.analySNCode(strReal)
                mContext.sendBroadcast(
                    Intent("BROADCAST_BMS_OTA_DATA_SNCODE")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )

            } else if (strLength.equals("02", ignoreCase = true)) {
                // The first four body chars are kept as text, and isCalefaction becomes true only
                // for exactly "0001"; "0000" or "0002" both give false.
                deviceState.residueTime = strReal.substring(0, 4)

                if (strReal.substring(0, 4).equals("0001"))
                    deviceState.isCalefaction = true
                else
                    deviceState.isCalefaction = false

                mContext.sendBroadcast(
                    Intent("BROADCAST_BMS_READ_RESIDUE_TIME")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )

            } else if (strLength.equals("FC", ignoreCase = true)) {
                deviceState.analyAliData00To7E(strReal)
                Log.e(TAG, "查询0x00~0x7D的回复: $mac,$strData")
                mContext.sendBroadcast(
                    Intent("BROADCAST_BMS_ALI_DATA_00TO7E")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )

            } else if (strLength.equals("E0", ignoreCase = true)) {
                deviceState.analyAliData80ToEF(strReal)
                Log.e(TAG, "查询0x36~0x7E的回复: $mac,$strData")
                mContext.sendBroadcast(
                    Intent("BROADCAST_BMS_ALI_DATA_80TOEF")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )
            } else if (strLength.equals("38", ignoreCase = true)) {
                // Four-char hex fields are parsed in base 16, e.g. "000A" becomes 10; a non-hex
                // field throws NumberFormatException.
                deviceState.fangdaozhuangtai=strReal.substring(0,4).toInt(16)
                deviceState.jiarezhuangtai=strReal.substring(4,8).toInt(16)
                Log.e(TAG, "加热开关64地址: "+ deviceState.jiarezhuangtai)
                mContext.sendBroadcast(
                    Intent("BROADCAST_READ_BLE_64")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )
                // This frame yields two broadcasts, and the second is sent only after chars 8-20
                // and 20-32 are parsed. A body shorter than 32 chars therefore throws here after
                // BROADCAST_READ_BLE_64 has already been sent.
                deviceState.analylastchongtime(strReal.substring(8,20))
                deviceState.analylastfangtime(strReal.substring(20,32))
                Log.e(TAG, "查询0x63~0x7e的回复: $strData")
                mContext.sendBroadcast(
                    Intent("BROADCAST_READ_BLE_63_7E")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )
            } else if (strLength.equals("22", ignoreCase = true)) {
                Log.e(TAG, "查询0xDF~0xEF的回复: $strData")
                // Body chars 0-12 are skipped, and the next five four-char fields go into separate
                // properties, with yaochiluoji kept as raw text. The same 12-32 range is then
                // passed whole to analystarDFTOEF.
                deviceState.jiesuozhuangtaikongzhi=strReal.substring(12,16).toInt(16)
                deviceState.junhengjiezhidianya=strReal.substring(16,20).toInt(16)
                deviceState.jiarekaiqiwendu=strReal.substring(20,24).toInt(16)
                deviceState.yaochiluoji=strReal.substring(24,28)
                deviceState.junhengbaobanbenqiyongkaiguan=strReal.substring(28,32).toInt(16)
                deviceState.analystarDFTOEF(strReal.substring(12, 32))
                Log.e(TAG, "查询0xDF~0xEF的回复: $strData")

                mContext.sendBroadcast(
                    Intent("BROADCAST_READ_BLE_DF_EF")
                        .putExtra("BLE_MAC", mac)
                        .setPackage(mContext.packageName)
                )
            }
        } else if (strPreTwo.equals("D206", ignoreCase = false)) {
            // Unlike the D203 path, this body starts at char 4, so it includes what D203 treats as
            // the length field; the register address is body chars 0-4 and the value is chars 4-8.
            // Example: "D20600D70001ABCD" gives strRealInfo "00D70001".
            val strRealInfo = strData.substring(4, strData.length - 4)
            // Guards only the 4-char address read; a 4-to-7-char body that matches 00D1, 00D2,
            // 00D7 or 00D8 still throws when the value at 4-8 is sliced.
            if (strRealInfo.length > 3) {
                val strTmp = strRealInfo.substring(0, 4)
                if (strTmp.equals("00D1", ignoreCase = true)) {
                    // The nested else branches test the address in turn; only the first match
                    // updates the record, and 00E6 is only logged.
                    deviceState.strCommunicationMode = strRealInfo.substring(4, 8).toInt(16)
                    mContext.sendBroadcast(
                        Intent("BROADCAST_READ_COMMUNICATION_MODE")
                            .putExtra("BLE_MAC", mac)
                            .setPackage(mContext.packageName)
                    )
                } else {
                    val strTmp = strRealInfo.substring(0, 4)
                    if (strTmp.equals("00D2", ignoreCase = true)) {
                        deviceState.strProtocolType = strRealInfo.substring(4, 8).toInt(16)
                        mContext.sendBroadcast(
                            Intent("BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE")
                                .putExtra("BLE_MAC", mac)
                                .setPackage(mContext.packageName)
                        )
                    } else {
                        val strTmp = strRealInfo.substring(0, 4)
                        if (strTmp.equals("00D7", ignoreCase = true)) {
                            deviceState.forceStart = strRealInfo.substring(4, 8).toInt(16)
                            mContext.sendBroadcast(
                                Intent("BROADCAST_WRITE_FORCESTART")
                                    .putExtra("BLE_MAC", mac)
                                    .putExtra("BROADCAST_BMS_WRITE_DATA_VALUE", strRealInfo.substring(4, 8))
                                    .setPackage(mContext.packageName)
                            )
                            Log.e("验证D7D8", "写D7的回复 $strData")
                        } else {
                            val strTmp = strRealInfo.substring(0, 4)
                            if (strTmp.equals("00D8", ignoreCase = true)) {
                                // A written value of 1 gives true; any other value, e.g. 0002,
                                // gives false.
                                deviceState.isCalefaction = strRealInfo.substring(4, 8).toInt(16) == 1
                                mContext.sendBroadcast(
                                    Intent("BROADCAST_WRITE_CALEFACTION")
                                        .putExtra("BLE_MAC", mac)
                                        .setPackage(mContext.packageName)
                                )
                                Log.e("验证D7D8", "写D8的回复 $strData")
                            } else {
                                val strTmp = strRealInfo.substring(0, 4)
                                if (strTmp.equals("00E6", ignoreCase = true)) {
                                    Log.e("00E6", "写00E6的回复 $strData")
                                }
                            }
                        }
                    }
                }
            }
            Log.e("TAG", "analysisPressValueByCan: $strRealInfo")
            // Runs for every D206 body of at least 8 chars, whichever address branch ran above, so
            // a matched address produces two broadcasts: the specific one and this generic one.
            // For "00D70001" the extras are D206 = "D7" and value "0001".
            if (strRealInfo.length >= 8) {
                deviceState.setDataInfoResult(strRealInfo.substring(0, 8))
                mContext.sendBroadcast(
                    Intent("BROADCAST_BMS_WRITE_DATA")
                        .putExtra("BLE_MAC", mac)
                        .putExtra("D206", strRealInfo.subSequence(2, 4))
                        .putExtra("BROADCAST_BMS_WRITE_DATA_VALUE", strRealInfo.substring(4, 8))
                        .setPackage(mContext.packageName)
                )
                Log.e("TAG", "analysisPressValueByCan: 收到写数据的回复")
            }
        } else if (strPreTwo.equals("D210", ignoreCase = false)) {
            // Only announces the reply for BLE_MAC; the body is logged but not stored in the
            // record.
            Log.e("TAG", "analysisPressValueByCan: 写多个的回复$strReal")
            mContext.sendBroadcast(
                Intent("BROADCAST_WRITE_COMMUNICATION_SOC_ALARM")
                    .putExtra("BLE_MAC", mac)
                    .setPackage(mContext.packageName)
            )
        }
    }

}
