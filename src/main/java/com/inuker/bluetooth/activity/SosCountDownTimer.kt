package com.inuker.bluetooth.activity

import android.os.CountDownTimer

import util.FlashlightUtil

/**
 * Ticks are ignored; after 30 s the SOS flashlight is switched off. Built for either the live data
 * screen or the settings screen; the finish cancels that screen's countDownTimer.
 */
class SosCountDownTimer : CountDownTimer {
    private var activity: WIFILiveDataActivity? = null
    private var settingActivity: WIFISettingActivity? = null

    constructor(activity: WIFILiveDataActivity) : super(30000, 300) {
        this.activity = activity
    }

    internal constructor(activity: WIFISettingActivity) : super(30000, 300) {
        this.settingActivity = activity
    }

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        activity?.countDownTimer?.cancel()
        settingActivity?.countDownTimer?.cancel()
        FlashlightUtil.getInstance().sosOff()//关闭手电筒
    }
}
