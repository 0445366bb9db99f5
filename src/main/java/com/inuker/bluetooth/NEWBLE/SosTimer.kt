/*
 * Limits the SOS flash to 30 seconds: it ticks every 300 ms without acting and, on finish, cancels
 * the activity's SOS timer and turns the flash off.
 */
package com.inuker.bluetooth.NEWBLE

import android.os.CountDownTimer
import util.FlashlightUtil

class SosTimer: CountDownTimer {
    private var activity: SettingActivity

    constructor(activity: SettingActivity):super(30000,300){
        this.activity = activity
    }


    override fun onFinish() {
        activity.countDownTimer.cancel()
        FlashlightUtil.getInstance().sosOff()
    }

    override fun onTick(millisUntilFinished: Long) {

    }
}
