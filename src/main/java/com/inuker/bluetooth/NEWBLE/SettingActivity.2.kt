package com.inuker.bluetooth.NEWBLE

import android.content.Context
import android.content.IntentFilter
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.view.CheckPwdDialog
import org.greenrobot.eventbus.EventBus

/**
 * Settings screen for the currently selected device. Most tappable views share this activity's
 * onClick; only tvSelectDianChi has its own listener.
 */
class SettingActivity : BaseActivity(), View.OnClickListener {
    //mp alarm
    private var mp = MediaPlayer()

    private lateinit var tvChangeName: TextView
    private lateinit var tvSOC100: TextView
    internal lateinit var tvsoslow: TextView
    internal lateinit var tvSOCHigh: TextView
    internal lateinit var tvvollow: TextView
    internal lateinit var tvvolhigh: TextView
    internal lateinit var tvtemperlow: TextView
    internal lateinit var tvtemperhigh: TextView


    private lateinit var imgHighSOCAlarm: ImageView
    private lateinit var imgLowVoltageAlarm: ImageView
    private lateinit var imgHighVoltageAlarm: ImageView
    private lateinit var imgLowTemperatureAlarm: ImageView
    private lateinit var imgHighTemperatureAlarm: ImageView

    private lateinit var llLowSOCAlarm: LinearLayout
    private lateinit var llHighSOCAlarm: LinearLayout
    private lateinit var llLowVoltageAlarm: LinearLayout
    private lateinit var llHighVoltageAlarm: LinearLayout
    private lateinit var llLowTemperatureAlarm: LinearLayout
    private  lateinit var llHighTemperatureAlarm: LinearLayout

    private lateinit var tvBLEName: TextView
    private lateinit var tvSelectDianChi:TextView
    private lateinit var tvSleepTime: TextView
    private lateinit var tvOpticalOrAcoustic: TextView
    private lateinit var tvSet9A:TextView
    private lateinit var tvDianLeiV2: TextView

    private var isCheckedPwd = false



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seting)
        EventBus.getDefault().register(this)

        imgHighSOCAlarm = findViewById(R.id.imgHighSOCAlarm)
        imgHighTemperatureAlarm = findViewById(R.id.imgHighTemperatureAlarm)
        imgHighVoltageAlarm = findViewById(R.id.imgHighVoltageAlarm)
        imgLowTemperatureAlarm = findViewById(R.id.imgLowTemperatureAlarm)
        imgLowVoltageAlarm = findViewById(R.id.imgLowVoltageAlarm)


        llHighSOCAlarm = findViewById(R.id.llHighSOCAlarm)
        llHighTemperatureAlarm = findViewById(R.id.llHighTemperatureAlarm)
        llHighVoltageAlarm = findViewById(R.id.llHighVoltageAlarm)
        llLowSOCAlarm = findViewById(R.id.llLowSOCAlarm)
        llLowTemperatureAlarm = findViewById(R.id.llLowTemperatureAlarm)
        llLowVoltageAlarm = findViewById(R.id.llLowVoltageAlarm)

        tvBLEName = findViewById(R.id.tvBLEName)
        tvChangeName = findViewById(R.id.tvChangeName)

        tvDianLeiV2 = findViewById(R.id.tvDianLeiV2)
        tvOpticalOrAcoustic = findViewById(R.id.tvOpticalOrAcoustic)
        tvSOC100 = findViewById(R.id.tvSOC100)
        tvSelectDianChi = findViewById(R.id.tvSelectDianChi)
        tvSet9A = findViewById(R.id.tvSet9A)
        tvSleepTime = findViewById(R.id.tvSleepTime)
        tvsoslow = findViewById(R.id.tvsoslow)
        tvtemperhigh = findViewById(R.id.tvtemperhigh)
        tvtemperlow = findViewById(R.id.tvtemperlow)
        tvvolhigh = findViewById(R.id.tvvolhigh)
        tvvollow = findViewById(R.id.tvvollow)
        tvSOCHigh = findViewById(R.id.tvSOCHigh)

        // This must run after every findViewById above, because reading an unassigned lateinit
        // view throws.
        init()
        bindReceiver()
        //media player init
        mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
        // prepare() blocks until the default alarm sound is loaded, and it must follow
        // setDataSource or MediaPlayer throws IllegalStateException.
        mp.prepare()

    }

    private fun bindReceiver() {

        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO")
        intentFilter.addAction("BROADCAST_WRITE_COMMUNICATION_SOC_ALARM")
        intentFilter.addAction("BROADCAST_SEND_CHANGE_NAME")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_PWD")
        intentFilter.addAction("BROADCAST_BMS_WRITE_DATA")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_READ_NEW_ALARM")
        // RECEIVER_NOT_EXPORTED means only broadcasts from this app are delivered, so these action
        // strings work only as in-app signals.
        mContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    private fun init() {
        tvBLEName.text = DemoApplication.getInstance().nowSelectDevice.nameLong

        tvChangeName.setOnClickListener(this)

        tvSOC100.setOnClickListener(this)

        //自动休眠time set
        tvSleepTime.setOnClickListener(this)
        tvSet9A.setOnClickListener(this)
        llLowSOCAlarm.setOnClickListener(this)
        llHighSOCAlarm.setOnClickListener(this)
        llLowVoltageAlarm.setOnClickListener(this)
        llHighVoltageAlarm.setOnClickListener(this)
        llLowTemperatureAlarm.setOnClickListener(this)
        llHighTemperatureAlarm.setOnClickListener(this)
        tvOpticalOrAcoustic.setOnClickListener(this)

        tvSelectDianChi.setOnClickListener{
            // While the battery type row is hidden, taps on the selector are ignored.
            if (tvDianLeiV2.visibility == View.INVISIBLE) return@setOnClickListener
            // the battery type menu opens directly once the control password has been checked
            if (MainControlActivity.getInstance()?.isCheckedPwd!!) {

                deviceSelectMenu(it)
            } else {
                val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                // The expected password is the selected device's control password, looked up by
                // address; the !! requires that device to already have an entry in the state map.
                dialog.oldPwd = DataAnalysisHelper.getDeviceStateMap().get(DemoApplication.getInstance().nowSelectDevice.address)!!.strControlPwd
                dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                    // Only the check path opens the menu; saving does nothing here.
                    override fun saveClick(view: View, dialog: CheckPwdDialog) {
                    }

                    override fun ensureCheckPwdClick(view: View, dialog: CheckPwdDialog, whichLockPanel: Int) {
                        isCheckedPwd = true
                        // Both flags are set so later taps here and on other screens open the menu
                        // without asking again.
                        MainControlActivity.getInstance()!!.isCheckedPwd =  true
                        deviceSelectMenu(it)
                    }
                })

                dialog.show()
            }
        }

        initWindow()
    }
}
