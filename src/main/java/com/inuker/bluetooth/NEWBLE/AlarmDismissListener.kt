/*
 * Handles the dismissal of one alarm popup in SettingActivity. The listener is built with an alarm
 * name and an alarm type. When the dialog calls refreshListener, it turns that alarm's switch off
 * in shared preferences and marks its label as Deactivated. It then drops the head of the pending
 * alarm list, closes the dialog, stops whatever flash or sound the type started, and asks the
 * activity to show the next alarm.
 */
package com.inuker.bluetooth.NEWBLE

import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.view.AlermmsgDailog
import util.FlashlightUtil

class AlarmDismissListener: AlermmsgDailog.PeriodListener {
    private var name: String
    private var activity: SettingActivity
    private var type: String

    constructor(name:String, activity: SettingActivity,type: String):super(){
        this.name = name
        this.activity = activity
        this.type = type
    }

    override fun refreshListener() {
        // Only the six names below are matched, and the comparison is case-sensitive; any other
        // name skips the preference and label update but still runs the queue, dismiss and stop
        // steps that follow.
        if (name.equals("lowsoc")){
            DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCSwitchValue","0")
            activity.tvsoslow.setText(activity.getString(R.string.Deactivated))
        }else if(name.equals("highsoc")){
            DemoApplication.getInstance().saveValueBySharedPreferences("highSOCSwitchValue","0")
            activity.tvSOCHigh.setText(activity.getString(R.string.Deactivated))
        }else if(name.equals("lowvoltage")){
            DemoApplication.getInstance().saveValueBySharedPreferences("LowVoltageSwitchValue","0")
            activity.tvvollow.setText(activity.getString(R.string.Deactivated))
        }else if(name.equals("highvoltage")){
            DemoApplication.getInstance().saveValueBySharedPreferences("HighVoltageSwitchValue","0")
            activity.tvvolhigh.setText(activity.getString(R.string.Deactivated))
        }else if(name.equals("LowTemperature")){
            DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureSwitchValue","0")
            activity.tvtemperlow.setText(activity.getString(R.string.Deactivated))
        }else if(name.equals("HighTemperature")){
            DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureSwitchValue","0")
            activity.tvtemperhigh.setText(activity.getString(R.string.Deactivated))
        }
        // The size check keeps removeAt(0) from throwing on an empty list, and removing the head
        // before showdailogforlist runs means that call no longer sees the alarm being dismissed.
        if(activity.alermdatalist.size > 0){
            activity.alermdatalist.removeAt(0)
        }
        activity.alermmsgDailog!!.dismiss()
        // Type "1" cancels the SOS timer and turns the flash off, "2" pauses the player and
        // cancels the music timer; "0" and any other value stop nothing.
        if(type.equals("0")){

        }else if(type.equals("1")){
            activity.countDownTimer.cancel()
            FlashlightUtil.getInstance().sosOff()
        }else if(type.equals("2")){
            activity.mp.pause()
            activity.countDownTimer2.cancel()
        }
        activity.showdailogforlist()
    }
}
