/*
 * When the alarm dialog reports a refresh, this listener saves "0" to the switch preference
 * matching the alarm name and drops the first entry of the activity's pending alarm list. It then
 * dismisses the dialog, stops the alert that the type started, and asks the activity to show its
 * list again. Type "2" pauses the media player and its timer, "1" cancels the SOS timer and turns
 * the flashlight off, and "0" stops nothing.
 */
package com.inuker.bluetooth.activity

import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.view.AlermmsgDailog

import util.FlashlightUtil

class AlarmDialogListener(private val name: String, private val activity: WIFILiveDataActivity, private val type: String) : AlermmsgDailog.PeriodListener {
    override fun refreshListener() {
        // The comparisons are case-sensitive, so "lowsoc" and "LowTemperature" must arrive spelled
        // exactly as written; any other name saves nothing.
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

        // The size check keeps removeAt(0) from throwing when no alarm is queued.
        if (activity.alermdatalist.size > 0) {
            activity.alermdatalist.removeAt(0)
        }
        activity.alermmsgDailog!!.dismiss()
        if (type == "0") {

        } else if (type == "2") {
            activity.mp.pause()
            activity.countDownTimer2.cancel()
        } else if (type == "1") {
            activity.countDownTimer.cancel()
            FlashlightUtil.getInstance().sosOff()
        }
        // This runs after the handled alarm is removed and the dialog dismissed, so
        // showdailogforlist sees the shortened list.
        activity.showdailogforlist()


    }

}
