package com.inuker.bluetooth.activity

import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.circleprogress.utils.ExcelUtil
import com.inuker.bluetooth.circleprogress.utils.MiscUtil
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.inuker.bluetooth.view.SendEmailWindowHint
import com.smart.datalibrary.data.http.HttpHelper
import util.Utils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WIFILiveDataActivity : BaseActivity() {


  var iSendNumber = 0

  var isCheckOTAOrder = 0

  private var sendEmailWindowHint: SendEmailWindowHint? = null

  private var timeStamp: Long = 0

  /**
   *  [功能说明]返回实例
   */
  companion object {
    /**
     * Holds whichever instance was assigned last. Reading it before any assignment throws.
     */
    lateinit var liveDataActivity: WIFILiveDataActivity
    val instance: WIFILiveDataActivity
        get() = liveDataActivity
  }

  var needShowHint = false


  fun sendSaveThingInfo() {
    if(DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] == null) {
      return
    }
    if (!Utils.SNCodeCheck(DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.sNCode)) {
      return
    }
    //距上次上报不足3分钟则不上报
    val currentTimeStamp = System.currentTimeMillis()
    // The stamp starts at 0, so the first call always passes. After that, reports are at least
    // 180000 ms (3 minutes) apart.
    if(!(currentTimeStamp-timeStamp >= 3 * 1000 * 60 )) {
      return
    }
    // The stamp is set before the request is made, so a failed upload still waits the full 3
    // minutes before the next try.
    timeStamp = currentTimeStamp

    HttpHelper.getInstance().SaveThingInfo(DemoApplication.getInstance().language , DataAnalysisHelper.deviceStateMap[deviceInfo.iotId]!!.sNCode,  DataAnalysisHelper.deviceStateMap[deviceInfo.iotId],object: HttpHelper.HttpCallBack {
      override fun onSuccess(iCode: Int, strResultInfo: Any?) {
        // Marked as sent only on success. Errors are ignored.
        setSended(true)
      }

      override fun onError(iCode: Int, strErrorInfo: String?) {
      }
    })
  }


  fun sendEmailWindow() {
    sendEmailWindowHint = SendEmailWindowHint(this, R.style.dialog_style, getString(R.string.fason_youxiang)) { mail ->
      sendXlsxFile(mail)
    }
    if (sendEmailWindowHint!!.isShowing()) {
      return
    }
    sendEmailWindowHint!!.show()
  }

  /**
   * 导出xlsx文件，并发送邮件
   */
  fun sendXlsxFile(mail: String) {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")
    val xlsxDate = dateFormat.format(Date())
    val path = cacheDir.path
    val file = File(path)
    if (!file.exists()) {
      file.mkdirs()
    }
    // The leading slash joins the name onto the cache path. substring(1) strips it again for the
    // attachment name.
    val xlsxName = "/${getString(R.string.shebei_shuju_jilu)}.xlsx"

    // 24 headers, one per entry that getDataList adds, in the same order. Keep both lists aligned
    // when adding columns.
    val arrayHead = arrayOf("DeviceName", getString(R.string.zong_ya),
      getString(R.string.dianliu_shuju),"SOC", getString(R.string.zuigao_danti_dianya),
      getString(R.string.zuidi_danti_dianya), getString(R.string.zuigao_danti_wendu),
      getString(R.string.zuidi_danti_wendu), getString(R.string.chongfang_dian_zhuangtai),
      getString(R.string.eding_ronglian), getString(R.string.dianchi_shengyu_ronglian),
      getString(R.string.dianchi_shulian), getString(R.string.dianchi_wendu_chuangan_qi_shulian),
      getString(R.string.dianchi_shiyon_xunhuan),
      getString(R.string.junhen_zhuangtai),
      getString(R.string.chondian_mos_zhuangtai),
      getString(R.string.fangdian_mos_zhuangtai),
      getString(R.string.ya_cha2),
      getString(R.string.gong_lv2),
      getString(R.string.shengyu_licheng),
      getString(R.string.junhen_dianliu),
      getString(R.string.dangti_dianchi_dianya),
      getString(R.string.dangti_dianchi_wendu),
      getString(R.string.guzhang_xinxi2))
    val excelFileName = getString(R.string.shishi_shuju_xiangqing)
    // The workbook and header row are created before the data row is written to the same path.
    ExcelUtil.initExcel(path + xlsxName, null, null, excelFileName, arrayHead, true)

    val dataList = getDataList()

    ExcelUtil.writeObjListToExcel2(dataList, path + xlsxName, this, 0)


    val xlsxFile = File(path + "/" + xlsxName)
    HttpHelper.getInstance().sendEmailFile(
      this,
      getString(R.string.shebei_shuju),
      getString(R.string.shebei_shuju_chakan_fujian), mail,
      mail,
      xlsxName.substring(1),
      xlsxFile
    )
  }

  private fun getDataList():MutableList<String> {
    val dataList = mutableListOf<String>()

    // Throws if no state is stored for this device.
    val  mDeviceWorkState = DataAnalysisHelper.deviceStateMap[deviceInfo.iotId] as DeviceWorkInfo

    val data0 =deviceInfo.nickName
    dataList.add(data0)

    // Raw value is in 0.1 V, for example 532 gives "53.2".
    val data1 = String.format(Locale.ENGLISH, "%.1f",(mDeviceWorkState.contentByteArrayByReadRun[40] as Number).toDouble()*0.1)//总压
    dataList.add(data1 + "V")

    // Raw value is offset by 30000 in 0.1 A units, for example 30150 gives 15.0 A. Values below
    // 30000 come out negative.
    var data2 = (mDeviceWorkState.contentByteArrayByReadRun[41] as Int -30000)*0.1 //电流

    // Locale.ENGLISH keeps '.' as the decimal mark so the text comparisons below can match. For
    // example, 3712 gives "3.71".
    val data3 = String.format(Locale.ENGLISH, "%.2f", (mDeviceWorkState.contentByteArrayByReadRun[12] as Number).toFloat() *0.001F)
    val data4 = String.format(Locale.ENGLISH, "%.2f", (mDeviceWorkState.contentByteArrayByReadRun[14] as Number).toFloat() *0.001F)

    //按特定的数值组合校正电流
    if(data3 =="3.71" &&  data4 =="2.71" ) {
      data2 *= 3.472
    }else if(data3 =="3.72" &&  data4 =="2.72" ) {
      data2 *= 3.37
    }

    val data22 = String.format(Locale.ENGLISH, "%.1f",data2)//电流
    dataList.add(data22+"A")

    dataList.add(MiscUtil.getSOCData((mDeviceWorkState.contentByteArrayByReadRun[42] as Number).toFloat()*0.1F)+"%")                //SOC 	%

    // Millivolts to volts, for example 3312 gives "3.312".
    val data5 = String.format(Locale.ENGLISH, "%.3f", (mDeviceWorkState.contentByteArrayByReadRun[43] as Int) / 1000.0F)   //单体电压最大值  V
    dataList.add(data5+"V")

    val data6  = String.format(Locale.ENGLISH, "%.3f",(mDeviceWorkState.contentByteArrayByReadRun[44] as Int) / 1000.0F)  //单体电压最小值  V
    dataList.add(data6+"V")

    // Offset of 40, for example 65 gives 25.
    val data7  = (mDeviceWorkState.contentByteArrayByReadRun[45] as Int -40).toString() //单体温度最大值   摄氏度
    dataList.add(data7)

    val data8  = (mDeviceWorkState.contentByteArrayByReadRun[46] as Int -40).toString()  //单体温度最小值   摄氏度
    dataList.add(data8)

    // Unknown codes produce an empty cell.
    val data9 =
      when(mDeviceWorkState.contentByteArrayByReadRun[47]  as Int) {
        0 ->  getString(R.string.jingzhi) //充放电状态

        1 ->   getString(R.string.chongdian)

        2 -> getString(R.string.fangdian)

        else -> ""
      }
    dataList.add(data9)

    // Read from the settings block rather than the run block, in 0.1 Ah units.
    val data10  = String.format(Locale.ENGLISH, "%.1f",((mDeviceWorkState.contentByteArrayByReadSet[0]  as Int)/   10.0F)).toString() //额定容量  Ah
    dataList.add(data10+"AH")

    val data11  = String.format(Locale.ENGLISH, "%.1f",(mDeviceWorkState.contentByteArrayByReadRun[48] as Int).toFloat()*0.1) //剩余容量  Ah
    dataList.add(data11+"AH")

    val data12  = mDeviceWorkState.contentByteArrayByReadRun[49].toString()  //电池串数
    dataList.add("" + data12)

    // The cap also limits how many temperatures are listed further down.
    var data13 =  mDeviceWorkState.contentByteArrayByReadRun[50] as Int //温度传感器数量，最多8个
    if ( data13 > 8 ) {
      data13 = 8
    }
    dataList.add("" + data13)

    val data14  = mDeviceWorkState.contentByteArrayByReadRun[51].toString() //电池循环次数
    dataList.add(""+data14)

    val data15 = when (mDeviceWorkState.contentByteArrayByReadRun[52] as Int) {
      0  -> getString(R.string.guangbi)
      1  ->  getString(R.string.kaiqi)

      else -> ""
    }
    dataList.add(data15)

    val data16 = when (mDeviceWorkState.contentByteArrayByReadRun[53] as Int) {
      0  -> getString(R.string.guangbi)
      1  ->  getString(R.string.kaiqi)

      else -> ""
    }
    dataList.add(data16)

    val data17 = when (mDeviceWorkState.contentByteArrayByReadRun[54] as Int) {
      0  -> getString(R.string.guangbi)
      1  ->  getString(R.string.kaiqi)

      else -> ""
    }
    dataList.add(data17)

    val data18 =  String.format(Locale.ENGLISH, "%.3f",(mDeviceWorkState.contentByteArrayByReadRun[56] as Int)/ 1000.0F)
    dataList.add(data18+"V")

    val data19 =  String.format(Locale.ENGLISH, "%.3f",(mDeviceWorkState.contentByteArrayByReadRun[57] as Int)/ 1000.0F)
    dataList.add(data19+"KW")

    // The hex mileage is in 0.1 km, for example "00C8" gives 200 / 10 = "20.000". Without it, two
    // "0" cells keep the column count.
    if (!mDeviceWorkState.strLiChengHex.equals("",true )) {

      val data20  =  String.format(Locale.ENGLISH, "%.3f",  Integer.parseInt(mDeviceWorkState.strLiChengHex, 16) / 10.0f)

      dataList.add(data20+"KM")

      dataList.add( mDeviceWorkState.fJunHengDianLiu.toString()  + "A") //均衡电流
    }else {
      dataList.add( "0")
      dataList.add( "0")
    }


    val data21_1 =   mDeviceWorkState.contentByteArrayByReadRun[49] as Int //动态电池串数

    var data21 = ""
    // Missing voltages are padded with "0.00V" so the list always has one entry per cell string.
    for (i in 0 until data21_1) {  //电池电压
      if (mDeviceWorkState.batteryVArray.size > i)
        data21 += "${mDeviceWorkState.batteryVArray[i]} , "
      else  data21 += "0.00V , "
    }
    // Drops the final ", " of the trailing separator.
    if(data21.length >2) {
      data21  = data21.substring(0, data21.length - 2)
    }
    dataList.add( data21)

    var data22 = ""
    for (i in 0 until data13) {  //电池温度
      data22 += "${ mDeviceWorkState.batteryTemperArray[i]} , "
    }
    if(data22.length >2) {
      data22  = data22.substring(0, data22.length - 2)
    }
    dataList.add( data22)

    val listData23 = alarmInfoList
    var data23 = ""

    for (i in listData23.indices) {
      data23 += "${listData23[i]} , "
    }
    if(data23.length >2) {
      data23  = data23.substring(0, data23.length - 2)
    }
    dataList.add( data23)

    return dataList
  }


  private var alarmInfoList = ArrayList<String>()

  lateinit var checkOTAStateRunnable: Runnable

  lateinit var checkDateManufactureAndSNCodeRunnable: Runnable
}
