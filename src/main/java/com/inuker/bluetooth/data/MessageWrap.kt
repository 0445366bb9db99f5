/*
 * Carries a message code, plus either a boolean state or a text; whichever the chosen constructor
 * omits stays false or empty.
 */
package com.inuker.bluetooth.data

class MessageWrap {
    var msgCode: String
    var blState = false
    var strMessage = ""

    constructor(msgCode: String) {
        this.msgCode = msgCode
    }

    constructor(msgCode: String, blState: Boolean) {
        this.msgCode = msgCode
        this.blState = blState
    }

    constructor(msgCode: String, strMessage: String) {
        this.msgCode = msgCode
        this.strMessage = strMessage
    }
}
