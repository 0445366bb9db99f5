/*
 * On password confirm, marks the password as checked and passes the tag, current value, view and
 * message on to SystemActivity.sureCtrAction.
 */
package com.inuker.bluetooth.NEWBLE

import android.view.View
import com.inuker.bluetooth.view.CheckPwdDialog
import kotlin.jvm.internal.Ref

class InitUi5SureListener2(
    private val activity: SystemActivity,
    private val iTag: Int,
    private val iNowValue: Ref.IntRef,
    private val view: View,
    private val strMsg: Ref.ObjectRef<String>,
) : CheckPwdDialog.onClickListener {

    override fun onClick(pwd: String) {
        MainControlActivity.getInstance()?.isCheckedPwd = true
        // Both Refs are dereferenced at click time, so updates made after construction are used.
        activity.sureCtrAction(iTag, iNowValue.element, view, strMsg.element)
    }

    override fun onCancel() {
    }
}
