/*
 * Click listener that does nothing, for views that need a handler but no action.
 */
package com.inuker.bluetooth.NEWBLE

import android.view.View

public class EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
