/*
 * Runs the control screen for one device that the app reaches through the cloud or a local
 * network. It embeds three child activities (live data, settings and system) in one container
 * through a LocalActivityManager and switches between them with tab buttons. Read requests go out
 * through DemoApplication.StartSendDataByIotIdTimeOut, keyed by the iotId of HomeFragment's
 * current device. A change to Wi-Fi starts a UDP discovery loop, and the first reply opens a TCP
 * link to port 9999. A later successful BROADCAST_UPDATE_LAN turns on the application-wide
 * istcpmode flag after 3 s, and disconnect or overflow broadcasts clear it again.
 */
package com.inuker.bluetooth.activity

import android.Manifest
import android.app.LocalActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.NEWBLE.BlueWindowHint
import com.inuker.bluetooth.PermissionsActivity
import com.inuker.bluetooth.SharedPreferencesUtil
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.fragment.HomeFragment
import com.inuker.bluetooth.util.FindDeviceIP
import com.inuker.bluetooth.util.TCPClientS
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.CheckPwdDialog
import com.zalleLia.data.WIFIMessageInfo

import java.util.ArrayList
import java.util.Calendar
import java.util.Timer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import util.GetPermissions
import util.Utils

/**
 * Needs HomeFragment.getInstance().nowCkDeviceInfoBean to be non-null for its whole life, because
 * nearly every send, discovery and TCP step dereferences it with !!.
 */
class WIFIMainControlActivity : BaseActivity() {

    private lateinit var tvBLEName: TextView
    private lateinit var container: ViewGroup
    private lateinit var tvWifi_4g: TextView
    private lateinit var tvDetails: TextView
    private lateinit var tvSet: TextView
    private lateinit var tvSystem: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Passed to PermissionsActivity as the request code and never changed from 0 in this class.
     */
    private var REQUEST_CODE = 0

    /**
     * 必须动态获取
     */
    lateinit var PERMISSIONS: Array<String>
    private var getPermissions: GetPermissions? = null
    private var permissionsDialog: BlueWindowHint? = null
    /**
     * Loaded from shared preferences in onCreate; when true, the settings and system tabs open
     * with no password step at all.
     */
    var isDeveloperMode = false
    /**
     * Becomes true after one accepted CheckPwdDialog, and from then on both protected tabs open
     * directly for the rest of this activity instance.
     */
    var isCheckedPwd = false
    /**
     * These explicit accessors get different JVM names because the isCheckedPwd property already
     * produces JVM methods with the same signatures.
     */
    @JvmName("checkedPwdValue") fun isCheckedPwd() = isCheckedPwd
    @JvmName("checkedPwdAssign") fun setCheckedPwd(checked: Boolean) { isCheckedPwd = checked }
    var isOTAing = false
    /**
     * Tab index in use (1 live data, 2 settings, 3 system), so clicking the tab already shown does
     * nothing.
     */
    var nowShowViewNumber = 1
    /**
     * Caches each child's decor view by activity id, so returning to a tab reuses the running
     * child with its state instead of starting it again; onDestroy walks these keys to destroy the
     * children.
     */
    var hashMapViews = HashMap<String, View>()
    var oldKeyList: MutableList<String> = ArrayList()
    /**
     * Used only as a marker here, never scheduled: while non-null, the next
     * BROADCAST_BMS_ALI_DATA_80TOEF triggers one extra read, and the receiver then sets it to
     * null.
     */
    var timerReadData: Timer? = Timer()
    /**
     * Last request built by getReadDataByLocNumber(128,112); startSendTimer and shoudongshuaxin
     * rebuild it before each send.
     */
    var nowReadDataInfo = ""
    /**
     * Comes from the launching intent and is forwarded in the intent of every child activity.
     */
    var devicetype = ""
    /**
     * The second constructor argument puts the manager in single mode, so only one embedded child
     * is kept resumed at a time.
     */
    var mactivityManager: LocalActivityManager? = null
    var powerManager:PowerManager?=null
    var wakeLock:PowerManager.WakeLock?=null
    /**
     * Setup order matters: the child manager must get dispatchCreate before switchActivityByNumber
     * starts the first child, and handler is assigned at the end, before any connectivity
     * broadcast can be delivered on the main thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        Log.e(
            "TAG",
            "setOnItemStateClick: 测试连接速度，到达下个页面，开始准备初始化页面"
        )
        setContentView(R.layout.activity_main_wifi_control)
        // Content is drawn behind the system bars, so the inset listener below adds the bottom
        // inset as padding to llBottom to keep the tab row above the navigation bar.
        window.setDecorFitsSystemWindows(false)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rymiancontrolwifi)) { v, insets ->
            val navigationBarHeight = insets.systemWindowInsetBottom
            findViewById<View>(R.id.llBottom).setPadding(0, 0, 0, navigationBarHeight)
            // The insets are returned unconsumed, so other views still receive them.
            insets
        }
        // Registered for WIFIMessageInfo events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        tvBLEName = findViewById(R.id.tvBLEName)
        container = findViewById(R.id.container)
        tvWifi_4g = findViewById(R.id.tvWifi_4g)
        tvDetails = findViewById(R.id.tvDetails)
        tvSet = findViewById(R.id.tvSet)
        tvSystem = findViewById(R.id.tvSystem)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        isDeveloperMode = SharedPreferencesUtil.queryBooleanValue(
            getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE),
            "IS_DEVELOPER_CHECKED"
        )

        tvBLEName.text = intent.getStringExtra("nameLong")

        // Published as the static instance; calling getInstance before the first onCreate throws,
        // because the companion field is lateinit.
        mainControlActivity = this@WIFIMainControlActivity
        mactivityManager = LocalActivityManager(this, true)
        mactivityManager!!.dispatchCreate(savedInstanceState)
        powerManager= getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager!!.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock")
        // Not reference counted, so one release frees the lock however many times it was acquired.
        wakeLock!!.setReferenceCounted(false)
        // Throws if the launching intent has no devicetype extra.
        devicetype = intent.getStringExtra("devicetype")!!
        initUI()
        switchActivityByNumber(1)
        bindReceiver()
            // API 33 and above ask for the media read permissions, and older versions ask for the
            // storage permissions plus WAKE_LOCK; the array is only used when
            // startPermissionsActivity runs.
            if (Build.VERSION.SDK_INT > 33) {
                PERMISSIONS = arrayOf<String>(
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            } else if (Build.VERSION.SDK_INT == 33) {
                PERMISSIONS = arrayOf<String>(
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            } else {
                PERMISSIONS = arrayOf<String>(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WAKE_LOCK
                )
            }
        val instance:Calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so one is added: in March it returns 2 and the device is
        // sent 3. The phone's current local date and time go to the device once when the screen
        // opens.
        val configinfos=CreateCtrDataHelper.getWriteTime(0xd4,0x3,instance.get(Calendar.YEAR),instance.get(Calendar.MONTH)+1,instance.get(Calendar.DAY_OF_MONTH),instance.get(Calendar.HOUR_OF_DAY),instance.get(Calendar.MINUTE),instance.get(Calendar.SECOND))
        DemoApplication.getInstance()
            .StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, configinfos)

        Thread.sleep(500)

        // CONNECTIVITY_ACTION is a sticky broadcast, so myNetReceiver also receives the current
        // network state right after registration, and that starts discovery at once if the phone
        // is on Wi-Fi.
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver( myNetReceiver, intentFilter)

        // The no-argument Handler binds to the main looper, because onCreate runs there;
        // FindDeviceIP gets this handler and posts discovery replies to it.
        handler=object :Handler(){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what==123321) {
                    var b =msg.data
                    var strIP=b.getString("IP")
                    var strDeviceName=b.getString("DeviceName")
                    Log.e("handleMessage", "handleMessage: 收到UDP回复" )
                    // The first reply cancels any discovery attempts still pending.
                    removeCallbacks(udpRunnable)
                    // Connects only when no TCP link is up, so repeated replies from the same
                    // discovery round do not start a second connection.
                    if (!TCPClientS.getInstance().isConnect()) {
                        Log.e("handleMessage", "handleMessage: Tcplainjie" )
                        TCPClientS.getInstance().setDeviceName(strDeviceName)
                        TCPClientS.getInstance().setDeviceID(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)
                        TCPClientS.getInstance().connect(strIP, 9999)
                    }
                }
            }
        }
    }

    /**
     * The receiver is registered as not exported, so only broadcasts from this app reach it.
     */
    private fun bindReceiver() {
        val filter = IntentFilter()
        filter.addAction("BROADCAST_BMS_ALI_DATA_00TO7E")
        filter.addAction("BROADCAST_BMS_ALI_DATA_80TOEF")
        filter.addAction("BROADCAST_SEND_TIMEOUT")
        filter.addAction("BROADCAST_SEND_RESULT")
        filter.addAction("BROADCAST_UPDATE_LAN") // 检验tcp广播
        filter.addAction("BROADCAST_TCP_DEVICE_OVER_FLOW") //tcp连接数满
        filter.addAction("AutoDisconnectDevice")
        mContext.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    /*****************************************************tcp网口操作*************************************************************************/

    private var nettype = false
    /**
     * Sends one UDP discovery packet every 300 ms while iFindCount is positive. Starting from 10,
     * it sends at 0, 300 ... 2700 ms, then runs once more at 3000 ms, finds 0 and stops.
     */
    val udpRunnable = object : Runnable {
        override fun run() {
            if (iFindCount > 0) {
                Log.e("udpRunnable", "udpRunnable devie搜索次数: " + iFindCount)
                findDeviceIP.sendUdpCommand(
                    mContext,
                    HomeFragment.getInstance().nowCkDeviceInfoBean!!.deviceName,
                    handler
                )
                iFindCount--
                handler?.postDelayed(this, 300)
            } else {
                Log.e("udpRunnable", "udpRunnable devie搜索次数: " + iFindCount + ",meiyou")
            }
        }
    }

    /**
     * Reacts only to events with code 0xf000 for the device shown here (iotId compared without
     * case) whose iParam is not 1. It then offers a dialog whose two buttons both leave the screen
     * through onBackPressed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(wifiMessageInfo: WIFIMessageInfo) {
        if (wifiMessageInfo.iCode == 0xf000) {
            if (HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId.equals(
                    wifiMessageInfo.strIotID, ignoreCase = true
                )
                && wifiMessageInfo.iParam != 1
            ) {
                val disConnectWindows = BlueWindowHint(
                    mContext, R.style.dialog_style,
                    getString(R.string.xitong_tishi),
                    object : BlueWindowHint.PeriodListener {
                        override fun confirmListener() {
                            onBackPressed()
                        }

                        override fun cancelListener() {
                            onBackPressed()
                        }
                    },
                    getString(R.string.shebei_yi_lixian), true
                )
                // The dialog appears only while this activity is at the top of the task, so a
                // screen in the background shows nothing.
                if (Utils.isActivityTop(WIFIMainControlActivity::class.java, mContext)) {
                    if (!disConnectWindows.isShowing) {
                        disConnectWindows.show()
                    }
                }
            }
        }
    }

    /**
     * Handles the data, LAN status and connection-limit broadcasts listed in bindReceiver; the LAN
     * and overflow checks run after the if/else chain, independent of it.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action.equals("BROADCAST_BMS_ALI_DATA_00TO7E", ignoreCase = true)) {
            } else if (action.equals(
                    "BROADCAST_BMS_ALI_DATA_80TOEF",
                    ignoreCase = true
                )
            ) {
                Log.e("MainControlActivity", "开始查询实时运行数据！！！")
                // After startSendTimer(true) or shoudongshuaxin has re-created the timer, only the
                // first 80TOEF broadcast sends the 0,126 read; clearing the timer makes later ones
                // do nothing until it is re-created.
                if (timerReadData != null) {
                    val nowReadDataInfo0 = CreateCtrDataHelper.getReadDataByLocNumber(0,126)
                DemoApplication.getInstance()
                    .StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, nowReadDataInfo0)
                timerReadData!!.cancel()
                timerReadData = null
            }
            } else if (action.equals(
                    "BROADCAST_RECVPIPE_TYPE_PWD", ignoreCase = true
                )
            ) {
            } else if (action.equals("BROADCAST_SEND_TIMEOUT", ignoreCase = true)) {
            } else if (action.equals("BROADCAST_SEND_RESULT", ignoreCase = true)) {
            }
            //tcp连接
            if (intent.action == "BROADCAST_UPDATE_LAN") {
                val b = intent.getBooleanExtra("BROADCAST_UPDATE_LAN_STATUS", false)
                val disck =
                    intent.getStringExtra("BROADCAST_UPDATE_LAN_STATUS_INFO")
                Log.e("获取连接", "获取连接状态和连接提示: $b,$disck")
                // On success, a three-byte command goes out with code 1001, and after 3 s
                // tcpConnectCountTime switches the app to TCP mode; an overflow broadcast inside
                // those 3 s cancels the switch.
                if (b) {
                    val bCmds = byteArrayOf(0x41, 0x50, 0x50)
                    TCPClientS.getInstance().sendByteCmd(bCmds, 1001)
                    mHandler.postDelayed(tcpConnectCountTime, 3000)
                } else {
                    // Every failure path ends with istcpmode false and tcpdevicename cleared. A
                    // reconnect is tried only when the user has not pressed back, connectState is
                    // -1, this screen is in the foreground and the active network is Wi-Fi; the
                    // other paths disconnect.
                    Log.e("onReceive", "onReceive: error" + disck + "////" + isBackPressed)
                    if (!isBackPressed) {
                        Log.e("onReceive", "onReceive: 控制页面TCP断连")
                        if (TCPClientS.getInstance().connectState == -1) {
                            if (isForeground) {
                                if (nettype) {
                                    Log.e(
                                        "onReceive",
                                        "onReceive: 控制页面调用的断连和重连000000000000"
                                    )
                                    TCPClientS.getInstance().reconnect()
                                }
                                DemoApplication.getInstance().istcpmode = false
                                DemoApplication.getInstance().tcpdevicename = ""
                            } else {
                                TCPClientS.getInstance().disconnect()
                                DemoApplication.getInstance().istcpmode = false
                                DemoApplication.getInstance().tcpdevicename = ""
                                Log.e("onReceive", "onReceive: 控制页面调用的断连和重连1111111111")
                            }
                        } else {
                            TCPClientS.getInstance().disconnect()
                            DemoApplication.getInstance().istcpmode = false
                            DemoApplication.getInstance().tcpdevicename = ""
                            Log.e("onReceive", "onReceive: 控制页面调用的断连和重连2222222")
                        }
                    } else {
                        TCPClientS.getInstance().disconnect()
                        DemoApplication.getInstance().istcpmode = false
                        DemoApplication.getInstance().tcpdevicename = ""
                        Log.e("onReceive", "onReceive: 控制页面调用的断连和重连33333333333")
                    }
                }
            }
            // The device refused another TCP client: the pending TCP-mode switch is dropped, the
            // link is closed, the app-wide TCP state is cleared and the loading dialog is closed.
            if (intent.action == "BROADCAST_TCP_DEVICE_OVER_FLOW") {
                Log.e("onReceive", "MainOnReceive: 拒绝TCP连接,")
                mHandler.removeCallbacks(tcpConnectCountTime)
                TCPClientS.getInstance().disconnect()
                DemoApplication.getInstance().istcpmode = false
                DemoApplication.getInstance().tcpdevicename = ""
                loadingDialog.dismiss()
            }
        }
    }

    /**
     * Sets nettype true only when the active network is available and is Wi-Fi; that flag later
     * decides whether a lost TCP link is reconnected.
     */
    private val myNetReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val mgrConn = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = mgrConn.activeNetworkInfo
                if (networkInfo != null && networkInfo.isAvailable) {
                    if (networkInfo.type === ConnectivityManager.TYPE_WIFI) {
                        Log.e("jdoe", "wifi++++++ 网络")
                        // Removing any pending run first keeps two discovery loops from running at
                        // once; each Wi-Fi event restarts with 10 attempts.
                        handler?.removeCallbacks(udpRunnable)
                        iFindCount = 10
                        handler?.post(udpRunnable)
                        nettype = true
                    } else {
                        nettype = false
                        Log.e("jdoe", "其他++++++ 网络")
                    }
                } else {
                    nettype = false
                    Log.e("jdoe", "不可用++++++ 网络")
                }
            }
        }
    }


    /**
     * Set true in onResume and false in onPause; on a TCP failure it decides between reconnecting
     * and disconnecting.
     */
    private var isForeground = true


    /**
     * Tab handlers stop the read cycle and start it again after switching, so a fresh read is sent
     * for the newly shown page.
     */
    fun initUI() {
        tvWifi_4g.setOnClickListener { finish() }
        // The live data tab needs no password, unlike the settings and system tabs.
        tvDetails.setOnClickListener {
            if (nowShowViewNumber != 1) {
                switchActivityByNumber(1)
                startSendTimer(false)
                startSendTimer(true)
            }
        }
        tvSet.setOnClickListener {
            if (nowShowViewNumber != 2) {
                checkCtrPwdToSetValue()
            }
        }
        tvSystem.setOnClickListener {
            if (nowShowViewNumber != 3) {
                checkCtrPwdToJunHeng()
            }
        }
        // The spinner stops after a fixed 1.5 s, whether or not the device has answered.
        swipeRefreshLayout.setOnRefreshListener {
            shoudongshuaxin() // 执行刷新操作
            // 刷新完成后停止刷新动画
            mHandler.postDelayed({ swipeRefreshLayout.isRefreshing = false }, 1500)
        }
    }

    /**
     * Checks run in order: a stored password of "******" blocks the tab, developer mode or an
     * earlier check opens it, the literal "123456" opens it with no dialog, and any other value
     * needs CheckPwdDialog.
     */
    fun checkCtrPwdToSetValue() {
        if (DataAnalysisHelper.deviceState.strControlPwd.equals("******")) {
            return
        }
        if (isDeveloperMode) {
            switchActivityByNumber(2)
            startSendTimer(false)
            startSendTimer(true)
            return
        }

        if (!isCheckedPwd) {
            if (DataAnalysisHelper.deviceState.strControlPwd.equals("123456")) {
                switchActivityByNumber(2)
                startSendTimer(false)
                startSendTimer(true)
                return
            }
            val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
            // The dialog gets the device's stored password, and its onClick callback is taken as a
            // passed check.
            dialog.setOldPwd(DataAnalysisHelper.deviceState.strControlPwd)
            dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(pwd: String?) {
                    isCheckedPwd = true
                    switchActivityByNumber(2)
                    startSendTimer(false)
                    startSendTimer(true)
                }

                override fun onCancel() {
                }
            })
            dialog.show()
        } else {
            switchActivityByNumber(2)
            startSendTimer(false)
            startSendTimer(true)
        }
    }

    /**
     * Same check order as checkCtrPwdToSetValue, but it opens the system tab (3).
     */
    private fun checkCtrPwdToJunHeng() {
        if (DataAnalysisHelper.deviceState.strControlPwd.equals("******")) {
            return
        }
        if (isDeveloperMode) {
            switchActivityByNumber(3)
            startSendTimer(false)
            startSendTimer(true)
            return
        }
        if (!isCheckedPwd) {
            if (DataAnalysisHelper.deviceState.strControlPwd.equals("123456")) {
                switchActivityByNumber(3)
                startSendTimer(false)
                startSendTimer(true)
                return
            }
            val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
            dialog.setOldPwd(DataAnalysisHelper.deviceState.strControlPwd)
            dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(pwd: String?) {
                    isCheckedPwd = true
                    switchActivityByNumber(3)
                    startSendTimer(false)
                    startSendTimer(true)
                }

                override fun onCancel() {
                }
            })
            dialog.show()
        } else {
            switchActivityByNumber(3)
            startSendTimer(false)
            startSendTimer(true)
        }
    }

    /**
     * Clears all three tab highlights and then marks the chosen one. A child is started through
     * the manager only the first time its id is seen; after that the cached view is re-attached
     * with its state.
     */
    private fun switchActivityByNumber(mNum: Int) {
        tvDetails.setBackgroundResource(R.drawable.bg_green_border)
        tvSet.setBackgroundResource(R.drawable.bg_green_border)
        tvSystem.setBackgroundResource(R.drawable.bg_green_border)
        var ActivityStr = ""
        nowShowViewNumber = mNum
        val intent = Intent()
        intent.putExtra("devicetype", devicetype)
        when (mNum) {
            1 -> {
                intent.setClass(this, WIFILiveDataActivity::class.java)
                tvDetails.setBackgroundResource(R.drawable.bg_green)
                ActivityStr = "WIFILiveDataActivity"
            }

            2 -> {
                intent.setClass(this, WIFISettingActivity::class.java)
                tvSet.setBackgroundResource(R.drawable.bg_green)
                ActivityStr = "WIFISettingActivity"
            }

            3 -> {
                intent.setClass(this, WIFISystemActivity::class.java)
                tvSystem.setBackgroundResource(R.drawable.bg_green)
                ActivityStr = "WIFISystemActivity"
            }
        }
        oldKeyList.clear()
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP // 注意本行的FLAG设置
        var mView: View? = hashMapViews.get(ActivityStr)
        if (mView == null) {
            if (mactivityManager != null) {
                // A null window from startActivity leaves mView null, and nothing new is cached
                // for that id.
                val w: Window? = mactivityManager!!.startActivity(ActivityStr, intent)
                mView = w?.decorView
            }
        }
        if (mView != null) {
            hashMapViews.put(ActivityStr, mView)
        }
        container.removeAllViews()
        // The two -1 arguments are MATCH_PARENT, so the child fills the container in both
        // directions.
        container.addView(hashMapViews.get(ActivityStr), -1, -1)
    }

    /**
     * Shows an AreaAddWindowHint with the given text; its refresh callback re-shows the system
     * tab, which reuses the cached child view.
     */
    private fun toZhuDongJunHenWindow(addWindowTisStr: String) {
        val tisWindow = AreaAddWindowHint(
            mContext, R.style.dialog_style, "",
            object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(inputString: String?) {
                    switchActivityByNumber(3)
                }
            }, addWindowTisStr
        )
        tisWindow.show()
    }

    /**
     * getPermissions must be assigned before this is called, or the !! throws; the dialog appears
     * only when a permission is missing, and confirming opens PermissionsActivity.
     */
    fun checkPermissions() {
        if (!getPermissions!!.checkPermissions()) {
            permissionsDialog = BlueWindowHint(
                mContext,
                R.style.dialog_style,
                getString(R.string.xitong_tishi),
                object : BlueWindowHint.PeriodListener {
                    override fun confirmListener() {
                        startPermissionsActivity()
                    }

                    override fun cancelListener() {}
                },
                getString(R.string.wenjian_duxie_quanxian),
                false
            )
            if (!permissionsDialog!!.isShowing) {
                permissionsDialog!!.show()
            }
        }
    }

    private fun startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, *PERMISSIONS)
    }


    /**
     * Re-creates the timer marker, so the next 80TOEF broadcast again triggers the 0,126 read, and
     * sends the 128,112 read at once.
     */
    fun shoudongshuaxin() {
        timerReadData?.cancel()
        timerReadData = Timer()
        nowReadDataInfo = CreateCtrDataHelper.getReadDataByLocNumber(128,112)
        Log.e(
            "MainControlActivity",
            "手动刷新参数设置数据?????！！！" + HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
        )
        DemoApplication.getInstance()
            .StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, nowReadDataInfo)
    }

    /**
     * false only cancels and clears the marker. true also re-creates the marker and sends one
     * 128,112 read straight away; nothing is sent repeatedly.
     */
    fun startSendTimer(isRun: Boolean) {
        if (timerReadData != null) {
            timerReadData!!.cancel()
            timerReadData = null
        }
        if (isRun) {
            nowReadDataInfo = CreateCtrDataHelper.getReadDataByLocNumber(128,112);

            timerReadData = Timer()
            nowReadDataInfo = CreateCtrDataHelper.getReadDataByLocNumber(128,112)
            Log.e(
                "MainControlActivity",
                "手动刷新参数设置数据！！！+++++++++++++" + HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
            )
            DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
                HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
                nowReadDataInfo
            )
        }
    }



    /**
     * Resumes the embedded child, sends a fresh read and tells the registered listener. After 1.5
     * s it reconnects the LAN link if the app is in TCP mode but connectState is -1.
     */
    override fun onResume() {
        super.onResume()
        isForeground = true
        mactivityManager?.dispatchResume()
        startSendTimer(true)
        onLifeCycleListener?.OnResumeListener()
        isShowActivity = true
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                if (DemoApplication.getInstance().istcpmode&&TCPClientS.getInstance().connectState==-1) {
                                                Log.e("onResume", "onResume: 局域网重连" )
                    TCPClientS.getInstance().reconnect()
                    showToast("局域网重连")
                } else {
                    Log.e("onResume", "onResume: 局域网没有重连" )
                }
            }
        }, 1500)
    }

    /**
     * Clearing the marker while paused means 80TOEF broadcasts trigger no extra read until the
     * next resume.
     */
    override fun onPause() {
        super.onPause()
        isForeground = false
        startSendTimer(false)
    }

    /**
     * Closes every cached child with finish set to true, so each one gets its own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timerReadData != null) {
            timerReadData!!.cancel()
            timerReadData = null
        }
        unregisterReceiver(broadcastReceiver)
        unregisterReceiver(myNetReceiver)

        EventBus.getDefault().unregister(this)
        val iter: Iterator<MutableMap.MutableEntry<String, View>> =
            hashMapViews.entries.iterator()
        while (iter.hasNext()) {
            val entry: Map.Entry<String, View> = iter.next()
            val key: String? = entry.key
            mactivityManager?.destroyActivity(key, true)
        }
        startSendTimer(false)
    }

    /**
     * Only one listener is held; each registration replaces the previous one, and it is called on
     * every onResume.
     */
    interface OnLifeCycleListener {
        fun OnResumeListener()
    }

    private var onLifeCycleListener: OnLifeCycleListener? = null

    fun OnResumeListener(onLifeCycleListener: OnLifeCycleListener) {
        this.onLifeCycleListener = onLifeCycleListener
    }

    /**
     * Setting isBackPressed makes any later TCP failure broadcast take the plain disconnect path
     * instead of reconnecting.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        loadingDialog.dismiss()
        isBackPressed = true
        Log.e("onBackPressed", "onBackPressed: 监听到退到主页面" )
        TCPClientS.getInstance().disconnect()
        finish()
    }



    /**
     * Holds the most recently created instance so that other classes can reach this screen.
     */
    companion object {
        private lateinit var mainControlActivity: WIFIMainControlActivity




        fun getInstance(): WIFIMainControlActivity {
            return mainControlActivity
        }
        /**
         * Renamed at the JVM level because a property named instance would otherwise clash with
         * the getInstance() function above.
         */
        @get:JvmName("instanceProperty") val instance: WIFIMainControlActivity get() = mainControlActivity


    }


    /**
     * Posted 3 s after a successful LAN status; only then does the app mark itself in TCP mode and
     * record the device name.
     */
    val tcpConnectCountTime = Runnable {
        Log.e("控制页面", "控制页面: 允许TCP连接,")
        DemoApplication.getInstance().istcpmode = true
        DemoApplication.getInstance().tcpdevicename =
            HomeFragment.getInstance().nowCkDeviceInfoBean!!.deviceName
        Log.e(
            "控制页面",
            "控制页面: 允许TCP连接,istcpmode" + DemoApplication.getInstance().istcpmode + "////" + DemoApplication.getInstance().tcpdevicename
        )
    }

    /**
     * Null until the end of onCreate, which is why the discovery runnable uses safe calls on it.
     */
    var handler: Handler? = null
    val findDeviceIP = FindDeviceIP()
    /**
     * Number of discovery attempts left; myNetReceiver resets it to 10 before each loop.
     */
    var iFindCount = 5
    private var isBackPressed = false
    /**
     * Set true on each resume.
     */
    var isShowActivity = true
}
