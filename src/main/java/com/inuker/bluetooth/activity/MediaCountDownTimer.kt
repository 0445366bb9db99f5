/*
 * Counts down for 30 seconds with a 300 ms tick that does nothing. On finish it cancels the
 * activity's countDownTimer2 and pauses its media player.
 */
package com.inuker.bluetooth.activity

import android.os.CountDownTimer

class MediaCountDownTimer internal constructor(private val activity: WIFISettingActivity) : CountDownTimer(30000, 300) {
    override fun onTick(l: Long) {}
    override fun onFinish() {
        activity.countDownTimer2.cancel()
        activity.mp.pause()
    }
}
