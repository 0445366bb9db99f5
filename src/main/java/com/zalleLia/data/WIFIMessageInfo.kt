/*
 * Describes one Wi-Fi event as a numeric code plus optional payload fields. Each constructor sets
 * only the code, and optionally the device id, leaving the other fields at their defaults until
 * the caller assigns them.
 */
package com.zalleLia.data

class WIFIMessageInfo {
    /**
     * -1 marks an unset code, though both constructors overwrite it.
     */
    var iCode: Int = -1
    /**
     * -1, empty string, false and null serve as "no value" defaults for the payload fields.
     */
    var iParam: Int = -1
    var lParam: Long = -1
    var strParam: String = ""
    var strIotID: String = ""
    var blParam: Boolean = false
    var objects: Any? = null
    var byteArray: ByteArray? = null

    constructor(iCode: Int) {
        this.iCode = iCode
    }

    constructor(iCode: Int, strIotID: String) {
        this.iCode = iCode
        this.strIotID = strIotID
    }
    /**
     * Values for iCode; the Wi-Fi codes step by 0x100 from 0xF000 to 0xF600.
     */
    companion object {

        const val i_WIFI_CONNECT_STATE = 0xF000//wifi连接成功或断开
        const val i_WIFI_SEND_DATA_RESULT = 0xF300//wifi发送数据结果
        const val i_WIFI_RECEIVE_DATA = 0xF100//wifi接收设备返回数据
        const val i_WIFI_BIND_STATE = 0xF200//绑定状态
        const val i_WIFI_RECEIVE_SYNC_VIEW_DATA = 0xF400//接收同步界面的数据

        const val i_WIFI_PUSH_MCU_OTA_STATE = 0xF500//wifi推送MCU升级文件状态的结果
        const val i_WIFI_READ_MCU_OTA_STATE = 0xF600//wifi读取MCU升级文件状态的结果

        const val i_NETTY_CONNECT_STATE = 0xff10//连接成功或断开
        const val i_CHECK_BLE_VERSION = 0xff11//查看BLE版本
        const val i_CHECK_OTA_STATU = 0x5110//检查OTA的状态

        const val i_DEV_OTA_STATUS_UPDATE = 0xfff1//终端OTA状态更新
        const val i_BMS_DEV_OTA_STATUS_UPDATE = 0xfff2//BMS终端OTA状态更新
    }
}
