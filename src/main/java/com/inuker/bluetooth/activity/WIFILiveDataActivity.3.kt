package com.inuker.bluetooth.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.SharedPreferencesUtil
import com.inuker.bluetooth.adapter.AlarmListAdapter
import com.inuker.bluetooth.adapter.DianChiNumberAdapter
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.circleprogress.CircleProgress
import com.inuker.bluetooth.data.DeviceOtatimesBean
import com.inuker.bluetooth.fragment.HomeFragment
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.AreaCountDownWindow
import com.inuker.bluetooth.view.UpdateDevicedataDailog
import org.greenrobot.eventbus.EventBus

class WIFILiveDataActivity: BaseActivity() {
    var firsttag = 0
    lateinit var graidAdapter: DianChiNumberAdapter
    lateinit var alarmListAdapter: AlarmListAdapter
    private lateinit var circle_progress_bar: CircleProgress
    private lateinit var gridView: RecyclerView
    private lateinit var imgCDMOS: ImageView
    private lateinit var imgFDMOS: ImageView
    private lateinit var imgJH: ImageView
    private lateinit var imgNowValue: ImageView
    private lateinit var imgZhiZhen: ImageView
    private lateinit var tvBLEName: TextView
    private lateinit var tvDLValue: TextView
    private lateinit var tvDYValue: TextView //电压
    private lateinit var tvGLValue: TextView
    private lateinit var tvMOSState: TextView
    private lateinit var tvNowValue: TextView
    private lateinit var tvRLValue: TextView
    private lateinit var tvResidueTime: TextView
    private lateinit var tvWDValue: TextView //温度
    private lateinit var tvXunHuan: TextView
    private lateinit var tvYaCha: TextView
    private lateinit var tvZuiDi: TextView
    private lateinit var tvZuiGao: TextView
    private lateinit var tvDianChiMaxNumber: TextView
    private lateinit var llshuaxin: LinearLayout

    var dcList: ArrayList<String> = ArrayList()
    var temperList: ArrayList<String> = ArrayList()
    var alarmInfoList: ArrayList<String> = ArrayList()
    lateinit var BMSUpFail: AreaAddWindowHint
    private var testobject: String = ""
    private lateinit var deviceOtatimesBean: DeviceOtatimesBean
    private lateinit var sharedPreferences: SharedPreferences
    lateinit var checkBMSOTAWindowHint: AreaAddWindowHint         //检查更新窗口
    private lateinit var areaCountDownWindow: AreaCountDownWindow //OTA时间

        private var mp = MediaPlayer()
    private var broadcastReceiver: BroadcastReceiver? = null
    private var checkOTAStateRunnable: Runnable? = null




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_data)
        circle_progress_bar = findViewById(R.id.circle_progress_bar)
        gridView = findViewById(R.id.gridView)
        imgCDMOS = findViewById(R.id.imgCDMOS)
        imgFDMOS = findViewById(R.id.imgFDMOS)
        imgJH = findViewById(R.id.imgJH)
        imgNowValue = findViewById(R.id.imgNowValue)
        imgZhiZhen = findViewById(R.id.imgZhiZhen)
        llshuaxin=findViewById(R.id.llshuaxin)
        tvBLEName = findViewById(R.id.tvBLEName)
        tvDLValue = findViewById(R.id.tvDLValue)
        tvDYValue = findViewById(R.id.tvDYValue)
        tvGLValue = findViewById(R.id.tvGLValue)
        tvMOSState = findViewById(R.id.tvMOSState)
        tvNowValue = findViewById(R.id.tvNowValue)
        tvRLValue = findViewById(R.id.tvRLValue)
        tvResidueTime = findViewById(R.id.tvResidueTime)
        tvWDValue = findViewById(R.id.tvWDValue)
        tvXunHuan = findViewById(R.id.tvXunHuan)
        tvYaCha = findViewById(R.id.tvYaCha)
        tvZuiDi = findViewById(R.id.tvZuiDi)
        tvZuiGao = findViewById(R.id.tvZuiGao)
        tvDianChiMaxNumber = findViewById(R.id.tvDianChiMaxNumber)
        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE)
        // Set before initUI and the receiver setup, so the companion's instance resolves from here
        // on; reading it before any onCreate throws, because the field is lateinit.
        liveDataActivity = this
        areaCountDownWindow = AreaCountDownWindow(this, R.style.dialog_style, 0)
        initUI()
        bindReceiver()
        mHandler.post(checkOTAStateRunnable)
        EventBus.getDefault().register(this)
        // Both the property fetch and the record lookup need a selected device; if
        // nowCkDeviceInfoBean is null, the !! throws here.
        DemoApplication.getInstance().getProperties(HomeFragment.instance.nowCkDeviceInfoBean!!.iotId,  HomeFragment.instance.nowCkDeviceInfoBean!!.deviceName)
        testobject = DemoApplication.getInstance().getValueBySharedPreferences(HomeFragment.instance.nowCkDeviceInfoBean!!.iotId)
        // An empty stored string means no record is saved for this iotId, so a fresh
        // DeviceOtatimesBean is used instead of parsing.
        if (testobject.equals("")) {
            deviceOtatimesBean = DeviceOtatimesBean()
        } else {
            deviceOtatimesBean = Gson().fromJson(testobject, object : TypeToken<DeviceOtatimesBean>() {}.type)
        }


        // "isshow" is only written true once the dialog reports a choice, so the prompt keeps
        // appearing on each visit until the user answers it.
        if (!SharedPreferencesUtil.queryBooleanValue(
                sharedPreferences,
                "isshow"
            )
        ) { //是否提示更新
            showsavedate()
        }
        // The default alarm ringtone is loaded here, and prepare() runs synchronously, so playback
        // can start later without further setup.
        mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));//设置播放源
        mp.prepare();//加载准备
        // Each alarm switch key is seeded with "0" only when nothing is stored, so a value the
        // user already saved is never overwritten.
        if (DemoApplication.getInstance().getValueBySharedPreferences("lowSOCSwitchValue").equals("")){           DemoApplication.getInstance().saveValueBySharedPreferences("lowSOCSwitchValue","0")}
        if (DemoApplication.getInstance().getValueBySharedPreferences("highSOCSwitchValue").equals("")){           DemoApplication.getInstance().saveValueBySharedPreferences("highSOCSwitchValue","0")}
        if (DemoApplication.getInstance().getValueBySharedPreferences("LowVoltageSwitchValue").equals("")){           DemoApplication.getInstance().saveValueBySharedPreferences("LowVoltageSwitchValue","0")}
        if (DemoApplication.getInstance().getValueBySharedPreferences("HighVoltageSwitchValue").equals("")){           DemoApplication.getInstance().saveValueBySharedPreferences("HighVoltageSwitchValue","0")}
        if (DemoApplication.getInstance().getValueBySharedPreferences("LowTemperatureSwitchValue").equals("")){           DemoApplication.getInstance().saveValueBySharedPreferences("LowTemperatureSwitchValue","0")}
        if (DemoApplication.getInstance().getValueBySharedPreferences("HighTemperatureSwitchValue").equals("")){           DemoApplication.getInstance().saveValueBySharedPreferences("HighTemperatureSwitchValue","0")}
    }
    /**
     * Only a choice of "2" stores isupdate as true; any other value, including null, stores false.
     * Both cases mark the prompt as shown.
     */
    private fun showsavedate() {                      //设置 云ota 更新 提示
        UpdateDevicedataDailog(this, object : UpdateDevicedataDailog.PeriodListener {
            override fun refreshListener(string: String?) {
                if (string.equals("2")) {
                    SharedPreferencesUtil.keepShared(sharedPreferences, "isupdate", true)
                } else {
                    SharedPreferencesUtil.keepShared(sharedPreferences, "isupdate", false)
                }
                SharedPreferencesUtil.keepShared(sharedPreferences, "isshow", true)
            }
        }).show()
    }

    private fun bindReceiver() { //注册广播接收
        val mFilter = IntentFilter()
        mFilter.addAction("BROADCAST_READ_HISTORY_REPLY")
        mFilter.addAction("BROADCAST_SEND_CHANGE_NAME")
        mFilter.addAction("BROADCAST_BMS_OTA_DATA")
        mFilter.addAction("BROADCAST_BMS_OTA_DATA_FAILURE")
        mFilter.addAction("BROADCAST_SEND_E_MAIL_REPLY")
        mFilter.addAction("BROADCAST_SEND_PID")
        mFilter.addAction("BROADCAST_BMS_ALI_DATA_00TO7E")

        // With RECEIVER_NOT_EXPORTED, only broadcasts sent from within this app reach the
        // receiver.
        mContext.registerReceiver(broadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    private fun initUI() {
        tvBLEName.setText(getDeviceInfo().nickName)
        imgZhiZhen.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        })
        // This gives eight steps as text: "0", "10", up to "70".
        for (i in 0..7) { //温度档
            temperList.add((i * 10).toString())
        }
        // This gives 32 entries, "0" to "310". With four columns, the grid shows them as eight
        // rows.
        for (i in 0..31) { //电池串数
            dcList.add((i * 10).toString())
        }
        graidAdapter = DianChiNumberAdapter(mContext, dcList) //电池串数
        gridView.layoutManager = GridLayoutManager(mContext, 4)
        gridView.adapter = graidAdapter
        // Confirming this hint requests the security code via getSecurityCode(); it is built here
        // and shown elsewhere.
        checkBMSOTAWindowHint = AreaAddWindowHint(mContext, R.style.dialog_style, mContext.getString(R.string.xitong_tishi)
            , object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(content: String?) {
                    getSecurityCode()
                }
            }, getString(R.string.dangqian_shebei_shengji_wei_wancheng))
        // The trailing true is passed only to this hint. Confirming it closes the page.
        BMSUpFail = AreaAddWindowHint(mContext, R.style.dialog_style, mContext.getString(R.string.xitong_tishi)
            , object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(content: String?) {
                    finish()
                }
            }, getString(R.string.shengji_shibai_tuichu_yemian), true)
        llshuaxin!!.setVisibility(View.VISIBLE)
   // The loading dialog is shown before the refresh call, so it is up while
   // WIFIMainControlActivity reloads. That activity's instance must already exist.
   llshuaxin!!.setOnClickListener{
       loadingDialog.showAndMsg(getString(R.string.shuaxins))
       WIFIMainControlActivity.instance.shoudongshuaxin()

   }

    }

    companion object {

        /**
         * This always holds the most recently created WIFILiveDataActivity.
         */
        lateinit var liveDataActivity: WIFILiveDataActivity
        val instance: WIFILiveDataActivity
            get() = liveDataActivity
    }



}
