/*
 * A PeriodListener for AreaAddWindowHint that ignores every refresh callback and its parameter.
 */
package com.inuker.bluetooth.NEWBLE

import com.inuker.bluetooth.view.AreaAddWindowHint

class EmptyAreaHintListener : AreaAddWindowHint.PeriodListener {

    override fun refreshListener(param: String?) {
    }
}
