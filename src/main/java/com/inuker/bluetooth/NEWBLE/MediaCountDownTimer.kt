/*
 * A 30-second countdown whose ticks do nothing; when it runs out it cancels the activity's
 * countDownTimer2 and pauses its media player mp.
 */
package com.inuker.bluetooth.NEWBLE

import android.os.CountDownTimer

class MediaCountDownTimer : CountDownTimer {
    private val activity: LiveDataActivity

    constructor(activity: LiveDataActivity) : super(30000, (1 * 300).toLong()) {
        this.activity = activity
    }

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        activity.countDownTimer2.cancel()
        activity.mp.pause()
    }
}
