package com.inuker.bluetooth.NEWBLE

import android.view.View
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.BluetoothRegulate
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.ChangeNameWindowHint
import com.inuker.bluetooth.view.ChangeSleepTimeWindowHint
import com.inuker.bluetooth.view.OpticalOrAcousticWindow
import com.inuker.bluetooth.view.SetSOCAlarmValueWindow
import com.inuker.bluetooth.view.SetValueDataWindow
import util.Utils

/**
 * This is the settings screen. Some dialogs send a command to the selected device through
 * sendDataByValue or BluetoothRegulate, and others only persist alarm settings in shared
 * preferences.
 */
class SettingActivity : BaseActivity(), View.OnClickListener {
    private var oldTime: String = ""
    private lateinit var set92ValueDataWindow: SetValueDataWindow
    private lateinit var set9EValueDataWindow: SetValueDataWindow
    private lateinit var set90ValueDataWindow: SetValueDataWindow
    private lateinit var set9CValueDataWindow: SetValueDataWindow
    private lateinit var set9AValueDataWindow: SetValueDataWindow
    private lateinit var changeNameWindowHint: ChangeNameWindowHint
    private lateinit var changeSleepTimeWindowHint: ChangeSleepTimeWindowHint
    private lateinit var calibrationSOCWindowHint: AreaAddWindowHint
    private  var  is92State : Boolean = false //lowvoltage
    private  var  is90State : Boolean = false //highvoltage
    private  var  is9EState : Boolean = false //lowtemperature
    private  var  is9CState : Boolean = false //hightemperatrue
    private  var  is9AState : Boolean = false //chargetemperature
    private  var  isDBState : Boolean = false //lowsoc
    private  var  isD9State : Boolean = false
    private  var  isReleaseValue : Int = 0
    private lateinit var setHighSOCAlarmValueWindow: SetSOCAlarmValueWindow
    private lateinit var setLowSOCAlarmValueWindow: SetSOCAlarmValueWindow

    private  var  isDDState : Int = 0
    private lateinit var opticalOrAcousticWindow: OpticalOrAcousticWindow
    private fun initWindow() {
        changeNameWindowHint = ChangeNameWindowHint(this, R.style.dialog_style,
            resources.getString(R.string.inputchangename), DemoApplication.getInstance().nowSelectDevice.getNameLong(),object:ChangeNameWindowHint.PeriodListener{
                override fun refreshListener(setValue: String?) {
                    // Maximum name length in bytes depends on the firmware version
                    var aa: Int = 12
                    // Versions of 16 or more characters are read as hex: characters 10–15 give the
                    // overall level, and characters 10–11 or 10–13 give the family. For example,
                    // "020400" parses to 0x20400, which is at least 0x2010B, and "0204" parses to
                    // 0x204, so the limit is 22. Shorter version strings keep the limit of 12.
                    if (DemoApplication.getInstance().nowSelectDevice.versions.length >= 16){
                        if(DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 16).toInt(16) >= 0x2010B){
                            if ((DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16) == 0x03) || (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16) == 0x204) || (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16) == 0x205) || (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16) == 0x08) || (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16) == 0x203) ){
                                aa = 22
                            }else{
                                aa = 19
                            }
                        }else{
                            aa = 12
                        }
                    }
                    // Only the empty string is rejected here. The limit is already chosen at this
                    // point but is applied only after this check.
                    if (setValue == "") {
                        showToast(getString(R.string.mingcheng_buneng_weikong))
                        return
                    }
                    // The result of Utils.stringToByte is compared against the limit chosen above,
                    // not against the character count.
                    if (Utils.stringToByte(setValue) > aa) {
                        showToast(getString(R.string.mingcheng_guochang))
                        return
                    }
                    loadingDialog.show()
                    // This branch reads characters 10–13 without the length check above, so it
                    // requires versions to have at least 14 characters or substring throws.
                    // Families not listed get "DL-" added after the length check, so the name sent
                    // is 3 characters longer than the one validated.
                    if (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16)==0x203){
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName(setValue)
                    }else if (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16)==0x03){
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName(setValue)
                    }else if (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16)==0x204){
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName(setValue)
                    }else if (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16)==0x05){
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName(setValue)
                    }else if (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16)==0x08){
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName(setValue)
                    }else if (DemoApplication.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16)==0x0d){
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName(setValue)
                    }else{
                        (ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()) as BluetoothRegulate).sendChangeName("DL-" + setValue)
                    }

                }

            })
        calibrationSOCWindowHint = AreaAddWindowHint(mContext, R.style.dialog_style,
            resources.getString(R.string.jiaozhuntital),object:AreaAddWindowHint.PeriodListener{
                override fun refreshListener(setValue: String?) {
                    // The dialog's input is ignored, and confirming always sends 0xa7 with the
                    // fixed value 1000.
                    sendDataByValue(0xa7, 1000)
                }
            }, resources.getString(R.string.jiaozhunname), true,1);
        // The window takes oldTime at construction time, so it holds whatever oldTime was before
        // initWindow ran.
        changeSleepTimeWindowHint = ChangeSleepTimeWindowHint(mContext, R.style.dialog_style,
            resources.getString(R.string.xiumiantital), oldTime,object:ChangeSleepTimeWindowHint.PeriodListener{
                override fun refreshListener(setValue: String?) {
                    // The input is parsed as a float and truncated toward zero, so "30.7" sends
                    // 30. Null or non-numeric input throws.
                    sendDataByValue(0x8a, (1 * setValue!!.toFloat()).toInt())
                }
            }
        )
        // Each window gets the state field's value at construction time. Reassigning the Boolean
        // or Int field afterwards does not change what the window was given.
        set9AValueDataWindow = SetValueDataWindow(
            mContext,
            R.style.dialog_style,
            resources.getString(R.string.chongdianwenduerjitital),
            is9AState,
            resources.getString(R.string.chongdianwenduerjiname),
            0,
            0,
            "10",
            object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(setValue: String?, isOpen: Boolean) {
                    // This window's value is parsed with toInt, so decimal input such as "10.5"
                    // throws NumberFormatException. Unlike the alarm windows, it sends to the
                    // device and saves nothing.
                    sendDataByValue(0x9a,setValue!!.toInt())
                }

            }, false, "℃");
        setLowSOCAlarmValueWindow = SetSOCAlarmValueWindow(mContext, R.style.dialog_style,
            resources.getString(R.string.socguoditital),
            resources.getString(R.string.socguodiname),
            isDBState, 0,11,true
            ,object :SetSOCAlarmValueWindow.PeriodListener{
                override fun refreshListener(
                    setValue: Int,
                    releaseValue: Int,
                    isOpen: Boolean
                ) {
                    // The low and high SOC windows share this field, so it holds the release value
                    // from whichever window was confirmed last.
                    isReleaseValue = releaseValue
                    // Values are stored as strings; appending "" does not change them. Both values
                    // are saved before chaxungaojing() runs.
                    DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCAlarmValue", setValue.toString() + "")
                    DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCRecoverValue", releaseValue.toString() + "")
                    if (isOpen) {//开启
                        DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCSwitchValue", "1")
                        // Turning the alarm on also resets the shown flag, while turning it off
                        // leaves that flag unchanged.
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowsetshow", "")
                    } else {//关闭
                        DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCSwitchValue", "0")
                    }
                    chaxungaojing()
                }

            } );
        setHighSOCAlarmValueWindow = SetSOCAlarmValueWindow(mContext, R.style.dialog_style,
            resources.getString(R.string.socguogaotital),
            resources.getString(R.string.socguogaoname),
            isD9State, 0,11,false
            ,object :SetSOCAlarmValueWindow.PeriodListener{
                override fun refreshListener(
                    setValue: Int,
                    releaseValue: Int,
                    isOpen: Boolean
                ) {
                    isReleaseValue = releaseValue
                    DemoApplication.getInstance().saveValueBySharedPreferences("highSOCAlarmValue", setValue.toString() + "")
                    DemoApplication.getInstance().saveValueBySharedPreferences("highSOCRecoverValue", releaseValue.toString() + "")
                    if (isOpen) {//开启
                        DemoApplication.getInstance().saveValueBySharedPreferences("highSOCSwitchValue", "1")
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighsetshow", "")
                    } else {//关闭
                        DemoApplication.getInstance().saveValueBySharedPreferences("highSOCSwitchValue", "0")
                    }
                    chaxungaojing()
                }
            } );
        // The alarm threshold windows only persist their settings locally and then call
        // chaxungaojing(). setValue is stored as entered, for example "48.0", and is not sent
        // through sendDataByValue.
        set92ValueDataWindow = SetValueDataWindow(
            mContext,
            R.style.dialog_style,
            resources.getString(R.string.dianyaguodierjitital),
            is92State,
            resources.getString(R.string.dianyaguodierjiname),
            10,
            10,
            "48.0",
            object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(setValue: String?, isOpen: Boolean) {
                    if (isOpen) {//开启
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowVoltageSwitchValue", "1")
                        DemoApplication.getInstance().saveValueBySharedPreferences("islowvoltagesetshow", "")
                    } else {//关闭
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowVoltageSwitchValue", "0")
                    }
                    DemoApplication.getInstance().saveValueBySharedPreferences("LowVoltageValue", setValue)
                    chaxungaojing()
                }

            }, true, "V"
        );
        set90ValueDataWindow = SetValueDataWindow(
            mContext,
            R.style.dialog_style,
            resources.getString(R.string.dianyaguogaoerjitital),
            is90State,
            resources.getString(R.string.dianyaguogaoerjiname),
            13,
            15,
            "60.0",
            object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(setValue: String?, isOpen: Boolean) {
                    if (isOpen) {//开启
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighVoltageSwitchValue", "1")
                        DemoApplication.getInstance().saveValueBySharedPreferences("ishighvoltagesetshow", "")
                    } else {//关闭
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighVoltageSwitchValue", "0")
                    }
                    DemoApplication.getInstance().saveValueBySharedPreferences("HighVoltageValue", setValue)
                    chaxungaojing()

                }

            }, true, "V"
        );

        // This is the only threshold window whose first bound is negative (-20) for the low
        // temperature limit.
        set9EValueDataWindow = SetValueDataWindow(
            mContext,
            R.style.dialog_style,
            resources.getString(R.string.fangdianwenduguodierjitital),
            is9EState,
            resources.getString(R.string.fangdianwenduguodierjiname),
            -20,
            0,
            "10",
            object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(setValue: String?, isOpen: Boolean) {
                    if (isOpen) {//开启
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureSwitchValue", "1")
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureshow", "")
                    } else {//关闭
                        DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureSwitchValue", "0")
                    }
                    DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureValue", setValue)
                    chaxungaojing()
                }

            }, true, "℃"
        );

        set9CValueDataWindow = SetValueDataWindow(
            mContext,
            R.style.dialog_style,
            resources.getString(R.string.fangdianwenduguogaoerjitital),
            is9CState,
            resources.getString(R.string.fangdianwenduguogaoerjiname),
            40,
            55,
            "60",
            object : SetValueDataWindow.PeriodListener {
                override fun refreshListener(setValue: String?, isOpen: Boolean) {
                    if (isOpen) {//开启
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureSwitchValue", "1")
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureshow", "")
                    } else {//关闭
                        DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureSwitchValue", "0")
                    }
                    DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureValue", setValue)
                    chaxungaojing()
                }

            }, true, "℃"
        );

        // The chosen mode is kept in isDDState and sent with 0xdd on every confirm.
        opticalOrAcousticWindow = OpticalOrAcousticWindow(mContext,R.style.dialog_style,isDDState,object : OpticalOrAcousticWindow.PeriodListener {
            override fun refreshListener(setValue: Int) {
                // The field is updated, but the window built in initWindow keeps the isDDState it
                // was constructed with.
                isDDState = setValue
                sendDataByValue(0xdd, setValue)
            }
        });

    }
}
