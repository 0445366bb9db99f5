/*
 * When 30 seconds pass it pauses the activity's media player and cancels countDownTimer2; its 300
 * ms ticks do nothing.
 */
package com.inuker.bluetooth.activity

import android.os.CountDownTimer

class AudioCountDownTimer(private val activity: WIFILiveDataActivity) : CountDownTimer(30000, 300) {

    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        activity.countDownTimer2.cancel()
        activity.mp.pause()
    }
}
