/*
 * Hosts three child screens (live data, settings and system) inside one container through a
 * LocalActivityManager, and switches between them by tab number while keeping each started
 * screen's view for reuse. While the activity is resumed, a Timer sends a read command to the
 * selected Bluetooth device every 5 seconds, and every tab switch restarts that polling. The
 * settings and system tabs first pass a control-password gate unless developer mode is on.
 * EventBus events bring up a disconnect dialog or jump to the settings tab, and a broadcast
 * receiver sends a one-off read. onCreate stores the instance in a static field so other screens
 * can reach it.
 */
package com.inuker.bluetooth.NEWBLE

import android.app.LocalActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.inuker.bluetooth.PermissionsActivity
import com.inuker.bluetooth.SharedPreferencesUtil
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DianchileixingEvent
import com.inuker.bluetooth.data.MessageWrap
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.CheckPwdDialog

import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import util.GetPermissions
import util.Utils

class MainControlActivity : BaseActivity() {
    /**
     * Built in onCreate as SCREEN_DIM_WAKE_LOCK with reference counting off, so one release undoes
     * any number of acquires.
     */
    var wakeLock: PowerManager.WakeLock? = null
    var powerManager: PowerManager? = null
    private lateinit var container: ViewGroup
    private var getPermissions: GetPermissions? = null
    /**
     * Current tab: 1 live data, 2 settings, 3 system. Only switchActivityByNumber sets it, and the
     * click handlers compare against it so tapping the current tab does nothing.
     */
    var NowShowViewNumber = 1 //现在显示窗口号  1:实时数据 2：参数设置
    /**
     * Holds each child's decor view under its tag name. A child activity is started only when its
     * tag is missing here, and onDestroy walks these keys to destroy the children.
     */
    var hashMapViews: HashMap<String, View> = HashMap()
    var mactivityManager: LocalActivityManager? = null
    private lateinit var tvBLE: TextView
    private lateinit var tvBLEName: TextView
    private lateinit var tvDetails: TextView
    private lateinit var tvOV: TextView
    private lateinit var tvSet: TextView
    private lateinit var tvSystem: TextView
    /**
     * At most one polling timer is live at a time. startSendTimer cancels this one before it makes
     * a new one, so the Timer created here is dropped on the first call.
     */
    var timerReadData: Timer? = Timer()
    /**
     * The command sent on each timer tick. It is rebuilt from arguments 128 and 41 each time
     * polling starts.
     */
    var nowReadDataInfo = ""
    /**
     * Replaced by the "connectType" extra when present, otherwise this default stays.
     */
    var connectType = "CONNECT_TYPE_BLUETOOTH"
    var deviceMapKey = ""
    /**
     * The lateinit field is set in onCreate. getInstance throws if no instance was ever created,
     * so callers that can run earlier should use instance, which returns null then.
     */
    companion object {
        private lateinit var mainControlActivity: MainControlActivity
        fun getInstance(): MainControlActivity {
            return mainControlActivity
        }
        // Kotlin callers that test for a live instance; null until the first onCreate.
        @get:JvmName("instanceOrNull")
        val instance: MainControlActivity? get() = if (::mainControlActivity.isInitialized) mainControlActivity else null
    }

    /**
     * Once true, later switches to tabs 2 and 3 skip the password dialog for as long as this
     * activity object lives.
     */
    var isCheckedPwd = false//是否输入了密码；

    /**
     * Only SETINFO does work. It builds a read command from arguments 0 and 62 and sends it to the
     * connection that ConnectTypeActivity keeps under the selected device's address. If there is
     * no such entry, nothing is sent. The other actions handled here do nothing.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "BROADCAST_RECVPIPE_TYPE_RUNINFO" -> {}

                "BROADCAST_RECVPIPE_TYPE_SETINFO" -> {
                    Log.e("MainControlActivity", "开始查询实时运行！！！")
                    val strSendData = CreateCtrDataHelper.getReadDataByLocNumber(0, 62)
                    val deviceId = DemoApplication.getInstance().nowSelectDevice.address
                    val blueRegulate =
                        ConnectTypeActivity.getInstance().bleCombination[deviceId]
                    if (blueRegulate != null) {
                        blueRegulate.startSendData(strSendData)
                    }
                }

                "BROADCAST_RECVPIPE_TYPE_PWD" -> {}
                "BROADCAST_SEND_TIMEOUT" -> {}
                "BROADCAST_SEND_RESULT" -> {}
            }
        }
    }
    var isDeveloperMode = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_control)
        // Because the window no longer fits system windows, the insets listener pads llBottom by
        // the navigation bar height so the tabs are not hidden under it.
        window.setDecorFitsSystemWindows(false)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rymiancontrol)) { v, insets ->
            val navigationBarHeight = insets.getSystemWindowInsetBottom()
            // 为底部导航栏留出空间
            findViewById<View>(R.id.llBottom).setPadding(0, 0, 0, navigationBarHeight)
            insets
        }
        container = findViewById(R.id.container)
        tvBLE = findViewById(R.id.tvBLE)
        tvBLEName = findViewById(R.id.tvBLEName)
        tvDetails = findViewById(R.id.tvDetails)
        tvOV = findViewById(R.id.tvOV)
        tvSet = findViewById(R.id.tvSet)
        tvSystem = findViewById(R.id.tvSystem)
        EventBus.getDefault().register(this)
        devicetype = intent.getIntExtra("devicetype", 0)
        connectType = intent.getStringExtra("connectType") ?: connectType
        deviceMapKey = intent.getStringExtra("deviceMapKey") ?: deviceMapKey
        tvBLEName.text = DemoApplication.getInstance().nowSelectDevice.nameLong
        val settings = getSharedPreferences("XlinkOfficiaDemo", MODE_PRIVATE)
        // When true, tabs 2 and 3 open without any password check.
        isDeveloperMode =
            SharedPreferencesUtil.queryBooleanValue(settings, "IS_DEVELOPER_CHECKED")
        // The static instance must be set before the tab switch below, since child screens may
        // call getInstance while they start.
        mainControlActivity = this@MainControlActivity
        mactivityManager = LocalActivityManager(this@MainControlActivity, true)
        // The manager has to receive dispatchCreate before switchActivityByNumber(1) starts the
        // first child activity through it.
        mactivityManager!!.dispatchCreate(savedInstanceState)
        powerManager = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = powerManager!!.newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock")
        wakeLock!!.setReferenceCounted(false)
        initUI()
        switchActivityByNumber(1)
        bindReceiver()
        // PERMISSIONS is set to an empty array before GetPermissions is built, so both
        // checkPermissions and startPermissionsActivity work from this empty list.
        PERMISSIONS = arrayOf()
        //创建权限检查类
        getPermissions = GetPermissions(this@MainControlActivity, PERMISSIONS)
    }

    private fun bindReceiver() {
        val mFilter = IntentFilter()
        mFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO")
        mFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO")
        mFilter.addAction("BROADCAST_SEND_TIMEOUT")
        mFilter.addAction("BROADCAST_SEND_RESULT")
        mFilter.addAction("AutoDisconnectDevice")
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. AutoDisconnectDevice is
        // registered, but the receiver's when has no branch for it.
        mContext.registerReceiver(broadcastReceiver, mFilter, RECEIVER_NOT_EXPORTED)
    }

    /**
     * Handles only events whose msgCode matches the selected device's address, ignoring case. A
     * disconnect (blState false) outside an OTA update builds a dialog whose buttons both go back
     * and set isReconnect on MainConnectListActivity. The dialog shows only if this activity is on
     * top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEventMessage(messageWrap: MessageWrap) {
        if (messageWrap.msgCode.equals(
                DemoApplication.getInstance().nowSelectDevice.address,
                true
            )
        ) {
            //如果收到蓝牙断开的状态；
            if (!messageWrap.blState && !isOTAing) {
                val area_window_2: BlueWindowHint = BlueWindowHint(
                    mContext,
                    R.style.dialog_style,
                    getString(R.string.xitong_tishi),
                    object : BlueWindowHint.PeriodListener {
                        override fun confirmListener() {
                            onBackPressed()
                            MainConnectListActivity.getInstance().isReconnect = true;
                        }

                        override fun cancelListener() {
                            onBackPressed()
                            MainConnectListActivity.getInstance().isReconnect = true;
                        }
                    }, getString(R.string.lianjie_duankai), true
                )
                if (Utils.isActivityTop(
                        MainControlActivity::class.java, mContext
                    ) && !area_window_2.isShowing
                ) area_window_2.show()
            }
        }
    }

    var isOTAing: Boolean = false
    fun initUI() {
        // The tab handlers switch views and then restart polling. The new timer fires at delay 0,
        // so a read goes out right away on the new tab.
        tvDetails.setOnClickListener { v: View? ->
            if (NowShowViewNumber != 1) {
                switchActivityByNumber(1)
                startSendTimer(false)
                startSendTimer(true)
            }
        }
        tvSet.setOnClickListener { v: View? ->
            if (NowShowViewNumber != 2) {
                checkCtrPwdToSetValue()
            }
        }
        tvSystem.setOnClickListener { v: View? ->
            if (NowShowViewNumber != 3) {
                checkCtrPwdToJunHeng()
            }
        }
        // tvBLE and tvOV pick a page (1 or 2) on MainConnectListActivity and then finish this
        // activity.
        tvBLE.setOnClickListener { view: View? ->
            MainConnectListActivity.getInstance().switchActivityByNumber(1)
            finish()
        }
        tvOV.setOnClickListener { view: View? ->
            MainConnectListActivity.getInstance().switchActivityByNumber(2)
            finish()
        }
    }
    /**
     * Gate for tab 2. If the stored password is still "******", the tap is ignored. Developer mode
     * opens the tab directly. Otherwise, if this activity has already passed the check, or the
     * password equals "123456", the tab opens. Any other password shows CheckPwdDialog, and only
     * its onClick sets isCheckedPwd and opens the tab, while cancel leaves the current tab.
     * Example: password "123456" opens tab 2 but leaves isCheckedPwd false, so the comparison runs
     * again on every later tap.
     */
    private fun checkCtrPwdToSetValue() {
        //判断密码是否已经读出；
        if (DataAnalysisHelper.deviceState.strControlPwd.equals("******")) {
            return
        }
        if (isDeveloperMode) {
            switchActivityByNumber(2)
            startSendTimer(false)
            startSendTimer(true)
        } else {
            if (!isCheckedPwd) {
                //判断密码是否已经读出并判断密码是否是默认密码；
                if (DataAnalysisHelper.deviceState.strControlPwd.equals("123456")) {
                    switchActivityByNumber(2)
                    startSendTimer(false)
                    startSendTimer(true)
                    return
                } else {
                    //验证密码；
                    val checkPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    checkPwdDialog.setOldPwd(DataAnalysisHelper.deviceState.strControlPwd)
                    checkPwdDialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(newPWD: String) {
                            isCheckedPwd = true
                            switchActivityByNumber(2)
                            startSendTimer(false)
                            startSendTimer(true)
                        }

                        override fun onCancel() {
                        }
                    })
                    checkPwdDialog.show()
                }
            } else {
                switchActivityByNumber(2)
                startSendTimer(false)
                startSendTimer(true)
            }
        }
    }
    /**
     * Same gate as checkCtrPwdToSetValue, but the target is tab 3 (SystemActivity).
     */
    private fun checkCtrPwdToJunHeng() {
        //判断密码是否已经读出；
        if (DataAnalysisHelper.deviceState.strControlPwd.equals("******")) {
            return
        }
        if (isDeveloperMode) {
            switchActivityByNumber(3)
            startSendTimer(false)
            startSendTimer(true)
        } else {
            if (!isCheckedPwd) {
                //判断密码是否已经读出并判断密码是否是默认密码；
                if (DataAnalysisHelper.deviceState.strControlPwd.equals("123456")) {
                    switchActivityByNumber(3)
                    startSendTimer(false)
                    startSendTimer(true)
                    return
                } else {
                    //验证密码；
                    val checkPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
                    checkPwdDialog.setOldPwd(DataAnalysisHelper.deviceState.strControlPwd)
                    checkPwdDialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                        override fun onClick(newPWD: String) {
                            isCheckedPwd = true
                            switchActivityByNumber(3)
                            startSendTimer(false)
                            startSendTimer(true)
                        }

                        override fun onCancel() {
                        }
                    })
                    checkPwdDialog.show()
                }
            } else {
                switchActivityByNumber(3)
                startSendTimer(false)
                startSendTimer(true)
            }
        }
    }

    /**
     * number must be 1, 2 or 3. All three tab backgrounds are first reset to the border style so
     * that only the chosen one ends up highlighted.
     */
    private fun switchActivityByNumber(number: Int) {
        var TagName = ""
        tvDetails.setBackgroundResource(R.drawable.bg_green_border)
        tvSet.setBackgroundResource(R.drawable.bg_green_border)
        tvSystem.setBackgroundResource(R.drawable.bg_green_border)
        NowShowViewNumber = number
        val intent = Intent()  //Itent  就是我们要发送的内容
        when (number) {
            1 -> {
                intent.setClass(this@MainControlActivity, LiveDataActivity::class.java)
                tvDetails.setBackgroundResource(R.drawable.bg_green)
                TagName = "LiveDataActivity"
            }

            2 -> {
                intent.setClass(this@MainControlActivity, SettingActivity::class.java)
                tvSet.setBackgroundResource(R.drawable.bg_green)
                TagName = "SettingActivity"
            }

            3 -> {
                intent.setClass(this@MainControlActivity, SystemActivity::class.java)
                tvSystem.setBackgroundResource(R.drawable.bg_green)
                TagName = "SystemActivity"
            }
        }
        // oldKeyList is emptied on every tab switch.
        oldKeyList.clear()
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // A cached view is reused, so a child activity is started only on the first visit to its
        // tab. FLAG_ACTIVITY_CLEAR_TOP applies only when the manager starts it.
        var window = hashMapViews[TagName]
        if (window == null) {
            window = mactivityManager?.startActivity(TagName, intent)?.decorView
        }
        if (window != null) {
            hashMapViews.put(TagName, window)
        }
        // 将TagName的Window在容器中显示
        container.removeAllViews()
        container.addView(
            hashMapViews[TagName],
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * A battery-type change moves straight to tab 2 without the password gate and without
     * restarting polling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gettypeEventMessage(messageWrap: DianchileixingEvent) {
        //电池类型发生变化，跳转到设置页面；
        switchActivityByNumber(2)
    }

    /**
     * The dialog's refresh callback opens tab 3 directly, without checkCtrPwdToJunHeng's password
     * gate.
     */
    private fun toZhuDongJunHenWindow(strMessage: String) {
        val windowJunHeng = AreaAddWindowHint(
            mContext,
            R.style.dialog_style,
            "",
            object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(info: String) {
                    switchActivityByNumber(3)
                }
            }, strMessage
        )
        windowJunHeng.show()
    }

    var devicetype = 0

    //下方是权限授权相关的方法
    private var permissionsDialog //权限对话框提示框
            : BlueWindowHint? = null
    private val REQUEST_CODE //请求
            = 0
    lateinit var PERMISSIONS //请求权限
            : Array<String>

    /**
     * Shows a prompt only when GetPermissions reports a permission as not granted. Its confirm
     * button opens PermissionsActivity with request code 0, and its cancel button does nothing.
     */
    fun checkPermissions() {
        if (!getPermissions!!.checkPermissions()) {
            permissionsDialog = BlueWindowHint(
                mContext, R.style.dialog_style, getString(R.string.xitong_tishi),
                object : BlueWindowHint.PeriodListener {
                    override fun confirmListener() {
                        startPermissionsActivity()
                    }

                    override fun cancelListener() {}
                }, getString(R.string.wenjian_duxie_quanxian), false
            )
            if (!permissionsDialog!!.isShowing) {
                permissionsDialog!!.show()
            }
        }
    }

    private fun startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this@MainControlActivity, REQUEST_CODE, *PERMISSIONS)
    }


    /**
     * Stops any running timer. When isRun is true, it starts a new timer that fires at once and
     * then every 5000 ms on the Timer's own thread. Each tick looks up the connection again by the
     * currently selected device's address, so a changed selection is followed, and it skips
     * sending if no connection exists. Example: polling that starts at time 0 sends at 0, 5, 10 s
     * and so on, until the next call.
     */
    fun startSendTimer(isRun: Boolean) {
        if (timerReadData != null) {
            timerReadData!!.cancel()
        }
        timerReadData = null
        if (isRun) {
            nowReadDataInfo = CreateCtrDataHelper.getReadDataByLocNumber(128, 41)
            timerReadData = Timer()
            timerReadData!!.schedule(object : TimerTask() {
                override fun run() {
                    Log.e(
                        "MainControlActivity", "开始查询参数设置！！！" +
                                DemoApplication.getInstance().nowSelectDevice.address
                    )
                    // This local name hides the deviceMapKey field set from the intent. The lookup
                    // uses the device address, not that field.
                    val deviceMapKey =
                        DemoApplication.getInstance().nowSelectDevice.address
                    val blueRegulate =
                        ConnectTypeActivity.getInstance().bleCombination[deviceMapKey]
                    if (blueRegulate != null) {
                        blueRegulate.startSendData(nowReadDataInfo)
                    }
                }
            }, 0, 5000)
        }
    }

    /**
     * Resumes the child activities before polling starts, then notifies the registered listener
     * and calls searchState(false) on MainConnectListActivity.
     */
    override fun onResume() {
        super.onResume()
        if (mactivityManager != null) {
            mactivityManager!!.dispatchResume()
        }
        startSendTimer(true)
        if (onLifeCycleListener != null && onLifeCycleListener != null) onLifeCycleListener!!.OnResumeListener()
        MainConnectListActivity.getInstance().searchState(false)
        isShowActivity = true;
    }

    /**
     * Polling stops while the activity is not in the foreground and starts again in onResume.
     */
    override fun onPause() {
        super.onPause()
        startSendTimer(false)
    }

    var isShowActivity = true

    /**
     * Unregisters from EventBus, stops the timer, unregisters the receiver, then destroys each
     * cached child activity by its tag with finish set to true. Finally it calls searchState(true)
     * on MainConnectListActivity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (timerReadData != null) {
            timerReadData!!.cancel()
        }
        timerReadData = null
        unregisterReceiver(broadcastReceiver);
        val iterator: Iterator<*> =
            hashMapViews.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next() as MutableMap.MutableEntry<String, View>
            val key = entry.key
            mactivityManager?.destroyActivity(key, true)
        }
        MainConnectListActivity.getInstance().searchState(true)
        startSendTimer(false)
    }

    /**
     * Callback run from onResume after polling has started.
     */
    interface OnLifeCycleListener {
        fun OnResumeListener()
    }

    private var onLifeCycleListener: OnLifeCycleListener? = null
    var oldKeyList: MutableList<String> = ArrayList()

    /**
     * Holds only one listener: each call replaces the previous one, and passing null removes it.
     */
    fun OnResumeListener(onLifeCycleListener: OnLifeCycleListener?) {
        this.onLifeCycleListener = onLifeCycleListener
    }
}
