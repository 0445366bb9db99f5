/*
 * Lets the user change the selected device's control password. The confirm button validates the
 * three fields against each other and against the stored password. It then builds write data with
 * CreateCtrDataHelper.getWritePwd and sends it through the device's BluetoothRegulate. The
 * device's reply arrives as a broadcast, and the receiver registered in onCreate stores strNewPwd
 * only when the reply contains the success marker. strNewPwd carries the pending value between the
 * click and that broadcast, and the receiver is unregistered in onDestroy.
 */
package com.inuker.bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.BluetoothRegulate
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.inuker.bluetooth.view.TostWindowHintDialog

class SetPwdActivity : BaseActivity() {

    /**
     * Built in onCreate with listerDialog and the password-setting-failed text.
     */
    lateinit var tostWindowHintDialog:TostWindowHintDialog

    private lateinit var btnConfirm: Button
    private lateinit var edOldPwd:EditText
    private lateinit var edNewPwd:EditText
    private lateinit var edReNewPwd:EditText
    private lateinit var imgBack: ImageView

    /**
     * The pending new password: empty until validation passes, then read by the receiver when the
     * device reports success.
     */
    var strNewPwd=""

    /**
     * Ignores the string the dialog passes back.
     */
    val listerDialog=TostWindowHintDialog.PeriodListener {
            string ->
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_pwd)
        btnConfirm=findViewById(R.id.btnConfirm)
        edNewPwd=findViewById(R.id.edNewPwd)
        edOldPwd=findViewById(R.id.edOldPwd)
        edReNewPwd=findViewById(R.id.edReNewPwd)
        imgBack=findViewById(R.id.imgBack)
        tostWindowHintDialog= TostWindowHintDialog(mContext, R.style.dialog_style,listerDialog, resources.getString(R.string.Passwordsettingfailed))


        // One 12dp span instance is shared by all three hints; true makes the size
        // density-independent.
        val absoluteSizeSpan = AbsoluteSizeSpan(12, true)
        val spannableString1 = SpannableString(getString(R.string.shuru_jiu_mima));
        // Spans the whole text so the full hint is shrunk.
        spannableString1.setSpan(
            absoluteSizeSpan,
            0,
            spannableString1.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        edOldPwd.setHint(SpannedString(spannableString1));
        val spannableString2 = SpannableString(getString(R.string.shuru_xin_mima));
        spannableString2.setSpan(
            absoluteSizeSpan,
            0,
            spannableString2.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        edNewPwd.setHint(SpannedString(spannableString2));
        val spannableString3 = SpannableString(getString(R.string.zaici_shuru));
        spannableString3.setSpan(
            absoluteSizeSpan,
            0,
            spannableString3.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        edReNewPwd.setHint(SpannedString(spannableString3));


        btnConfirm.setOnClickListener{
            var strOldPwd=edOldPwd.text.toString()
            var strNew=edNewPwd.text.toString()
            var strReNewPwd=edReNewPwd.text.toString()
            val whichDevice: String = DemoApplication.getInstance().nowSelectDevice.address
            val deviceWorkInfo: DeviceWorkInfo? = DataAnalysisHelper.deviceStateMap.get(whichDevice)
            // The !! throws if deviceStateMap has no entry for the selected address.
            var oldPwd=deviceWorkInfo!!.strControlPwd
            // Checks run in order (empty field, wrong old password, mismatch), and the first
            // failure shows its toast and stops; e.g. new "1234" with confirm "1243" shows the
            // mismatch toast and sends nothing.
            if (strOldPwd.equals("") ||strNew.equals("")||strReNewPwd.equals(""))
            {
                showToast(getString(R.string.mima_weikong))
                return@setOnClickListener
            }
            if (!strOldPwd.equals(oldPwd))
            {
                showToast(getString(R.string.mima_cuowu))
                return@setOnClickListener
            }
            if (!strNew.equals(strReNewPwd))
            {
                showToast(getString(R.string.mima_buyizhi))
                return@setOnClickListener
            }
            // Kept in the field so the receiver can save it once the device confirms.
            strNewPwd=strNew
            val sendData: String = CreateCtrDataHelper.getWritePwd(strNewPwd)
            // If no BluetoothRegulate exists for the address, nothing is sent and no message is
            // shown.
            val bluetoothRegulate: BluetoothRegulate? = ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress())
            bluetoothRegulate?.startSendData(sendData)
        }
        imgBack.setOnClickListener{
            finish()
        }
        bindReceiver()
    }
    var broadcastReceiver:BroadcastReceiver=object:BroadcastReceiver()
    {
        override fun onReceive(context: Context, intent: Intent) {
            // The action is compared ignoring case.
            if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_SETI_PWD",true))
            {
               var strData= intent.getStringExtra("BROADCAST_RECVPIPE_TYPE_SETI_PWD")
                // Success means the marker appears anywhere in the reply; without it the stored
                // password is left unchanged and no toast appears.
                var sucIndex:Int=strData!!.indexOf("D21000C9")
                if (sucIndex>=0)
                {
                    showToast(getString(R.string.mima_chenggong))
                    MainControlActivity.getInstance().isCheckedPwd = true
                    // The stored password changes only after the device's success reply, never at
                    // click time.
                    DataAnalysisHelper.deviceState.strControlPwd=strNewPwd
                }
            }
        }
    }
    private fun bindReceiver()
    {
        var filter: IntentFilter = IntentFilter()
        filter.addAction("BROADCAST_RECVPIPE_TYPE_SETI_PWD")
        // Registered as not exported, so broadcasts from other apps are not delivered to it.
        mContext.registerReceiver(broadcastReceiver, filter,Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with bindReceiver, which runs once in onCreate.
        unregisterReceiver(broadcastReceiver)
    }
}
