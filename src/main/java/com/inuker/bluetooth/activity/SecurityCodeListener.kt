/*
 * Sends the code entered in the security code window to the activity's getFirmwareInfo2;
 * cancelling does nothing.
 */
package com.inuker.bluetooth.activity

import com.inuker.bluetooth.view.AreaSecurityCodeWindow

class SecurityCodeListener(private val activity: WIFILiveDataActivity) : AreaSecurityCodeWindow.PeriodListener {
    override fun cancelListener() {}
    override fun refreshListener(code: String) {
        activity.getFirmwareInfo2(code)
    }
}
