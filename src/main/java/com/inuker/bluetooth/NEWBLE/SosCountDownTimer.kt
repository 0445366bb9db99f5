/*
 * A 30-second countdown with 300 ms ticks that do nothing; when it ends it cancels the activity's
 * countDownTimer and turns the SOS flashlight off.
 */
package com.inuker.bluetooth.NEWBLE

import android.os.CountDownTimer

import util.FlashlightUtil

class SosCountDownTimer : CountDownTimer {
    private val activity: LiveDataActivity

    constructor(activity: LiveDataActivity) : super(30000, (1 * 300).toLong()) {
     this.activity = activity
    }

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        activity.countDownTimer.cancel()
        FlashlightUtil.getInstance().sosOff()
    }
}
