package com.inuker.bluetooth.activity

import android.os.CountDownTimer
import util.FlashlightUtil

/**
 * Fires once after 30 seconds; the 300 ms ticks do nothing.
 */
class SosCountDownTimer internal constructor(private val activity: WIFISettingActivity) : CountDownTimer(30000, 300) {
    override fun onTick(l: Long) {}
    override fun onFinish() {
        activity.countDownTimer.cancel()
        // 关闭工作灯
        FlashlightUtil.getInstance().sosOff()
    }
}
