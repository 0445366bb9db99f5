/*
 * Splash screen that decides on each return to the foreground whether to go on to the mode
 * selection. When both GPS and network location are on, a one-shot Timer waits 500 ms and then
 * opens SelectControlModeActivity and finishes this screen. Otherwise a dialog offers to open the
 * system location settings, and coming back from there runs onResume and the check again. onPause
 * cancels any pending timer, so leaving within the delay never starts the next screen.
 */
package com.inuker.bluetooth.NEWBLE

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import com.inuker.bluetooth.activity.SelectControlModeActivity
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.view.AreaAddWindowHint
import java.util.Timer
import java.util.TimerTask

class WelcomeActivity : BaseActivity() {

    /**
     * Holds the pending delayed navigation; set only when both providers are enabled and cleared
     * in onPause.
     */
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
    }

    override fun onResume() {
        super.onResume()
        isOpenGPSServer()
    }

    override fun onPause() {
        super.onPause()
        timer?.cancel()
        timer = null
    }

    // Continues to the mode selection only when both GPS and network location are on;
    // otherwise asks the user to open the location settings.
    private fun isOpenGPSServer() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (gps && network) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask.run executes on the Timer's own thread, so the activity start and
                    // finish are posted through mHandler.
                    mHandler.post{
                        startActivity(Intent(mContext, SelectControlModeActivity::class.java))
                        finish()
                    }
                }
            }, 500)

        }else{
            val areaAddWindowHint = AreaAddWindowHint(mContext, R.style.dialog_style,
                    mContext.getString(R.string.xitong_tishi),
                    object :AreaAddWindowHint.PeriodListener{
                        override fun refreshListener(type: String?) {
                            val i = Intent()
                            i.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(i)
                        }}, mContext.getString(R.string.kaiqi_gps), true)
            // With both calls, outside touches and the back key cannot dismiss the dialog.
            areaAddWindowHint.setCanceledOnTouchOutside(false)
        areaAddWindowHint.setCancelable(false)
        areaAddWindowHint.setConfirmName(getString(R.string.liji_dakai))
            areaAddWindowHint.show()
        }
    }

}
