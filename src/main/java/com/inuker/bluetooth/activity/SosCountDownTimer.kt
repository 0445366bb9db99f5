package com.inuker.bluetooth.activity

import android.os.CountDownTimer

import util.FlashlightUtil

/**
 * Ticks are ignored; after 30 s the SOS flashlight is switched off.
 */
class SosCountDownTimer(private val activity: WIFILiveDataActivity) : CountDownTimer(30000, 300) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        activity.countDownTimer.cancel()
        FlashlightUtil.getInstance().sosOff()//关闭手电筒
    }
}
