package com.inuker.bluetooth.NEWBLE

import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.view.SetValueDataWindow

/**
 * Settings screen for the currently selected device: sleep time, the 9A temperature, the battery
 * type and the four alarm switches.
 */
class SettingActivity : BaseActivity(), View.OnClickListener {

    //TAG
    private var TAG = "SettingActivity"

    /**
     * Switch flags. Each is set from a stored switch value in alarmInfoByNumber1, except
     * is9AState, which follows strState.
     */
    private var is9EState = false
    private var is9CState = false
    private var is90State = false
    private var is92State = false
    private var is9AState = false

    private lateinit var set9EValueDataWindow:SetValueDataWindow  //低温告警
    private lateinit var set9CValueDataWindow:SetValueDataWindow  //高温告警
    private lateinit var set90ValueDataWindow:SetValueDataWindow  //高压保存
    private lateinit var set92ValueDataWindow:SetValueDataWindow  //低压保存

    private lateinit var imgHighTemperatureAlarm: ImageView
    private lateinit var imgHighVoltageAlarm: ImageView
    private lateinit var imgLowTemperatureAlarm: ImageView
    private lateinit var imgLowVoltageAlarm: ImageView

    private lateinit var tvDianLeiV2: TextView
    private lateinit var tvSet9A: TextView
    private lateinit var tvSleepTime: TextView


    /**
     * Reads the selected device's contentByteArrayByReadSet. The device must already have an entry
     * in deviceStateMap, or the !! throws.
     */
    private fun updateUI() {
        //sleep
        tvSleepTime.text = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[10].toString() + "S"

        //9A
        tvSet9A.text =
                ((DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[26] as Int) - 40).toString() +
                "\u2103"


        //工作模式
        when(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[9] as Int) {
            // Byte 9 picks the battery type label. Any other value leaves the previous text in
            // place.
            1 ->
                tvDianLeiV2.apply { text = Editable.Factory.getInstance().newEditable(getString(R.string.san_yuan_li))}
            2 ->
                tvDianLeiV2.apply { text = Editable.Factory.getInstance().newEditable(getString(R.string.tai_suanli))}

            0 ->
                tvDianLeiV2.apply { text = Editable.Factory.getInstance().newEditable(getString(R.string.linsuan_tieli))}
        }
        // Only known battery types (0, 1, 2) are shown
        tvDianLeiV2.setVisibility(
            if ((DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[9] as Int?) == 0 ||
            (DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[9] as Int?) == 1 ||
            (DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[9] as Int?) == 2) View.VISIBLE else View.INVISIBLE
        )
    }

    /**
     * iNumber is reversed against 15, so iNumber 0 maps to case 15 and iNumber 15 to case 0. Only
     * 0..15 match a branch. An strState of "0" means inactive; any other string counts as active.
     */
    private fun alarmInfoByNumber1(strState:String,iNumber:Int) {
        val iNumberAlarm = 15 - iNumber
        // Case 11 (iNumber 4) is the only place is9AState changes.
        if (iNumberAlarm==11)
            is9AState = strState != "0"
        //低压保存
        if (iNumberAlarm==7) {
            // The switch flag comes from the stored preference, not from strState. "0" turns it
            // off and any other value turns it on. The same rule applies to the three blocks
            // below.
            if (DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue") == "0") {
                imgLowVoltageAlarm.setImageResource(R.drawable.img_bell1)
                is92State = false
            } else {
                imgLowVoltageAlarm.setImageResource(R.drawable.img_bell1)
                is92State = true
            }
            set92ValueDataWindow.isShowing
        }
        //高压保存
        if (iNumberAlarm==5) {
            if (DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue") == "0") {
                imgHighVoltageAlarm.setImageResource(R.drawable.img_bell1)
                is90State = false
            } else {
                imgHighVoltageAlarm.setImageResource(R.drawable.img_bell1)
                is90State = true
            }
            set90ValueDataWindow.isShowing
        }
        //低温保存
        if (iNumberAlarm==15) {
            if (DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureSwitchValue") == "0") {
                imgLowTemperatureAlarm.setImageResource(R.drawable.img_bell1)
                is9EState = false
            } else {
                imgLowTemperatureAlarm.setImageResource(R.drawable.img_bell1)
                is9EState = true
            }
            set9EValueDataWindow.isShowing
        }
        //高温保存
        if (iNumberAlarm==13) {
            if (DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureSwitchValue") == "0") {
                imgHighTemperatureAlarm.setImageResource(R.drawable.img_bell1)
                is9CState = false
            } else {
                imgHighTemperatureAlarm.setImageResource(R.drawable.img_bell1)
                is9CState = true
            }
            set9CValueDataWindow.isShowing
        }



        // Active alarms are only logged here and never change the screen. Inactive ones are
        // ignored.
        when(iNumberAlarm) {
            0 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_dianya_guogao1) )}//电池电压过
            1 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_dianya_guogao2))}//电池电压过
            2 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_dianya_guodi1))}//电池电压低
            3 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_dianya_guodi2))}//电池电压低
            4 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_zongya_guogao1))}//系统总压过
            5 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_zongya_guogao2))}//系统总压过
            6 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_zongya_guodi1))}//系统总压低
            7 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_zongya_guodi2))}//系统总压低
            8 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_chongwen_guogao1))}//充电温度过高
            9 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_chongwen_guogao2))}//充电温度过高
            10 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_chongwen_guodi1))}//充电温度过低
            11 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_chongwen_guodi2))}//充电温度过低
            12 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_fangwen_guogao1))}//放电温度过高
            13 -> if (strState != "0"){Log.e(TAG, "alarmInfoByNumber1: " + getString(R.string.alarm_fangwen_guogao2))}//放电温度过高
            14 -> if (strState != "0"){Log.e(TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_fangwen_guodi1))}//放电温度过低
            15 -> if (strState != "0"){Log.e(TAG,
                "alarmInfoByNumber1: " + getString(R.string.alarm_fangwen_guodi2))}//放电温度过低
        }

    }
}
