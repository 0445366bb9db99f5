/*
 * Handler on the creating thread's looper that adds no message handling.
 */
package com.inuker.bluetooth.fragment

import android.os.Handler
import android.os.Message

class FragmentHandler : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}
