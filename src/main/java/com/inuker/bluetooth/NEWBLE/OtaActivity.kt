/*
 * Screen that shows a device's firmware upgrade. It reads the device ID, latest version and file
 * size from the launching intent into labels. It then listens for broadcasts that report progress,
 * success or failure. Success and failure each show a dialog and dismiss the other, so only one
 * result dialog is visible. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.inuker.bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView

import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.view.OtaFailDailog
import com.inuker.bluetooth.view.OtasuccessDailog

class OtaActivity : BaseActivity() {
    private lateinit var progressBar1: ProgressBar
    private lateinit var tvProgress: TextView
    private lateinit var tvdeviceid: TextView
    private lateinit var tvwenjiandaxiao: TextView
    private lateinit var tvyushengji: TextView
    var otasuccessDailog: OtasuccessDailog? = null
    var otaFailDailog: OtaFailDailog? = null
    private var strNowDevIotId = ""
    private var nowdevicebinversion = ""
    private var Latestversion = ""
    private var Filesize = ""
    private var Updatecontent = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ota)
        progressBar1 = findViewById(R.id.progressBar1)
        tvProgress = findViewById(R.id.tvProgress)
        tvdeviceid = findViewById(R.id.tvdeviceid)
        tvwenjiandaxiao = findViewById(R.id.tvwenjiandaxiao)
        tvyushengji = findViewById(R.id.tvyushengji)
        // Calling toString() on a missing extra gives the text "null" rather than failing, so a
        // label can show that word.
        strNowDevIotId = intent.getStringExtra("mac").toString()
        Latestversion = intent.getStringExtra("lastversion").toString()
        Filesize = intent.getStringExtra("filesize").toString()
        tvdeviceid!!.text = getString(R.string.EquipmentID) + strNowDevIotId
        tvyushengji!!.text = getString(R.string.Latestversion) + Latestversion
        tvwenjiandaxiao!!.text = getString(R.string.Filesize) + Filesize + ""
        bindReceiver()
    }

    private fun bindReceiver() {
        val filter = IntentFilter()
        filter.addAction("upgrading")
        filter.addAction("upgradsuccess")
        filter.addAction("upgradfial")
        // The three action strings must match the sender's exactly; RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering them.
        mContext.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "upgrading") {
                // Example: fProgress "42.567" shows as "42.57%", while the bar gets 42 because
                // toInt truncates; a missing or non-numeric extra throws here.
                val DfuPross =
                    java.lang.String.format("%.2f", intent.getStringExtra("fProgress")!!.toDouble())
                val fProgress = intent.getStringExtra("fProgress")!!.toDouble().toInt()
                progressBar1.progress = fProgress
                tvProgress.text = "$DfuPross%"
            } else if (action == "upgradsuccess") {
                otasuccessDailog = OtasuccessDailog(mContext,
                    0, object : OtasuccessDailog.PeriodListener {
                        // Either button on the success dialog closes this screen.
                        override fun refreshListener() {
                            finish()
                        }

                        override fun cancelListener() {
                            finish()
                        }
                    })
                // Dismissing any earlier failure dialog keeps two result dialogs from stacking.
                if (otaFailDailog != null) {
                    otaFailDailog!!.dismiss()
                }
                otasuccessDailog!!.show()
            } else if (action == "upgradfial") {
                otaFailDailog = OtaFailDailog(mContext,
                    0, "102", object : OtaFailDailog.PeriodListener {
                        override fun refreshListener() {
                            // Calls getSecurityCode on LiveDataActivity.instance before closing; a
                            // null instance throws. The cancel button below does nothing.
                            LiveDataActivity.instance!!.getSecurityCode()
                            finish()
                        }

                        override fun cancelListener() {}
                    })
                if (otasuccessDailog != null) {
                    otasuccessDailog!!.dismiss()
                }
                otaFailDailog!!.show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
    }
}
