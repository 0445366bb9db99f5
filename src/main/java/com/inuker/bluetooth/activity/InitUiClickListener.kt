/*
 * This click listener does nothing with any click.
 */
package com.inuker.bluetooth.activity

import android.view.View

class InitUiClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
