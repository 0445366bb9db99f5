/*
 * Counts down 30 seconds in 300 ms ticks, doing nothing per tick, then on finish cancels the
 * activity's music timer and pauses its player.
 */
package com.inuker.bluetooth.NEWBLE

import android.os.CountDownTimer

class AlarmMusicTimer: CountDownTimer {

    private var activity: SettingActivity
    constructor(activityv: SettingActivity):super(30*1000,300){
        this.activity = activityv
    }


    override fun onFinish() {
        activity.countDownTimer2.cancel()
        activity.mp.pause()
    }

    override fun onTick(millisUntilFinished: Long) {

    }
}
