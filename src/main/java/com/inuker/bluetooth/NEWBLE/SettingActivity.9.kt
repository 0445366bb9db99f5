package com.inuker.bluetooth.NEWBLE

import android.view.View
import android.widget.TextView
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.AlermdataInfo
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import java.math.BigDecimal

/**
 * Screen that shows the configured alarm thresholds for SOC, voltage and temperature, and lists
 * the alarms the latest device readings have triggered.
 */
class SettingActivity : BaseActivity(), View.OnClickListener {
    private lateinit var tvOpticalOrAcoustic: TextView
    /**
     * This method only appends to the list and never clears it, so entries build up across calls.
     */
    private val alermdatalist:ArrayList<AlermdataInfo> = ArrayList()
    lateinit var tvsoslow: TextView
    lateinit var tvSOCHigh:TextView
    lateinit var tvtemperhigh: TextView
    lateinit var tvtemperlow: TextView
    lateinit var tvvolhigh: TextView
    lateinit var tvvollow: TextView

    // Reads the stored alarm thresholds and the current battery readings, updates the alarm
    // labels, collects the triggered alarms and then shows them.
    private fun chaxungaojing(){
        // The cast throws if deviceStateMap has no entry for the selected device's address.
        val deviceWorkInfo =
            DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo
        //当前Soc
        val soc = (deviceWorkInfo.contentByteArrayByReadRun[42] as Number).toInt() / 10f
        var lowSOCAlarmValue = DemoApplication.getInstance().getValueBySharedPreferences("lowSOCAlarmValue")//低电量告警值
        var lowSOCRecoverValue =
            DemoApplication.getInstance().getValueBySharedPreferences("lowSOCRecoverValue")//低电量恢复值
        var lowSOCSwitchValue =
            DemoApplication.getInstance().getValueBySharedPreferences("lowSOCSwitchValue")//低电量开关值
        var highSOCAlarmValue =
            DemoApplication.getInstance().getValueBySharedPreferences("highSOCAlarmValue")//高电量告警值
        var highSOCRecoverValue =
            DemoApplication.getInstance().getValueBySharedPreferences("highSOCRecoverValue")//高电量恢复值
        var highSOCSwitchValue =
            DemoApplication.getInstance().getValueBySharedPreferences("highSOCSwitchValue")//高电量开关值


        //获取可见光和声光
        var alarmType =
            DemoApplication.getInstance().getValueBySharedPreferences("alarmType")
        // With no stored type, the label shows Acoustic and the alarms queued below are tagged
        // "2", the same as an explicit acoustic setting.
        if(alarmType==""){
            tvOpticalOrAcoustic.text = getString(R.string.Acoustic)
            // The empty setting is replaced here so that later AlermdataInfo entries never carry
            // an empty alarm type.
            alarmType = "2"
        }else if(alarmType=="1"){
            tvOpticalOrAcoustic.text = getString(R.string.Optical)
        }else if(alarmType=="2"){
            tvOpticalOrAcoustic.text= getString(R.string.Acoustic)
        }else{
            tvOpticalOrAcoustic.text= getString(R.string.nones)
        }




        //防止没有值
        if(lowSOCAlarmValue==""){
            lowSOCAlarmValue="10"
        }
        if(lowSOCRecoverValue==""){
            lowSOCRecoverValue="20"
        }
        if(highSOCAlarmValue==""){
            highSOCAlarmValue="90"
        }
        if(highSOCRecoverValue==""){
            highSOCRecoverValue="80"
        }
        //判断低电量启用还是禁用
        if(!lowSOCAlarmValue.equals("") && !lowSOCRecoverValue.equals("")){
            // Includes the threshold itself: with the default 10, a SOC of 10.0 counts as low.
            if(soc < lowSOCAlarmValue.toInt() || soc == lowSOCAlarmValue.toFloat()){//不可恢复
                // An alarm is queued only while its show flag is empty, so it is added once and
                // not again on later calls. In this method the flag is cleared only when the
                // switch reads 0.
                if(!lowSOCSwitchValue.equals("")){
                    if(lowSOCSwitchValue.toInt()==0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowsetshow","")//false
                    }else if(DemoApplication.getInstance().getValueBySharedPreferences("islowsetshow")==""){
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowsetshow","yes")//true
                        val bean = AlermdataInfo()
                        bean.name="lowsoc"
                        bean.alermtype=alarmType
                        alermdatalist.add(bean)
                    }
                }
                if(lowSOCSwitchValue.toInt()==0){//禁用
                    tvsoslow.text= getString(R.string.Deactivated)//"禁用"
                }else{//启用
                    tvsoslow.text=lowSOCAlarmValue+"%"
                }
            }else if(soc > lowSOCAlarmValue.toInt() && soc<lowSOCRecoverValue.toInt()){//可恢复
                if(lowSOCSwitchValue.toInt()==0){//禁用
                    tvsoslow.text= getString(R.string.Deactivated)//"禁用"
                }else{//启用
                    tvsoslow.text=lowSOCRecoverValue+"%"
                }
            }else if(soc > lowSOCRecoverValue.toFloat()){//可恢复
                if(lowSOCSwitchValue.equals("")){
                    tvsoslow.text=lowSOCAlarmValue+"%"//启用
                }else{
                    if(lowSOCSwitchValue.toInt()==0){//禁用
                        tvsoslow.text= getString(R.string.Deactivated)//"禁用"
                    }else{//启用
                        tvsoslow.text=lowSOCAlarmValue+"%"
                    }
                }
            }
        }

        //判断高电量启用还是禁用
        if(!highSOCAlarmValue.equals("") && !highSOCRecoverValue.equals("")){
            // Includes the threshold itself: with the default 90, a SOC of 90.0 counts as high.
            if(soc > highSOCAlarmValue.toInt() || soc == highSOCAlarmValue.toFloat()){//不可恢复
                if(!highSOCSwitchValue.equals("")){
                    if(highSOCSwitchValue.toInt()==0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighsetshow","")//false
                    }else if(DemoApplication.getInstance().getValueBySharedPreferences("ishighsetshow")==""){
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighsetshow","yes")//true
                        val bean = AlermdataInfo()
                        bean.name="highsoc"
                        bean.alermtype=alarmType
                        alermdatalist.add(bean)
                    }
                }
                if(highSOCSwitchValue.toInt()==0){//禁用
                    tvSOCHigh.text= getString(R.string.Deactivated)//"禁用"
                }else{//启用
                    tvSOCHigh.text=highSOCAlarmValue+"%"
                }
            }else if(soc < highSOCAlarmValue.toInt() && soc>highSOCRecoverValue.toInt()){//可恢复
                if(highSOCSwitchValue.toInt()==0){//禁用
                    tvSOCHigh.text= getString(R.string.Deactivated)//"禁用"
                }else{//启用
                    tvSOCHigh.text=highSOCRecoverValue+"%"
                }
            }else if(soc < highSOCRecoverValue.toInt()){//可恢复
                if(highSOCSwitchValue.equals("")){
                    tvSOCHigh.text=highSOCAlarmValue+"%"//启用
                }else{
                    if(highSOCSwitchValue.toInt()==0){//禁用
                        tvSOCHigh.text= getString(R.string.Deactivated)//"禁用"
                    }else{//启用
                        tvSOCHigh.text=highSOCAlarmValue+"%"
                    }
                }
            }
        }

        //=======================================================================================
        //获取低电压告警的值
        var lowvoltagevalue = DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageValue")
        //获取高电压告警的值
        var highvoltagevalue = DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageValue")
        //当前电压的值
        val deviceWorkInfo1 =
            DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo
        // The raw reading is in tenths of a volt, and so are the stored thresholds: the default
        // "100" means 10.0 V and "150" means 15.0 V.
        val BatVol= (deviceWorkInfo1.contentByteArrayByReadRun[40] as Number).toDouble() * 0.1
        //获取低电压是否开关值
        var lowvoltageswitchvalue = DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue")
        //获取高电压是否开关值
        var highvoltageswitchvalue = DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue")
        if(lowvoltagevalue == ""){
            lowvoltagevalue = "100"
        }
        if(highvoltagevalue== ""){
            highvoltagevalue = "150"
        }
        //低电压
        if(lowvoltagevalue != ""){
            // The alarm is queued only when the voltage is strictly below the threshold, but the
            // label below treats an equal reading as the unrecoverable state too.
            if(BatVol < lowvoltagevalue.toFloat()*0.1){
                if(lowvoltageswitchvalue != ""){
                    if(lowvoltageswitchvalue.toInt() == 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowvoltagesetshow","")//false
                    }else if(DemoApplication.getInstance().getValueBySharedPreferences("islowvoltagesetshow") == ""){
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowvoltagesetshow","yes")//true
                        val bean = AlermdataInfo()
                        bean.name="lowvoltage"
                        bean.alermtype=alarmType
                        alermdatalist.add(bean)
                    }
                }
            }
            if(lowvoltageswitchvalue.toInt() == 0){
                //禁用
                tvvollow.text = getString(R.string.Deactivated)//"禁用"
            }else if(BatVol < lowvoltagevalue.toFloat()*0.1 || BatVol == lowvoltagevalue.toFloat()*0.1){
                //不可恢复
                tvvollow.text = "%.1f".format(lowvoltagevalue.toFloat()*0.1) + "V"
            }else{
                if(lowvoltageswitchvalue == ""){
                    tvvollow.text = "%.1f".format(lowvoltagevalue.toFloat()*0.1) + "V"
                    //启动
                }else{
                    if(lowvoltageswitchvalue.toInt() == 0){
                        //禁用
                        tvvollow.text = getString(R.string.Deactivated)//"禁用"
                    }else{
                        //开启
                        tvvollow.text = "%.1f".format(lowvoltagevalue.toFloat()*0.1) + "V"
                    }
                }
            }
        }
        //高电压
        if(highvoltagevalue != ""){
            if(BatVol > highvoltagevalue.toFloat()*0.1){
                if(highvoltageswitchvalue != ""){
                    if(highvoltageswitchvalue.toInt() == 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighvoltagesetshow","")//false
                    }else if(DemoApplication.getInstance().getValueBySharedPreferences("ishighvoltagesetshow") == ""){
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighvoltagesetshow","yes")//true
                        val bean = AlermdataInfo()
                        bean.name="highvoltage"
                        bean.alermtype=alarmType
                        alermdatalist.add(bean)
                    }
                }
            }
            if(highvoltageswitchvalue.toInt() == 0){
                //禁用
                tvvolhigh.text = getString(R.string.Deactivated)//"禁用"
            }else if(BatVol > highvoltagevalue.toFloat()*0.1 || BatVol == highvoltagevalue.toFloat()*0.1){
                //不可恢复
                tvvolhigh.text = "%.1f".format(highvoltagevalue.toFloat()*0.1) + "V"
            }else{
                if(highvoltageswitchvalue == ""){
                    tvvolhigh.text = "%.1f".format(highvoltagevalue.toFloat()*0.1) + "V"
                    //启动
                }else{
                    if(highvoltageswitchvalue.toInt() == 0){
                        //禁用
                        tvvolhigh.text = getString(R.string.Deactivated)//"禁用"
                    }else{
                        //开启
                        tvvolhigh.text = "%.1f".format(highvoltagevalue.toFloat()*0.1) + "V"
                    }
                }
            }
        }

        //======================================================================================
        var lowtempervalue = DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureValue")
        var hightemperavalue = DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureValue")
        //低温度
        //如果没有值
        if(lowtempervalue == ""){
            lowtempervalue = "40"
        }
        //高温度
        //如果没有值
        if(hightemperavalue == ""){
            hightemperavalue = "95"
        }
        //间接获取
        var inseTemr1 = 0
        val deviceWorkInfo3 =
            DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo
        var destorynum = (deviceWorkInfo3.contentByteArrayByReadRun[50] as Number).toInt()
        // At most the first 8 entries of batteryTemperArray are averaged, whatever count the
        // device reports at index 50.
        if(destorynum>8){
            destorynum =8
        }
        for (t in 0 until destorynum){
            val deviceWorkInfo5 =
                DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo
            // The cell temperatures are summed as whole numbers with no offset, which is why they
            // are compared against the stored threshold minus 40.
            inseTemr1 += deviceWorkInfo5.batteryTemperArray[t].toInt()
        }
        // Integer division, so the average is truncated before rounding: a sum of 203 over 8 cells
        // gives 25, and the setScale below turns it into 25.0. A count of 0 makes this division
        // throw ArithmeticException.
        val valuetemp2=inseTemr1/destorynum
        //获取值
        val valutemp = BigDecimal(valuetemp2).setScale(1,
            BigDecimal.ROUND_HALF_UP).toFloat()
        //获取低温是否开关
        var lowTemperatureSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureSwitchValue")
        //获取高温是否开关
        var HighTemperatureSwitchValue = DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureSwitchValue")
        //低温度
        if(lowtempervalue != ""){
            // Stored temperature thresholds carry a +40 offset while the averaged reading does
            // not, so the default "40" means 0 ℃ and "95" means 55 ℃. This check includes the
            // threshold itself.
            if(valutemp < lowtempervalue.toFloat()-40
                || valutemp == lowtempervalue.toFloat()-40){
                if(lowTemperatureSwitchValue != ""){
                    if(lowTemperatureSwitchValue.toInt()== 0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureshow","")//false
                    }else if(DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureshow") == ""){
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureshow","yes")//true
                        val bean = AlermdataInfo()
                        bean.name="LowTemperature"
                        bean.alermtype=alarmType
                        alermdatalist.add(bean)
                    }
                }
            }
            if(lowTemperatureSwitchValue.toInt() == 0){
                //禁用
                tvtemperlow.text = getString(R.string.Deactivated)//"禁用"
            }else if(valutemp < lowtempervalue.toFloat()-40
                || valutemp == lowtempervalue.toFloat()-40){
                //不可恢复
                tvtemperlow.text = (lowtempervalue.toInt()-40).toString() + "℃"
            }else{
                if(lowTemperatureSwitchValue == ""){
                    tvtemperlow.text = (lowtempervalue.toInt()-40).toString() + "℃"
                    //启动
                }else{
                    if(lowTemperatureSwitchValue.toInt() == 0){
                        //禁用
                        tvtemperlow.text = getString(R.string.Deactivated)//"禁用"
                    }else{
                        //开启
                        tvtemperlow.text = (lowtempervalue.toInt()-40).toString() + "℃"
                    }
                }
            }
        }


        //高温度
        if(hightemperavalue!= ""){
            if(valutemp > hightemperavalue.toFloat()-40
                || valutemp==hightemperavalue.toFloat()-40){
                if(HighTemperatureSwitchValue != ""){
                    if(HighTemperatureSwitchValue.toInt()==0){
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureshow","")//false
                    }else if(DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureshow") == ""){
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureshow","yes")//true
                        val bean = AlermdataInfo()
                        bean.name="HighTemperature"
                        bean.alermtype=alarmType
                        alermdatalist.add(bean)
                    }
                }
            }
            if(HighTemperatureSwitchValue.toInt() == 0){
                //禁用
                tvtemperhigh.text = getString(R.string.Deactivated)//"禁用"
            }else if(valutemp > hightemperavalue.toFloat()-40
                || valutemp == hightemperavalue.toFloat()-40){
                //不可恢复
                tvtemperhigh.text = (hightemperavalue.toInt()-40).toString() + "℃"
            }else{
                if(HighTemperatureSwitchValue == ""){
                    tvtemperhigh.text = (hightemperavalue.toInt()-40).toString() + "℃"
                    // Each path of this branch shows the dialog and returns, so the call at the
                    // end of the method is skipped and the dialog opens only once per call.
                    showdailogforlist()
                    return
                    //启动
                }else{
                    if(HighTemperatureSwitchValue.toInt() == 0){
                        //禁用
                        tvtemperhigh.text= getString(R.string.Deactivated)//"禁用"
                        showdailogforlist()
                        return
                    }else{
                        //开启
                        tvtemperhigh.text = (hightemperavalue.toInt()-40).toString() + "℃"
                        showdailogforlist()
                        return
                    }
                }
            }
        }
        // Reached on every path except the three early returns in the high-temperature branch.
        showdailogforlist()
    }
}
