/*
 * Behaves like SecurityCodeListener: an entered code goes to getFirmwareInfo2 on the activity, and
 * a cancel is ignored.
 */
package com.inuker.bluetooth.activity

import com.inuker.bluetooth.view.AreaSecurityCodeWindow

class SecurityCodeListenerAlt(private val activity: WIFILiveDataActivity) : AreaSecurityCodeWindow.PeriodListener {
    override fun cancelListener() {}
    override fun refreshListener(code: String) {
        activity.getFirmwareInfo2(code)
    }
}
