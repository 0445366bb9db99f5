/*
 * Builds command frames as hex strings. Each companion function joins a fixed prefix with
 * uppercase hex fields, then appends the string that BaseVolume.getCRC returns for that joined
 * head. The functions keep no state and can be called in any order.
 */
package com.inuker.bluetooth.data

class CreateCtrDataHelper {
    companion object {
        fun getReadDataByLocNumber(iStartLoc: Int, iMaxLenght: Int): String {
            // %04X pads to four uppercase hex digits, so 300 becomes 012C. Values above 0xFFFF
            // print more digits and make the frame longer.
            val StartLoc = String.format("%04X", iStartLoc)
            val MaxLenght = String.format("%04X", iMaxLenght)
            val headData = "D203$StartLoc$MaxLenght"
            return "$headData${BaseVolume.getCRC(headData)}"
        }

        fun getWriteDataByLocNumber(iStartLoc: Int, iValue: Int): String {
            val StartLoc = String.format("%04X", iStartLoc)
            val Value = String.format("%04X", iValue)
            val headData = "D206$StartLoc$Value"
            return "$headData${BaseVolume.getCRC(headData)}"
        }

        fun getWritePwd(strPwd: String): String {
            // Kotlin's toByteArray defaults to UTF-8, so a non-ASCII character adds several bytes.
            // The prefix does not change with the password length.
            val bytes = strPwd.toByteArray()
            val hex = BaseVolume.bytesToHexString(bytes)
            val headData = "D21000C90003$hex"
            return "$headData${BaseVolume.getCRC(headData)}"
        }

        fun getWriteDataByLocNumber(iStartLoc: Int, iValue: String,number: Int): String {
            val StartLoc = String.format("%04X", iStartLoc)
            val Number = String.format("%04X", number)
            // iValue goes in unchanged, so the caller must supply hex text.
            val headData = "D210$StartLoc$Number$iValue"
            return "$headData${BaseVolume.getCRC(headData)}"
        }

        fun getWriteTime(iStartLoc: Int, number: Int, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): String {
            val StartLoc = String.format("%04X", iStartLoc)
            val Number = String.format("%04X", number)
            // The year is stored as its offset from 2000 in two hex digits.
            val tempYear = String.format("%02X", year-2000)
            val tempMonth = String.format("%02X", month)
            val tempDay = String.format("%02X", day)
            val tempHour = String.format("%02X", hour)
            val tempMinute = String.format("%02X", minute)
            val tempSecond = String.format("%02X", second)
            val headData = "D210$StartLoc$Number$tempYear$tempMonth$tempDay$tempHour$tempMinute$tempSecond"
            return "$headData${BaseVolume.getCRC(headData)}"
        }

        fun getBinOTAData(location: String, lenght: String, data: String): String {
            // All three arguments go in as given, with no padding or checks.
            val headData = "8110$location$lenght$data"
            return "$headData${BaseVolume.getCRC(headData)}"
        }
    }
}
