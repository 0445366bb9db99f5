/*
 * Lets the user change the control password of the device currently selected in HomeFragment. The
 * confirm handler checks the three fields against each other and against the password stored for
 * that device's iotId in DataAnalysisHelper.deviceStateMap. It then sends a write-password command
 * to the device and shows a loading dialog. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, waits for the reply; when the reply contains D21000C9, it closes the
 * dialog, marks the main control screen as password-checked and records the new password.
 */
package com.inuker.bluetooth.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.fragment.HomeFragment
import com.inuker.bluetooth.view.TostWindowHintDialog

class WIFISetPwdActivity : BaseActivity() {
    private lateinit var edOldPwd: EditText
    private lateinit var edNewPwd: EditText
    private lateinit var edReNewPwd: EditText
    private lateinit var btnConfirm: Button
    private lateinit var imgBack: ImageView
    lateinit var tostWindowHintDialog: TostWindowHintDialog
    var strNewPwd = ""
    /**
     * Because this listener is empty, the hint dialog triggers no action through it.
     */
    val listerDialog: TostWindowHintDialog.PeriodListener = TostWindowHintDialog.PeriodListener { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_pwd)
        edOldPwd = findViewById(R.id.edOldPwd)
        edNewPwd = findViewById(R.id.edNewPwd)
        edReNewPwd = findViewById(R.id.edReNewPwd)
        btnConfirm = findViewById(R.id.btnConfirm)
        imgBack = findViewById(R.id.imgBack)
        tostWindowHintDialog = TostWindowHintDialog(mContext, R.style.dialog_style, listerDialog, "密码设置失败！")

        // All three hints share one span of 12, and true makes that size density-independent
        // pixels.
        val span = AbsoluteSizeSpan(12, true)

        val string = SpannableString(getString(R.string.shuru_jiu_mima))
        string.setSpan(span, 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        edOldPwd.setHint(SpannedString(string))

        val string1 = SpannableString(getString(R.string.shuru_xin_mima))
        string1.setSpan(span, 0, string1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        edNewPwd.setHint(SpannedString(string1))

        val string2 = SpannableString(getString(R.string.zaici_shuru))
        string2.setSpan(span, 0, string2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        edReNewPwd.setHint(SpannedString(string2))

        btnConfirm.setOnClickListener {
            val oldPwd = edOldPwd.text.toString()
            val newPwd = edNewPwd.text.toString()
            val reNewPwd = edReNewPwd.text.toString()
            // The password to check against comes from the stored state of the selected device,
            // looked up by its iotId.
            val myDeviceBean = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]
            val strControlPwd: String = myDeviceBean!!.strControlPwd //原始密码
            // The checks run in a fixed order (empty fields, wrong old password, mismatched new
            // entries), and the first one that fails shows its toast and returns without sending
            // anything.
            if (oldPwd.equals("") || newPwd.equals("") || reNewPwd.equals("")) {
                showToast(this@WIFISetPwdActivity.getString(R.string.mima_weikong))
                return@setOnClickListener
            }
            if (oldPwd != strControlPwd) {
                showToast(this@WIFISetPwdActivity.getString(R.string.mima_cuowu))
                return@setOnClickListener
            }
            if (newPwd != reNewPwd) {
                showToast(this@WIFISetPwdActivity.getString(R.string.mima_buyizhi))
                return@setOnClickListener
            }
            // The new password is kept here before sending, so the receiver can save it once the
            // device confirms.
            strNewPwd = newPwd
            val sendData1: String = CreateCtrDataHelper.getWritePwd(strNewPwd)
            DemoApplication.getInstance().StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, sendData1)
            // Only the success branch of the receiver dismisses this dialog.
            loadingDialog.showAndMsg(this@WIFISetPwdActivity.getString(R.string.qing_shaohou))
        }

        imgBack.setOnClickListener { this.finish() }

        bindReceiver()
    }

    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action is matched ignoring case, and the reply text arrives in an extra whose
            // key equals the action name.
            if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_SETI_PWD", ignoreCase = true)) {
                val modeStr = intent.getStringExtra("BROADCAST_RECVPIPE_TYPE_SETI_PWD")
                // A reply without D21000C9 is ignored, so the loading dialog stays open.
                if (modeStr!!.indexOf("D21000C9") >= 0) {
                    loadingDialog.dismiss()
                    showToast(this@WIFISetPwdActivity.getString(R.string.mima_chenggong))
                    WIFIMainControlActivity.getInstance().isCheckedPwd = true
                    // This writes DataAnalysisHelper.deviceState, while the click handler reads
                    // the old password from deviceStateMap by iotId.
                    DataAnalysisHelper.deviceState.strControlPwd = strNewPwd
                }

            }
        }
    }

    private fun bindReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETI_PWD")
        // From API 33 on, the receiver is registered as not exported, so only broadcasts from this
        // app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext.registerReceiver(broadcastReceiver, intentFilter)
        }
    }

    override fun onDestroy() {
        // The receiver is unregistered on mContext, the same context bindReceiver used, before the
        // base class tears down.
        mContext.unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }
}
