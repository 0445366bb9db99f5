/*
 * On password confirm, marks the password as checked and passes the tag, current value, view and
 * message on to SystemActivity.sureCtrAction.
 */
package com.inuker.bluetooth.NEWBLE

import android.view.View
import com.inuker.bluetooth.view.CheckPwdDialog
import kotlin.jvm.internal.Ref

class  OnSetClickSureListener(
    private val activity: SystemActivity,
    private val iTag: Int,
    private val iNowValue: Ref.IntRef,
    private val v: View?,
    private val strMsg: Ref.ObjectRef<String>,
) : CheckPwdDialog.onClickListener {

    override fun onClick(pwd: String) {
        MainControlActivity.getInstance()?.isCheckedPwd = true
        // Precondition: v must be non-null when the user confirms, otherwise the !! throws
        // NullPointerException.
        activity.sureCtrAction(iTag, iNowValue.element, v!!, strMsg.element)
    }

    override fun onCancel() {
    }
}
