/*
 * Lists nearby Bluetooth LE devices for network setup and opens ConnectWifiActivity for the one
 * tapped. Scanning runs only while Bluetooth, Wi-Fi and GPS location are all on. Their states are
 * read at startup and refreshed by a broadcast receiver and by WifiSwitch_Presenter callbacks, and
 * each change goes through checkEnableBLEGPSWIFI, which either starts a scan or stops it and
 * empties the list. Scan results arrive as EventBus MessageInfo events, are filtered on a marker
 * inside the advertisement hex string, and are de-duplicated by MAC before being shown. onResume
 * re-checks and may start scanning, while onPause and onDestroy stop it.
 */
package com.inuker.bluetooth.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.adapter.ScanDeviceListAdapter
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bean.DiscoverBLEDevInfo
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.BaseVolume
import com.inuker.bluetooth.data.MessageInfo
import com.inuker.bluetooth.util.WifiSwitch_Interface
import com.inuker.bluetooth.util.WifiSwitch_Presenter
import com.inuker.bluetooth.view.WaveView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 扫描所有蓝牙列表
 * */
class ScanBLEDevActivity : BaseActivity(), WifiSwitch_Interface {
    private lateinit var imgBack: ImageView
    private lateinit var llOPenBluetooth: LinearLayout
    private lateinit var llOpenLocation: LinearLayout
    private lateinit var llOpenWIFI: LinearLayout
    private lateinit var recyclerScan: RecyclerView
    private lateinit var waveView: WaveView
    private lateinit var scanDeviceListAdapter: ScanDeviceListAdapter

    /**
     * Set in scanDevice before the delayed start actually runs and cleared only in stopScanDevice,
     * so checkEnableBLEGPSWIFI does not restart a scan that is already queued or running.
     */
    var isScanning: Boolean = false             //是否正在扫描
    var isOenWIFI: Boolean = false              //是否打开WIFI
    var isOpenBLE: Boolean = false              //是否打开蓝牙
    var isOpenGPS: Boolean = false              //是否开启定位
    private lateinit var mBluetoothAdapter: BluetoothAdapter
    private lateinit var mLocationManager: LocationManager
    private lateinit var wifiManager: WifiManager       //WIFI管理类
    private var wifiSwitch_presenter: WifiSwitch_Presenter? = null

    private val TAG = "ScanBLEDevActivity"
    /**
     * Backing list shared with scanDeviceListAdapter, and clicked row positions index straight
     * into it, so every change here is followed by notifyDataSetChanged.
     */
    private val bleDeviceInfoArrayList = arrayListOf<DiscoverBLEDevInfo>()
    /**
     * Matched as a substring of the advertised device name, alongside DL, in onReceiveMessageInfo.
     */
    private val filtrationName = "B35"
    private var nowSelectBLEDev: DiscoverBLEDevInfo? = null

    /**
     * Non-null only after a list row has been tapped; calling it earlier throws
     * NullPointerException from the !! operator.
     */
    fun getNowSelectBLEDev(): DiscoverBLEDevInfo {
        return nowSelectBLEDev!!
    }

    /**
     * Handles the two actions registered in initView. The bind-success broadcast closes the page;
     * the other action, a Bluetooth adapter state change, re-reads isEnabled and re-runs the full
     * check so scanning starts or stops with the adapter.
     */
    var bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action.equals("BIND_DEV_SUCCESS")) {
                //绑定设备成功后退出配网页面
                finish()
            } else {
                oPenBluetooth(mBluetoothAdapter.isEnabled)
                Log.e(TAG, "蓝牙开关有变化")
                isOpenBLE = mBluetoothAdapter.isEnabled
                checkEnableBLEGPSWIFI()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_bledev)
        imgBack = findViewById(R.id.imgBack)
        llOPenBluetooth = findViewById(R.id.llOPenBluetooth)
        llOpenLocation = findViewById(R.id.llOpenLocation)
        llOpenWIFI = findViewById(R.id.llOpenWIFI)
        recyclerScan = findViewById(R.id.recyclerScan)
        waveView = findViewById(R.id.waveView)
        //注册事件分发
        EventBus.getDefault().register(this)
        // Stored for the companion getInstance, which therefore returns the most recently created
        // activity.
        scanBLEDevActivity = this
        //获取蓝牙适配器
        mBluetoothAdapter = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter

        mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Receives this activity as its WifiSwitch_Interface, whose wifiSwitchState and
        // gpsSwitchState callbacks feed the enable check.
        wifiSwitch_presenter = WifiSwitch_Presenter(this, this)

        // Hands the adapter to DemoApplication, whose startScanBLEDev and stopScanBLEDev calls
        // drive each scan this page starts or stops.
        initBLE()

        initView()
    }

    @SuppressLint("MissingPermission")
    private fun initView() {
        imgBack.setOnClickListener { finish() }
        // Asks the adapter to turn on; the banner hides later, when the resulting state-change
        // broadcast reaches bluetoothReceiver.
        llOPenBluetooth.setOnClickListener { mBluetoothAdapter.enable() }
        llOpenLocation.setOnClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        llOpenWIFI.setOnClickListener { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
        // The click callback receives a row position, which indexes bleDeviceInfoArrayList
        // directly, and stores that device for getNowSelectBLEDev before opening the Wi-Fi
        // connection page.
        scanDeviceListAdapter = ScanDeviceListAdapter(this, bleDeviceInfoArrayList) {

            nowSelectBLEDev = bleDeviceInfoArrayList[it]
            val intent = Intent(mContext, ConnectWifiActivity().javaClass)
            startActivity(intent)

        }
        recyclerScan.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerScan.adapter = scanDeviceListAdapter
        recyclerScan.itemAnimator = DefaultItemAnimator()

        // Initial snapshot only; later changes arrive through bluetoothReceiver and the presenter
        // callbacks, and the banners are first updated when onResume runs the check.
        isOpenBLE = mBluetoothAdapter.isEnabled             //是否打开蓝牙
        isOenWIFI = wifiManager.isWifiEnabled               //是否打开WIFI
        isOpenGPS = mLocationManager.isProviderEnabled(
            LocationManager.GPS_PROVIDER
        )           //是否开启定位

        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction("BIND_DEV_SUCCESS")
        // Not exported, so the bind-success action is received only when sent from within this
        // app, while the system Bluetooth state broadcast still arrives.
        registerReceiver(bluetoothReceiver, filter, RECEIVER_NOT_EXPORTED)
    }

    /**
     * Each banner is shown only while its feature is off, and tapping it leads to turning that
     * feature on.
     */
    private fun oPenLocation(isOpen: Boolean) {
        if (isOpen) {
            llOpenLocation.visibility = View.GONE
        } else {
            llOpenLocation.visibility = View.VISIBLE
        }
    }

    private fun oPenBluetooth(isOpen: Boolean) {
        if (isOpen) {
            llOPenBluetooth.visibility = View.GONE
        } else {
            llOPenBluetooth.visibility = View.VISIBLE
        }
    }

    private fun oPenWIFI(isOpen: Boolean) {
        if (isOpen) {
            llOpenWIFI.visibility = View.GONE
        } else {
            llOpenWIFI.visibility = View.VISIBLE
        }
    }


    /**
     * Only states 1 and 3 change the stored Wi-Fi flag; any other value leaves it as it was but
     * still re-runs the check.
     */
    override fun wifiSwitchState(wifiState: Int) {
        when (wifiState) {
            1 -> isOenWIFI = true
            3 -> isOenWIFI = false
            else -> {}
        }
        checkEnableBLEGPSWIFI()
    }

    override fun gpsSwitchState(gpsState: Boolean) {
        isOpenGPS = gpsState
        // Defers the check to mHandler, unlike wifiSwitchState, which runs it directly in the
        // caller's thread.
        mHandler.post { checkEnableBLEGPSWIFI() }
    }

    /**
     * 检查是否开启了蓝牙、GPS、WIFI
     * */
    private fun checkEnableBLEGPSWIFI() {
        oPenWIFI(isOenWIFI)
        oPenBluetooth(isOpenBLE)
        oPenLocation(isOpenGPS)

        // Example: Wi-Fi and GPS on but Bluetooth off falls to the else branch, which hides the
        // wave, empties the list and stops any scan; once all three are on, a scan starts only if
        // none is already marked as running.
        if (isOenWIFI && isOpenBLE && isOpenGPS) {
            //wifi、蓝牙、GPS 全部开启了
            if (!isScanning) {
                scanDevice()
            }
        } else {
            permissionsListeningStopScan()
        }
    }


    /**
     * 初始化蓝牙
     * */
    private fun initBLE() {

        val adapter = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter
        DemoApplication.getInstance().initBLEClass(adapter)

    }

    /**
     * 开启扫描
     * */
    private fun scanDevice() {
        //开启扫描动画
        waveView.visibility = View.VISIBLE
        waveView.startAnim()
        //清空原来的列表数据
        bleDeviceInfoArrayList.clear()
        // Emptying the MAC list together with the shown list lets devices found earlier appear
        // again in the new scan.
        scanDeviceList.clear()
        //通知更新列表数据
        scanDeviceListAdapter.notifyDataSetChanged()
        // Marked as scanning before the delayed start runs, so a stop inside that one-second
        // window still removes the pending start and calls stopScanBLEDev.
        isScanning = true
        //延迟1秒后开始扫描
        mHandler.postDelayed(startScanBLEDevRunnable, 1000)
    }

    /**
     * 扫描蓝牙回调（接收EventBus事件分发）
     * */
    @SuppressLint("MissingPermission")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(mMessageInfo: MessageInfo) {
        // Only code 24576 is handled and other MessageInfo events are ignored; the event carries
        // the BluetoothDevice in objects and the raw advertisement bytes in byteArray.
        when (mMessageInfo.iCode) {
            24576 -> {
                var isHaveDLFlag = false                            //广播当中是否有标识字段，用于过滤出需要的蓝牙设备
                var isExistOrNot = false                            //是否为原先配过网的设备
                val device = mMessageInfo.objects as BluetoothDevice   //取出数据
                val byteData = mMessageInfo.byteArray                  // 取出原始数据

                val scanRecordHexString = BaseVolume.bytesToHexString(byteData)
                // The marker checks compare fixed character ranges: characters 28 to 31 against
                // two four-digit markers, or 28 to 33 against a six-digit one, each followed by
                // two status characters. Example: "444C" at 28 to 31 and "00" at 32 to 33 set both
                // flags, while any other status pair there sets only isHaveDLFlag. Strings of 34
                // characters or fewer skip all checks, leaving both flags false.
                if (scanRecordHexString.length > 34) {
                    //1=匹配DL
                    if (scanRecordHexString.substring(28, 32).equals("444C", true)) {
                        if (scanRecordHexString.substring(32, 34).equals("00", true)) {
                            isHaveDLFlag = true
                            isExistOrNot = true
                        } else {
                            isHaveDLFlag = true
                        }
                    }

                    //2=匹配PU
                    if (scanRecordHexString.substring(28, 32).equals("5055", true)) {
                        if (scanRecordHexString.substring(32, 34).equals("00", true)) {
                            isHaveDLFlag = true
                            isExistOrNot = true
                        } else {
                            isHaveDLFlag = true
                        }
                    }

                    //3=匹配JHB
                    if (scanRecordHexString.substring(28, 34).equals("4A4842", true)) {
                        if (scanRecordHexString.substring(34, 36).equals("00", true)) {
                            isHaveDLFlag = true
                            isExistOrNot = true
                        } else {
                            isHaveDLFlag = true
                        }
                    }
                }


                // A name containing DL or filtrationName passes this check but only produces the
                // log line, because isExistOrNot becomes true solely through a marker with status
                // 00 above.
                if (device.name?.contains("DL") == true || device.name?.contains(filtrationName) == true || isHaveDLFlag) {

                    Log.e(
                        TAG,
                        "onReceiveMessageInfo: 搜出来的蓝牙名称：" + device.name + "   MAC地址：" + device.address + "   配网状态:" + isExistOrNot
                    )

                    if (isExistOrNot) {
                        //若扫描的数据来自原先配过网的设备，则将数据添加到UI
                        val bleService = DiscoverBLEDevInfo(device, scanRecordHexString)
                        // Deduplicates by MAC across repeated advertisements. scanDeviceList is
                        // cleared in onResume and whenever scanDevice clears the displayed list.
                        if (!scanDeviceList.contains(device.address)) {
                            Log.e(TAG, "onReceiveMessageInfo: notifyDataSetChanged")
                            scanDeviceList.add(device.address)
                            bleDeviceInfoArrayList.add(bleService)
                            scanDeviceListAdapter.notifyDataSetChanged()
                        }
                    }
                }

            }
        }
    }

    /**
     * 停止扫描设备
     */

    private fun permissionsListeningStopScan() {
        // Clears the shown rows but not scanDeviceList; the MAC list is emptied again by the next
        // scanDevice or onResume.
        bleDeviceInfoArrayList.clear()
        scanDeviceListAdapter.notifyDataSetChanged()
        stopScanDevice()
    }

    private fun stopScanDevice() {
        // Cancels a start still waiting in its one-second delay, so stopping before it fires means
        // startScanBLEDev never runs.
        mHandler.removeCallbacks(startScanBLEDevRunnable)
        waveView.stopAnim()
        waveView.visibility = View.GONE
        // The flag keeps stopScanBLEDev from being called twice when onPause and the enable check
        // both stop the same scan.
        if (isScanning) {
            isScanning = false
            DemoApplication.getInstance().stopScanBLEDev()
        }
    }

    //开始扫描的任务
    var startScanBLEDevRunnable = Runnable {
        // Posted with a one-second delay by scanDevice and removed again by stopScanDevice.
        DemoApplication.getInstance().startScanBLEDev()
    }

    //重复扫描时存放MAC，加重复过滤，避免已存在地址添加进列表
    private var scanDeviceList: MutableList<String> = ArrayList()

    /**
     * Runs the enable check first, which may start a scan and clear the MAC list itself; the clear
     * below covers the case where no scan starts, for example when Bluetooth is off.
     */
    override fun onResume() {
        super.onResume()
        //最先检查蓝牙、GPS、WIFI是否开启
        checkEnableBLEGPSWIFI()

        //打开页面时，重复扫描时存放MAC，加重复过滤，避免已存在地址添加进列表
        if (scanDeviceList.size > 0) scanDeviceList.clear()
    }


    /**
     * Stops scanning whenever the page leaves the foreground; onResume starts a new scan if all
     * three features are still on.
     */
    override fun onPause() {
        super.onPause()
        stopScanDevice()
    }

    companion object {
        /**
         * Holds the activity set in onCreate; getInstance throws
         * UninitializedPropertyAccessException if called before any onCreate has run.
         */
        private lateinit var scanBLEDevActivity: ScanBLEDevActivity

        /**
         * 获取当前扫描页面实例
         */
        fun getInstance(): ScanBLEDevActivity = scanBLEDevActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        wifiSwitch_presenter?.onDestroy()
        // Unregisters the receiver registered in initView, stops any scan and detaches from
        // EventBus so no further results reach this finished activity.
        unregisterReceiver(bluetoothReceiver)
        stopScanDevice()
        //解除EventBus事件分发监听
        EventBus.getDefault().unregister(this)
    }
}
