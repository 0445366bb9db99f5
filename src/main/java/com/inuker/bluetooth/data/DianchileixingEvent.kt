/*
 * Carries a message code plus an optional boolean state and text; each constructor sets msgCode,
 * leaving strMessage empty and blState false unless passed.
 */
package com.inuker.bluetooth.data

class DianchileixingEvent {
    var msgCode: String
    var blState = false
    var strMessage: String = ""

    constructor(msgCode: String) {
        this.msgCode = msgCode
        strMessage = ""
    }

    constructor(msgCode: String, blState: Boolean) {
        this.msgCode = msgCode
        this.strMessage = ""
        this.blState = blState
    }

    constructor(msgCode: String, strMessage: String) {
        this.msgCode = msgCode
        this.strMessage = strMessage
    }
}
