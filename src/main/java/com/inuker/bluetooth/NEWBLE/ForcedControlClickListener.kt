/*
 * Handles the forced-start password dialog. On confirm it switches to the UI thread, marks the
 * password as checked, and asks SystemActivity to show a confirmation window. That window carries
 * write data built for location 215 from the current value. Cancel does nothing.
 */
package com.inuker.bluetooth.NEWBLE

import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.view.CheckPwdDialog
import kotlin.jvm.internal.Ref

/**
 * 强启密码框弹窗监听
 */
class  ForcedControlClickListener(
    private val activity: SystemActivity,
    private val iNowValue: Ref.IntRef,
) : CheckPwdDialog.onClickListener {

    override fun onClick(pwd: String) {
        activity.runOnUiThread {
            MainControlActivity.getInstance()?.isCheckedPwd = true
            // iNowValue is a shared Ref, so its element is read at click time and reflects any
            // later change made by the creator.
            activity.setDataWindow(
                CreateCtrDataHelper.getWriteDataByLocNumber(
                    215, iNowValue.element
                ),
                activity.getString(R.string.shifou_yao_kongzhi_qiangqi) + "\n" + activity.getString(
                    R.string.tishi
                ) + activity.getString(R.string.xuanpei_gongneng), true
            )
        }
    }

    override fun onCancel() {
    }
}
