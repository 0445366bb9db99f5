/*
 * Handles the callbacks of a ChangedianchiTypeDailog. When a choice is confirmed, the code reads
 * the selected device's cached run and set arrays, builds a string of twenty-six four-digit hex
 * fields, and hands it to CreateCtrDataHelper.getWriteDataByLocNumber with location 138 and count
 * 26. The choice comes from the shared type holder, which is read when the callback runs rather
 * than when the listener is built, so the caller's latest value picks the branch. All three
 * branches use one field layout and differ only in four fixed values, four multipliers and a guard
 * on the count read from run index 49. The back callback only posts an event.
 */
package com.inuker.bluetooth.NEWBLE

import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.inuker.bluetooth.data.DianchileixingEvent
import com.inuker.bluetooth.view.ChangedianchiTypeDailog
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus

/**
 * Because type is a Ref.ObjectRef, the listener and its creator share one mutable slot. activity
 * is used only to resolve the string resources the slot is compared against.
 */
class ShowchangdianchitypeListener(private val type: Ref.ObjectRef<String>, private val activity: LiveDataActivity):
    ChangedianchiTypeDailog.PeriodListener {
    /**
     * Compares type.element with three resource strings in order, and the first match wins. If
     * nothing matches, or the chosen branch's guard on the count fails, no payload is built and
     * getWriteDataByLocNumber is not called.
     */
    override fun refreshListener(strState: String) {
        // Evaluated only on first use inside a branch, so a type that matches no resource never
        // reads deviceStateMap here. The current device's address must map to a DeviceWorkInfo,
        // because casting a missing entry to the non-null type throws. The same rule holds for
        // every lookup below.
        val hightLow by lazy {
            (DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadRun[49].toInt()
        }
        //点击时根据类型修改电池类型

        when(type.element){
            activity.resources.getString(R.string.tai_suanli) -> {
                // This branch sends only when the count from run index 49 is at least 6. Below
                // that it silently does nothing.
                if(hightLow>=6){
                    // Field order: a copies read-set index 10, b to e are fixed, f to i scale with
                    // the count, j to y copy read-set indices 19 to 34 in order, and z is fixed.
                    // That makes 1+4+4+16+1 = 26 fields of four uppercase hex digits, 104
                    // characters, which matches the count 26 passed below. Locale.ENGLISH keeps
                    // the digits ASCII under any device locale.
                    val a=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[10])
                    // 2650 formats as 0A5A, 2700 as 0A8C, 1850 as 073A and 1800 as 0708. A value
                    // above 0xFFFF would print more than four digits and shift every later field.
                    // A negative Int prints eight digits.
                    val b=String.format(Locale.ENGLISH,"%04X",2650)
                    val c=String.format(Locale.ENGLISH,"%04X",2700)
                    val d=String.format(Locale.ENGLISH,"%04X",1850)
                    val e=String.format(Locale.ENGLISH,"%04X",1800)
                    // Each scaled field equals its fixed counterpart times the count divided by
                    // 100. With a count of 12: 2.65*12*10 = 318 → 013E, 2.7 gives 324 → 0144, 1.85
                    // gives 222 → 00DE, and 1.8 gives 216 → 00D8. roundToInt absorbs floating
                    // error such as 317.99999.
                    val f=String.format(Locale.ENGLISH,"%04X",(2.65*hightLow*10).roundToInt())
                    val g=String.format(Locale.ENGLISH,"%04X",(2.7*hightLow*10).roundToInt())
                    val h=String.format(Locale.ENGLISH,"%04X",(1.85*hightLow*10).roundToInt())
                    val i=String.format(Locale.ENGLISH,"%04X",(1.8*hightLow*10).roundToInt())
                    // Read-set indices 11 to 18 are not copied. The eight fields b to i sit
                    // between the copies of index 10 and index 19.
                    val j=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[19])
                    val k=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[20])
                    val l=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[21])
                    val m=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[22])
                    val n=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[23])
                    val o=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[24])
                    val p=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[25])
                    val q=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[26])
                    val r=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[27])
                    val s=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[28])
                    val t=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[29])
                    val u=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[30])
                    val v=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[31])
                    val w=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[32])
                    val x=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[33])
                    val y=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[34])
                    // 3000 formats as 0BB8 and ends the payload in all three branches.
                    val z=String.format(Locale.ENGLISH,"%04X",3000)
                    // The fields are joined with no separator, so the count of 26 matches the
                    // string only while every field stays exactly four digits.
                    CreateCtrDataHelper.getWriteDataByLocNumber(138,a+b+c+d+e+f+g+h+i+ j+k+l+m+n+o+p+q+r+s+t+u+v+w+x+y+z,26)
                }

            }
            // Unlike the other two branches, this one has no guard on the count. Any value at run
            // index 49 produces a payload, and with 0 the four scaled fields are all 0000.
            activity.resources.getString(R.string.linsuan_tieli) -> {
                val a=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[10])
                // The fixed fields 3550, 3600, 2650 and 2600 format as 0DDE, 0E10, 0A5A and 0A28.
                val b=String.format(Locale.ENGLISH,"%04X",3550)
                val c=String.format(Locale.ENGLISH,"%04X",3600)
                val d=String.format(Locale.ENGLISH,"%04X",2650)
                val e=String.format(Locale.ENGLISH,"%04X",2600)
                // With a count of 16: 3.55*16*10 = 568 → 0238, 3.6 gives 576 → 0240, 2.65 gives
                // 424 → 01A8, and 2.6 gives 416 → 01A0.
                val f=String.format(Locale.ENGLISH,"%04X",(3.55*hightLow*10).roundToInt())
                val g=String.format(Locale.ENGLISH,"%04X",(3.6*hightLow*10).roundToInt())
                val h=String.format(Locale.ENGLISH,"%04X",(2.65*hightLow*10).roundToInt())
                val i=String.format(Locale.ENGLISH,"%04X",(2.6*hightLow*10).roundToInt())
                // As in the first branch, read-set indices 19 to 34 pass through unchanged, in
                // order, as fields j to y.
                val j=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[19])
                val k=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[20])
                val l=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[21])
                val m=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[22])
                val n=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[23])
                val o=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[24])
                val p=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[25])
                val q=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[26])
                val r=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[27])
                val s=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[28])
                val t=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[29])
                val u=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[30])
                val v=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[31])
                val w=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[32])
                val x=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[33])
                val y=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[34])
                // The same closing value 0BB8 keeps this payload at 26 fields.
                val z=String.format(Locale.ENGLISH,"%04X",3000)
                // Location 138 and count 26 are identical in every branch, so only the field
                // contents tell the three choices apart.
                CreateCtrDataHelper.getWriteDataByLocNumber(138,a+b+c+d+e+f+g+h+i+ j+k+l+m+n+o+p+q+r+s+t+u+v+w+x+y+z,26)
            }
            activity.resources.getString(R.string.san_yuan_li) -> {
                // This branch sends only counts up to 20. A larger count leaves it doing nothing,
                // and a count of 0 still sends, with zero scaled fields.
                if(hightLow<=20){
                    val a=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[10])
                    // The fixed fields 4100, 4200, 2850 and 2820 format as 1004, 1068, 0B22 and
                    // 0B04.
                    val b=String.format(Locale.ENGLISH,"%04X",4100)
                    val c=String.format(Locale.ENGLISH,"%04X",4200)
                    val d=String.format(Locale.ENGLISH,"%04X",2850)
                    val e=String.format(Locale.ENGLISH,"%04X",2820)
                    // At the upper limit of 20: 4.1*20*10 = 820 → 0334, 4.2 gives 840 → 0348, 2.85
                    // gives 570 → 023A, and 2.82 gives 564 → 0234. All of these stay well inside
                    // four digits.
                    val f=String.format(Locale.ENGLISH,"%04X",(4.1*hightLow*10).roundToInt())
                    val g=String.format(Locale.ENGLISH,"%04X",(4.2*hightLow*10).roundToInt())
                    val h=String.format(Locale.ENGLISH,"%04X",(2.85*hightLow*10).roundToInt())
                    val i=String.format(Locale.ENGLISH,"%04X",(2.82*hightLow*10).roundToInt())
                    // Fields j to y copy read-set indices 19 to 34 here too, fetched again from
                    // deviceStateMap for each index.
                    val j=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[19])
                    val k=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[20])
                    val l=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[21])
                    val m=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[22])
                    val n=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[23])
                    val o=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[24])
                    val p=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[25])
                    val q=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[26])
                    val r=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[27])
                    val s=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[28])
                    val t=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[29])
                    val u=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[30])
                    val v=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[31])
                    val w=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[32])
                    val x=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[33])
                    val y=String.format(Locale.ENGLISH,"%04X",(DataAnalysisHelper.deviceStateMap[DemoApplication.getInstance().nowSelectDevice.address] as DeviceWorkInfo).contentByteArrayByReadSet[34])
                    val z=String.format(Locale.ENGLISH,"%04X",3000)
                    // The call and its arguments are identical to the other branches, with a
                    // 104-character payload.
                    CreateCtrDataHelper.getWriteDataByLocNumber(138,a+b+c+d+e+f+g+h+i+ j+k+l+m+n+o+p+q+r+s+t+u+v+w+x+y+z,26)
                }
            }
        }

    }

    /**
     * Builds no payload. It only posts a DianchileixingEvent on the default EventBus, which is
     * delivered to subscribers registered for that event type.
     */
    override fun backListener() {
        EventBus.getDefault().post(DianchileixingEvent(""))
    }
}
