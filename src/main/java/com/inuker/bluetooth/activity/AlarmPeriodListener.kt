/*
 * Reacts to the alarm dialog's period callback. It stores the matching alarm switch as "0" and
 * shows it as deactivated on the WIFISettingActivity screen. It then drops the head of the
 * activity's pending alarm list, dismisses the dialog, stops the flash or sound alert that type
 * names, and calls showdailogforlist.
 */
package com.inuker.bluetooth.activity

import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.view.AlermmsgDailog
import util.FlashlightUtil

class AlarmPeriodListener internal constructor(private val name: String, private val activity: WIFISettingActivity, private val type: String) : AlermmsgDailog.PeriodListener {
    override fun refreshListener() {
        // The name picks one of six alarm switches. An unknown name changes no preference, but the
        // list, dialog and alert steps below still run.
        if (name == "lowsoc") {
            DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCSwitchValue", "0")
            activity.tvsoslow.text = activity.getString(R.string.Deactivated)
        } else if (name == "highsoc") {
            DemoApplication.getInstance().saveValueBySharedPreferences("highSOCSwitchValue", "0")
            activity.tvSOCHigh.text = activity.getString(R.string.Deactivated)
        } else if (name == "lowvoltage") {
            DemoApplication.getInstance().saveValueBySharedPreferences("LowVoltageSwitchValue", "0")
            activity.tvvollow.text = activity.getString(R.string.Deactivated)
        } else if (name == "highvoltage") {
            DemoApplication.getInstance().saveValueBySharedPreferences("HighVoltageSwitchValue", "0")
            activity.tvvolhigh.text = activity.getString(R.string.Deactivated)
        } else if (name == "LowTemperature") {
            DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureSwitchValue", "0")
            activity.tvtemperlow.text = activity.getString(R.string.Deactivated)
        } else if (name == "HighTemperature") {
            DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureSwitchValue", "0")
            activity.tvtemperhigh.text = activity.getString(R.string.Deactivated)
        }
        // The guard keeps removeAt(0) from throwing when the list is already empty.
        if (activity.alermdatalist.size > 0) {
            activity.alermdatalist.removeAt(0)
        }
        // The dialog must be set by now, or !! throws.
        activity.alermmsgDailog!!.dismiss()
        // Type "1" cancels countDownTimer and turns the flashlight SOS off. Type "2" pauses mp and
        // cancels countDownTimer2. Type "0" and any other value stop nothing.
        if (type == "0") {
            // 报警解除
        } else if (type == "1") {
            activity.countDownTimer.cancel()
            FlashlightUtil.getInstance().sosOff()
        } else if (type == "2") {
            activity.mp.pause()
            activity.countDownTimer2.cancel()
        }
        activity.showdailogforlist()
    }
}
