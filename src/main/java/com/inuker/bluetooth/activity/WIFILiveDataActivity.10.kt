package com.inuker.bluetooth.activity

import android.content.BroadcastReceiver
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.bean.CKDeviceInfoBean
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.OTAReportInfo
import com.inuker.bluetooth.fragment.HomeFragment
import com.inuker.bluetooth.view.AreaCountDownWindow
import org.greenrobot.eventbus.EventBus

// Handles OTA upgrade states, teardown of timers and receivers on stop and destroy,
// the device lookup helper, and the companion object that holds the shared activity instance.
// Members used here but declared in other parts of the class:
// private var getchisgmosrunnable: Runnable?
// private fun startOTATimeOut(isStart: Boolean)
class WIFILiveDataActivity : BaseActivity() {

    private var broadcastReceiver: BroadcastReceiver? = null
    private lateinit var areaCountDownWindow: AreaCountDownWindow
    private var OTARetryRunnable: Runnable? = null
    private var checkOTAStateRunnable: Runnable? = null

    private var historyTimeOut: Runnable? = null

    companion object {

        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var liveDataActivity: WIFILiveDataActivity

        fun getInstance(): WIFILiveDataActivity {
            return liveDataActivity
        }
    }

    /**
     * States 0 and 1 keep the loading dialog up and arm the OTA timeout. States 2, 3 and 4 end the
     * upgrade and cancel it. Other values do nothing.
     */
    private fun updateGradeState(otaReportInfo: OTAReportInfo) {
        when (otaReportInfo.upgrade_state) {
            1 -> {
                startOTATimeOut(true)
                loadingDialog!!.showAndMsg(getString(R.string.shengjizhong) + "\ufffd?{iStep}%")
            }
            2 -> {
                startOTATimeOut(false)
                // Only acts while the dialog is still showing, so a repeated end state does not
                // toast twice or restart the send timer again.
                if (loadingDialog!!.isShowing) {
                    loadingDialog!!.dismiss()
                    showToast(getString(R.string.shengji_chenggong))
                    WIFIMainControlActivity.getInstance().startSendTimer(true)
                }
            }
            3 -> {
                startOTATimeOut(false)
                if (loadingDialog!!.isShowing) {
                    loadingDialog!!.dismiss()
                    showToast(getString(R.string.shengji_shibai) + "\ufffd?{otaReportInfo.desc}")
                    WIFIMainControlActivity.getInstance().startSendTimer(true)
                }
            }
            4 -> {
                startOTATimeOut(false)
                if (loadingDialog!!.isShowing) {
                    loadingDialog!!.dismiss()
                    showToast(getString(R.string.xiazai_shibai) + "\ufffd?{otaReportInfo.desc}")
                    WIFIMainControlActivity.getInstance().startSendTimer(true)
                }
            }
            0 -> {
                startOTATimeOut(true)
                loadingDialog!!.showAndMsg(getString(R.string.zhunbei_shengji))
            }

        }
    }

    // 获取当前选中的设备信息
    fun getDeviceInfo(): CKDeviceInfoBean {
        // Throws NullPointerException when HomeFragment has no selected device. onDestroy relies
        // on this, so a device must still be selected then.
        return HomeFragment.getInstance().nowCkDeviceInfoBean!!
    }

    fun sendData(strData: String) {

    }


    override fun onStop() {
        super.onStop()
        loadingDialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 1.反注册广播
        unregisterReceiver(broadcastReceiver)
        // 2.mhandler
        mHandler.removeCallbacks(historyTimeOut)
        mHandler.removeCallbacks(OTARetryRunnable)
        mHandler.removeCallbacks(checkOTAStateRunnable)
        areaCountDownWindow.dismiss()
        // 重置SNCode
        if (DataAnalysisHelper.getDeviceStateMap()[getDeviceInfo().iotId] != null) {
            // Only a code longer than one character is reset to empty.
            if (DataAnalysisHelper.getDeviceStateMap()[getDeviceInfo().iotId]!!.SNCode.length > 1) {
                DataAnalysisHelper.getDeviceStateMap()[getDeviceInfo().iotId]!!.SNCode = ""
            }
        }
        // Cancelled here so the OTA timeout cannot fire after the activity is gone.
        startOTATimeOut(false)
        // 消除EventBus
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(getchisgmosrunnable)
    }


}
