/*
 * Lets the user enter a Wi-Fi SSID and password and passes them to WaitConfigActivity as the
 * strSSID and strPWD extras, then closes itself. The SSID is filled in from the current Wi-Fi
 * connection, and the password from shared preferences stored per SSID. This refill runs on every
 * resume and whenever a connectivity broadcast reports Wi-Fi; any other network state clears both
 * fields. One TextWatcher on both fields keeps Next enabled only while neither field is empty. The
 * connectivity receiver is registered in onCreate and unregistered in onDestroy, so the two calls
 * must stay paired.
 */
package com.inuker.bluetooth.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.BaseVolume

class ConnectWifiActivity:BaseActivity() {
    private lateinit var imgBack: ImageView
    private lateinit var tvWillAddDev: TextView
    private lateinit var btnNext: Button
    private lateinit var edPWD: EditText
    private lateinit var edSSID: EditText
    private lateinit var imgChangeWifi:ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_connect_wifi)

        btnNext = this.findViewById(R.id.btnNext)
        edPWD = this.findViewById(R.id.edPWD)
        edSSID = this.findViewById(R.id.edSSID)
        imgBack = this.findViewById(R.id.imgBack)
        imgChangeWifi = this.findViewById(R.id.imgChangeWifi)
        tvWillAddDev = this.findViewById(R.id.tvWillAddDev)

        initView()

        //注册网络监测
        val mFilter = IntentFilter()
        // Only connectivity changes are subscribed to, and the receiver checks the action again
        // before acting.
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(myNetReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    private fun initView(){
        imgBack.setOnClickListener {
            finish()
        }
        imgChangeWifi.setOnClickListener {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
        // Shows the name of the device currently selected on the BLE scan screen, read through
        // that screen's getInstance accessor.
        tvWillAddDev.text = "${ScanBLEDevActivity.getInstance().getNowSelectBLEDev().strName}"
        btnNext.setOnClickListener {
            // The values are sent exactly as typed; this button can only be clicked while the
            // watcher has enabled it, which needs both fields to be non-empty.
            var strSSID:String = edSSID.text.toString()
            var strPWD:String = edPWD.text.toString()
            startActivity(Intent(mContext,WaitConfigActivity().javaClass)
                .putExtra("strSSID", strSSID)
                .putExtra("strPWD",strPWD)
            )
            finish()
        }

        // Both fields share one watcher, so an edit in either one re-evaluates Next. The setText
        // calls in getSSIDInfo and in the receiver also fire it, so filling or clearing the fields
        // updates the button too.
        edSSID.addTextChangedListener(changeTextWatcher)
        edPWD.addTextChangedListener(changeTextWatcher)
    }

    override fun onResume() {
        super.onResume()
        // Re-reading on every resume picks up a network chosen in the system Wi-Fi settings that
        // imgChangeWifi opens.
        getSSIDInfo()
    }

    private fun getSSIDInfo(){
        var strSSID = BaseVolume.getWIFISSID(mContext)
        Log.e("网络监测","当前网络为wifi，ssid="+strSSID)
        edSSID.setText(strSSID)
        // Passwords are looked up per SSID. For SSID Home, the key is
        // SHARED_CONNECT_WIFI_SSID+Home.
        var strPWD = DemoApplication.getInstance().getValueBySharedPreferences("SHARED_CONNECT_WIFI_SSID+" + strSSID)
        edPWD.setText(strPWD)
    }

    /**
     * 监测网络是否连接
     * 实现类
     */
    private val myNetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = cm.getActiveNetworkInfo()
                // Only an available Wi-Fi network refills the fields. Mobile data, any other
                // network type, or no active network all clear both fields, which through the
                // watcher also disables Next.
                if (activeNetwork != null && activeNetwork.isAvailable()) { // connected to the internet
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        getSSIDInfo()
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        edSSID.setText("")
                        edPWD.setText("")
                    } else {
                        edSSID.setText("")
                        edPWD.setText("")
                    }
                } else {
                    edSSID.setText("")
                    edPWD.setText("")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(myNetReceiver)
    }

    var changeTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int){}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int){}
        // Next is enabled only when both fields are non-empty, and its background is swapped to
        // match. For example, SSID Home with an empty password gives a disabled button with the
        // grey background.
        override fun afterTextChanged(s: Editable?){
            var enable:Boolean = false
            if(edSSID.text.toString() != "" && edPWD.text.toString() != ""){
                enable = true
            }
            btnNext.isEnabled = enable
            if(enable){
                btnNext.setBackgroundResource(R.drawable.shape_btn_green_bg)
            }else{
                btnNext.setBackgroundResource(R.drawable.bg_radius_grey3)
            }
        }
    }
}
