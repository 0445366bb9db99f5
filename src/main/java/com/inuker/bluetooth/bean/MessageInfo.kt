/*
 * Carries one message between components. iCode holds one of the I_TYPE constants and anyInfo
 * holds an untyped payload. strIotID holds a device id and stays empty when the two-argument
 * constructor is used.
 */
package com.inuker.bluetooth.bean

/**
 * 功能说明: 信息传递类
 */
class MessageInfo {
    var iCode = 0
    var strIotID = ""
    var anyInfo: Any?

    constructor(iCode: Int, anyInfo: Any) {
        this.iCode = iCode
        this.anyInfo = anyInfo
        strIotID = ""
    }

    constructor(iCode: Int, strIotID: String, anyInfo: Any) {
        this.iCode = iCode
        this.strIotID = strIotID
        this.anyInfo = anyInfo
    }

    /**
     * These are the values used for iCode.
     */
    companion object {
        const val I_TYPE_UPDATE_NAME = 0
        const val I_TYPE_ADD_EWAYINFO = 1
        const val I_TYPE_CHANGE_STATUS_EWAY = 2
        const val I_TYPE_RECEIVE_DATA_EWAY = 3
        const val I_TYPE_UNBIND_EWAY = 4
        const val I_TYPE_REMOVE_UNIT = 5
        const val I_TYPE_ADD_EWAYINFO_BY_INITPARENT = 6
        const val I_TYPE_EWAYINFO_PUSH_WORK_INFO = 7
    }
}
