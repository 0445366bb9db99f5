package com.inuker.bluetooth.activity

import android.widget.ImageView
import android.widget.TextView
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.fragment.HomeFragment
import java.math.BigDecimal
import java.util.Locale

/**
 * Shows live pack readings for deviceInfo, taken from its entry in
 * DataAnalysisHelper.deviceStateMap. Every read uses !!, so a refresh before that entry exists
 * throws.
 */
class WIFILiveDataActivity : BaseActivity() {
    private lateinit var imgCDMOS: ImageView
    private lateinit var imgFDMOS: ImageView
    private lateinit var imgJH: ImageView
    private lateinit var tvDLValue: TextView
    private lateinit var tvDYValue: TextView
    private lateinit var tvDianChiMaxNumber: TextView
    private lateinit var tvGLValue: TextView
    private lateinit var tvMOSState: TextView
    private lateinit var tvRLValue: TextView
    private lateinit var tvResidueTime: TextView
    private lateinit var tvWDValue: TextView
    private lateinit var tvXunHuan: TextView
    private lateinit var tvYaCha: TextView
    private lateinit var tvZuiDi: TextView
    private lateinit var tvZuiGao: TextView
    /**
     * Cleared and rebuilt from the four alarm strings on every refresh, so it never keeps stale
     * alarms.
     */
    private val alarmInfoList = ArrayList<String>()
    private var checkDateManufactureAndSNCodeRunnable: Runnable? = null

    /*刷新电池组参数（电池电压，电池温度）*/
    private fun updateUIByData() {
        // The highest run index read below is 56, so this bound covers every read in the block.
        if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun.size >= 62) {
            val muValue =
                DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[42] as Int
            updateNowValue(muValue / 10f)
            // The raw value carries an offset of 30000 and a 0.1 scale: 30125 gives 12.5 A, and
            // values under 30000 give a negative current. The sign stays in the label; power and
            // time use the magnitude.
            var num =
                (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[41] as Int).minus(
                    30000
                ) * 0.1
            // Formatted to two decimals before comparing, so any raw value that rounds to 3.71
            // matches, not just 3710.
            val chongdcdn =
                String.format(
                    Locale.ENGLISH,
                    "%.2f",
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[12] as Int) * 0.001f
                )
            val fangdcdn =
                String.format(
                    Locale.ENGLISH,
                    "%.2f",
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[14] as Int) * 0.001f
                )

            // Only these two exact pairs rescale the current. Any other pair leaves num as read.
            if (chongdcdn == "3.71" && fangdcdn == "2.71") {
                num *= 3.472
            } else if (chongdcdn == "3.72" && fangdcdn == "2.72") {
                num *= 3.37
            }

            // Formatted after the rescale, so the label and the power and time figures below share
            // the same current.
            val drefMS =
                String.format(Locale.ENGLISH, "%.1f", num)

            tvDLValue.text = drefMS + "A"
            //总电压
            if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun.size >= 40) {
                val dv =
                    String.format(
                        Locale.ENGLISH,
                        "%.1f",
                        (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[40] as Int) * 0.1
                    )
                tvDYValue.text = dv + "V"
                //剩余容量
                val da =
                    String.format(
                        Locale.ENGLISH,
                        "%.1f",
                        (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[48] as Int) * 0.1
                    )
                tvRLValue.text = da + "Ah"
                //充电MOS
                val cdmos = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[53]
                // Only 1 counts as on. Any other value shows the off image.
                if (cdmos == 1) {
                    imgCDMOS.setImageResource(R.drawable.img_switch_on)
                } else {
                    imgCDMOS.setImageResource(R.drawable.img_switch_off)
                }
                //放电MOS
                val fdmos = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[54]
                if (fdmos == 1) {
                    imgFDMOS.setImageResource(R.drawable.img_switch_on)
                } else {
                    imgFDMOS.setImageResource(R.drawable.img_switch_off)
                }
                //加热MOS
                val isJiareActive = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.jiarezhuangtai
                if (isJiareActive == 1) {
                    imgJH.setImageResource(R.drawable.img_switch_on)
                } else {
                    imgJH.setImageResource(R.drawable.img_switch_off)
                }
                //最高电压
                val zuigaody = String.format(
                    Locale.ENGLISH,
                    "%.3f",
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[43] as Int) / 1000f
                )
                tvZuiGao.text = zuigaody + "V"
                //最低电压
                val zuididy = String.format(
                    Locale.ENGLISH,
                    "%.3f",
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[44] as Int) / 1000f
                )
                tvZuiDi.text = zuididy + "V"
                //压差
                val yacha = String.format(
                    Locale.ENGLISH,
                    "%.3f",
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[56] as Int) / 1000f
                )
                tvYaCha.text = yacha + "V"
                //循环次数
                val xunhuancishu = String.format(
                    Locale.ENGLISH,
                    "%d",
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[51])
                )
                tvXunHuan.text = xunhuancishu + getString(R.string.ci_shu)

                alarmInfoList.clear()
                val alarm1 =
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.alarmInfo1
                // Walks each string from its last character to its first, passing one character
                // and its index. Entries from higher indices are therefore added first.
                for (length in alarm1.length - 1 downTo 0) {
                    val cutString = alarm1.substring(length, length + 1)
                    alarmInfoList.addAll(alarmInfoByNumber1(cutString, length))
                }


                val alarm2 =
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.alarmInfo2
                for (length in alarm2.length - 1 downTo 0) {
                    val cutString = alarm2.substring(length, length + 1)
                    alarmInfoList.addAll(alarmInfoByNumber2(cutString, length))
                }

                val alarm3 =
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.alarmInfo3
                for (length in alarm3.length - 1 downTo 0) {
                    val cutString = alarm3.substring(length, length + 1)
                    alarmInfoList.addAll(alarmInfoByNumber3(cutString, length))
                }

                val alarm4 =
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.alarmInfo4
                for (length in alarm4.length - 1 downTo 0) {
                    val cutString = alarm4.substring(length, length + 1)
                    alarmInfoList.addAll(alarmInfoByNumber4(cutString, length))
                }

                //温度
                var tempTotal = 0
                //参与平均的温度个数，最多8个
                var cellCount: Int =
                    DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[50] as Int
                // At most the first 8 entries of batteryTemperArray are averaged.
                if (cellCount > 8) {
                    cellCount = 8
                }
                for (cellIndex in 0 until cellCount) {
                    tempTotal += DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.batteryTemperArray[cellIndex].toInt()
                }
                // Skips the division when there are no sensors. The label then keeps its previous
                // text.
                if (cellCount != 0) {
                    // The integer division runs before BigDecimal, so the fraction is dropped: 77
                    // over 3 gives 25, shown as "25.0".
                    tvWDValue.text =
                        BigDecimal(tempTotal / cellCount).setScale(1, BigDecimal.ROUND_HALF_UP)
                            .toFloat().toString()
                }

                //功率
                val da1 = Math.abs(num)
                val db = Math.abs(
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[40] as Int) * 0.1
                )
                // |current| × |voltage|, rounded half-up to one decimal: 12.5 A × 52.3 V = 653.75,
                // shown as 653.8 W.
                val gl = BigDecimal(da1 * db).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                tvGLValue.text = kotlin.math.abs(gl).toString() + "W"
                //剩余时间
                val n =
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[48] as Int * 0.1) / (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[0] as Int * 0.1)
                val isCharging = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[47]
                if (isCharging == 1) {
                    tvMOSState.text =
                        resources.getString(R.string.TimeToFull)
                    // The tag records direction: 1 while charging, 0 while discharging. Neither
                    // text nor tag is reset in the idle branch.
                    tvMOSState.tag = 1
                    val times = Math.abs(num)
                    if (times == 0.0) {
                        tvResidueTime.text = "-- h --m"
                    } else {
                        // Minutes to full are (capacity × (1 − n)) / |current| × 60, truncated by
                        // toInt: 100 Ah at n 0.4 and 20 A gives 180, shown as "3h 0m".
                        val time = ((DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[0] as Int * 0.1) * (1 - n) / times * 60).toInt()
                        if (time > 60) {
                            val h = time / 60
                            val m = time % 60
                            tvResidueTime.text = "$h" + "h " + "$m" + "m"
                        } else {
                            tvResidueTime.text = "0h " + "${Math.round(time.toDouble())}" + "m"
                        }
                    }

                } else if (isCharging == 2) {
                    tvMOSState.text =
                        resources.getString(R.string.TimetoEmpty)
                    tvMOSState.tag = 0
                    val times = Math.abs(num)
                    if (times == 0.0) {
                        tvResidueTime.text = "-- h --m"
                    } else {

                        // Minutes to empty are (capacity × n) / |current| × 60: 40 Ah left at 20 A
                        // gives 120, shown as "2h 0m".
                        val time = ((DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadSet[0] as Int * 0.1) * n / times * 60).toInt()
                        if (time > 60) {
                            val h = time / 60
                            val m = time % 60
                            tvResidueTime.text = "$h" + "h " + "$m" + "m"
                        } else {
                            tvResidueTime.text = "0h " + "${Math.round(time.toDouble())}" + "m"
                        }
                    }

                } else {
                    tvResidueTime.text = "-- h --m"
                }
                //电池最大编号
                val dianchimaxnumber =
                    (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.contentByteArrayByReadRun[49] as Int)
                tvDianChiMaxNumber.text = dianchimaxnumber.toString()
                val data = ArrayList<String>()
                // Always yields exactly dianchimaxnumber entries. Each entry comes from
                // batteryVArray if present, else the adapter's current entry at that index, else
                // "0.00V".
                for (i in 0 until dianchimaxnumber) {
                    if (DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.batteryVArray.size > i) {
                        data.add(DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.batteryVArray[i])
                    } else {
                        if (graidAdapter.getmDataList().size > i) {
                            data.add(graidAdapter.getmDataList()[i])
                        } else {
                            data.add("0.00V")
                        }

                    }
                }
                // Removing before posting keeps one pending run, and each refresh pushes it back
                // by 100 ms.
                mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
                mHandler.postDelayed(checkDateManufactureAndSNCodeRunnable, 100)
                graidAdapter.setDataList(data)
                chaxungaojing()
                if (dianchimaxnumber > 32) {
                    // Entries from index 32 upward come from lastBatteryVArray shifted by 32, so
                    // entry 32 reads element 0. This loop keys on HomeFragment's selected device,
                    // not deviceInfo.
                    for (i in 32 until (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[49] as Int)) {
                        graidAdapter.getmDataList()[i] =
                            DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.lastBatteryVArray[i - 32]
                    }
                }
            }
        }


    }


}
