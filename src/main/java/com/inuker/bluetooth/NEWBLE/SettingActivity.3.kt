package com.inuker.bluetooth.NEWBLE

import android.view.View
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.view.AddMenuWindowDialog
import java.util.Locale
import kotlin.math.roundToInt

class SettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Builds the battery-type menu and, on a pick, writes a 35-word parameter block at location
     * 129. When devicetype is not 1, all three types are listed and picking one sends nothing.
     */
    fun deviceSelectMenu(view: View?) {
        // Order matters here. The removals below go by index, and the type codes 0, 1 and 2 in the
        // handler follow this order.
        val stringAllInfo: MutableList<String> = ArrayList()
        stringAllInfo.add(getString(R.string.linsuan_tieli))
        stringAllInfo.add(getString(R.string.san_yuan_li))
        stringAllInfo.add(getString(R.string.tai_suanli))

        // 根据运行数据第49项限制可选的电池类型
        if(MainControlActivity.instance.devicetype == 1) {
            // The !! throws if deviceStateMap has no entry for the selected device's address. The
            // run data must also hold at least 50 entries for index 49.
            val regulate = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!
            val textContent = regulate.contentByteArrayByReadRun[49].toInt()

            if (textContent > 20)
                stringAllInfo.removeAt(1)

            // This can only run when the check above did not, because no value is both above 20
            // and below 6. So the list still has three entries and index 2 is tai_suanli. If both
            // thresholds could ever hold at once, this removeAt(2) would throw on a two-entry
            // list.
            if (textContent < 6)
                stringAllInfo.removeAt(2)
        }

        val menuWindow = AddMenuWindowDialog(
            mContext, R.style.dialog_style,
            stringAllInfo, getString(R.string.dianchi_leixing)
        )
        menuWindow.setListener(object : AddMenuWindowDialog.PeriodListener {
            // The handler matches on strItem rather than number, because the removals above shift
            // positions. With san_yuan_li removed, tai_suanli arrives as number 1.
            override fun refreshListener(number: Int, strItem: String) {
                // 按所选电池类型组装参数包并写入设备
                if (MainControlActivity.instance.devicetype == 1) {

                    if (strItem == getString(R.string.linsuan_tieli)) {

                        // The state is read again at selection time rather than reused from the
                        // menu build, so the packet uses whatever values arrived while the dialog
                        // was open.
                        val regulate = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!
                        val textContent = regulate.contentByteArrayByReadRun[49].toInt()

                        // Layout of the 35 four-digit hex words: the per-type leading constant,
                        // set[2] to set[8], the type code, set[10], four fixed words, four scaled
                        // words, set[19] to set[34], and the closing 3000. That gives
                        // 1+7+1+1+4+4+16+1 = 35, matching the count passed to
                        // getWriteDataByLocNumber. Counting the leading word as slot 1, each
                        // copied word lands in the slot of its own index, so adding or dropping a
                        // word shifts every later slot and the count must change with it.
                        val sb = java.lang.StringBuilder()
                        // %04X pads to at least four digits but never truncates. Every value
                        // placed in this block must stay within 0 to 65535, because a larger value
                        // or a negative Int prints more digits and misaligns every word after it.
                        sb.append(String.format(Locale.ENGLISH, "%04X", 3200))

                        // set[2] to set[8] are sent back unchanged; only the leading word, the
                        // type code and slots 11 to 18 and 35 are replaced.
                        val vi21 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[2])
                        val vi22 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[3])
                        val vi23 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[4])
                        val vi24 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[5])
                        val vi25 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[6])
                        val i6 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[7])
                        val i7 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[8])

                        // The type code takes the place of set[9]; it is the only slot in the
                        // copied range not taken from the device. The three branches use 0, 1 and
                        // 2 in the same order the menu lists the types.
                        val i8 = String.format(Locale.ENGLISH, "%04X", 0)
                        val i9 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[10])

                        sb.append(vi21)
                        sb.append(vi22)
                        sb.append(vi23)
                        sb.append(vi24)
                        sb.append(vi25)
                        sb.append(i6)
                        sb.append(i7)
                        sb.append(i8)
                        sb.append(i9)
                        // The four fixed words are the per-type multipliers times 1000 (3550 for
                        // 3.55). The next four are the same multipliers times run value 49 times
                        // 10, so keep both groups in step. With run value 16: 3.55*16*10 = 568 =
                        // 0238, 3.6 gives 576 = 0240, 2.65 gives 424 = 01A8, and 2.6 gives 416 =
                        // 01A0. roundToInt matters because a product like 3.55*16*10 can come out
                        // a hair under 568 in floating point, and toInt would cut it to 567.
                        var write =
                            CreateCtrDataHelper.getWriteDataByLocNumber(
                                129,
                                sb.toString() + String.format(Locale.ENGLISH, "%04X", 3550) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            3600
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            2650
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            2600
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (3.55 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (3.6 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (2.65 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (2.6 * textContent * 10).roundToInt()
                                        ) +

                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[19]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[20]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[21]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[22]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[23]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[24]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[25]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[26]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[27]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[28]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[29]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[30]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[31]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[32]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[33]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[34]
                                        ) +
                                        String.format(Locale.ENGLISH, "%04X", 3000), 35
                            )
                        // runOnUiThread runs the block at once when already on the main thread and
                        // otherwise queues it. Off the main thread, startSendTimer(false) may
                        // therefore run after the write below has started.
                        runOnUiThread {
                            MainControlActivity.instance.startSendTimer(
                                false
                            )
                        }
                        // With no bleCombination entry for the address, ?. skips the write, yet
                        // the timer call above and the timeout below still take effect.
                        ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.address]?.startSendData(
                            write
                        )
                        // outTimeRunnable is posted on mHandler to run 5000 ms later whether or
                        // not a write was handed off.
                        mHandler.postDelayed(outTimeRunnable, 5000)
                    } else if (strItem == getString(R.string.san_yuan_li)) {

                        val regulate = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!
                        val textContent = regulate.contentByteArrayByReadRun[49].toInt()

                        // Same layout as the first branch. Only the leading constant 3700, the
                        // type code 1 and the per-type multipliers differ.
                        val sb = java.lang.StringBuilder()
                        sb.append(String.format(Locale.ENGLISH, "%04X", 3700))

                        val vi21 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[2])
                        val vi22 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[3])
                        val vi23 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[4])
                        val vi24 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[5])
                        val vi25 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[6])
                        val i6 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[7])
                        val i7 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[8])

                        // Type code 1 matches this type's second position in the original menu
                        // order.
                        val i8 = String.format(Locale.ENGLISH, "%04X", 1)
                        val i9 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[10])

                        sb.append(vi21)
                        sb.append(vi22)
                        sb.append(vi23)
                        sb.append(vi24)
                        sb.append(vi25)
                        sb.append(i6)
                        sb.append(i7)
                        sb.append(i8)
                        sb.append(i9)
                        // With run value 16: 4.1*160 = 656 = 0290, 4.2 gives 672 = 02A0, 2.85
                        // gives 456 = 01C8, and 2.82 gives 451.2, which rounds to 451 = 01C3.
                        var write =
                            CreateCtrDataHelper.getWriteDataByLocNumber(
                                129,
                                sb.toString() + String.format(Locale.ENGLISH, "%04X", 4100) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            4200
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            2850
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            2820
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (4.1 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (4.2 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (2.85 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (2.82 * textContent * 10).roundToInt()
                                        ) +

                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[19]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[20]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[21]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[22]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[23]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[24]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[25]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[26]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[27]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[28]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[29]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[30]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[31]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[32]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[33]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[34]
                                        ) +
                                        String.format(Locale.ENGLISH, "%04X", 3000), 35
                            )

                        runOnUiThread {
                            MainControlActivity.instance.startSendTimer(
                                false
                            )
                        }
                        // Here the timeout is posted before the write is handed off; the first
                        // branch posts it after.
                        mHandler.postDelayed(outTimeRunnable, 5000)
                        ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.address]?.startSendData(
                            write
                        )
                    } else if (strItem == getString(R.string.tai_suanli)) {

                        val regulate = DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address]!!
                        val textContent = regulate.contentByteArrayByReadRun[49].toInt()

                        // Same layout as the first branch. Only the leading constant 2400, the
                        // type code 2 and the per-type multipliers differ.
                        val sb = java.lang.StringBuilder()
                        sb.append(String.format(Locale.ENGLISH, "%04X", 2400))

                        val vi21 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[2])
                        val vi22 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[3])
                        val vi23 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[4])
                        val vi24 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[5])
                        val vi25 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[6])
                        val i6 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[7])
                        val i7 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[8])

                        // Type code 2 matches this type's third position in the original menu
                        // order.
                        val i8 = String.format(Locale.ENGLISH, "%04X", 2)
                        val i9 = String.format(Locale.ENGLISH, "%04X", regulate.contentByteArrayByReadSet[10])

                        sb.append(vi21)
                        sb.append(vi22)
                        sb.append(vi23)
                        sb.append(vi24)
                        sb.append(vi25)
                        sb.append(i6)
                        sb.append(i7)
                        sb.append(i8)
                        sb.append(i9)
                        // With run value 16: 2.65*160 = 424 = 01A8, 2.7 gives 432 = 01B0, 1.85
                        // gives 296 = 0128, and 1.8 gives 288 = 0120.
                        var write =
                            CreateCtrDataHelper.getWriteDataByLocNumber(
                                129,
                                sb.toString() + String.format(Locale.ENGLISH, "%04X", 2650) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            2700
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            1850
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            1800
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (2.65 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (2.7 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (1.85 * textContent * 10).roundToInt()
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            (1.8 * textContent * 10).roundToInt()
                                        ) +

                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[19]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[20]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[21]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[22]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[23]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[24]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[25]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[26]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[27]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[28]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[29]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[30]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[31]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[32]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[33]
                                        ) +
                                        String.format(
                                            Locale.ENGLISH,
                                            "%04X",
                                            regulate.contentByteArrayByReadSet[34]
                                        ) +

                                        String.format(Locale.ENGLISH, "%04X", 3000),
                                35
                            )

                        runOnUiThread {
                            MainControlActivity.instance.startSendTimer(
                                false
                            )
                        }
                        mHandler.postDelayed(outTimeRunnable, 5000)
                        ConnectTypeActivity.getInstance().bleCombination[DemoApplication.getInstance().nowSelectDevice.address]?.startSendData(
                            write
                        )
                    }
                }
            }
        })

        // The listener is attached before show, so no selection can arrive without it.
        menuWindow.show()
    }
}
