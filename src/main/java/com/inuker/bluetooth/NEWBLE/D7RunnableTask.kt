/*
 * An empty Runnable; running it does nothing and changes no state.
 */
package com.inuker.bluetooth.NEWBLE

class D7RunnableTask:Runnable {
    override fun run() {

    }

}
