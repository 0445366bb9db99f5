/*
 * Holds the last known state of one battery device, identified by strMac, and decodes the hex
 * strings it reports into typed fields. Every parser reads its input as hex text, two characters
 * per byte, and most values are 4-character words read with toInt(16) and then scaled or offset.
 * Each parser slices at fixed offsets and overwrites its fields; none returns a value. The bulk
 * parsers analyAliData00To7E and analyAliData80ToEF first cache every word of a block and then
 * pass fixed slices to the smaller parsers, so their offsets must match each parser's layout.
 * Input that is too short throws StringIndexOutOfBoundsException, non-hex text throws
 * NumberFormatException, and nothing here catches either.
 */
package com.inuker.bluetooth.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.inuker.bluetooth.base.DemoApplication
import com.smart.datalibrary.data.HistoryInfo

/*
 * 存储 设备参数信息
 */
class DeviceWorkInfo(var strMac: String) {
    // ---------核心参数信息
    var batteryVArray = arrayListOf<String>()// 电池电压数据
    var lastBatteryVArray = arrayListOf<String>()// 休眠蓝牙时缓存的上一次电池电压数据
    /**
     * Holds whole degrees as strings, each one a raw word minus 40, with no unit suffix.
     */
    var batteryTemperArray = arrayListOf<String>()// 电池温度数据


    /**
     * The four alarm fields each hold BaseVolume.intToBinary of one run-data word, taken from
     * indexes 58 to 61 in order.
     */
    var alarmInfo1: String = "" //招测运行数据获取的告警信息
    var alarmInfo2: String = ""//招测运行数据获取的告警信息
    var alarmInfo3:String = ""//招测运行数据获取的告警信息
    var alarmInfo4: String = ""//招测运行数据获取的告警信息

    // --历史记录和运行数据
    var contentByteArrayByReadRun = arrayListOf<Int>() //招测运行数据获取
    /**
     * Filled by analysisRunDataInfoByLastBatteryValue with one Int per 4 hex characters, then
     * rendered into lastBatteryVArray.
     */
    var contentByteArrayByReadRunLastBatteryInfo=arrayListOf<Int>()//休眠蓝牙时缓存的上一次电池电压数据

    var contentByteArrayByWrite = arrayListOf<Int>()//写数据
    var contentByteArrayByReadSet = arrayListOf<Int>() //招测设置内容数据
    var contentByteArrayByReadSet3Eto46 = arrayListOf<Int>() //招测设置内容数据
    var contentByteArrayByReadSetCCtoD0 = arrayListOf<Int>() //招测设置内容数据
    var contentByteArrayByReadSetDFtoEF = arrayListOf<Int>() //招测设置内容数据
    /**
     * Filled by analyAliData80ToEF with one Int per 4 hex characters of its whole input.
     */
    var contentByteArrayByReadSet80toEF = arrayListOf<Int>() //招测设置内容数据  80H-EFH-寄存器地址内容
    var contentByteArrayByReadSet00to7D = arrayListOf<Int>() //招测设置内容数据  00H-7DH 寄存器地址内容
    /**
     * The exact string last passed to analysisRunDataInfo, kept before any parsing.
     */
    var primaryData: String = "" //运行数据原始的数据

    /**
     * Signed: the raw word minus 30000, times 0.1. fJunHengDianLiuValue below is the raw word
     * times 0.1 with no offset.
     */
    var fJunHengDianLiu: Float = 0f    //均衡当前电流
    var fJunHengDianLiuValue: Float = 0f//均衡电流展示
    var iJunHengWeiZhi: Int = 0  // 均衡位置
    var isJunHengKaiGuanValue: Boolean = false//均衡开关状态
    var junhengPrimaryData: String = ""//均衡数据 原始的数据

    var strVersionByApplication: String = ""  // 通信板APP版本
    var strVersionByMCU: String = ""   //  MCU板App版本
    var strVersionByMachine: String = "" // 设备机型编号
    var iChuanShuValue: Int = 0//串数值
    var strProductionTime: String = ""  // 设备生产日期
    /**
     * Keeps the asterisk placeholder until analyPwdDataInfo decodes a password.
     */
    var strControlPwd: String = "******"//访客权限控制密码
    var isJunHengOpen: Boolean = false  // 均衡器开关状态

    var SNCode = ""  //产品序列号
    var bleVersion: String = ""  //蓝牙版本号
    var lastchongdiantime = ""  //最近充电时间
    var lastfangdiandiantime = ""  //最近放电时间
    var residueTime = "FFFF"  //剩余时间

    /**
     * analystarDFTOEF stores the raw 4-character hex word here without converting it, so this must
     * be compared as text.
     */
    var yaochiluoji = "55"//遥控逻辑
    var jiesuozhuangtaikongzhi = 0  // 解锁状态控制
    var junhengjiezhidianya = 0 //均衡截止电压
    var jiarezhuangtai = 0    //加热状态
    var jiarekaiqiwendu = 0    //加热功能开启温度
    var junhengbaobanbenqiyongkaiguan = 0  //均衡保版本启用开关
    var forceStart = 0//强启设置
    /**
     * Becomes true only when the second word passed to analyForceStartAndCalefaction equals
     * exactly 1.
     */
    var isCalefaction = false//加热功能 false-->关闭加热；true-->开启加热

    //安全值
    var highSOCAlarmValue = 0//过电量，触发值
    var highSOCRecoverValue = 0//过电量，恢复值
    /**
     * This field, the low-SOC recover value and the two high-SOC fields are whole percentages,
     * rounded and clamped to 0..100 by analyNewAlarmInfo.
     */
    var lowSOCAlarmValue = 0//欠电量，触发值
    var lowSOCRecoverValue = 0//欠电量，恢复值
    /**
     * Stored as the raw word, with no scaling or clamping.
     */
    var alarmType = 0//告警保护恢复方式

    var strCommunicationMode: Int = 0//通信模式
    var strProtocolType: Int = 0 //协议类型

    /**
     * analyHistoryInfo only ever appends to this list and skips any record whose historyNumber is
     * already present. Nothing in this class clears it.
     */
    var historyInfoList: ArrayList<HistoryInfo> = arrayListOf()//故障历史记录对象数组
    /**
     * Overwritten by each record parsed, so it holds the total reported by the last new record.
     */
    var historyLengthSum: Int = 0//记录总条数
    //存储位置: the app's preferences file
    private val pref: SharedPreferences? by lazy {
        // Created on first access and shared by both accessors below. It is declared nullable, but
        // both callers dereference it with !!.
        DemoApplication.getInstance().getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE)
    }

    fun getValueByKey(strKey: String?): String? {
        // A key with no stored value gives "".
        return pref!!.getString(strKey, "")
    }

    fun saveValueByKey(strKey: String?, strPwd: String?) {
        var editor = pref!!.edit()
        editor.putString(strKey, strPwd)
        // commit writes synchronously on the calling thread; its Boolean result is discarded.
        editor.commit()
    }

    //运行数据接收 数据解析
    fun analysisRunDataInfo(strData: String) {
        // The list is cleared first so that repeated calls replace its contents instead of
        // appending.
        contentByteArrayByReadRun.clear()
        primaryData = strData
        // Integer division, so 1 to 3 leftover characters at the end are ignored.
        val iDataLength = strData.length / 4
        for (i in 0 until iDataLength) {
            val strValue = strData.substring(4 * i, 4 * i + 4)
            val iValue = strValue.toInt(16)
            contentByteArrayByReadRun.add(iValue)
        }

        batteryVArray.clear()
        // Needs at least 32 words. A word of 0x0CE4 (3300) becomes "3.300V".
        for (i in 0 until 32) {
            var strValue = String.format("%.3f", 0.001f * contentByteArrayByReadRun[i])
            strValue = strValue + "V"
            batteryVArray.add(strValue)
        }

        batteryTemperArray.clear()
        // A word of 0x0041 (65) gives "25".
        for (i in 32 until 40) {//截取8个温度
            var strValue = (contentByteArrayByReadRun[i] - 40).toString()
            batteryTemperArray.add(strValue)
        }

        //报警信息
        alarmInfo1 = BaseVolume.intToBinary(contentByteArrayByReadRun[58], 2)
        alarmInfo2 = BaseVolume.intToBinary(contentByteArrayByReadRun[59], 2)
        alarmInfo3 = BaseVolume.intToBinary(contentByteArrayByReadRun[60], 2)
        alarmInfo4 = BaseVolume.intToBinary(contentByteArrayByReadRun[61], 2)
    }

    //休眠蓝牙时缓存的上一次电池电压数据
    fun analysisRunDataInfoByLastBatteryValue(strData: String) {
        contentByteArrayByReadRunLastBatteryInfo.clear()
        val iDataLength = strData.length / 4
        for (i in 0 until iDataLength) {
            val strValue = strData.substring(4 * i, 4 * i + 4)
            val iValue = strValue.toInt(16)
            contentByteArrayByReadRunLastBatteryInfo.add(iValue)
        }

        lastBatteryVArray.clear()
        // Unlike analysisRunDataInfo, this converts every word parsed rather than a fixed 32.
        for (i in contentByteArrayByReadRunLastBatteryInfo.indices) {
            var strValue =
                String.format("%.3f", 0.001f * contentByteArrayByReadRunLastBatteryInfo[i])
            strValue = strValue + "V"
            lastBatteryVArray.add(strValue)
        }
    }

    //招测版本信息
    fun analyVersionDataInfo(strData: String) {
        //删除尾部的00 开始
        var strValueApp = delectZero(strData.substring(0, 32))//删除尾部的00
        // Characters 0-32 and 32-64 are 16 bytes each; this field's slice is 32 bytes. Trailing
        // zero bytes are stripped before decoding.
        var strValueMCU = delectZero(strData.substring(32, 64))//删除尾部的00
        var strValueWorkorder = delectZero(strData.substring(64, 128))//删除尾部的00

        // String(ByteArray) decodes with the platform default charset.
        var strVersionByApplicationTemp = String(BaseVolume.hexStringToBytes(strValueApp));//将16进制字符串转换成字符
        var strVersionByMCUTemp = String(
            BaseVolume.hexStringToBytes(strValueMCU)
        );//将16进制字符串转换成字符
        var strVersionByMachineTemp = String(
            BaseVolume.hexStringToBytes(strValueWorkorder)
        );//将16进制字符串转换成字符

        //删除尾部的00 结束

        var strValueByApplication = ""
        //app版本号翻转
        for (i in strVersionByApplicationTemp.indices) {
            // Prepends each character, so the application version comes out reversed: "1.2.3"
            // becomes "3.2.1".
            strValueByApplication = strVersionByApplicationTemp[i] + strValueByApplication
        }
        strVersionByApplication = strValueByApplication
        strVersionByMCU = strVersionByMCUTemp
        strVersionByMachine = strVersionByMachineTemp
    }

    //解析产品生产日期
    fun analyProductDate(strData: String) {
        // Reads three bytes: year offset from 2000, month and day.
        var year = Integer.parseInt(strData.substring(0, 2), 16)
        var month = Integer.parseInt(strData.substring(2, 4), 16)
        var day = Integer.parseInt(strData.substring(4, 6), 16)
        // Input "170A05" gives year 0x17 = 23, month 10, day 5, so the result is "2023-10-05".
        var dayNEW = "20" + String.format("%02d", year) + "-" + String.format(
            "%02d",
            month
        ) + "-" + String.format("%02d", day)

        Log.e("TAG", "生产日期：" + dayNEW)

        //如果生产日期含有FF 或 月、日为00，则获取生产日期错误，设置生产日期为2000-01-01
        if (
            strData.substring(0, 6).indexOf("FF") >= 0 ||
            strData.substring(0, 6).indexOf("ff") >= 0 ||
            strData.substring(2, 4) == "00" ||
            strData.substring(4, 6) == "00"
        ) {
            Log.e("TAG", "生产日期：错误，强行改成2000-01-01")
            // The check runs after the date is built. It catches FF in either letter case and a
            // month or day of 00, but not other out-of-range values such as a month of 13.
            dayNEW = "2000-01-01"
        }
        strProductionTime = dayNEW
    }

    //解析设备 密码信息
    fun analyPwdDataInfo(strData: String) {
        // Takes the whole slice as bytes: 12 hex characters give a 6-character password.
        var strPwd = String(BaseVolume.hexStringToBytes(strData));//将16进制字符串转换成字符
        strControlPwd = strPwd
    }

    //解析电池均衡实时消息
    fun analyJunHengStateInfo(strData: String) {
        // Four words: the mileage hex, the switch, the current and the position. The raw hex
        // strings are kept in the fields declared after this method.
        strLiChengHex = strData.substring(0, 4)//里程
        strJunHengOpenHex = strData.substring(4, 8)//均衡器开关
        strJunHengDianLiuHex = strData.substring(8, 12)//均衡当前电流  需要减30000
        strJunHengWeiZhiHex = strData.substring(12, 16)//均衡位置
        isJunHengOpen = strJunHengOpenHex.toInt(16) > 0
        // 0x7594 (30100) gives (30100 - 30000) * 0.1 = 10.0, and 0x7530 gives 0.0.
        fJunHengDianLiu = (strJunHengDianLiuHex.toInt(16) - 30000) * 0.1f//减去30000再乘以0.1
        iJunHengWeiZhi = strJunHengWeiZhiHex.toInt(16)//均衡位置

        // The MOS temperature is read only when a fifth word is present. analyAliData00To7E passes
        // only 16 characters here, then sets MOSTemperature through analyMOSTemperature.
        if (strData.length > 19) {//数据足够的情况下
            var str8 = strData.substring(16, 20)//mos温度
            MOSTemperature = str8.toInt(16) - 40//存储数据减去40
        }

        // These three lines recompute the same fields as above, and their results remain. After
        // them, any switch value other than exactly 1 counts as off.
        isJunHengOpen = strJunHengOpenHex.toInt(16) == 1//0x01 打开
        fJunHengDianLiu = (strJunHengDianLiuHex.toInt(16) - 30000) * 0.1f//减去30000再乘以0.1
        iJunHengWeiZhi = strJunHengWeiZhiHex.toInt(16)//均衡位置
        junhengPrimaryData = strData//原始的数据

    }

    //均衡对应的里程
    var strLiChengHex = ""
    /**
     * Written by both analyJunHengStateInfo and analyMOSTemperature, each as the raw word minus
     * 40.
     */
    var MOSTemperature = 0// MOS管的温度
    var strJunHengOpenHex = ""//均衡器开关
    var strJunHengDianLiuHex = ""//均衡当前电流
    var strJunHengWeiZhiHex = ""//均衡位置
    /**
     * Holds the 8 raw characters. analyProductDate reads the same bytes in analyAliData80ToEF.
     */
    var strShengChanRiQiHex = ""//生产日期
    var strChuanShuValueHex = ""//串数值
    var strJunHengKaiGuanValueHex = ""//均衡开关状态
    var strJunHengDianLiuValueHex = ""//均衡电流展示

    //解析电池均衡设置
    fun analyJunHengSetValueInfo(strData: String) {
        strShengChanRiQiHex = strData.substring(0, 8)//生产日期
        strChuanShuValueHex = strData.substring(8, 12)//串数值
        strJunHengKaiGuanValueHex = strData.substring(12, 16)//均衡开关状态
        strJunHengDianLiuValueHex = strData.substring(16, 20)//均衡电流展示

        // Plain integer; no scaling.
        iChuanShuValue = strChuanShuValueHex.toInt(16)//串数值
        isJunHengKaiGuanValue = strJunHengKaiGuanValueHex.toInt(16) == 1//0x01 打开
        // 0x0032 (50) gives 5.0. Unlike the live current, no offset is subtracted.
        fJunHengDianLiuValue = strJunHengDianLiuValueHex.toInt(16) * 0.1f//均衡电流展示
    }

    //设置的内容数据接收
    fun analysisSetDataInfo(strData: String) {
        // Must run before setDataInfoResult can update anything, because that method writes only
        // into existing indexes.
        contentByteArrayByReadSet.clear()
        val iDataLength = strData.length / 4
        for (i in 0 until iDataLength) {
            val strValue = strData.substring(4 * i, 4 * i + 4)
            val iValue = strValue.toInt(16)
            contentByteArrayByReadSet.add(iValue)
        }
    }


    //接收的设置内容数据-写完后的结果，地址从0x80开始
    fun setDataInfoResult(strData: String) {
        var strValue0 = strData.substring(0, 4)
        // The first word is a register address counted from 0x80. An address of 0x0085 updates
        // index 5 with the rest of the string parsed as one hex number.
        var strAddress = strValue0.toInt(16) - ((0x80).toInt())
        var strValue = strData.substring(4)
        var iValue = strValue.toInt(16)
        // Addresses beyond the cached list are dropped without error.
        if (strAddress < contentByteArrayByReadSet.size) {
            contentByteArrayByReadSet[strAddress] = iValue
        }
    }

    // 解析 通信模式、协议类型
    fun analyCommunicationModeProtocolTypeInfo(strData: String) {
        // 通信模式、协议类型
        strCommunicationMode = strData.substring(0, 4).toInt(16)
        // Despite the str prefix, both fields are Ints: the first word is the communication mode
        // and the second is the protocol type.
        strProtocolType = strData.substring(4, 8).toInt(16)
    }

    //解析历史记录
    fun analyHistoryInfo(strData: String) {
        // Logs the input length and the number of whole 68-character records it holds.
        Log.e("TAG", "analyHistoryInfo: 原始数据长：" + strData.length + "    一共拆成" + Math.floor(strData.length.toDouble() / 68.00).toInt() + "份")
        //需要对源数据进行拆分，每条68个字符
        var iModeByTemp = Math.floor(strData.length.toDouble() / 68.00).toInt()
        // A trailing partial record shorter than 68 characters is ignored.
        for (i in 0 until iModeByTemp) {//
            var strTemp =
                strData.substring(68 * i, 68 * (i + 1))//当前条数据
            // The first word is the record number. A value of 0 marks the end of the valid
            // records.
            var historyNumber = strTemp.substring(0, 4).toInt(16)
            Log.e("TAG", "analyHistoryInfo:  分拆的数据长：" + strTemp.length + "   " + strTemp)

            if (historyNumber == 0) {
                break
            }

            // Linear scan for a record already held with the same number.
            var isExist = false
            for (j in historyInfoList.indices) {
                if (historyInfoList[j].historyNumber == historyNumber) {
                    isExist = true
                    break
                }
            }
            if (isExist) {
                // Leaves the whole method, not just this record, so records after a known one in
                // the same input are not parsed.
                return
            }

            // Chars 4-8 carry the total record count the device reports.
            historyLengthSum = strTemp.substring(4, 8).toInt(16)//历史记录当前的总条数
            var historyInfoTemp = HistoryInfo()
            historyInfoTemp.historyLength = strTemp.substring(8, 12).toInt(16)//本条记录长度
            // Starts at char 12, the same place as the date fields below, and spans historyLength
            // bytes (historyLength * 2 characters).
            historyInfoTemp.FaultInfo = strTemp.substring(12, 12 + historyInfoTemp.historyLength * 2)//故障信息
            // A year byte of 0x17 gives "2023".
            historyInfoTemp.years = (2000 + strTemp.substring(12, 14).toInt(16)).toString()//年

            historyInfoTemp.month = strTemp.substring(14, 16).toInt(16).toString()
            historyInfoTemp.day = strTemp.substring(16, 18).toInt(16).toString()
            historyInfoTemp.hours = strTemp.substring(18, 20).toInt(16).toString()
            historyInfoTemp.minutes = strTemp.substring(20, 22).toInt(16).toString()
            historyInfoTemp.seconds = strTemp.substring(22, 24).toInt(16).toString()
            historyInfoTemp.historyID =
                strTemp.substring(24, 26)
            // One byte marking whether the fault appeared or cleared.
            historyInfoTemp.produceOrVanish = strTemp.substring(26, 28).toInt(16)//故障的发生和消失
            // 0x01F4 (500) gives 50.0.
            historyInfoTemp.voltage = strTemp.substring(28, 32).toInt(16) * 0.1f//总压，乘以0.1
            // Uses the same 30000 offset as the live balancing current: 0x7530 gives 0.0.
            historyInfoTemp.electricity = (strTemp.substring(32, 36).toInt(16) - 30000) * 0.1f//总流
            // 0x03E8 (1000) gives "100.0".
            historyInfoTemp.SOC = (strTemp.substring(36, 40).toInt(16) * 0.1f).toString()//SOC
            historyInfoTemp.MOSState = strTemp.substring(40, 42)

            // Each value word is followed by a one-byte index.
            historyInfoTemp.highVoltage = strTemp.substring(42, 46).toInt(16)//高压
            historyInfoTemp.highVoltageNumber = strTemp.substring(46, 48).toInt(16)
            historyInfoTemp.lowVoltage = strTemp.substring(48, 52).toInt(16)//低压
            historyInfoTemp.lowVoltageNumber = strTemp.substring(52, 54).toInt(16)
            // Both temperatures use the same offset of 40 as the live readings.
            historyInfoTemp.highTemperature = strTemp.substring(54, 56).toInt(16) - 40//高温
            historyInfoTemp.highTemperatureNumber = strTemp.substring(56, 58).toInt(16)
            historyInfoTemp.lowTemperature = strTemp.substring(58, 60).toInt(16) - 40//低温
            historyInfoTemp.lowTemperatureNumber = strTemp.substring(60, 62).toInt(16)
            historyInfoTemp.faultCode = strTemp.substring(62, 64)//故障类型码
            // Chars 66-68 of each record are not read.
            historyInfoTemp.CRC = strTemp.substring(64, 66)

            historyInfoList.add(historyInfoTemp)


        }


    }

    //序列号解析
    fun analySNCode(strData: String) {
        // Reads 24 bytes, drops trailing 00 bytes, and decodes the rest as text.
        SNCode = String(BaseVolume.hexStringToBytes(delectZero(strData.substring(0, 48))));//将16进制字符串转换成字符

    }

    /**
     * Set from the first word passed to analystar63.
     */
    var fangdaozhuangtai = 0

    //获取强启设置
    //获取加热数据
    fun analyForceStartAndCalefaction(strData: String) {
        // forceStart keeps the raw integer, while the heating flag is reduced to an equality test
        // with 1.
        forceStart = strData.substring(0, 4).toInt(16)  //16进制字符串转整型
        isCalefaction = (strData.substring(4, 8).toInt(16)) == 1
    }

    //删除尾部的00
    fun delectZero(strData: String): String {
        // Strips only whole "00" pairs anchored at the end. Because the hex inputs have even
        // length, a match always falls on a byte boundary: "31320000" becomes "3132".
        val regex = Regex("(00)+$")
        return strData.replace(regex, "")
    }


    //解析恢复点的
    fun analyNewAlarmInfo(strData: String) {
        var str8 = strData.substring(0, 4)
        // The raw value is in tenths of a percent. 0x0384 (900) gives 90, and 0x0400 (1024) rounds
        // to 102 and is then clamped to 100.
        highSOCAlarmValue = Math.round(str8.toInt(16) / 10.0f)//四舍五入转为整型
        highSOCAlarmValue = if (highSOCAlarmValue > 100) {
            100
        } else if (highSOCAlarmValue < 0) {
            0
        } else {
            highSOCAlarmValue
        }


        // The same round-then-clamp step is repeated for each of the three remaining thresholds.
        var str9 = strData.substring(4, 8)
        highSOCRecoverValue = Math.round(str9.toInt(16) / 10.0f)//四舍五入转为整型
        highSOCRecoverValue = if (highSOCRecoverValue > 100) {
            100
        } else if (highSOCRecoverValue < 0) {
            0
        } else {
            highSOCRecoverValue
        }


        var str10 = strData.substring(8, 12)
        lowSOCAlarmValue = Math.round(str10.toInt(16) / 10.0f)//四舍五入转为整型
        lowSOCAlarmValue = if (lowSOCAlarmValue > 100) {
            100
        } else if (lowSOCAlarmValue < 0) {
            0
        } else {
            lowSOCAlarmValue
        }

        var str11 = strData.substring(12, 16)
        lowSOCRecoverValue = Math.round(str11.toInt(16) / 10.0f)//四舍五入转为整型
        lowSOCRecoverValue = if (lowSOCRecoverValue > 100) {
            100
        } else if (lowSOCRecoverValue < 0) {
            0
        } else {
            lowSOCRecoverValue
        }

        var str12 = strData.substring(16, 20)
        // The fifth word is stored as is.
        alarmType = str12.toInt(16)
    }

    //参数解析
    fun analyDeviceParameterInfo(strData: String) {
        // 版本信息截取
        analyVersionDataInfo(strData.substring(0, 128))
        // 密码
        analyPwdDataInfo(strData.substring(128, 140))
        // 生产日期
        analyProductDate(strData.substring(140, 148))


    }


    //byte00、byte7e
    fun analyAliData00To7E(strData: String) {
        // Caches every word of the block before the fixed slices below are parsed.
        contentByteArrayByReadSet00to7D.clear()
        val iDataLength = strData.length / 4
        for (i in 0 until iDataLength) {
            val strValue = strData.substring(4 * i, 4 * i + 4)
            val iValue = strValue.toInt(16)
            contentByteArrayByReadSet00to7D.add(iValue)
        }

        // The slices after this one need at least 428 characters in total. Chars 268-284 are not
        // read.
        analysisRunDataInfo(strData.substring(0, 248))
        analyJunHengStateInfo(strData.substring(248, 264))
        // Must follow analyJunHengStateInfo, which receives too few characters to set
        // MOSTemperature itself.
        analyMOSTemperature(strData.substring(264, 268))
        // 64 characters, so 16 cell voltages.
        analysisRunDataInfoByLastBatteryValue(strData.substring(284, 348))
        analySNCode(strData.substring(348, 396))
        analystar63(strData.substring(396, 404))
        analylastchongtime(strData.substring(404, 416))
        analylastfangtime(strData.substring(416, 428))
    }

    //解析md80toEF get的结果
    fun analyAliData80ToEF(strData: String) {
        // Needs at least 356 characters. Chars 332-348 are not read.
        contentByteArrayByReadSet80toEF.clear()
        val iDataLength = strData.length / 4
        for (i in 0 until iDataLength) {
            val strValue = strData.substring(4 * i, 4 * i + 4)
            val iValue = strValue.toInt(16)
            contentByteArrayByReadSet80toEF.add(iValue)
        }
        // 41 words, so setDataInfoResult can update indexes 0 to 40.
        analysisSetDataInfo(strData.substring(0, 164))
        analyVersionDataInfo(strData.substring(164, 292))
        analyPwdDataInfo(strData.substring(292, 304))
        // analyProductDate reads the first 6 of these 8 characters, and the next call receives the
        // same characters again from offset 304.
        analyProductDate(strData.substring(304, 312))
        analyJunHengSetValueInfo(strData.substring(304, 324))
        analyCommunicationModeProtocolTypeInfo(strData.substring(324, 332))
        analyForceStartAndCalefaction(strData.substring(348, 356))
    }


    fun analystar63(strData: String) {
        // This logs the heating state before the new value is parsed, so it shows the previous
        // value.
        Log.e("TAG", "analystar63加热开关: $jiarezhuangtai")

        fangdaozhuangtai = strData.substring(0, 4).toInt(16)
        jiarezhuangtai = strData.substring(4, 8).toInt(16)


    }


    fun analyMOSTemperature(strData: String) {
        // Reads one word; 0x0041 gives 25.
        MOSTemperature = strData.substring(0, 4).toInt(16) - 40
    }


    fun analylastfangtime(strData: String) {
        var str1: String
        // Six bytes: year, month, day, hour, minute and second. Any field out of range is replaced
        // by a fixed default instead of being rejected: a year above 99 becomes "00", and the
        // other fields become "01".
        if (strData.substring(0, 2).toInt(16) > 99) {
            str1 = "00"
        } else {
            str1 = String.format("%02d", Integer.parseInt(strData.substring(0, 2), 16))
        }
        var str2: String
        // Months outside 1..12 become "01".
        if (strData.substring(2, 4).toInt(16) > 12 || strData.substring(2, 4).toInt(16) < 1) {
            str2 = "01"
        } else {
            str2 = String.format("%02d", Integer.parseInt(strData.substring(2, 4), 16))
        }
        var str3: String
        if (strData.substring(4, 6).toInt(16) > 31 || strData.substring(4, 6).toInt(16) < 1) {
            str3 = "01"
        } else {
            str3 = String.format("%02d", Integer.parseInt(strData.substring(4, 6), 16))
        }
        var str4: String
        // Hours up to 24 are accepted.
        if (strData.substring(6, 8).toInt(16) > 24 || strData.substring(6, 8).toInt(16) < 0) {
            str4 = "01"
        } else {
            str4 = String.format("%02d", Integer.parseInt(strData.substring(6, 8), 16))
        }
        var str5: String
        // Minutes and seconds up to 60 pass. "170A0510FF1E" gives "2023-10-05  16:01:30", because
        // a minute byte of 0xFF is replaced.
        if (strData.substring(8, 10).toInt(16) > 60 || strData.substring(8, 10).toInt(16) < 0) {
            str5 = "01"
        } else {
            str5 = String.format("%02d", Integer.parseInt(strData.substring(8, 10), 16))
        }
        var str6: String
        if (strData.substring(10, 12).toInt(16) > 60 || strData.substring(10, 12).toInt(16) < 0) {
            str6 = "01"
        } else {
            str6 = String.format("%02d", Integer.parseInt(strData.substring(10, 12), 16))
        }

        // Two spaces separate the date from the time.
        var time = "20$str1-$str2-$str3  $str4:$str5:$str6"

        Log.e("TAG", "最近放电时间：$time")
        lastfangdiandiantime = time
    }

    /**
     * Same byte layout and replacement rules as analylastfangtime, but stores into
     * lastchongdiantime.
     */
    fun analylastchongtime(strData: String) {

        var str1: String
        if (strData.substring(0, 2).toInt(16) > 99) {
            str1 = "00"
        } else {
            str1 = String.format("%02d", Integer.parseInt(strData.substring(0, 2), 16))
        }
        var str2: String
        if (strData.substring(2, 4).toInt(16) > 12 || strData.substring(2, 4).toInt(16) < 1) {
            str2 = "01"
        } else {
            str2 = String.format("%02d", Integer.parseInt(strData.substring(2, 4), 16))
        }
        var str3: String
        if (strData.substring(4, 6).toInt(16) > 31 || strData.substring(4, 6).toInt(16) < 1) {
            str3 = "01"
        } else {
            str3 = String.format("%02d", Integer.parseInt(strData.substring(4, 6), 16))
        }
        var str4: String
        if (strData.substring(6, 8).toInt(16) > 24 || strData.substring(6, 8).toInt(16) < 0) {
            str4 = "01"
        } else {
            str4 = String.format("%02d", Integer.parseInt(strData.substring(6, 8), 16))
        }
        var str5: String
        if (strData.substring(8, 10).toInt(16) > 60 || strData.substring(8, 10).toInt(16) < 0) {
            str5 = "01"
        } else {
            str5 = String.format("%02d", Integer.parseInt(strData.substring(8, 10), 16))
        }
        var str6: String
        if (strData.substring(10, 12).toInt(16) > 60 || strData.substring(10, 12).toInt(16) < 0) {
            str6 = "01"
        } else {
            str6 = String.format("%02d", Integer.parseInt(strData.substring(10, 12), 16))
        }

        var time = "20$str1-$str2-$str3  $str4:$str5:$str6"

        Log.e("TAG", "最近充电时间：$time")
        lastchongdiantime = time

    }

    /**
     * Caches every word of the block, then reads its first five words into the fields below.
     */
    fun analystarDFTOEF(strData: String) {
        contentByteArrayByReadSetDFtoEF.clear()
        val iDataLength = strData.length / 4
        for (i in 0 until iDataLength) {
            val strValue = strData.substring(4 * i, 4 * i + 4)
            val iValue = strValue.toInt(16)
            contentByteArrayByReadSetDFtoEF.add(iValue)
        }

        jiesuozhuangtaikongzhi = strData.substring(0, 4).toInt(16)
        junhengjiezhidianya = strData.substring(4, 8).toInt(16)
        jiarekaiqiwendu = strData.substring(8, 12).toInt(16)
        // The only field here kept as hex text rather than converted to an Int.
        yaochiluoji = strData.substring(12, 16)
        junhengbaobanbenqiyongkaiguan = strData.substring(16, 20).toInt(16)
    }


}
