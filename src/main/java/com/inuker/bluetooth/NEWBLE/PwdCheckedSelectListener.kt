/*
 * Once the password dialog confirms, records that the password was checked and opens the
 * activity's device selection menu for the tapped view; cancelling does nothing.
 */
package com.inuker.bluetooth.NEWBLE

import android.view.View
import com.inuker.bluetooth.view.CheckPwdDialog

class PwdCheckedSelectListener :
    CheckPwdDialog.onClickListener {
    private var activity: SettingActivity
    private var view: View
    constructor(activity: SettingActivity, view: View) {
        this.activity = activity
        this.view = view
    }


    override fun onClick(pwd: String?) {
        MainControlActivity.getInstance()?.isCheckedPwd = true
        activity.deviceSelectMenu(view)
    }

    override fun onCancel() {

    }
}
