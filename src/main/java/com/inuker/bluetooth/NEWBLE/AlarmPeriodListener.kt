/*
 * Handles the confirm action of an alarm dialog on LiveDataActivity: it turns off the matching
 * alarm switch in shared preferences, removes the first queued alarm, dismisses the dialog, stops
 * whichever alert the type selects, then asks the activity to show the next queued alarm.
 */
package com.inuker.bluetooth.NEWBLE

import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.view.AlermmsgDailog

import util.FlashlightUtil

class AlarmPeriodListener : AlermmsgDailog.PeriodListener {
    private val name: String
    private val activity: LiveDataActivity
    private val type: String

    constructor(name: String, activity: LiveDataActivity, type: String) {
        this.name = name
        this.activity = activity
        this.type = type
    }

    override fun refreshListener() {
        // Each known name maps to one preference key that is set to "0"; an unknown name changes
        // no preference, but the steps below still run.
        if (name.equals("lowsoc")) {
            DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCSwitchValue", "0")
        } else if (name.equals("highsoc")) {
            DemoApplication.getInstance().saveValueBySharedPreferences("highSOCSwitchValue", "0")
        } else if (name.equals("lowvoltage")) {
            DemoApplication.getInstance().saveValueBySharedPreferences("LowVoltageSwitchValue", "0")
        } else if (name.equals("highvoltage")) {
            DemoApplication.getInstance().saveValueBySharedPreferences("HighVoltageSwitchValue", "0")
        } else if (name.equals("LowTemperature")) {
            DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureSwitchValue", "0")
        } else if (name.equals("HighTemperature")) {
            DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureSwitchValue", "0")
        }
        // Only the head entry is removed, so showdailogforlist at the end works on the remaining
        // entries; an empty list is skipped.
        if (activity.alermdatalist!!.size > 0) {
            activity.alermdatalist!!.removeAt(0)
        }

        activity.alermmsgDailog!!.dismiss()
        // Type "2" pauses the media player and cancels its timer, type "1" cancels the flashlight
        // timer and turns SOS off, and "0" or any other value stops nothing.
        if(type.equals("0")){

        }else if(type.equals("2")){
            activity.mp.pause()
            activity.countDownTimer2.cancel()
        }else if(type.equals("1")){
            activity.countDownTimer.cancel()
            FlashlightUtil.getInstance().sosOff()
        }
        activity.showdailogforlist()
    }
}
