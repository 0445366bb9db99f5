/*
 * An empty Runnable; running it does nothing and changes no state.
 */
package com.inuker.bluetooth.NEWBLE

class D8RunnableTask:Runnable {
    override fun run() {

    }

}
