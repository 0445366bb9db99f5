/*
 * Lets the user view and change a device's cell-balancing settings, sending each change over BLE
 * as a register write. Each send button and the switch image carries its register location as a
 * hex tag. onClick reads the matching input box, scales the number into the device's integer units
 * and passes location and value to sendDataByValue, which asks for the control password unless
 * MainControlActivity has already marked it checked. Readings arrive as broadcasts in a chain: a
 * settings-info broadcast refreshes the parameter labels and queries the balancing state, a state
 * broadcast refreshes the state labels and queries the balancing parameters, and a parameter
 * broadcast refreshes the count, current and switch. Every read goes through the deviceStateMap
 * entry for the currently selected device's address.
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
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.inuker.bluetooth.view.AreaAddWindowHint
import com.inuker.bluetooth.view.CheckPwdDialog
import java.util.Locale

class ZhuDongJunHengActivity : BaseActivity(), View.OnClickListener {
    /**
     * Register location where contentByteArrayByReadSet starts. updateJunHengInfo subtracts it
     * from each register number to get the array index, so register 138 is index 10.
     */
    private val iStartLication = 128

    //区域添加窗口提示
    private var areaSetOutTimeWindow: AreaAddWindowHint? = null

    /**
     * Location and value of the latest write passed to sendDataByValue. They are stored before the
     * password check, so they also hold a write that is still waiting on the dialog.
     */
    var sendLocation = 0
    var sendValue = 0
    /**
     * Hint text shared by all nine input boxes; initView gives it a 12dp size and wraps a copy for
     * each box.
     */
    private lateinit var ss: SpannableString

    /**
     * Send buttons, one per setting. onClick parses the clicked view's tag as a hex location, so
     * each of these needs such a tag.
     */
    private lateinit var btnDanTiGuoYa: Button
    private lateinit var btnDanTiQianYa: Button
    private lateinit var btnDianChiChuanShu: Button
    private lateinit var btnFangDianDiWenBaoHu: Button
    private lateinit var btnFangDianGaoWenBaoHu: Button
    private lateinit var btnJunHengDianLiu: Button
    private lateinit var btnJunHengKaiQiDianYa: Button
    private lateinit var btnJunHengKaiQiYaCha: Button
    private lateinit var btnXiuMianDengDai: Button
    /**
     * Input boxes read by onClick for the button of the same name; an empty box makes that click
     * do nothing.
     */
    private lateinit var edDanTiGuoYa: EditText
    private lateinit var edDanTiQianYa: EditText
    private lateinit var edDianChiChuanShu: EditText
    private lateinit var edFangDianDiWenBaoHu: EditText
    private lateinit var edFangDianGaoWenBaoHu: EditText
    private lateinit var edJunHengDianLiu: EditText
    private lateinit var edJunHengKaiQiDianYa: EditText
    private lateinit var edJunHengKaiQiYaCha: EditText
    private lateinit var edXiuMianDengDai: EditText
    /**
     * Switch image. Clicking it sends the opposite of the stored switch state, and
     * updateJunHengValueState picks its picture from that state.
     */
    private lateinit var imgJunHengKaiGuan: ImageView
    /**
     * Labels for values read back from the device. The CSTitle and Title labels get their captions
     * in initView, and the others are filled by the three update methods.
     */
    private lateinit var tvDanTiGuoYa: TextView
    private lateinit var tvDanTiGuoYaCSTitle: TextView
    private lateinit var tvDanTiQianYa: TextView
    private lateinit var tvDanTiQianYaCSTitle: TextView
    private lateinit var tvDianChiChuanShu: TextView
    private lateinit var tvDianChiChuanShuCSTitle: TextView
    private lateinit var tvFangDianDiWenBaoHu: TextView
    private lateinit var tvFangDianDiWenBaoHuCSTitle: TextView
    private lateinit var tvFangDianGaoWenBaoHu: TextView
    private lateinit var tvFangDianGaoWenBaoHuCSTitle: TextView
    private lateinit var tvJunHengCanShuTitle: TextView
    private lateinit var tvJunHengDianLiu: TextView
    private lateinit var tvJunHengDianLiuCSTitle: TextView
    private lateinit var tvJunHengDianLiuState: TextView
    private lateinit var tvJunHengDianLiuTitle: TextView
    private lateinit var tvJunHengKaiGuanCSTitle: TextView
    private lateinit var tvJunHengKaiQiDianYa: TextView
    private lateinit var tvJunHengKaiQiDianYaCSTitle: TextView
    private lateinit var tvJunHengKaiQiYaCha: TextView
    private lateinit var tvJunHengKaiQiYaChaCSTitle: TextView
    private lateinit var tvJunHengWeiZhiState: TextView
    private lateinit var tvJunHengWeiZhiTitle: TextView
    private lateinit var tvJunHengZhuangTaiState: TextView
    private lateinit var tvJunHengZhuangTaiTitle: TextView
    private lateinit var tvXiuMianDengDai: TextView
    private lateinit var tvXiuMianDengDaiCSTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zhudong_junheng)

        // Every lateinit view must be bound here before initView runs, because reading an unbound
        // lateinit property throws.
        btnDanTiGuoYa = findViewById(R.id.btnDanTiGuoYa)
        btnDanTiQianYa = findViewById(R.id.btnDanTiQianYa)
        btnDianChiChuanShu = findViewById(R.id.btnDianChiChuanShu)
        btnFangDianDiWenBaoHu = findViewById(R.id.btnFangDianDiWenBaoHu)
        btnFangDianGaoWenBaoHu = findViewById(R.id.btnFangDianGaoWenBaoHu)
        btnJunHengDianLiu = findViewById(R.id.btnJunHengDianLiu)
        btnJunHengKaiQiDianYa = findViewById(R.id.btnJunHengKaiQiDianYa)
        btnJunHengKaiQiYaCha = findViewById(R.id.btnJunHengKaiQiYaCha)
        btnXiuMianDengDai = findViewById(R.id.btnXiuMianDengDai)
        edDanTiGuoYa = findViewById(R.id.edDanTiGuoYa)
        edDanTiQianYa = findViewById(R.id.edDanTiQianYa)
        edDianChiChuanShu = findViewById(R.id.edDianChiChuanShu)
        edFangDianDiWenBaoHu = findViewById(R.id.edFangDianDiWenBaoHu)
        edFangDianGaoWenBaoHu = findViewById(R.id.edFangDianGaoWenBaoHu)
        edJunHengDianLiu = findViewById(R.id.edJunHengDianLiu)
        edJunHengKaiQiDianYa = findViewById(R.id.edJunHengKaiQiDianYa)
        edJunHengKaiQiYaCha = findViewById(R.id.edJunHengKaiQiYaCha)
        edXiuMianDengDai = findViewById(R.id.edXiuMianDengDai)
        imgJunHengKaiGuan = findViewById(R.id.imgJunHengKaiGuan)
        tvDanTiGuoYa = findViewById(R.id.tvDanTiGuoYa)
        tvDanTiGuoYaCSTitle = findViewById(R.id.tvDanTiGuoYaCSTitle)
        tvDanTiQianYa = findViewById(R.id.tvDanTiQianYa)
        tvDanTiQianYaCSTitle = findViewById(R.id.tvDanTiQianYaCSTitle)
        tvDianChiChuanShu = findViewById(R.id.tvDianChiChuanShu)
        tvDianChiChuanShuCSTitle = findViewById(R.id.tvDianChiChuanShuCSTitle)
        tvFangDianDiWenBaoHu = findViewById(R.id.tvFangDianDiWenBaoHu)
        tvFangDianDiWenBaoHuCSTitle = findViewById(R.id.tvFangDianDiWenBaoHuCSTitle)
        tvFangDianGaoWenBaoHu = findViewById(R.id.tvFangDianGaoWenBaoHu)
        tvFangDianGaoWenBaoHuCSTitle = findViewById(R.id.tvFangDianGaoWenBaoHuCSTitle)
        tvJunHengCanShuTitle = findViewById(R.id.tvJunHengCanShuTitle)
        tvJunHengDianLiu = findViewById(R.id.tvJunHengDianLiu)
        tvJunHengDianLiuCSTitle = findViewById(R.id.tvJunHengDianLiuCSTitle)
        tvJunHengDianLiuState = findViewById(R.id.tvJunHengDianLiuState)
        tvJunHengDianLiuTitle = findViewById(R.id.tvJunHengDianLiuTitle)
        tvJunHengKaiGuanCSTitle = findViewById(R.id.tvJunHengKaiGuanCSTitle)
        tvJunHengKaiQiDianYa = findViewById(R.id.tvJunHengKaiQiDianYa)
        tvJunHengKaiQiDianYaCSTitle = findViewById(R.id.tvJunHengKaiQiDianYaCSTitle)
        tvJunHengKaiQiYaCha = findViewById(R.id.tvJunHengKaiQiYaCha)
        tvJunHengKaiQiYaChaCSTitle = findViewById(R.id.tvJunHengKaiQiYaChaCSTitle)
        tvJunHengWeiZhiState = findViewById(R.id.tvJunHengWeiZhiState)
        tvJunHengWeiZhiTitle = findViewById(R.id.tvJunHengWeiZhiTitle)
        tvJunHengZhuangTaiState = findViewById(R.id.tvJunHengZhuangTaiState)
        tvJunHengZhuangTaiTitle = findViewById(R.id.tvJunHengZhuangTaiTitle)
        tvXiuMianDengDai = findViewById(R.id.tvXiuMianDengDai)
        tvXiuMianDengDaiCSTitle = findViewById(R.id.tvXiuMianDengDaiCSTitle)

        initView()

        // The receiver is registered here and unregistered in onDestroy, so device updates reach
        // this screen only while it exists.
        bindReceiver()
    }

    private fun initView() {
        //初始化输入框
        val absoluteSizeSpan = AbsoluteSizeSpan(12, true)
        // The hint is built once. AbsoluteSizeSpan(12, true) sets the size in dip rather than
        // pixels, and the span covers the whole string.
        ss = SpannableString(getString(R.string.qing_shuru))
        ss.setSpan(absoluteSizeSpan, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Each box gets its own SpannedString, an immutable copy of the text together with its
        // span.
        edJunHengDianLiu.hint = SpannedString(ss)
        edDianChiChuanShu.hint = SpannedString(ss)
        edFangDianGaoWenBaoHu.hint = SpannedString(ss)
        edFangDianDiWenBaoHu.hint = SpannedString(ss)
        edXiuMianDengDai.hint = SpannedString(ss)
        edJunHengKaiQiYaCha.hint = SpannedString(ss)
        edJunHengKaiQiDianYa.hint = SpannedString(ss)
        edDanTiGuoYa.hint = SpannedString(ss)
        edDanTiQianYa.hint = SpannedString(ss)

        // Captions are resource strings with a full-width colon appended; only the
        // parameter-section heading has no colon.
        tvJunHengZhuangTaiTitle.text = getString(R.string.junheng_zhuangtai) + "："
        tvJunHengDianLiuTitle.text = getString(R.string.junheng_dianliu) + "："
        tvJunHengWeiZhiTitle.text = getString(R.string.junheng_weizhi) + "："
        tvJunHengCanShuTitle.text = getString(R.string.junheng_canshu)
        tvJunHengDianLiuCSTitle.text = getString(R.string.junheng_dianliu) + "："
        tvDianChiChuanShuCSTitle.text = getString(R.string.dianchi_chuanshu_jh) + "："
        tvFangDianGaoWenBaoHuCSTitle.text = getString(R.string.fangdian_gaowen) + "："
        tvFangDianDiWenBaoHuCSTitle.text = getString(R.string.fangdian_diwen) + "："
        tvXiuMianDengDaiCSTitle.text = getString(R.string.xiumian_dengdai) + "："
        tvJunHengKaiQiYaChaCSTitle.text = getString(R.string.junheng_kaicha) + "："
        tvJunHengKaiQiDianYaCSTitle.text = getString(R.string.junheng_kaiya) + "："
        tvDanTiGuoYaCSTitle.text = getString(R.string.danti_guoya) + "："
        tvDanTiQianYaCSTitle.text = getString(R.string.danti_qianya) + "："
        tvJunHengKaiGuanCSTitle.text = getString(R.string.junheng_kaiguan) + "："

        // All nine send buttons and the switch image share onClick, which tells them apart by view
        // id.
        btnJunHengDianLiu.setOnClickListener(this)
        btnDianChiChuanShu.setOnClickListener(this)
        btnFangDianGaoWenBaoHu.setOnClickListener(this)
        btnFangDianDiWenBaoHu.setOnClickListener(this)
        btnXiuMianDengDai.setOnClickListener(this)
        btnJunHengKaiQiYaCha.setOnClickListener(this)
        btnJunHengKaiQiDianYa.setOnClickListener(this)
        btnDanTiGuoYa.setOnClickListener(this)
        btnDanTiQianYa.setOnClickListener(this)
        imgJunHengKaiGuan.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        var content = ""
        // 视图的 tag 为十六进制的寄存器位置
        val iLocation = v?.tag.toString().toInt(16)
        var iValue = 0

        when (v?.id) {
            R.id.btnJunHengDianLiu -> {
                // 均衡电流
                content = edJunHengDianLiu.text.toString()
                // An empty box ends the click silently, with no toast.
                if (content == ""){
                    return
                }
                // Text that is not a number, or is above 0xffff, sends nothing.
                if (!checkSetContent(content)) return
                // Current is sent in tenths: "1.5" becomes 15. toInt truncates, so "1.57" also
                // becomes 15.
                val fValue = content.toFloat() * 10
                iValue = fValue.toInt()
            }

            R.id.btnDianChiChuanShu -> {
                // 电池串数
                content = edDianChiChuanShu.text.toString()
                if (content == ""){
                    return
                }
                if (!checkSetContent(content)) return
                // Only whole numbers are accepted here. "12.5" passes checkSetContent but shows
                // the "setting invalid" toast and sends nothing.
                iValue = content.toIntOrNull() ?: return showToast(getString(R.string.shezhi_wuxiao))
            }

            R.id.btnFangDianGaoWenBaoHu -> {
                // 放电高温保护
                content = edFangDianGaoWenBaoHu.text.toString()
                if (content == ""){
                    return
                }
                if (!checkSetContent(content)) return
                // Temperature is sent with an offset of 40: "-20" becomes 20 and "60" becomes 100.
                // Fractions are truncated toward zero, so "12.7" becomes 52.
                val fValue = content.toFloat() + 40
                iValue = fValue.toInt()
            }

            R.id.btnFangDianDiWenBaoHu -> {
                // 放电低温保护
                content = edFangDianDiWenBaoHu.text.toString()
                if (content == ""){
                    return
                }
                if (!checkSetContent(content)) return
                // Same offset of 40 as the high-temperature limit; updateJunHengInfo subtracts 40
                // again when it displays the value.
                val fValue = content.toFloat() + 40
                iValue = fValue.toInt()
            }

            R.id.btnXiuMianDengDai -> {
                // 休眠等待时间
                content = edXiuMianDengDai.text.toString()
                if (content == ""){
                    return
                }
                if (!checkSetContent(content)) return
                // Sleep wait time is sent unscaled and, like the series count, must be a whole
                // number; updateJunHengInfo shows it back with an "S" suffix.
                iValue = content.toIntOrNull() ?: return showToast(getString(R.string.shezhi_wuxiao))
            }

            R.id.btnJunHengKaiQiYaCha -> {
                // 均衡开启压差
                content = edJunHengKaiQiYaCha.text.toString()
                if (content == ""){
                    return
                }
                if (!checkSetContent(content)) return
                // Voltage difference is sent in thousandths of a volt, so "0.05" becomes 50.
                val fValue = content.toFloat() * 1000
                iValue = fValue.toInt()
            }

            R.id.btnJunHengKaiQiDianYa -> {
                // 均衡开启电压
                content = edJunHengKaiQiDianYa.text.toString()
                if (content == ""){
                    return
                }
                if (!checkSetContent(content)) return
                // Sent in thousandths: "3.5" becomes 3500, and updateJunHengInfo multiplies by
                // 0.001 to show it again.
                val fValue = content.toFloat() * 1000
                iValue = fValue.toInt()
            }

            R.id.btnDanTiGuoYa -> {
                // 单体过压
                content = edDanTiGuoYa.text.toString()
                if (content == ""){
                    return
                }
                if (!checkSetContent(content)) return
                // Same thousandths scaling, so "4.25" becomes 4250.
                val fValue = content.toFloat() * 1000
                iValue = fValue.toInt()
            }

            R.id.btnDanTiQianYa -> {
                // 单体欠压
                content = edDanTiQianYa.text.toString()
                if (content == ""){
                    return
                }
                if (!checkSetContent(content)) return
                // Same thousandths scaling, so "2.75" becomes 2750.
                val fValue = content.toFloat() * 1000
                iValue = fValue.toInt()
            }

            // The switch has no input box. It reads the stored switch state and sends the
            // opposite: 0 when the switch is on and 1 when it is off. The cast needs an entry for
            // the selected address in deviceStateMap. The picture changes only when a later
            // parameter broadcast runs updateJunHengValueState.
            R.id.imgJunHengKaiGuan -> {
                // 均衡开关
                val mWorkInfo = DataAnalysisHelper.deviceStateMap
                    .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
                val sValue = if (mWorkInfo.isJunHengKaiGuanValue) "00" else "01"
                iValue = sValue.toInt()
            }
        }

        sendDataByValue(iLocation, iValue, v!!)
    }

    /**
     * Parses the entered text as a double and shows the "setting invalid" toast when it is not a
     * number or is above 0xffff (65535). Returns whether the value may be sent.
     */
    private fun checkSetContent(content: String): Boolean {
        val dValue = content.toDoubleOrNull()
        // Only an upper bound is checked, so negative numbers pass and a temperature such as -20
        // can be entered. The bound applies to the number as typed, before onClick scales it.
        if (dValue == null || dValue > 0xffff) {
            showToast(getString(R.string.shezhi_wuxiao))
            return false
        }
        return true
    }

    //单独发送
    private fun sendDataByValue(iLocation: Int, iValue: Int, view: View) {
        // Stored before the branch, so both the direct path and the dialog path record the pending
        // write.
        sendLocation = iLocation
        sendValue = iValue
        // Once isCheckedPwd is true on MainControlActivity, every later write skips the dialog and
        // goes out at once.
        if (MainControlActivity.getInstance().isCheckedPwd) {
            // The keyboard is hidden through the clicked view's window before sending.
            hideInputMethodManager(view)
            //发送设置
            val sSendData = CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
            // The BLE link is looked up by the selected device's address; if there is no entry,
            // the write is dropped without any message.
            val mBleCombination =
                ConnectTypeActivity.getInstance().bleCombination
                    .get(DemoApplication.getInstance().nowSelectDevice.address)

            if (mBleCombination != null) {
                mBleCombination.startSendData(sSendData)
            }
        } else {
            // The dialog gets the device's stored control password through setOldPwd, and the
            // write is sent only from its onClick callback.
            val mCheckPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
            // The cast needs a deviceStateMap entry for the selected address; a missing entry
            // makes it throw before the dialog is shown.
            val mWorkInfo = DataAnalysisHelper.deviceStateMap
                .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
            mCheckPwdDialog.setOldPwd(mWorkInfo.strControlPwd)
            mCheckPwdDialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(pwd: String) {
                    // Set before sending, so later writes in this session do not bring up the
                    // dialog again.
                    MainControlActivity.getInstance().isCheckedPwd = true
                    hideInputMethodManager(view)
                    //发送设置
                    val sSendData =
                        CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
                    // iLocation and iValue are captured from this sendDataByValue call, so the
                    // write matches the click that opened the dialog.
                    val mBleCombination =
                        ConnectTypeActivity.getInstance().bleCombination.get(
                            DemoApplication.getInstance().nowSelectDevice.address
                        )

                    // 发送设置命令
                    mBleCombination?.startSendData(sSendData)
                }

                // Cancelling drops the write; sendLocation and sendValue keep the abandoned
                // values.
                override fun onCancel() {
                }
            })
            // show returns immediately; the write, if it happens at all, is sent later from the
            // callback.
            mCheckPwdDialog.show()
        }
    }

    /**
     * The three actions are the three steps of the query chain that broadcastReceiver runs.
     */
    private fun bindReceiver() {
        // 广播接收
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_SET")

        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps, so only broadcasts sent from
        // within this app are delivered.
        mContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // If there is no MainControlActivity instance, every broadcast is ignored and the
            // query chain stops.
            val mActivity = MainControlActivity.getInstance()
            if (mActivity != null) {
                // The chain runs only while NowShowViewNumber is 3; otherwise the broadcast is
                // dropped and no further query is sent.
                if (mActivity.NowShowViewNumber == 3) {
                    // Broadcasts for another device are dropped. The address comparison ignores
                    // case, and a missing BLE_MAC extra counts as a mismatch.
                    if (!intent.getStringExtra("BLE_MAC").equals(
                            DemoApplication.getInstance().nowSelectDevice.address, true
                        )
                    ) {
                        return
                    }

                    if (action.equals(
                            "BROADCAST_RECVPIPE_TYPE_SETINFO", true
                        )
                    ) {
                        // The parameter labels are refreshed first, then the balancing state is
                        // queried, which continues the chain.
                        updateJunHengInfo()
                        Log.e("MainControlActivity", "查询均衡状态！！！")
                        // Read request built by CreateCtrDataHelper at location 0x3e with number
                        // 9.
                        val sQueryStateCmd =
                            CreateCtrDataHelper.getReadDataByLocNumber(0x3e, 9)
                        val mBleCombination =
                            ConnectTypeActivity.getInstance().bleCombination.get(
                                DemoApplication.getInstance().nowSelectDevice.address
                            )

                        // 发送查询均衡状态命令
                        mBleCombination?.startSendData(sQueryStateCmd)
                    } else if (action.equals(
                            "BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE", true
                        )
                    ) {
                        // The state labels are refreshed first, then the balancing parameters are
                        // queried, again at the selected device.
                        updateJunHengState()
                        Log.e("MainControlActivity", "查询均衡参数！！！")
                        // Read request at location 0xcc with number 5.
                        val sQueryStateCmd =
                            CreateCtrDataHelper.getReadDataByLocNumber(0xcc, 5)
                        val mBleCombination =
                            ConnectTypeActivity.getInstance().bleCombination.get(
                                DemoApplication.getInstance().nowSelectDevice.address
                            )

                        // 发送查询均衡参数命令
                        mBleCombination?.startSendData(sQueryStateCmd)
                    } else if (action.equals(
                            "BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_SET", true
                        )
                    ) {
                        // Last step of the chain: it refreshes the count, current and switch and
                        // sends no further query.
                        updateJunHengValueState()
                    }
                }
            }
        }
    }

    // 更新均衡数据
    private fun updateJunHengInfo() {
        // 休眠等待时间
        val a_WorkInfo1 = DataAnalysisHelper.deviceStateMap
            .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
        // Sleep wait time at register 138, index 10, is shown unscaled with an "S" suffix. Each
        // lookup in this method casts the map entry, so a missing entry for the selected address
        // makes it throw.
        val iTemp1 = a_WorkInfo1.contentByteArrayByReadSet[138 - iStartLication].toInt()
        tvXiuMianDengDai.text = iTemp1.toString() + "S"

        // 单体过压
        val a_WorkInfo2 = DataAnalysisHelper.deviceStateMap
            .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
        // Register 140, index 12, is held in thousandths of a volt: 4250 shows as "4.25V".
        val fTemp2 = a_WorkInfo2.contentByteArrayByReadSet[140 - iStartLication] * 0.001f
        val sTemp2 = String.format(Locale.ENGLISH, "%.2f", fTemp2)
        tvDanTiGuoYa.text = "${sTemp2}V"

        // 单体欠压
        val a_WorkInfo3 = DataAnalysisHelper.deviceStateMap
            .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
        // Register 142, index 14, uses the same thousandths scale, so 2750 shows as "2.75V".
        val fTemp3 = a_WorkInfo3.contentByteArrayByReadSet[142 - iStartLication] * 0.001f
        val sTemp3 = String.format(Locale.ENGLISH, "%.2f", fTemp3)
        tvDanTiQianYa.text = "${sTemp3}V"

        // 放电高温保护
        val a_WorkInfo4 = DataAnalysisHelper.deviceStateMap
            .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
        // Register 156, index 28. Subtracting 40 reverses the offset onClick adds, so a stored 100
        // shows as "60℃".
        val iTemp4 = a_WorkInfo4.contentByteArrayByReadSet[156 - iStartLication] - 40
        tvFangDianGaoWenBaoHu.text = "${iTemp4}℃"

        // 放电低温保护
        val a_WorkInfo5 = DataAnalysisHelper.deviceStateMap
            .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
        // Register 158, index 30, uses the same offset of 40, so a stored 20 shows as "-20℃".
        val iTemp5 = a_WorkInfo5.contentByteArrayByReadSet[158 - iStartLication] - 40
        tvFangDianDiWenBaoHu.text = "${iTemp5}℃"

        // 均衡开启电压
        val a_WorkInfo6 = DataAnalysisHelper.deviceStateMap
            .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
        // Register 163, index 35, is in thousandths of a volt: 3500 shows as "3.50V".
        val fTemp6 = a_WorkInfo6.contentByteArrayByReadSet[163 - iStartLication] * 0.001f
        val sTemp6 = String.format(Locale.ENGLISH, "%.2f", fTemp6)
        tvJunHengKaiQiDianYa.text = "${sTemp6}V"

        // 均衡开启压差
        val a_WorkInfo7 = DataAnalysisHelper.deviceStateMap
            .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
        // Register 164, index 36, is also in thousandths, so 50 shows as "0.05V".
        val fTemp7 = a_WorkInfo7.contentByteArrayByReadSet[164 - iStartLication] * 0.001f
        val sTemp7 = String.format(Locale.ENGLISH, "%.2f", fTemp7)
        tvJunHengKaiQiYaCha.text = "${sTemp7}V"
    }

    // 更新均衡状态
    private fun updateJunHengState() {
        // The label is reset to OFF on each refresh, so a stale ON is cleared whenever
        // isJunHengOpen is false.
        tvJunHengZhuangTaiState.text = "OFF"
        val mWorkInfo = DataAnalysisHelper.deviceStateMap
            .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
        if (mWorkInfo.isJunHengOpen) {
            tvJunHengZhuangTaiState.text = "ON"
        }

        // 均衡电流
        val f1 = mWorkInfo.fJunHengDianLiu
        // Formatted with one decimal in English locale so the decimal point is always a dot, for
        // example 1.5 shows as "1.5A".
        val s1 = String.format(Locale.ENGLISH, "%.1f", f1)
        tvJunHengDianLiuState.text = "${s1}A"

        // 均衡位置
        val a_WorkInfo1 = DataAnalysisHelper.deviceStateMap
            .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
        // The balancing position is shown as a plain integer, with no unit.
        tvJunHengWeiZhiState.text = a_WorkInfo1.iJunHengWeiZhi.toString()
    }

    // 均衡参数状态
    private fun updateJunHengValueState() {
        // 传输串数设置
        val a_WorkInfo1 = DataAnalysisHelper.deviceStateMap
            .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
        // The series count is shown exactly as stored, with no scaling.
        tvDianChiChuanShu.text = a_WorkInfo1.iChuanShuValue.toString()

        // 均衡电流设置
        var a_WorkInfo2 = DataAnalysisHelper.deviceStateMap
            .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
        // The current setting uses the value's own toString rather than a fixed format, so the
        // number of decimals is not fixed.
        tvJunHengDianLiu.text = a_WorkInfo2.fJunHengDianLiuValue.toString() + "A"

        // 均衡开关
        val a_WorkInfo3 = DataAnalysisHelper.deviceStateMap
            .get(DemoApplication.getInstance().nowSelectDevice.address) as DeviceWorkInfo
        // The same flag decides in onClick what the switch sends next, so after this refresh the
        // picture and the next toggle agree.
        if (a_WorkInfo3.isJunHengKaiGuanValue) {
            imgJunHengKaiGuan.setImageResource(R.drawable.img_switch_open)
        }else{
            imgJunHengKaiGuan.setImageResource(R.drawable.img_switch_close)
        }
    }

    /**
     * Hides the soft keyboard for the window holding the given view; flag 0 passes no extra hide
     * conditions.
     */
    fun hideInputMethodManager(view: View) {
        val im = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //隐藏软键盘
        im.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in bindReceiver, which runs from onCreate.
        unregisterReceiver(broadcastReceiver)
    }
}
