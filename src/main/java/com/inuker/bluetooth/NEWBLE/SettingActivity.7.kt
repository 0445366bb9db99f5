package com.inuker.bluetooth.NEWBLE

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.ChangeNameWindowHint
import com.inuker.bluetooth.view.ChangeSleepTimeWindowHint
import com.inuker.bluetooth.view.CheckPwdDialog
import com.inuker.bluetooth.view.OpticalOrAcousticWindow
import com.inuker.bluetooth.view.SetSOCAlarmValueWindow
import com.inuker.bluetooth.view.SetValueDataWindow

// Click handling for the settings rows: each tapped row either opens its edit window directly,
// when the password has been checked, or shows a password dialog first and then opens the window.
// Members used here but declared elsewhere in the class:
//   fun setCheckedPwd(isCheckedPwd: Boolean)
class SettingActivity : BaseActivity(), View.OnClickListener {

    private lateinit var tvChangeName: TextView
    private lateinit var tvSOC100: TextView
    private lateinit var tvSleepTime: TextView
    private lateinit var tvSet9A: TextView
    private lateinit var tvOpticalOrAcoustic: TextView

    /**
     * Each value window pairs with the read-set index equal to its suffix minus 0x80. For example,
     * 0x9A - 0x80 = 0x1A for set9AValueDataWindow. In the same way 92 pairs with 0X12, 90 with
     * 0X10, 9E with 0X1E and 9C with 0X1C.
     */
    private lateinit var set90ValueDataWindow: SetValueDataWindow
    private lateinit var set92ValueDataWindow: SetValueDataWindow
    private lateinit var set9AValueDataWindow: SetValueDataWindow
    private lateinit var set9CValueDataWindow: SetValueDataWindow
    private lateinit var set9EValueDataWindow: SetValueDataWindow

    /**
     * Starts false, so the first protected tap on this screen goes through CheckPwdDialog.
     */
    private var isCheckedPwd = false
    private var isDDState = 0

    private lateinit var changeNameWindowHint: ChangeNameWindowHint
    private lateinit var changeSleepTimeWindowHint: ChangeSleepTimeWindowHint
    private lateinit var calibrationSOCWindowHint: AreaAddWindowHint
    private lateinit var opticalOrAcousticWindow: OpticalOrAcousticWindow

    /**
     * Switch flags for the voltage and temperature alarm rows. Each is re-read from shared
     * preferences on every tap and passed to that row's window through updateUI.
     */
    private var is90State = false
    private var is92State = false
    private var is9EState = false
    private var is9CState = false
    private var is9AState = false

    private lateinit var llHighVoltageAlarm: LinearLayout// 高压报警
    private lateinit var llLowVoltageAlarm: LinearLayout
    private lateinit var llHighTemperatureAlarm: LinearLayout
    private lateinit var llLowTemperatureAlarm: LinearLayout
    private lateinit var llHighSOCAlarm: LinearLayout
    private lateinit var llLowSOCAlarm: LinearLayout

    private lateinit var setLowSOCAlarmValueWindow: SetSOCAlarmValueWindow//设置SOC报警AlarmValue的弹窗
    private lateinit var setHighSOCAlarmValueWindow: SetSOCAlarmValueWindow

    /**
     * isD9State belongs to the high SOC row and isDBState to the low SOC row. Both are refreshed
     * from "highSOCSwitchValue" and "lowSOCSwitchValue" on each tap.
     */
    private var isD9State = false
    private var isDBState = false

    /**
     * A null view or an id not listed here does nothing. Every branch has the same shape. When
     * isCheckedPwd is true, the window opens at once. Otherwise CheckPwdDialog is shown, and its
     * confirm callback calls setCheckedPwd(true) and then opens the window.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvChangeName -> {
                if (isCheckedPwd) {
                    changeNameWindowHint.show()
                } else {
                    //输入密码
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    // The current device needs an entry in DataAnalysisHelper.deviceStateMap, or
                    // the !! throws NullPointerException before any dialog appears. The dialog
                    // checks what is typed against that entry's strControlPwd.
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            // setCheckedPwd(true) runs before the window is shown, so it is
                            // reported even if showing the window fails.
                            setCheckedPwd(true)
                            changeNameWindowHint.show()

                        }

                        // Cancelling opens nothing and does not call setCheckedPwd, so the next
                        // tap asks for the password again unless it was checked elsewhere.
                        override fun onCancel() {
                        }
                    })
                    dialog.show()
                }
            }
            R.id.tvSOC100 -> {
                if (isCheckedPwd) {
                    this.calibrationSOCWindowHint.show()
                } else {
                    //输入密码
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            setCheckedPwd(true)
                            this@SettingActivity.calibrationSOCWindowHint.show()

                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                }
            }
            R.id.tvSleepTime -> {
                if (isCheckedPwd) {
                    changeSleepTimeWindowHint.show()
                } else {
                    //输入密码
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            setCheckedPwd(true)
                            changeSleepTimeWindowHint.show()

                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                }
            }
            R.id.tvSet9A -> {
                if (!isCheckedPwd) {
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            setCheckedPwd(true)
                            // This return leaves only the callback. setCheckedPwd(true) has
                            // already run, so the password stays checked even though no window
                            // opens while read-set index 0X1A holds no content.
                            if (DataAnalysisHelper.deviceStateMap.get(
                                    DemoApplication.getInstance().nowSelectDevice.address
                                )!!.contentByteArrayByReadSet[0X1A] == null
                            ) {
                                return
                            }
                            this@SettingActivity.set9AValueDataWindow.show()
                            // Unlike the voltage and temperature rows, this window's middle value
                            // comes straight from the device read-set content, not from shared
                            // preferences.
                            this@SettingActivity.set9AValueDataWindow.updateMiddle(
                                DataAnalysisHelper.deviceStateMap.get(
                                    DemoApplication.getInstance().nowSelectDevice.address
                                )!!.contentByteArrayByReadSet[0X1A]
                            )
                            this@SettingActivity.set9AValueDataWindow.updateUI(this@SettingActivity.is9AState)
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                    // Return here so the direct-open code below runs only when isCheckedPwd was
                    // already true. The dialog callback repeats the same steps after a confirmed
                    // password.
                    return
                }
                if (DataAnalysisHelper.deviceStateMap.get(
                        DemoApplication.getInstance().nowSelectDevice.address
                    )!!.contentByteArrayByReadSet[0X1A] == null
                ) {
                    // Same guard as the callback path: with no content at 0X1A, tapping the row
                    // does nothing.
                    return
                }
                this.set9AValueDataWindow.show()
                this.set9AValueDataWindow.updateMiddle(
                    DataAnalysisHelper.deviceStateMap.get(
                        DemoApplication.getInstance().nowSelectDevice.address
                    )!!.contentByteArrayByReadSet[0X1A]
                )
                this.set9AValueDataWindow.updateUI(this@SettingActivity.is9AState)
            }
            R.id.llLowSOCAlarm -> {//低SOC警告
                // Any stored switch value other than "0" counts as on. The flag is read when the
                // row is tapped, so the dialog callback passes that same value to updateUI.
                this.isDBState = !DemoApplication.getInstance()
                    .getValueBySharedPreferences("lowSOCSwitchValue").equals("0")
                if (this.isCheckedPwd) {
                    setLowSOCAlarmValueWindow.show()
                    this.setLowSOCAlarmValueWindow.updateUI(this@SettingActivity.isDBState)

                    // An empty stored string falls back to 10 for the alarm value and 20 for the
                    // recover value. A stored string that is not a whole number makes toInt()
                    // throw NumberFormatException. On this low SOC row the default recover value
                    // sits above the alarm value, 20 > 10.
                    val lowSOCAlarmValue = if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("lowSOCAlarmValue") == "") 10 else DemoApplication.getInstance()
                        .getValueBySharedPreferences("lowSOCAlarmValue").toInt()

                    val lowSOCRecoverValue = if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("lowSOCRecoverValue") == "") 20 else DemoApplication.getInstance()
                        .getValueBySharedPreferences("lowSOCRecoverValue").toInt()

                    this.setLowSOCAlarmValueWindow.updateValue(
                        lowSOCAlarmValue,
                        lowSOCRecoverValue
                    )
                } else {
                    val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(pwd: String) {
                            setCheckedPwd(true)
                            setLowSOCAlarmValueWindow.show()
                            setLowSOCAlarmValueWindow.updateUI(this@SettingActivity.isDBState)


                            // Same defaults as the direct path: 10 for the alarm value and 20 for
                            // the recover value when the stored string is empty.
                            val lowSOCAlarmValue = if (DemoApplication.getInstance()
                                    .getValueBySharedPreferences("lowSOCAlarmValue") == "") 10 else DemoApplication.getInstance()
                                .getValueBySharedPreferences("lowSOCAlarmValue").toInt()

                            val lowSOCRecoverValue = if (DemoApplication.getInstance()
                                    .getValueBySharedPreferences("lowSOCRecoverValue") == "") 20 else DemoApplication.getInstance()
                                .getValueBySharedPreferences("lowSOCRecoverValue").toInt()

                            setLowSOCAlarmValueWindow.updateValue(
                                lowSOCAlarmValue,
                                lowSOCRecoverValue
                            )

                        }

                        override fun onCancel() {}
                    })
                    dialog.show()
                }

            }

            R.id.llHighSOCAlarm -> {

                this.isD9State = !DemoApplication.getInstance()
                    .getValueBySharedPreferences("highSOCSwitchValue").equals("0")
                if (this.isCheckedPwd) {

                    setHighSOCAlarmValueWindow.show()
                    this.setHighSOCAlarmValueWindow.updateUI(this@SettingActivity.isD9State)

                    // Defaults are 90 for the alarm and 80 for recovery, the mirror of the low SOC
                    // row: here recovery sits below the alarm value, 80 < 90. A non-numeric stored
                    // string throws NumberFormatException in toInt().
                    val highSOCAlarmValue = if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("highSOCAlarmValue") == "") 90 else DemoApplication.getInstance()
                        .getValueBySharedPreferences("highSOCAlarmValue").toInt()

                    val highSOCRecoverValue = if (DemoApplication.getInstance()
                            .getValueBySharedPreferences("highSOCRecoverValue") == "") 80 else DemoApplication.getInstance()
                        .getValueBySharedPreferences("highSOCRecoverValue").toInt()

                    this.setHighSOCAlarmValueWindow.updateValue(
                        highSOCAlarmValue,
                        highSOCRecoverValue
                    )
                } else {
                    val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(pwd: String) {
                            setCheckedPwd(true)

                            setHighSOCAlarmValueWindow.show()
                            this@SettingActivity.setHighSOCAlarmValueWindow.updateUI(
                                this@SettingActivity.isD9State
                            )

                            // Same defaults as the direct path: 90 for the alarm value and 80 for
                            // recovery when the stored string is empty.
                            val highSOCAlarmValue =
                                if (DemoApplication.getInstance()
                                        .getValueBySharedPreferences("highSOCAlarmValue") == ""
                                ) 90 else DemoApplication.getInstance()
                                    .getValueBySharedPreferences("highSOCAlarmValue").toInt()

                            val highSOCRecoverValue =
                                if (DemoApplication.getInstance()
                                        .getValueBySharedPreferences("highSOCRecoverValue") == ""
                                ) 80 else DemoApplication.getInstance()
                                    .getValueBySharedPreferences("highSOCRecoverValue").toInt()

                            setHighSOCAlarmValueWindow.updateValue(
                                highSOCAlarmValue,
                                highSOCRecoverValue
                            )

                        }

                        override fun onCancel() {}
                    })
                    dialog.show()
                }

            }

            R.id.llLowVoltageAlarm -> {
                //低压报警
                this@SettingActivity.is92State =
                    !DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue").equals("0")
                // The switch flag above is read before this branch, so both the dialog path and
                // the direct path hand the same value to updateUI.
                if (!this@SettingActivity.isCheckedPwd) {
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            this@SettingActivity.setCheckedPwd(true)
                            // Read-set index 0X12 only decides whether the window opens. The value
                            // shown comes from the "LowVoltageValue" preference, which falls back
                            // to 100 when the stored string is empty.
                            if (DataAnalysisHelper.deviceStateMap.get(
                                    DemoApplication.getInstance().nowSelectDevice.address
                                )!!.contentByteArrayByReadSet[0X12] == null
                            ) {
                                return
                            }
                            this@SettingActivity.set92ValueDataWindow.show()
                            this@SettingActivity.set92ValueDataWindow.updateMiddle(
                                if (DemoApplication.getInstance()
                                        .getValueBySharedPreferences("LowVoltageValue") == "") 100 else DemoApplication.getInstance()
                                    .getValueBySharedPreferences("LowVoltageValue").toInt()
                            )
                            this@SettingActivity.set92ValueDataWindow.updateUI(
                                this@SettingActivity.is92State
                            )
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                } else {
                    if (DataAnalysisHelper.deviceStateMap.get(
                            DemoApplication.getInstance().nowSelectDevice.address
                        )!!.contentByteArrayByReadSet[0X12] == null
                    ) {
                        // With no content at read-set index 0X12, the tap opens nothing even
                        // though the displayed value itself comes from preferences.
                        return
                    }
                    this@SettingActivity.set92ValueDataWindow.show()
                    this@SettingActivity.set92ValueDataWindow.updateMiddle(
                        if (DemoApplication.getInstance()
                                .getValueBySharedPreferences("LowVoltageValue") == "") 100 else DemoApplication.getInstance()
                            .getValueBySharedPreferences("LowVoltageValue").toInt()
                    )
                    this@SettingActivity.set92ValueDataWindow.updateUI(
                        this@SettingActivity.is92State
                    )
                }

            }
            R.id.llHighVoltageAlarm -> {
                this@SettingActivity.is90State =
                    !DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue").equals("0")
                if (!this@SettingActivity.isCheckedPwd) {
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            this@SettingActivity.setCheckedPwd(true)
                            // Read-set index 0X10 decides whether the window opens. The value
                            // shown is the "HighVoltageValue" preference, default 150.
                            if (DataAnalysisHelper.deviceStateMap.get(
                                    DemoApplication.getInstance().nowSelectDevice.address
                                )!!.contentByteArrayByReadSet[0X10] == null
                            ) {
                                return
                            }
                            this@SettingActivity.set90ValueDataWindow.show()
                            this@SettingActivity.set90ValueDataWindow.updateMiddle(
                                if (DemoApplication.getInstance()
                                        .getValueBySharedPreferences("HighVoltageValue") == "") 150 else DemoApplication.getInstance()
                                    .getValueBySharedPreferences("HighVoltageValue").toInt()
                            )
                            this@SettingActivity.set90ValueDataWindow.updateUI(
                                this@SettingActivity.is90State
                            )
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                } else {
                    if (DataAnalysisHelper.deviceStateMap.get(
                            DemoApplication.getInstance().nowSelectDevice.address
                        )!!.contentByteArrayByReadSet[0X10] == null
                    ) {
                        return
                    }
                    this@SettingActivity.set90ValueDataWindow.show()
                    this@SettingActivity.set90ValueDataWindow.updateMiddle(
                        if (DemoApplication.getInstance()
                                .getValueBySharedPreferences("HighVoltageValue") == "") 150 else DemoApplication.getInstance()
                            .getValueBySharedPreferences("HighVoltageValue").toInt()
                    )
                    this@SettingActivity.set90ValueDataWindow.updateUI(
                        this@SettingActivity.is90State
                    )
                }
            }

            R.id.llLowTemperatureAlarm -> {
                this@SettingActivity.is9EState =
                    !DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureSwitchValue").equals("0")
                if (!this@SettingActivity.isCheckedPwd) {
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            this@SettingActivity.setCheckedPwd(true)
                            // Read-set index 0X1E decides whether the window opens. The value
                            // shown is the "LowTemperatureValue" preference, default 40.
                            if (DataAnalysisHelper.deviceStateMap.get(
                                    DemoApplication.getInstance().nowSelectDevice.address
                                )!!.contentByteArrayByReadSet[0X1E] == null
                            ) {
                                return
                            }
                            this@SettingActivity.set9EValueDataWindow.show()

                            this@SettingActivity.set9EValueDataWindow.updateMiddle(
                                if (DemoApplication.getInstance()
                                        .getValueBySharedPreferences("LowTemperatureValue") == "") 40 else DemoApplication.getInstance()
                                    .getValueBySharedPreferences("LowTemperatureValue").toInt()
                            )

                            this@SettingActivity.set9EValueDataWindow.updateUI(
                                this@SettingActivity.is9EState
                            )
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                } else {
                    if (DataAnalysisHelper.deviceStateMap.get(
                            DemoApplication.getInstance().nowSelectDevice.address
                        )!!.contentByteArrayByReadSet[0X1E] == null
                    ) {
                        return
                    }
                    this@SettingActivity.set9EValueDataWindow.show()

                    this@SettingActivity.set9EValueDataWindow.updateMiddle(
                        if (DemoApplication.getInstance()
                                .getValueBySharedPreferences("LowTemperatureValue") == "") 40 else DemoApplication.getInstance()
                            .getValueBySharedPreferences("LowTemperatureValue").toInt()
                    )

                    this@SettingActivity.set9EValueDataWindow.updateUI(
                        this@SettingActivity.is9EState
                    )
                }
            }

            R.id.llHighTemperatureAlarm -> {
                this@SettingActivity.is9CState =
                    !DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureSwitchValue").equals("0")
                if (!this@SettingActivity.isCheckedPwd) {
                    val dialog = CheckPwdDialog(
                        mContext, R.style.dialog_style
                    )
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(strPassWord: String) {
                            this@SettingActivity.setCheckedPwd(true)
                            // Read-set index 0X1C decides whether the window opens. The value
                            // shown is the "HighTemperatureValue" preference, default 95.
                            if (DataAnalysisHelper.deviceStateMap.get(
                                    DemoApplication.getInstance().nowSelectDevice.address
                                )!!.contentByteArrayByReadSet[0X1C] == null
                            ) {
                                return
                            }
                            this@SettingActivity.set9CValueDataWindow.show()

                            this@SettingActivity.set9CValueDataWindow.updateMiddle(
                                if (DemoApplication.getInstance()
                                        .getValueBySharedPreferences("HighTemperatureValue") == "") 95 else DemoApplication.getInstance()
                                    .getValueBySharedPreferences("HighTemperatureValue").toInt()
                            )

                            this@SettingActivity.set9CValueDataWindow.updateUI(
                                this@SettingActivity.is9CState
                            )
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()

                } else {
                    if (DataAnalysisHelper.deviceStateMap.get(
                            DemoApplication.getInstance().nowSelectDevice.address
                        )!!.contentByteArrayByReadSet[0X1C] == null
                    ) {
                        return
                    }
                    this@SettingActivity.set9CValueDataWindow.show()

                    this@SettingActivity.set9CValueDataWindow.updateMiddle(
                        if (DemoApplication.getInstance()
                                .getValueBySharedPreferences("HighTemperatureValue") == "") 95 else DemoApplication.getInstance()
                            .getValueBySharedPreferences("HighTemperatureValue").toInt()
                    )

                    this@SettingActivity.set9CValueDataWindow.updateUI(
                        this@SettingActivity.is9CState
                    )
                }
            }

            R.id.tvOpticalOrAcoustic -> {
                if (this.isCheckedPwd) {
                    opticalOrAcousticWindow.show()
                    opticalOrAcousticWindow.updateUI(this@SettingActivity.isDDState)
                } else {
                    val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    dialog.setOldPwd(DataAnalysisHelper.deviceStateMap.get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd)
                    dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(pwd: String) {
                            setCheckedPwd(true)
                            opticalOrAcousticWindow.show()
                            opticalOrAcousticWindow.updateUI(isDDState)

                        }

                        override fun onCancel() {}
                    })
                    dialog.show()
                }
            }
        }
    }

}
