package com.inuker.bluetooth.NEWBLE

import android.media.MediaPlayer
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.AlermdataInfo
import com.inuker.bluetooth.data.MessageEvent
import com.inuker.bluetooth.view.AlermmsgDailog
import java.io.IOException
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.FlashlightUtil

// This file holds one part of the SettingActivity class: the alarm dialog logic,
// the sound and countdown helpers, the event handler and the teardown in onDestroy.
// Members used here but declared in other parts of the class:
//   private var broadcastReceiver: BroadcastReceiver
class SettingActivity : BaseActivity(), View.OnClickListener {


    private var alermmsgDailog: AlermmsgDailog? = null
    private lateinit  var  tvSOCHigh: TextView
    private val alermdatalist = ArrayList<AlermdataInfo>()
    /**
     * Posts back to the UI thread whichever thread runs this.
     */
    private val timeRunnable = Runnable {
        runOnUiThread {
            MainControlActivity.getInstance().startSendTimer(true)
        }
    }
    private val outTimeRunnable = Runnable {
        runOnUiThread {
            MainControlActivity.getInstance().startSendTimer(true)
        }
    }


    private fun showtex(tex: TextView, value: String) {
        runOnUiThread {
            tex.text = value
        }
    }




    var mp: MediaPlayer=MediaPlayer()
    internal fun showdailogforlist() {
        var msg = ""
        if (alermdatalist.size > 0) {
            // Only the first queued alarm is shown, and the list is not changed here. An empty
            // list shows nothing, and a name not matched below shows the dialog with an empty
            // message.
            val alermdatainfo = alermdatalist.get(0)
            val name=alermdatainfo.name
            if (name=="lowsoc"){
                msg=getString(R.string.SOCLowAlarm)
            }else if(name=="highsoc"){
                msg=getString(R.string.SOCHighAlarm)
                DemoApplication.getInstance().getValueBySharedPreferences("highSOCAlarmValue")
            }else if(name=="lowvoltage"){
                msg=getString(R.string.VoltageLowAlarm)
            }else if(name=="highvoltage"){
                msg=getString(R.string.VoltageHighAlarm)
            }else if(name=="LowTemperature"){
                msg=getString(R.string.TemperatureLowAlarm)
            }
            else if(name=="HighTemperature"){
                msg=getString(R.string.TemperatureHighAlarm)
            }
            Thread.sleep(500)
            val alermtype = alermdatainfo.alermtype
            showaleardailog(name,msg, alermtype)
        }
    }


    private fun showaleardailog(name:String,msg: String, alermtype: String) {
        // Only one alarm dialog is shown at a time. An alarm that arrives while one is open is
        // dropped here, not queued.
        if (alermmsgDailog != null && alermmsgDailog!!.isShowing()) {
            return
        }


         val dailog=  AlermmsgDailog(this,name,msg, object : AlermmsgDailog.PeriodListener {
            override fun refreshActivity(tag: String?) {
                 // Stops the repeating timer but leaves one sosOn call running after it.
                 if (alermtype=="1"){
                     FlashlightUtil.getInstance().sosOff(this@SettingActivity)
                     countDownTimer.cancel()
                     FlashlightUtil.getInstance().sosOn(this@SettingActivity)
                 }else if(alermtype=="2"){
                     mp.stop()
                     mp.release()
                     try {
                         mp.prepare()
                     } catch (e: IOException) {
                         e.printStackTrace()
                     }
                     countDownTimer2.cancel()
                     open()
                 }
            }

            override fun onComfirmClick() {
                if (alermtype=="1"){
                    // Cancel before switching off so a pending tick cannot turn the SOS back on
                    // after sosOff.
                    countDownTimer.cancel()
                    FlashlightUtil.getInstance().sosOff(this@SettingActivity)

                }else if(alermtype=="2"){
                    countDownTimer2.cancel()
                    mp.stop()
                    mp.release()
                    try {
                        mp.prepare()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onCancelClick() {

            }
        })
        alermmsgDailog=dailog
        dailog.show()

        // Type "1" repeats the flashlight SOS and type "2" repeats the sound. Any other type shows
        // the dialog with no flash or sound.
        if (alermtype=="1"){
            countDownTimer.start()
                FlashlightUtil.getInstance().sosOn(this)

        }else if(alermtype=="2"){
            open()
            countDownTimer2.start()
        }


    }

    private fun open() {
        mp.start()
    }

    private val countDownTimer by lazy {
        // Integer.MAX_VALUE ms is about 24.8 days, so this never finishes on its own and keeps
        // ticking every 600 ms until cancelled.
        object : CountDownTimer(Integer.MAX_VALUE.toLong(), 600) {
            override fun onTick(millisUntilFinished: Long) {
                FlashlightUtil.getInstance().sosOn(this@SettingActivity)
            }

            override fun onFinish() {

            }
        }

    }

    private val countDownTimer2 by lazy {
        object : CountDownTimer(Integer.MAX_VALUE.toLong(), 600) {
            override fun onTick(millisUntilFinished: Long) {
                open()
            }

            override fun onFinish() {

            }
        }

    }
    /**
     * Runs on the main thread, so the TextView can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEventMessage(messageWrap: MessageEvent) {
        tvSOCHigh.setText(messageWrap.value)

    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this)
        // Drop pending runnables so they do not call startSendTimer after this activity is
        // destroyed.
        mHandler.removeCallbacks(timeRunnable)
        mHandler.removeCallbacks(outTimeRunnable)

    }
}
