package com.inuker.bluetooth.activity

import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.circleprogress.CircleProgress
import com.inuker.bluetooth.circleprogress.utils.MiscUtil
import com.inuker.bluetooth.data.AlermdataInfo
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.inuker.bluetooth.view.AlermmsgDailog
import java.math.BigDecimal
import java.util.ArrayList
import util.FlashlightUtil

/**
 * This screen shows live SOC; alarms are queued and shown one dialog at a time.
 */
class WIFILiveDataActivity : BaseActivity() {
    private lateinit var circle_progress_bar: CircleProgress

    private lateinit var tvNowValue: TextView
    private lateinit var tvRLValue:TextView
    private lateinit var imgNowValue: ImageView
    /**
     * This is the queue of pending alarms; index 0 is the one on screen.
     */
    var alermdatalist  = ArrayList<AlermdataInfo>()
    /**
     * This keeps the last dialog so a second one is never stacked over a visible one.
     */
    var alermmsgDailog: AlermmsgDailog? = null

    // Checks SOC, voltage and temperature against the stored alarm settings and queues the alarms to show
    private fun chaxungaojing(){

        // The cast throws if deviceStateMap has no entry for this iotId.
        val bWorkInfo = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] as DeviceWorkInfo
        // Raw SOC is in tenths of a percent: 455 becomes 45.5.
        val SOC2  = bWorkInfo.contentByteArrayByReadRun[42] as Int
        var SOC = SOC2/10f
        var LowSOCAlarmValue = DemoApplication.getInstance().getValueBySharedPreferences("lowSOCAlarmValue")
        var LowSOCRecoverValue = DemoApplication.getInstance().getValueBySharedPreferences("lowSOCRecoverValue")
        var lowSOCSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("lowSOCSwitchValue")
        var HighSOCAlarmValue = DemoApplication.getInstance().getValueBySharedPreferences("highSOCAlarmValue")
        var HighSOCRecoverValue = DemoApplication.getInstance().getValueBySharedPreferences("highSOCRecoverValue")
        var highSOCSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("highSOCSwitchValue")
        var alarmType = DemoApplication.getInstance().getValueBySharedPreferences("alarmType")
        // Empty settings fall back to these defaults, so the threshold strings are never empty
        // after this. A non-numeric stored value makes the later toInt()/toFloat() throw
        // NumberFormatException.
        if (alarmType.equals("")){alarmType = "2"}
        if (LowSOCAlarmValue.equals("")){LowSOCAlarmValue = "10"}
        if (LowSOCRecoverValue.equals("")){LowSOCRecoverValue = "20"}
        if (HighSOCAlarmValue.equals("")){HighSOCAlarmValue = "90"}
        if (HighSOCRecoverValue.equals("")){HighSOCRecoverValue = "80"}
        if(!LowSOCAlarmValue.equals("") && !LowSOCRecoverValue.equals("")) {
            // This fires at or below the alarm value: with "10", SOC 10.0 triggers. An empty
            // switch value means nothing is queued and no flag changes.
            if (SOC < LowSOCAlarmValue.toInt() || SOC == LowSOCAlarmValue.toFloat()){
                if (!lowSOCSwitchValue.equals("")){
                    if (lowSOCSwitchValue.toInt() == 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowsetshow","")

                    }else{
                        // The "yes" flag stops the same alarm from being queued on every later
                        // check. In this method it is reset only when the switch reads 0 while SOC
                        // is still in the alarm range; the recover branches leave it untouched.
                        if (DemoApplication.getInstance().getValueBySharedPreferences("islowsetshow").equals("")){
                            DemoApplication.getInstance().saveValueBySharedPreferences("islowsetshow","yes")
                            var mtm =  AlermdataInfo()
                            mtm.setName("lowsoc")
                            mtm.setAlermtype(alarmType)
                            alermdatalist.add(mtm)
                        }
                    }
                }

            }else if(SOC > LowSOCAlarmValue.toInt() && SOC < LowSOCRecoverValue.toInt()){

            }else if(SOC > LowSOCRecoverValue.toFloat()){
                if (!lowSOCSwitchValue.equals("")){
                    if (lowSOCSwitchValue.toInt() == 0){

                    }

                }
            }
        }

        if(!HighSOCAlarmValue.equals("") && !HighSOCRecoverValue.equals("")) {
            // This fires at or above the alarm value: with "90", SOC 90.0 triggers.
            if (SOC > HighSOCAlarmValue.toInt() || SOC == HighSOCAlarmValue.toFloat()) {
                if (!highSOCSwitchValue.equals("")){
                    if (highSOCSwitchValue.toInt() == 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighsetshow","")
                    }else{
                        if (DemoApplication.getInstance().getValueBySharedPreferences("ishighsetshow").equals("")){
                            DemoApplication.getInstance().saveValueBySharedPreferences("ishighsetshow","yes")
                            var mtm =  AlermdataInfo()
                            mtm.setName("highsoc")
                            mtm.setAlermtype(alarmType)
                            alermdatalist.add(mtm)
                        }
                    }
                }


            } else if (SOC < HighSOCAlarmValue.toInt() && SOC > HighSOCRecoverValue.toInt()) {

            } else if (SOC <= HighSOCRecoverValue.toInt()) {

            }
        }


        var LowVoltageValue = DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageValue")
        var HighVoltageValue = DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageValue")

        val bWorkInfo2 = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] as DeviceWorkInfo
        val Voltage2  = bWorkInfo2.contentByteArrayByReadRun[40] as Int
        // Raw reading in tenths: 125 becomes 12.5.
        var Voltage = Voltage2*0.1
        var LowVoltageSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue")
        var HighVoltageSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue")
        if (LowVoltageValue.equals("")){
            LowVoltageValue = "10"
        }
        if (HighVoltageValue.equals("")){
            HighVoltageValue = "15"
        }

        if (!LowVoltageValue.equals("")) {
            // This is a strict comparison, unlike SOC and temperature, which also fire on
            // equality. Both sides are scaled by 0.1, so raw 95 (9.5) against the default "10"
            // (1.0) does not fire.
            if (Voltage < LowVoltageValue.toFloat()*0.1){
                if (!LowVoltageSwitchValue.equals("")){
                    if (LowVoltageSwitchValue.toInt() == 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowvoltagesetshow","")
                    }else{
                        if (DemoApplication.getInstance().getValueBySharedPreferences("islowvoltagesetshow").equals("")){
                            DemoApplication.getInstance().saveValueBySharedPreferences("islowvoltagesetshow","yes")
                            var mtm =  AlermdataInfo()
                            mtm.setName("lowvoltage")
                            mtm.setAlermtype(alarmType)
                            alermdatalist.add(mtm)
                        }
                    }
                }

            }else{
                if (!LowVoltageSwitchValue.equals("")){
                    if (LowVoltageSwitchValue.toInt() == 0){

                    }
                }
            }
        }

        if (!HighVoltageValue.equals("")){

           if (Voltage > HighVoltageValue.toFloat()*0.1){

               if (!HighVoltageSwitchValue.equals("")){
                   if (HighVoltageSwitchValue.toInt() == 0){
                       DemoApplication.getInstance().saveValueBySharedPreferences("ishighvoltagesetshow","")
                   }else{
                       if (DemoApplication.getInstance().getValueBySharedPreferences("ishighvoltagesetshow").equals("")){
                           DemoApplication.getInstance().saveValueBySharedPreferences("ishighvoltagesetshow","yes")
                           var mtm =  AlermdataInfo()
                           mtm.setName("highvoltage")
                           mtm.setAlermtype(alarmType)
                           alermdatalist.add(mtm)
                       }
                   }
               }
           }else{
               if (!HighVoltageSwitchValue.equals("")){
                   if (HighVoltageSwitchValue.toInt() == 0){

                   }
               }
           }

        }

       var LowTemperatureValue = DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureValue")
       var HighTemperatureValue = DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureValue")
       if (LowTemperatureValue.equals("")){LowTemperatureValue = "0"}
       if (HighTemperatureValue.equals("")){HighTemperatureValue = "55"}
       val bWorkInfo3 = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] as DeviceWorkInfo
       val tempCountnNum  = bWorkInfo3.contentByteArrayByReadRun[50]
       var Temperaturearrnum = tempCountnNum.toInt()
       // At most 8 sensors are averaged, whatever count the device reports.
       if (Temperaturearrnum > 8){Temperaturearrnum = 8}
       var total = 0
       for (i in 0 until Temperaturearrnum){
           val bWorkInfo = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] as DeviceWorkInfo
           var temp = bWorkInfo.batteryTemperArray[i]
           total+=temp.toInt()
       }
        // total and Temperaturearrnum are both Int, so the division truncates before BigDecimal
        // and the scale of 1 always gives ".0": 103 / 3 gives 34.0, not 34.3. A count of 0 makes
        // this throw ArithmeticException.
        var avgstring = BigDecimal(total/Temperaturearrnum).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
        var lowTemperatureSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureSwitchValue")
        var highTemperatureSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureSwitchValue")
        // Stored temperature thresholds carry an offset of 40
        var temsub = 40f
    if (!LowTemperatureValue.equals("")){
        // Thresholds are shifted down by temsub before comparing: the default "0" becomes -40 and
        // the default "55" becomes 15, so a stored 45 compares the average against 5.
        if (avgstring < (LowTemperatureValue.toFloat() - temsub) || avgstring == (LowTemperatureValue.toFloat() - temsub)){
            if (!lowTemperatureSwitchValue.equals("")){
                if (lowTemperatureSwitchValue.toInt() == 0){
                    DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureshow","")

                }else{
                    if (DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureshow").equals("")){
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureshow","yes")
                        var mtm =  AlermdataInfo()
                        mtm.setName("LowTemperature")
                        mtm.setAlermtype(alarmType)
                        alermdatalist.add(mtm)
                    }
                }
            }
        }else{
            if (!lowTemperatureSwitchValue.equals("")){
                if (lowTemperatureSwitchValue.toInt() == 0){

                }
            }

        }
    }

        if (!HighTemperatureValue.equals("")){
            if (avgstring > (HighTemperatureValue.toFloat() - temsub) || avgstring == (HighTemperatureValue.toFloat() - temsub)){
                if (!highTemperatureSwitchValue.equals("")){

                    if (highTemperatureSwitchValue.toInt() == 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureshow","")

                    }else{
                        if (DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureshow").equals("")){
                            DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureshow","yes")
                            var mtm =  AlermdataInfo()
                            mtm.setName("HighTemperature")
                            mtm.setAlermtype(alarmType)
                            alermdatalist.add(mtm)
                        }
                    }
                }
            }else{
                if (!highTemperatureSwitchValue.equals("")){
                    if (highTemperatureSwitchValue.toInt() == 0){

                    }
                }
            }
        }

        // Only the head of the queue is shown. The rest wait until the dialog's left button
        // removes the head.
        showdailogforlist()

    }

    internal fun showdailogforlist(){
        if (alermdatalist.size>0){
            var tmg = ""
            var alermname = alermdatalist.get(0).getName()
            // A name not listed here leaves the dialog title empty.
            if (alermname.equals("lowsoc")){
                tmg = getString(R.string.SOCLowAlarm)
            }else if (alermname.equals("highsoc")){
                tmg = getString(R.string.SOCHighAlarm)
            }else if (alermname.equals("lowvoltage")){
                tmg = getString(R.string.VoltageLowAlarm)
            }else if (alermname.equals("highvoltage")){
                tmg = getString(R.string.VoltageHighAlarm)
            }else if (alermname.equals("LowTemperature")){
                tmg = getString(R.string.TemperatureLowAlarm)
            }else if (alermname.equals("HighTemperature")){
                tmg = getString(R.string.TemperatureHighAlarm)
            }

           var alermtype = alermdatalist.get(0).getAlermtype()

            showaleardailog(alermname,tmg,alermtype)

        }

    }

   private fun showaleardailog(all:String,tilte:String,type:String){
       // While a dialog is showing, a new request returns early. The queued item stays and is
       // picked up when clickleft calls showdailogforlist again.
       if (alermmsgDailog != null){
           if (alermmsgDailog!!.isShowing){
               return
           }
       }

       // Every left click removes one entry and shows the next one, so one click is needed per
       // queued alarm.
       alermmsgDailog = AlermmsgDailog(this,all, tilte, object : AlermmsgDailog.PeriodListener {
            override fun clickleft(view: View) {
                if (alermdatalist.size>0){
                    alermdatalist.removeAt(0)
                    showdailogforlist()
                }
            }
        })
       alermmsgDailog!!.show()

        // For "0" there is no sound or flash. "2" (the default) plays the sound and replays it
        // each second. "1" flashes SOS each second.
        if (type.equals("0")){


        }else{
            if (type.equals("2")){
                open()
                countDownTimer2.start()
            }else if(type.equals("1")){
                countDownTimer.start()
               FlashlightUtil.getInstance().sosOn(this)

            }
        }
    }

    var mp = MediaPlayer()

    private fun open(){
        mp.start()




    }

    /**
     * The duration is 10,000,000 ms, about 2.8 hours, with one tick per 1000 ms. The lazy timer is
     * a single instance, so start() on a later alarm restarts its countdown.
     */
    private val countDownTimer by lazy{object : CountDownTimer(10000*1000, 1000) {
        override fun onFinish() {

        }

        override fun onTick(millisUntilFinished: Long) {
           FlashlightUtil.getInstance().sosOn(mContext)

        }
    }}

    /**
     * This is the same duration as countDownTimer; each tick restarts the shared MediaPlayer.
     */
    private val countDownTimer2 by lazy{object : CountDownTimer(10000*1000, 1000) {
        override fun onFinish() {

        }

        override fun onTick(millisUntilFinished: Long) {
            mp.start()
        }
    }}




    private fun updateNowValue(iValue:Float){
        // The text comes from MiscUtil.getSOCData, while the progress bar gets the raw value.
        tvNowValue.text =MiscUtil.getSOCData(iValue).toString() +"%"
        circle_progress_bar.setValue(iValue)


        // Colour bands: up to 25 is red (this includes negatives), above 25 to 40 is orange, above
        // 40 to 60 is yellow, and above 60 to 100 is green. Above 100, or NaN, keeps the previous
        // colours.
        if(iValue<= 25){
            tvRLValue.setTextColor(mContext.resources.getColor(R.color.red_fb2301))
            imgNowValue.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.red_fb2301))
        }else if(iValue > 25 && iValue<= 40){
            tvRLValue.setTextColor(mContext.resources.getColor(R.color.orange_ff7905))
            imgNowValue.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.orange_ff7905))
        }else if(iValue > 40 && iValue<= 60){
            tvRLValue.setTextColor(mContext.resources.getColor(R.color.yellow_e9ab0e))
            imgNowValue.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.yellow_e9ab0e))
        }else if(iValue > 60 && iValue<= 100){
            tvRLValue.setTextColor(mContext.resources.getColor(R.color.colorPrimary_green))
            imgNowValue.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.colorPrimary_green))
        }


    }


}
