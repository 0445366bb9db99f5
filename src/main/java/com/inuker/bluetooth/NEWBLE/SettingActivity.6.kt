package com.inuker.bluetooth.NEWBLE

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.view.SetSOCAlarmValueWindow

class SettingActivity : BaseActivity(), View.OnClickListener {

    private var TAG = "SettingActivity"
    private lateinit var imgHighSOCAlarm: ImageView
    private lateinit var setHighSOCAlarmValueWindow: SetSOCAlarmValueWindow
    private lateinit var setLowSOCAlarmValueWindow: SetSOCAlarmValueWindow

    private var isD9State:Boolean = false
    private var isDBState:Boolean = false

    /**
     * Handles one bit of the second alarm word: iNumber counts from the other end of the word, and
     * strState is that bit as text. Only positions 0 to 11 map to a message. Positions 5 and 7
     * also refresh the SOC alarm switch state.
     */
    private fun alarmInfoByNumber2(strState: String, iNumber: Int) {
        // Reverses the position, so iNumber 15 gives 0 and iNumber 10 gives 5. An iNumber above 15
        // gives a negative i, and one below 4 gives a value past 11. Neither matches anything
        // below.
        val i = 15 - iNumber
        // Runs for position 5 whatever strState holds. The flag comes from the stored high-SOC
        // switch, not from the bit. It sits at the same position as the alarm_soc_guogao2 case.
        if(i==5){
            val highSOCSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("highSOCSwitchValue")
            // Only the exact text "0" counts as switched off. Any other stored value sets the
            // flag.
            if(highSOCSwitchValue == "0"){
                imgHighSOCAlarm.setImageResource(R.drawable.img_bell1)
                isD9State = false
            }else{
                imgHighSOCAlarm.setImageResource(R.drawable.img_bell1)
                isD9State = true
            }
            setHighSOCAlarmValueWindow.isShowing()
        }
        // Same as position 5, but for the low-SOC switch, read into isDBState. It matches the
        // alarm_soc_guodi2 case.
        if(i==7){
            val lowSOCSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("lowSOCSwitchValue")
            if(lowSOCSwitchValue == "0"){
                imgHighSOCAlarm.setImageResource(R.drawable.img_bell1)
                isDBState = false
            }else{
                imgHighSOCAlarm.setImageResource(R.drawable.img_bell1)
                isDBState = true
            }

            setLowSOCAlarmValueWindow.isShowing()
        }
        // Every branch treats any strState other than exactly "0", even an empty string, as an
        // active alarm.
        when (i) {
            0 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_chongdian_guoliu1)
                )
            }
            1 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_chongdian_guoliu2)
                )
            }
            2 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_fangdian_guoliu1)
                )
            }
            3 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_fangdian_guoliu2)
                )
            }
            4 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_soc_guogao1)
                )
            }
            5 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_soc_guogao2)
                )
            }
            6 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_soc_guodi1)
                )
            }
            7 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_soc_guodi2)
                )
            }
            8 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_yacha_guoda1)
                )
            }
            9 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_yacha_guoda2)
                )
            }
            10 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_wencha_guoda1)
                )
            }
            11 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber2: " + getString(R.string.alarm_wencha_guoda2)
                )
            }
        }
    }

    /**
     * Handles one bit of the third alarm word. It uses the same reversed position as
     * alarmInfoByNumber2, so iNumber 0 to 15 covers every case from 15 down to 0. An iNumber
     * outside 0..15 logs nothing.
     */
    private fun alarmInfoByNumber3(strState: String, iNumber: Int) {
        when (15 - iNumber) {
            0 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_chongmos_guowen)
                )
            }
            1 -> if (strState != "0") {
                Log.e(TAG, "alarmInfoByNumber3: " + getString(R.string.alarm_fangmos_guowen))
            }
            2 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_chongmos_chuangan)
                )
            }
            3 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_fangmos_chuangan)
                )
            }
            4 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_chongmos_zhanlian)
                )
            }
            5 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_fangmos_zhanlian)
                )
            }
            6 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_chongmos_duanlu)
                )
            }
            7 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_fangmos_duanlu)
                )
            }
            8 -> if (strState != "0") {
                Log.e(TAG, "alarmInfoByNumber3: " + getString(R.string.alarm_afe_xinpian))
            }
            9 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_canji_diaoxian)
                )
            }
            10 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_danwen_guzhang)
                )
            }
            11 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_eeprom_guzhang)
                )
            }
            12 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_rtc_guzhang)
                )
            }
            13 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_yuchong_shibai)
                )
            }
            14 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_zhengche_tongxun)
                )
            }
            15 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber3: " + getString(R.string.alarm_neiwang_tongxun)
                )
            }
        }
    }

    /**
     * Handles one bit of the fourth alarm word. Only positions 0 to 3 are mapped, which is iNumber
     * 15 down to 12. Any lower iNumber is ignored.
     */
    private fun alarmInfoByNumber4(strState: String, iNumber: Int) {
        when (15 - iNumber) {
            0 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber4: " + getString(R.string.alarm_dianliu_mokuai)
                )
            }
            1 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber4: " + getString(R.string.alarm_neizongya_mokuai)
                )
            }
            2 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber4: " + getString(R.string.alarm_duanlu_baohu)
                )
            }
            3 -> if (strState != "0") {
                Log.e(
                    TAG,
                    "alarmInfoByNumber4: " + getString(R.string.alarm_diya_jinchong)
                )
            }
        }
    }
}
