/*
 * Thread that streams firmware bytes eight at a time. Each pass copies the next eight bytes of
 * rowDataArray, padding a short final chunk with zeros, into bytes 4 to 11 of sendByteData. It
 * hands that buffer to the activity, then waits 50 ms. Progress lives in the shared IntRef
 * iSendNumber, so other holders of that reference see it advance.
 */
package com.inuker.bluetooth.NEWBLE

import kotlin.jvm.internal.Ref

//分包发送 OTA 数据的线程，每包 8 个字节
class OtaFileSendThread internal constructor(
    private val iSendNumber: Ref.IntRef,
    private val iMaxCount: Ref.IntRef,
    private val iYu: Int,
    private val rowDataArray: ByteArray,
    private val sendByteData: ByteArray,
    private val activity: LiveDataActivity
) :
    Thread() {

    override fun run() {
        super.run()
        while (iSendNumber.element < iMaxCount.element) {
            val rowData = ByteArray(8)
            // With iMaxCount 3 and iYu 4 (20 bytes), the last chunk copies 4 bytes from offset 16
            // and zeroes the other 4.
            if ((iSendNumber.element == iMaxCount.element - 1) && (iYu > 0)) {
                //说明要发最后一包数据
                System.arraycopy(rowDataArray, (iSendNumber.element * 8), rowData, 0, iYu)
                for (i in 0 until (8 - iYu)) {
                    rowData[iYu + i] = 0
                }
            } else {
                System.arraycopy(rowDataArray, (iSendNumber.element * 8), rowData, 0, 8)
            }

            // sendByteData is reused for every chunk, so its first four bytes stay as the caller
            // set them.
            for (i in 0..7) {
                sendByteData[(i + 4)] = rowData[i]
            }

            activity.sendOTADataInfo(sendByteData)
            iSendNumber.element++
            iSendNumber.element
            sleep(50)
        }
    }
}
