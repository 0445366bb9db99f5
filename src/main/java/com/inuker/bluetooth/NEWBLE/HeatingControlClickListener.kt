/*
 * Handles the heating password dialog. On confirm it runs on the UI thread, marks the password as
 * checked, and asks SystemActivity to show a confirmation window. That window carries write data
 * for location 216 and the current value. Cancel does nothing.
 */
package com.inuker.bluetooth.NEWBLE

import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.view.CheckPwdDialog
import kotlin.jvm.internal.Ref

/**
 * 加热密码框弹窗监听
 */
class  HeatingControlClickListener(
    private val activity: SystemActivity,
    private val iNowValue: Ref.IntRef,
) : CheckPwdDialog.onClickListener {

    override fun onClick(pwd: String) {
        activity.runOnUiThread {
            MainControlActivity.getInstance()?.isCheckedPwd = true
            // The message is the question, a newline, then the tip and optional-feature text
            // joined directly; the element is read at confirm time.
            activity.setDataWindow(
                CreateCtrDataHelper.getWriteDataByLocNumber(
                    216,
                    iNowValue.element
                ),
                activity.getString(R.string.shifou_yao_kongzhi_jiare) + "\n" + activity.getString(
                    R.string.tishi
                ) + activity.getString(R.string.xuanpei_gongneng), true
            )
        }
    }

    override fun onCancel() {
    }
}
