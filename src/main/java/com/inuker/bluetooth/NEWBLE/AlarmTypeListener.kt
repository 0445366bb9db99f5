/*
 * Stores the alarm type chosen in the window under the alarmType preference; a null choice is
 * saved as the text "null" by the string concatenation.
 */
package com.inuker.bluetooth.NEWBLE

import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.view.OpticalOrAcousticWindow

class AlarmTypeListener: OpticalOrAcousticWindow.PeriodListener {
    override fun refreshListener(pastTime: String?) {
        DemoApplication.getInstance().saveValueBySharedPreferences("alarmType",""+pastTime)
    }
}
