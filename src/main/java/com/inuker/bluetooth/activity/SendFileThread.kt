/*
 * Sends an upgrade image on a background thread in 8-byte chunks, placing each chunk at bytes 4 to
 * 11 of one shared frame and passing it to the activity every 50 ms. The shared IntRef counter
 * lets the creator see progress.
 */
package com.inuker.bluetooth.activity

import kotlin.jvm.internal.Ref

class SendFileThread(private val iSendNumber: Ref.IntRef, private val iMaxCount: Ref.IntRef, private val iYu: Int, private val rowDataArray: ByteArray, private val sendByteData: ByteArray, private val activity: WIFILiveDataActivity) : Thread() {
    override fun run() {
        super.run()
        while (iSendNumber.element < iMaxCount.element) {
            val sendData = ByteArray(8)
            // For example, with iMaxCount 3 and iYu 4, chunks 0 and 1 copy 8 bytes each, and chunk
            // 2 copies 4 bytes and pads 4 zeros.
            if (iSendNumber.element == iMaxCount.element - 1 && iYu > 0) {
                System.arraycopy(rowDataArray, iSendNumber.element * 8, sendData, 0, iYu)
                for (x in 0 until 8 - iYu) {
                    sendData[iYu + x] = 0
                }
            } else {
                System.arraycopy(rowDataArray, iSendNumber.element * 8, sendData, 0, 8)
            }
            for (x in 0..7) {
                // Each send reuses sendByteData, so bytes outside 4 to 11 keep whatever the caller
                // put there.
                sendByteData[x + 4] = sendData[x]
            }
            activity.sendOTADataInfo(sendByteData) //发送升级包数据
            iSendNumber.element++
            sleep(50)
        }
    }


}
