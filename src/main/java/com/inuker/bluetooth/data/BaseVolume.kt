/*
 * Holds the app's shared constants: broadcast action names, stored preference keys, protocol
 * command heads written as hex text, and connection, push and upgrade codes. It also offers static
 * helpers for hex and byte conversion, a CRC16 checksum over hex text, version comparison and
 * reading the current Wi-Fi SSID. getCRC parses its input through hexStringToBytes, which maps
 * each character pair through charToByte. The object keeps no mutable state, and only getVersion
 * and getWIFISSID ask the Android system for anything.
 */
package com.inuker.bluetooth.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log
import java.util.Locale

object BaseVolume {
    @JvmField
    val PARALLEL_CONNECTION_TYPE = 0x01
    @JvmField
    val SERIES_CONNECTION_TYPE = 0x02
    @JvmField
    val SINGLE_UNIT_TYPE = 0x00

    /**最大连接数*/
    @JvmField
    val MAXIMUM_CONNECTION_NUMBER = 6
    /**最大连接数_单机类型*/
    @JvmField
    val MAXIMUM_CONNECTION_NUMBER_SINGLE_UNIT = 1
    /**蓝牙连接状态*/
    const val BLE_CONNECT_STATE = "BLE_CONNECT_STATE"
    /**有线连接设备ID*/
    const val TCP_LAN_ID =  "TCP_LAN_ID"
    /**帐号*/
    const val SHARED_USER_PHONE =  "SHARED_USER_PHONE"
    /**密码*/
    const val SHARED_USER_PWD =  "SHARED_USER_PWD"
    /**自动登录*/
    const val SHARED_AUTO_LOGIN =  "SHARED_AUTO_LOGIN"
    /**当前连接后名*/
    const val SHARED_CONNECT_WIFI_SSID =  "SHARED_CONNECT_WIFI_SSID+"
    /**蓝牙连接失败*/
    const val BLE_CONNECT_FAIL = 2
    /**蓝牙连接成功*/
    const val BLE_CONNECT_SUCCEED = 1
    /**蓝牙正在连接*/
    const val BLE_CONNECTING = 0
    /**查询BMSAPP无收阶段性版本得版本号得命令头*/
    const val CMD_HEAD_WRITE_BIN_OTA_UP_RESULT = "0F01"
    /**查询bin文件升级状态*/
    const val CMD_HEAD_WRITE_BIN_OTA_CHECK_STATE = "0F05"
    /**查询ota升级状态*/
    const val CMD_HEAD_WRITE_BIN_OTA_ALL = "8110"
    /**查询ota更新ID反馈*/
    const val CMD_HEAD_WRITE_BIN_OTA_ALL_REPLY = "5110"
    /**发送bin升级通信*/
    const val CMD_HEAD_WRITE_BIN_OTA_SEND_FILE = "0F02"
    /**发送bin升级通信*/
    const val CMD_HEAD_WRITE_BIN_OTA_SEND_FILE_REPLY = "0F04"
    /**发送bin升级通信*/
    const val CMD_HEAD_WRITE_BIN_OTA_OVER = "0F03"
    /**建议使用*/
    const val CMD_BMS_OTA_COMMUNICATION_ADDRESS = "01"
    /**d2控制头可供读取变量内的命令*/
    const val CMD_HEAD_READ = "D203"
    /**d2控制头可供写入变量内的命令*/
    const val CMD_HEAD_WRITE = "D206"
    /**A501 status 命令返回头*/
    const val CMD_BMS_OTA_HEAD_FAILURE = "A501"
    /**升级固件  a500 data len  strmd5 返回头*/
    const val CMD_BMS_OTA_HEAD = "A5FF"
    /**d2控制头可供写入变量内的命令*/
    const val CMD_HEAD_WRITE_ALL = "D210"
    /**发送历史记录返回结果*/
    const val BROADCAST_READ_HISTORY_REPLY: String = "BROADCAST_READ_HISTORY_REPLY"
    /**E-mail返回结果*/
    const val BROADCAST_SEND_E_MAIL_REPLY = "BROADCAST_SEND_E_MAIL_REPLY"
    /**蓝牙连接上来的接收管道*/
    const val BROADCAST_RECVPIPE = "BROADCAST_RECVPIPE"
    /**发送执行命令*/
    const val COMMAND_SEND_START = "COMMAND_SEND_START"
    /**发送时间结束*/
    const val COMMAND_SEND_TIMEOUT = "COMMAND_SEND_TIMEOUT"
    /**发送停止*/
    const val COMMAND_SEND_STOP = "COMMAND_SEND_STOP"
    /**设备返回密码错误*/
    const val BROADCAST_RECVPIPE_TYPE_PWD = "BROADCAST_RECVPIPE_TYPE_PWD"
    /**设备参数*/
    const val BROADCAST_RECVPIPE_TYPE_READ_DEVICE_PARAMETER = "BROADCAST_RECVPIPE_TYPE_READ_DEVICE_PARAMETER"
    /**读取最新的报警数据状态*/
    const val BROADCAST_RECVPIPE_TYPE_READ_NEW_ALARM = "BROADCAST_RECVPIPE_TYPE_READ_NEW_ALARM"
    /**蓝牙连接状态*/
    const val BROADCAST_RECVPIPE_TYPE_BLE_STATE = "BROADCAST_RECVPIPE_TYPE_BLE_STATE"
    /**蓝牙MAC*/
    const val BROADCAST_RECVPIPE_TYPE_BLE_MAC = "BROADCAST_RECVPIPE_TYPE_BLE_MAC"
    /**查询君衡泽信息*/
    const val BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE = "BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE"
    /**自动设置君衡泽强制充电*/
    const val BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_SET = "BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_SET"
    /**密码已改为1111*/
    const val BROADCAST_RECVPIPE_TYPE_SETI_PWD = "BROADCAST_RECVPIPE_TYPE_SETI_PWD"
    /**密码准备重置*/
    const val BROADCAST_RECVPIPE_TYPE_SETINFO = "BROADCAST_RECVPIPE_TYPE_SETINFO"
    /**密码修改结果*/
    const val BROADCAST_RECVPIPE_TYPE_SETI_RESULT = "BROADCAST_RECVPIPE_TYPE_SETI_RESULT"
    /**上一次未充满电的电压多少*/
    const val BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V = "BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V"
    /**运行状态汇总*/
    const val BROADCAST_RECVPIPE_TYPE_RUNINFO = "BROADCAST_RECVPIPE_TYPE_RUNINFO"
    /**版本信息*/
    const val BROADCAST_RECVPIPE_TYPE_VERSION = "BROADCAST_RECVPIPE_TYPE_VERSION"
    /**查询版本指令*/
    const val BROADCAST_QUERY_VERSIONS = "BROADCAST_QUERY_VERSIONS"
    /**查询剩余多少小时*/
    const val BROADCAST_BMS_READ_RESIDUE_TIME = "BROADCAST_BMS_READ_RESIDUE_TIME"
    /**发送超时*/
    const val BROADCAST_SEND_TIMEOUT = "BROADCAST_SEND_TIMEOUT"
    /**长度错误*/
    const val BROADCAST_SEND_LENGTH = "BROADCAST_SEND_LENGTH"
    /**自定义密码错误*/
    const val BROADCAST_SEND_CODE = "BROADCAST_SEND_CODE"
    /**发送结果*/
    const val BROADCAST_SEND_RESULT = "BROADCAST_SEND_RESULT"
    /*发送返回的PID*/
    const val BROADCAST_SEND_PID = "BROADCAST_SEND_PID"
    /**检测升级*/
    const val BROADCAST_OTA = "BROADCAST_OTA"
    /**广播升级*/
    const val BROADCAST_BMS_OTA_DATA = "BROADCAST_BMS_OTA_DATA"
    /**广播升级产品码*/
    const val BROADCAST_BMS_OTA_DATA_SNCODE = "BROADCAST_BMS_OTA_DATA_SNCODE"
    /**广播升级失败*/
    const val BROADCAST_BMS_OTA_DATA_FAILURE = "BROADCAST_BMS_OTA_DATA_FAILURE"
    /** BROADCAST_BMS_BIN_UP_CHECK_REPLY */
    const val BROADCAST_BMS_BIN_UP_CHECK_REPLY = "BROADCAST_BMS_BIN_UP_CHECK_REPLY"
    /**
     * Broadcast action for the bin upgrade result reply; it sits beside the check and ID reply
     * actions, and every action string equals its constant's name.
     */
    const val BROADCAST_BMS_BIN_UP_RESULT_REPLY = "BROADCAST_BMS_BIN_UP_RESULT_REPLY"
    /** BROADCAST_BMS_BIN_UP_ID_REPLY */
    const val BROADCAST_BMS_BIN_UP_ID_REPLY = "BROADCAST_BMS_BIN_UP_ID_REPLY"
    const val BROADCAST_BMS_BIN_UP_REPLY = "BROADCAST_BMS_BIN_UP_REPLY"

    /**广播读取温度*/
    const val BROADCAST_BMS_MOS_TEMPERATURE = "BROADCAST_BMS_MOS_TEMPERATURE"

    /**查询强制充电启动电压*/
    const val BROADCAST_READ_FORCESTART = "BROADCAST_READ_FORCESTART"
    /**设置强制充电启动电压*/
    const val BROADCAST_WRITE_FORCESTART = "BROADCAST_WRITE_FORCESTART"
    /**设置修改蓝牙名字反馈*/
    const val BROADCAST_SEND_CHANGE_NAME = "BROADCAST_SEND_CHANGE_NAME"
    /**修改蓝牙名字后重连*/
    const val BROADCAST_CHANGE_NAME_RECONNECTION = "BROADCAST_CHANGE_NAME_RECONNECTION"
    /**查询强制启动与均衡设置*/
    const val BROADCAST_READ_FORCESTART_AND_CALEFACTION = "BROADCAST_READ_FORCESTART_AND_CALEFACTION"
    /**查询均衡设置*/
    const val BROADCAST_READ_CALEFACTION = "BROADCAST_READ_CALEFACTION"
    /**设置电池自动均衡*/
    const val BROADCAST_WRITE_CALEFACTION = "BROADCAST_WRITE_CALEFACTION"
    /**写数据广播*/
    const val BROADCAST_BMS_WRITE_DATA = "BROADCAST_BMS_WRITE_DATA"
    /**写数据广播值广播*/
    const val BROADCAST_BMS_WRITE_DATA_VALUE = "BROADCAST_BMS_WRITE_DATA_VALUE"
    /**读取03开头的蓝牙广播 */
    const val BROADCAST_READ_BLE_64 = "BROADCAST_READ_BLE_64"
    /**读取03ALI开头的蓝牙广播 */
    const val BROADCAST_BMS_ALI_DATA_00TO7E = "BROADCAST_BMS_ALI_DATA_00TO7E"
    /**读取07ALI开头的蓝牙广播 */
    const val BROADCAST_BMS_ALI_DATA_80TOEF = "BROADCAST_BMS_ALI_DATA_80TOEF"
    /**读取07开头的蓝牙广播*/
    const val BROADCAST_READ_BLE_63_7E = "BROADCAST_READ_BLE_63_7E"
    /**读取65~EF蓝牙广播*/
    const val BROADCAST_READ_BLE_DF_EF = "BROADCAST_READ_BLE_DF_EF"
    /**选择地区*/
    const val SELECT_AREA_INFO = "SELECT_AREA_INFO"
    /**LAN状态*/
    const val BROADCAST_UPDATE_LAN_STATUS = "BROADCAST_UPDATE_LAN_STATUS"
    /**LAN状态内部*/
    const val BROADCAST_UPDATE_LAN_STATUS_INFO = "BROADCAST_UPDATE_LAN_STATUS_INFO"
    /**更新局域网设备*/
    const val BROADCAST_UPDATE_LAN = "BROADCAST_UPDATE_LAN"
    /**获取绑定设备*/
    const val GET_BIND_DEV_LIST = "GET_BIND_DEV_LIST"
    /**绑定设备成功*/
    const val BIND_DEV_SUCCESS = "BIND_DEV_SUCCESS"
    /**读取德州通信和协议*/
    const val BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE = "BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE"
    /**读取波特率和生产日期*/
    const val BROADCAST_READ_COMMUNICATION_MODE = "BROADCAST_READ_COMMUNICATION_MODE"
    /**读取生产日期*/
    const val BROADCAST_READ_COMMUNICATION_PRODUCT_DATE = "BROADCAST_READ_COMMUNICATION_PRODUCT_DATE"
    /**读取波特率和协议*/
    const val BROADCAST_READ_COMMUNICATION_MODE_AND_PROTOCOL_TYPE = "BROADCAST_READ_COMMUNICATION_MODE_AND_PROTOCOL_TYPE"
    /**写入SOC报警*/
    const val BROADCAST_WRITE_COMMUNICATION_SOC_ALARM = "BROADCAST_WRITE_COMMUNICATION_SOC_ALARM"
    /**tcp连接设备超出*/
    const val BROADCAST_TCP_DEVICE_OVER_FLOW = "BROADCAST_TCP_DEVICE_OVER_FLOW"
    /**蓝牙通道标识*/
    const val CONNECT_TYPE = "CONNECT_TYPE"
    /**蓝牙通道*/
    const val CONNECT_TYPE_BLUETOOTH = "CONNECT_TYPE_BLUETOOTH"
    /**有线通道*/
    const val CONNECT_TYPE_TCP = "CONNECT_TYPE_TCP"
    /**阿里通道*/
    const val CONNECT_TYPE_ALI = "CONNECT_TYPE_ALI"
    /**销毁当前蓝牙*/
    const val DESTROY = "DESTROY"

    /**最后连接蓝牙MAC*/
    const val BLE_MAC = "BLE_MAC"
    /**连接蓝牙*/
    const val BLE_CONNECT = "BLE_CONNECT"
    /**扫描蓝牙*/
    const val BLE_MAC_LIST = "BLE_MAC_LIST"
    /**记录当前数据信息*/
    const val BLE_APPLICATION_RECORD = "BLE_APPLICATION_RECORD"
    /**记录当前数据信息*/
    const val BLE_APPLICATION_RECORD_4G = "BLE_APPLICATION_RECORD_4G"
    /**设备IOTid*/
    const val DEVICE_IOTID = "DEVICE_IOTID"
    /**设备Id*/
    const val DEVICE_ID = "DEVICE_ID"
    //########################################
    //########解析设备连接方式
    //########################################
    /**连接通道*/
    const val WIFI_CONNECT_TYPE = "WIFI_CONNECT_TYPE"
    /**
     * Key under which a list of IoT ids is stored or passed, next to the connection channel key
     * above.
     */
    const val WIFI_IOTID_LIST = "WIFI_IOTID_LIST"
    //########################################
    //########推送的消息
    //########################################
    /**推送消息类型*/
    const val Push_Message_Type = "Push_Message_Type"
    /**app升级*/
    const val Push_Message_Type_App = 1
    /**MCU升级*/
    const val Push_MCU_Upgreadle = "Push_MCU_Upgreadle"
    /**app升级*/
    const val Push_APP_Upgreadle = "Push_APP_Upgreadle"
    /**app升级*/
    const val Push_APP_Upgradle_Url = "Push_APP_Upgradle_Url"
    /**
     * Push message types share one numbering with Push_Message_Type_App: 1 is app, 2 is account
     * logout, 3 is mcu and 4 is fail, so a new type needs a number not yet used.
     */
    const val Push_Message_Type_Account_logout = 2
    const val Push_Message_Type_mcu = 3
    //########################################
    //########判断升级失败退出账户
    //########################################
    const val Push_Message_Type_fail = 4
    //########################################
    //########升级状态
    //########################################
    /**已经升级完成*/
    const val UPGRADE_STATE_SUCCESS = "SUCCEEDED"
    /**升级失败*/
    const val UPGRADE_STATE_FAILED = "FAILED"
    /**等待升级*/
    const val UPGRADE_STATE_WAIT = "TO_BE_UPGRADED"
    /**正在升级*/
    const val UPGRADE_STATE_ING = "UPGRADING"
    const val _JPush = "_JPush"

    /**
     * CRC16/MODBUS 校验
     */
    @JvmStatic
    fun getCRC(strData: String): String {
        // The hex text is turned into raw bytes first, so the checksum covers the decoded bytes
        // and not the ASCII characters; an odd trailing character is dropped by hexStringToBytes.
        val bytes = hexStringToBytes(strData)
        val length = bytes.size
        // The register starts at 0xFFFF, as CRC16/MODBUS requires; starting from 0 would give a
        // different checksum.
        var crc = 0xFFFF
        for (j in 0..length - 1) {
            // Masking with 0xFF keeps a negative Kotlin byte such as 0xA5 (-91) from
            // sign-extending into the upper bits of the register.
            crc = crc xor (bytes[j].toInt() and 0xFF)
            // Eight shift steps per byte process it least significant bit first; whenever the bit
            // shifted out is 1, the reflected polynomial 0xA001 is XORed in.
            for (i in 0..7) {
                if (crc and 1 != 0) {
                    crc = crc shr 1
                    crc = crc xor 0xA001
                } else {
                    crc = crc shr 1
                }
            }
        }
        // The two bytes are swapped so the printed string shows the low byte first: a register of
        // 0x1234 gives high 0x34 and low 0x12, and so 0x3412.
        val high = crc and 0x00FF
        val low = (crc and 0xFF00) shr 8
        // 低字节在前，高字节在后
        crc = (high shl 8) or low

        // Always four uppercase hex digits, zero-padded, so the result can be appended straight to
        // a hex command frame.
        return String.format("%04X", crc)
    }

    @JvmStatic
    fun hexStringToBytes(hexString: String?): ByteArray {
        // Null and the empty string both yield an empty array, not an exception.
        if (hexString == null || hexString == "") {
            return ByteArray(0)
        }
        // Uppercasing lets lowercase input such as the output of bytesToHexString be parsed, since
        // charToByte only looks in an uppercase table.
        val hexString = hexString.uppercase(Locale.getDefault())
        // Integer division, so a string of odd length loses its last character.
        val length = hexString.length / 2
        val hexChars = hexString.toCharArray()
        val d = ByteArray(length)
        for (i in 0..<length) {
            val pos = i * 2
            // The first character of each pair is the high nibble: "A5" gives (10 shl 4) or 5 =
            // 0xA5, stored as the signed byte -91.
            d[i] = ((charToByte(hexChars[pos]).toInt() shl 4) or charToByte(hexChars[pos + 1])
                .toInt()).toByte()
        }
        return d
    }

    private fun charToByte(c: Char): Byte {
        // The character's index in the table is its value: '0'..'9' give 0..9 and 'A'..'F' give
        // 10..15.
        return "0123456789ABCDEF".indexOf(c).toByte()
    }

    /**
     * 字节转十六进制字符串
     *
     * @param src
     * @return string
     */
    @JvmStatic
    fun bytesToHexString(src: ByteArray?): String {
        val stringBuilder = StringBuilder("")
        // A null or empty array gives "" rather than throwing.
        if (src == null || src.isEmpty()) {
            return ""
        }
        for (b in src) {
            // Masking turns the signed byte into 0..255, so -91 becomes 165 and prints as "a5"
            // rather than a negative hex value.
            val v = b.toInt() and 0xFF
            val hv = Integer.toHexString(v)
            // Integer.toHexString does not pad, so 0x05 would print as "5"; the zero keeps two
            // digits per byte. Output is lowercase, unlike getCRC.
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

    /**
     * Left-pads the binary form of iValue with zeros to iNumber * 8 bits: iValue 5 with iNumber 1
     * gives "00000101". A string already longer than the width, such as any negative value, which
     * has 32 bits, is returned unchanged.
     */
    fun intToBinary(iValue: Int, iNumber: Int): String {
        var str = Integer.toBinaryString(iValue)
        var i = 0
        val j = iNumber * 8 - str.length
        while (i < j) {
            str = "0$str"
            i++
        }
        return str
    }

    /**
     * String转换为ASCII
     */
    fun stringToAscii(value: String): String {
        // Joins each character's code with commas and no trailing comma: "AB" gives "65,66" and
        // the empty string gives "".
        val sbu = StringBuffer()
        val chars = value.toCharArray() //将字符串转为字符数组
        var i = 0
        val len = chars.size
        while (i < len) {
            if (i != chars.size - 1) {
                sbu.append(chars[i].code).append(",") //将每个字符的ASCII码拼接起来
            } else {
                sbu.append(chars[i].code)
            }
            i++
        }
        return sbu.toString()
    }

    /**
     * Ascii转换为String
     */
    fun asciiToString(value: String): String {
        // Reverses stringToAscii: "65,66" gives "AB". A field that is not a decimal integer,
        // including the single empty field that the empty string splits into, throws
        // NumberFormatException.
        val sbu = StringBuffer()
        val chars = value.split(",").toTypedArray() //将字符串按逗号拆分为数组
        for (i in chars.indices)
            sbu.append(chars[i].toInt().toChar()) //将ASCII转为char再转为String
        return sbu.toString()
    }

    /**
     * Appends each character code in hex with no separator or padding: "AB" gives "4142", but a
     * code below 0x10 gives a single digit, so the output cannot always be split back into pairs.
     */
    fun convertStringToHex(str: String): String {
        val chars = str.toCharArray()
        val hex = StringBuffer()

        for (i in chars.indices) {
            hex.append(Integer.toHexString((chars[i]).code))
        }

        return hex.toString()
    }

    fun getVersion(con: Context): String {
        // "0.0" is returned whenever the package lookup throws.
        var version = "0.0"
        try {
            val manager = con.packageManager
            val info = manager.getPackageInfo(
                con.packageName, 0
            )
            // A null versionName makes !! throw, which the catch below also absorbs, so the result
            // stays "0.0".
            version = info.versionName!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return version
    }

    /**
     * Returns true when the first differing field is numerically larger on the server than the
     * current one. Only as many fields as the current version has are compared, so "1.1" against "1.1.1"
     * is false. A non-numeric field throws NumberFormatException.
     */
    fun contrastVersion(current: String, server: String): Boolean {
        val currentVersion = current.split(".").toTypedArray()
        val serverVersion = server.split(".").toTypedArray()
        for (i in currentVersion.indices) {
            //假设 前方是1.1.1 后方是1.1.2
            if (serverVersion.size > i) {
                // For current "1.1.1" and server "1.1.2", fields 0 and 1 are equal and fall
                // through, and at field 2, 1 < 2 returns true. Each field is parsed again on the
                // else-if branch.
                if (currentVersion[i].toInt() < serverVersion[i].toInt()) {
                    return true
                } else if (currentVersion[i].toInt() > serverVersion[i].toInt()) {
                    return false
                }
            }
        }
        // Reached when every compared field is equal, for example "2.0" against "2.0".
        return false
    }

    /**获取到SSID
     * @param mContext
     * @return
     */
    fun getWIFISSID(mContext: Context): String {
        var ssid: String
        // Only API level 27 satisfies this range, so the ConnectivityManager path runs on Android
        // 8.1 alone and every other level uses WifiManager.
        if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT <28){
            if (Build.VERSION.SDK_INT == 27){
                //Android 8.1 系统通过网络信息获取
                val manager = mContext.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // activeNetworkInfo is null when there is no active network; the SSID is then
                // empty.
                val info = manager.activeNetworkInfo
                if (info != null && info.isConnected) {
                    //如果是连上得
                    if (info.extraInfo != null){
                        // extraInfo is used as the SSID on this path; the double quotes are
                        // stripped just as in the WifiManager branch.
                        ssid = info.extraInfo
                        ssid = ssid.replace("\"","")
                    }else{
                        ssid = ""
                    }
                }else{
                    ssid = ""
                }
            }else{
                ssid = ""
            }
        }else{
            // Every other API level reads the SSID from WifiManager.connectionInfo, which reports
            // the name wrapped in double quotes, so the quotes are removed next.
            val wifiManager = mContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            ssid = wifiManager.connectionInfo.ssid
            ssid = ssid.replace("\"","")
        }
        //通过ssid拿到连接上的wifi的名字
        Log.e("Util","getWIFISSID,获取到当前WIFI:::${ssid}")
        // On API 27 the result is "" when there is no connected network or no extra info;
        // otherwise it is the SSID without quotes.
        return ssid
    }
}
