/*
 * Listener for the type-selection hint window; both cancel and confirm do nothing.
 */
package com.inuker.bluetooth.fragment

import com.inuker.bluetooth.NEWBLE.SelectTypeWindowHint

class SelectTypeListener : SelectTypeWindowHint.PeriodListener {
    override fun cancelListener() {}
    override fun confirmListener() {}
}
