/*
 * When the OTA hint refreshes, clears the OTA-in-progress flag and leaves SystemActivity via back
 * navigation.
 */
package com.inuker.bluetooth.NEWBLE

import com.inuker.bluetooth.view.AreaAddWindowHint

class OtaAreaHintListener(private val activity: SystemActivity) : AreaAddWindowHint.PeriodListener {

    override fun refreshListener(param: String?) {
        MainControlActivity.getInstance().isOTAing = false
        activity.onBackPressed()
    }
}
