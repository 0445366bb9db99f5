/*
 * Wraps the battery cloud's HTTP API for the app: firmware lookup and download, upgrade-result
 * reporting, fault-history and live-data uploads, device reporting, a remote usage check and mail
 * sending. Each OkGo request method first calls getHttpParameter for a nonce, SHA-1 signature and
 * timestamp that travel as headers. It then posts and turns the asynchronous reply into an
 * HttpCallBack call; getAPPStateLink reports nothing back, and sendEmailFile answers by broadcast.
 * The singleton also holds the Gson used to parse firmware replies, so getInstance must run before
 * any such reply arrives. Static helpers cover hex conversion, SOC formatting and date checks.
 */
package com.smart.datalibrary.data.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.inuker.bluetooth.data.DeviceWorkInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.smart.datalibrary.data.HistoryInfo;
import com.smart.datalibrary.data.http.data.FirmwareInfoResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holder of the request methods, reached through getInstance. Replies arrive through
 * HttpCallBack, whose success object is a FirmwareInfoResult for the firmware and upgrade-result
 * calls and a message string everywhere else.
 */
public class HttpHelper {
    private String TAG = "HttpHelper";
    private static HttpHelper helper;
    /**
     * Base address for the cloud endpoints; the usage check posts to a separate host, and
     * sendEmailFile spells out this same host with its own path.
     */
    private final static String strBASE_URL = "https://www.battery-cloud.example";
    /**
     * Lazily creates the one instance on the first call and creates the shared Gson at the same
     * moment; later calls return the same object.
     */
    public static HttpHelper getInstance() {
        if (helper == null) {
            helper = new HttpHelper();
            gsonInfo = new Gson();
        }
        return helper;
    }

    /**
     * Shared parser for FirmwareInfoResult replies. It is assigned only inside getInstance, so
     * getInstance has to be called before any firmware or upgrade-result reply is parsed.
     */
    private static Gson gsonInfo;

    //获取固件信息
    public void getFirmwareInfo(String Lng, String Code, String IotID, HttpCallBack listener) {
        // A fresh triple for every request: index 0 feeds the Nonce header, 1 the Signature and 2
        // the TimeStamp, matching the order getHttpParameter fills them in.
        String[] parameter = getHttpParameter();
        String url = strBASE_URL + "/api/v1/http2/GetFirmwareInfo";
        Log.e(TAG,url + ", httpRequest...");
        // tag(this) files the request under the singleton, so OkGo can cancel this helper's
        // pending requests by that one tag.
        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                /**headers--http头*/
                .headers("Nonce", parameter[0])
                .headers("Signature", parameter[1])
                .headers("TimeStamp", parameter[2])
                .headers("Lng", Lng)
                /**params--参数*/
                .params("AccessId", 2)
                .params("Code", Code)
                .params("IotId", IotID.trim())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only HTTP 200 goes on to parsing; any other status reaches onError with
                        // the HTTP status text.
                        if (response.code() == 200) {

                            String mRawResult = response.body();
                            Log.e(TAG, url  + ",onSuccess，Info:" + mRawResult);

                            // The body is mapped onto FirmwareInfoResult, and the business Code
                            // inside it, not the HTTP status, decides success: only Code 1 counts.
                            // Any other code reports the fixed text "error" rather than a server
                            // message.
                            FirmwareInfoResult mInfoResult = gsonInfo.fromJson(mRawResult, FirmwareInfoResult.class);
                            if (mInfoResult.getCode() == 1) {
                                listener.onSuccess(response.code(), mInfoResult);
                            } else {
                                listener.onError(response.code(), "error");
                            }
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }

                    // Transport-level failures land here and go straight to the listener with
                    // whatever code and message the response carries.
                    @Override
                    public void onError(Response<String> response) {
                        listener.onError(response.code(), response.message());
                    }
                });
    }

    //本地缓存固件
    public void onDownloadFirmware(Context _context, String strFileID, String strWebPath,HttpCallBack listener) {
        // The cache file is named by strFileID alone under the app cache directory, so an ID is
        // not fetched again while its file exists. A cache hit answers onSuccess(1, ...) at once
        // on the caller's thread, while a download answers later from a worker thread; listeners
        // that touch UI must switch threads themselves.
        if (new File(_context.getCacheDir().getPath() + "/" + strFileID).exists()) {
            Log.e(TAG, "returnBitMap: 固件本地缓存已有，则直接使用！");
            // Both a cache hit and a fresh download report code 1, so only the message text tells
            // them apart.
            listener.onSuccess(1,"文件已存在");
        } else {
            // The download runs on its own thread because HttpURLConnection blocks, and Android
            // rejects network I/O on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    // url lives outside the try block so the catch block can log which address
                    // failed.
                    String url="";
                    try {
                        url = strWebPath;
                        Log.e(TAG, "returnBitMap: 开始加载:"+url);
                        URL myurl = new URL(strWebPath);
                        HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        inputStream = conn.getInputStream();
                        // getContentLength returns -1 when the server sends no length, so the
                        // progress log then shows a total of -1.0; the value is used only for
                        // logging.
                        float length = conn.getContentLength();

                        //将内容写到本地缓存
                        String path = _context.getCacheDir().getPath() + "/" + strFileID;
                        // FileOutputStream creates or truncates the cache file, so any leftover
                        // partial file is overwritten.
                        outputStream = new FileOutputStream(path);
                        byte[] bytes = new byte[1024];
                        int len, curPos = 0;

                        // Copies in chunks of up to 1024 bytes; curPos totals what was written, so
                        // a 2,500-byte body ends with curPos 2500 however the reads split it.
                        while ((len = inputStream.read(bytes)) != -1) {
                            outputStream.write(bytes, 0, len);
                            curPos += len;
                            Log.e(TAG, "，文件下载进度：" + curPos + "/" + length);
                        }
                        // The streams are closed before the size check so the file is fully
                        // written before it is examined or deleted.
                        inputStream.close();
                        outputStream.close();
                        outputStream.flush();

                        //19字节的文件视为无效：删除后抛异常，走加载失败分支
                        if (curPos == 19) {
                            File voiceFile = new File(path);
                            if (voiceFile.exists())
                                voiceFile.delete();

                            Integer.parseInt("");
                        }

                        //加载完成存入本地缓存
                        if (!new File(_context.getCacheDir().getPath() + "/" + strFileID).exists()) {
                            Log.e(TAG, "returnBitMap: 网络文件加载完成,但存入本地缓存时失败啦...");
                            listener.onError(0,"存入本地缓存时失败");

                        } else {
                            Log.e(TAG, "returnBitMap: 网络文件加载完成,并存入本地缓存！");
                            listener.onSuccess(1,"并存入本地缓存！");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        new File(_context.getCacheDir().getPath() + "/" + strFileID).delete();
                        String strMessage = e.getMessage();
                        Log.e(TAG, "returnBitMap: 网络文件加载失败：" + e.getMessage());
                        Log.e(TAG, "returnBitMap: 怀疑该文件的网络路径不存在：" + url);
                        listener.onError(0, strMessage);
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                                outputStream.flush();
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    //上报结果
    public void BMSOTAResult(String Lng, String IotID,String Code, HttpCallBack listener,boolean mRst) {
        // Reports whether an upgrade succeeded: mRst goes out as the Status form field beside the
        // device's Code and IotId. A reply with Code 1 is handed back as the parsed
        // FirmwareInfoResult.
        String[] parameter = getHttpParameter();
        String url = strBASE_URL + "/api/v1/http2/SaveUpgradeLogs";
        Log.e(TAG,url + ", httpRequest...");
        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                /**headers--http头*/
                .headers("Nonce", parameter[0])
                .headers("Signature", parameter[1])
                .headers("TimeStamp", parameter[2])
                .headers("Lng", Lng)
                /**params--参数*/
                .params("AccessId", 2)
                .params("Code", Code)
                .params("IotId", IotID.trim())
                .params("Status", mRst)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is parsed as JSON before the status check, so a reply that is
                        // not JSON ends in onError with the parser's message whatever the HTTP
                        // status. This parsed object only supplies the Message text on failure.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError(response.code(), e.getMessage());
                            return;
                        }
                        FirmwareInfoResult firmwareInfoResult = null;
                        if (response.code() == 200) {
                            String mRawResult = response.body();
                            Log.e(TAG, url  + ",onSuccess，Info:" + mRawResult);

                            // The body is parsed again with Gson to get the typed result; its Code
                            // must equal 1, otherwise the server's Message string goes to onError.
                            firmwareInfoResult = gsonInfo.fromJson(mRawResult, FirmwareInfoResult.class);
                            if (firmwareInfoResult.getCode() == 1) {
                                listener.onSuccess(response.code(), firmwareInfoResult);
                            } else {
                                listener.onError(response.code(), jsonObject.optString("Message"));
                            }
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        listener.onError(response.code(), response.message());
                    }
                });
    }

    //上传历史故障流数据
    public void sendHistoryInfo(String IotID,ArrayList<HistoryInfo> historyInfoArrayList,HttpCallBack listener) {
        // Uploads a batch of fault-history records as one JSON array body, one object per
        // HistoryInfo in list order; an empty list still posts "[]". On a reply with Code 1, every
        // record in the same list is flagged as reported.
        String[] parameter = getHttpParameter();
        String url = strBASE_URL + "/api/v1/http2/SaveHistoricalLogs";
        Log.e(TAG,url + ", httpRequest...");
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < historyInfoArrayList.size(); i++) {
            jsonObject = new JSONObject();

            // A JSONException on one record is printed, and the partly filled object is still
            // added to the array, so that record is sent with the fields set before the failure.
            try {
                jsonObject.put("Lng", "");

                // The zero-padded text exists only for validation: isLegalDate needs the fixed
                // 19-character shape of yyyy-MM-dd HH:mm:ss, so month 3 becomes "03" and hour 9
                // becomes "09" here.
                String strReportTime = historyInfoArrayList.get(i).getYears() + "-" +
                        String.format("%02d", Integer.parseInt(historyInfoArrayList.get(i).getMonth())) + "-" +
                        String.format("%02d", Integer.parseInt(historyInfoArrayList.get(i).getDay())) + " " +
                        String.format("%02d", Integer.parseInt(historyInfoArrayList.get(i).getHours())) + ":" +
                        String.format("%02d", Integer.parseInt(historyInfoArrayList.get(i).getMinutes())) + ":" +
                        String.format("%02d", Integer.parseInt(historyInfoArrayList.get(i).getSeconds()));

                if (isLegalDate(strReportTime.length(), strReportTime, "yyyy-MM-dd HH:mm:ss")) {
                    // When the padded text is valid, the unpadded pieces are what gets sent, so
                    // month 3 and hour 9 go out as "-3-" and " 9:". An invalid time, such as a
                    // month of 13, is replaced by the fixed fallback time.
                    jsonObject.put("ReportingTime", historyInfoArrayList.get(i).getYears() + "-" + historyInfoArrayList.get(i).getMonth() +
                            "-" + historyInfoArrayList.get(i).getDay() + " " + historyInfoArrayList.get(i).getHours() + ":" +
                            historyInfoArrayList.get(i).getMinutes() + ":" + historyInfoArrayList.get(i).getSeconds());//上报时间
                } else {
                    jsonObject.put("ReportingTime", "2000-1-1 00:00:00");//上报时间
                }

                // The history ID is a hex string sent on as a decimal string, e.g. "1A" becomes
                // "26".
                jsonObject.put("ErrCode", Integer.parseInt(historyInfoArrayList.get(i).getHistoryID(), 16) + "");//故障码
                jsonObject.put("Status", historyInfoArrayList.get(i).getProduceOrVanish());//状态
                // Going through BigDecimal of the String.valueOf text keeps a float value to the
                // digits that text shows, e.g. 12.3f stays 12.3 instead of widening to
                // 12.300000190734863.
                jsonObject.put("TotalBatteryPackVoltage", new BigDecimal(String.valueOf(historyInfoArrayList.get(i).getVoltage())).doubleValue());//总电池包电压
                jsonObject.put("BatteryOutputCurrent", new BigDecimal(String.valueOf(historyInfoArrayList.get(i).getElectricity())).doubleValue());//电池输出电流
                // The same trimmed IotId is repeated in every record of the batch.
                jsonObject.put("IotId", IotID.trim());
                jsonObject.put("Soc", new BigDecimal(String.valueOf(historyInfoArrayList.get(i).getSOC())).doubleValue());//SOC
                // The MOS state is also a hex string, parsed to an int, e.g. "0F" becomes 15.
                jsonObject.put("MosState", Integer.parseInt(historyInfoArrayList.get(i).getMOSState(), 16));//MOS状态

                // Cell voltages are divided by 1000 and rounded to three decimals, e.g. 3456
                // becomes 3.456. Locale.ENGLISH forces a dot separator; a comma would make the
                // BigDecimal constructor fail.
                jsonObject.put("MaximumMonomerVoltage", new BigDecimal(String.format(Locale.ENGLISH,"%.3f",((float)historyInfoArrayList.get(i).getHighVoltage() / 1000f))));//最高单体电压
                jsonObject.put("MaximumMonomerVoltageNum", historyInfoArrayList.get(i).getHighVoltageNumber()+"");//最高单体电压序号
                jsonObject.put("MinimumMonomerVoltage", new BigDecimal(String.format(Locale.ENGLISH,"%.3f",((float)historyInfoArrayList.get(i).getLowVoltage() / 1000f))));//最低单体电压
                jsonObject.put("MinimumMonomerVoltageNum", historyInfoArrayList.get(i).getLowVoltageNumber()+"");//最低单体电压序号
                jsonObject.put("MaximumTemperatureMonomer", new BigDecimal(String.valueOf(historyInfoArrayList.get(i).getHighTemperature())).doubleValue());//最高温度单体
                jsonObject.put("MaximumTemperatureMonomerNum", historyInfoArrayList.get(i).getHighTemperatureNumber()+"");//最高单体温度序号
                jsonObject.put("LowestTemperatureMonomer", new BigDecimal(String.valueOf(historyInfoArrayList.get(i).getLowTemperature())).doubleValue());//最低温度单体
                jsonObject.put("LowestTemperatureMonomerNum", historyInfoArrayList.get(i).getLowTemperatureNumber()+"");//最低温度单体序号
                jsonObject.put("FaultCode", historyInfoArrayList.get(i).getFaultCode());//故障码
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonArray.put(jsonObject);

            Log.e(TAG,url + ",上报故障信息的接口每一条数据分别是:" + jsonObject.toString());
        }
        Log.e(TAG,url  + ",onSuccess，Info0000000000:" + jsonArray.toString());

        // Wrapping the array in a RequestBody makes OkGo post raw JSON instead of form fields.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody mRequestBody = RequestBody.create(JSON, jsonArray.toString());

        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                /**headers--http头*/
                .headers("Nonce", parameter[0])
                .headers("Signature", parameter[1])
                .headers("TimeStamp", parameter[2])
                /**params--参数*/
                .upRequestBody(mRequestBody)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200) {

                            String mRawResult = response.body();
                            Log.e(TAG, url  + ",onSuccess，Info:" + mRawResult);

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response.body());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(response.code(), e.getMessage());
                                return;
                            }
                            // Success means the reply's Code field equals 1; optInt gives 0 when
                            // Code is missing, which counts as failure.
                            if (jsonObject.optInt("Code") == 1) {
                                listener.onSuccess(response.code(), "上报成功");
                                // The listener hears of success before the records are flagged, so
                                // code running inside onSuccess still sees them unflagged.
                                for (int i = 0; i < historyInfoArrayList.size(); i++) {
                                    historyInfoArrayList.get(i).setReportedData(true);
                                }
                            } else {
                                listener.onError(response.code(), jsonObject.optString("Message"));
                            }
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        listener.onError(response.code(), response.message());
                    }
                });
    }

    //上报数据和和设置数据
    public void SaveThingInfo(String Lng, String IotID, DeviceWorkInfo mInfo,HttpCallBack listener) {
        // Uploads one live-data snapshot as a single JSON object. It is built from the device's
        // run and set register lists plus its raw hex data string, and the same Code 1 rule as the
        // other uploads decides the outcome.
        String[] parameter = getHttpParameter();
        String url = strBASE_URL + "/api/v1/http2/SaveThingInfo";
        Log.e(TAG,url + ", httpRequest...");

        // Current register 41 carries an offset of 30000 in 0.1 steps, e.g. 30150 gives 150 × 0.1
        // = 15.0 and 29900 gives -10.0.
        double mFloatElectricity = (mInfo.getContentByteArrayByReadRun().get(41) - 30000) * 0.1;
        // Set registers 12 and 14 are compared as two-decimal texts after × 0.001, e.g. 3710
        // becomes "3.71". Only the two exact pairs below rescale the current, by 3.472 or 3.37;
        // any other pair leaves it unchanged.
        String str3710 = String.format(Locale.ENGLISH, "%.2f", mInfo.getContentByteArrayByReadSet().get(12) * 0.001f);
        String str3651 = String.format(Locale.ENGLISH, "%.2f", mInfo.getContentByteArrayByReadSet().get(14) * 0.001f);
        if ("3.71".equals(str3710) && "2.71".equals(str3651)) {
            mFloatElectricity = mFloatElectricity * 3.472;
        } else if ("3.72".equals(str3710) && "2.72".equals(str3651)) {
            mFloatElectricity = mFloatElectricity * 3.37;
        }

        JSONObject jsonObject = new JSONObject();
        //temperatureSensor--温度传感器个数
        int temperatureSensor = mInfo.getContentByteArrayByReadRun().get(50);
        if (temperatureSensor > 8) {
            temperatureSensor = 8;
        }
        try {
            jsonObject.put("IotId", IotID.trim());
            // The primary data is a hex string with 4 characters per value. Cells start at index
            // 0, so 16 cells in register 49 take characters 0 to 64. Temperatures start after 32
            // four-character slots at index 128, so 3 sensors take characters 128 to 140.
            jsonObject.put("SingleCellVoltage", mInfo.getPrimaryData().substring(0, mInfo.getContentByteArrayByReadRun().get(49) * 4));//单体电压
            jsonObject.put("BatteryTemperature", mInfo.getPrimaryData().substring(32 * 4, (32 + temperatureSensor) * 4));//电池温度

            // Total voltage register 40 is in 0.1 steps, e.g. 532 becomes 53.2.
            jsonObject.put("TotalBatteryVoltage", new BigDecimal(String.format(Locale.ENGLISH, "%.1f",
                    (double) mInfo.getContentByteArrayByReadRun().get(40) * 0.1)).doubleValue());//总电池电压
            jsonObject.put("CurrentData", mFloatElectricity);//电流
            // SOC register 42 is in tenths: getSOCData turns 850 into "85" and 855 into "85.5",
            // and BigDecimal keeps that text.
            jsonObject.put("Soc", new BigDecimal(getSOCData((float) mInfo.getContentByteArrayByReadRun().get(42) / 10.0f)));//SOC--
            jsonObject.put("MaximumMonomerVoltage", new BigDecimal(String.format(Locale.ENGLISH, "%.3f",
                    (float) mInfo.getContentByteArrayByReadRun().get(43) / 1000.000f)).doubleValue());//最高单体电压
            jsonObject.put("MinimumMonomerVoltage", new BigDecimal(String.format(Locale.ENGLISH, "%.3f",
                    (float) mInfo.getContentByteArrayByReadRun().get(44) / 1000.000f)).doubleValue());//最低单体电压
            // Both temperatures are stored with an offset of 40, e.g. 65 becomes 25.0.
            jsonObject.put("MaximumMonomerTemperature", (double) mInfo.getContentByteArrayByReadRun().get(45) - 40D);//单体最高温度
            jsonObject.put("MinimumMonomerTemperature", (double) mInfo.getContentByteArrayByReadRun().get(46) - 40D);//单体最低温度
            jsonObject.put("ChargeDischargeStatus", mInfo.getContentByteArrayByReadRun().get(47));//充放电状态
            // Remaining capacity is in tenths, e.g. 1234 becomes 123.4.
            jsonObject.put("BatteryRemainingCapacity", new BigDecimal(String.format(Locale.ENGLISH, "%.3f",
                    (float) mInfo.getContentByteArrayByReadRun().get(48) * 0.1)).doubleValue());//电池剩余容量
            jsonObject.put("BatteriesNumber", mInfo.getContentByteArrayByReadRun().get(49));//电池串数
            jsonObject.put("BatteryTemperatureSensorsNumber", temperatureSensor);//电池温感数量
            jsonObject.put("NumberBatteryCycles", mInfo.getContentByteArrayByReadRun().get(51));//电池充放循环次数

            jsonObject.put("BalancedState", mInfo.getContentByteArrayByReadRun().get(52));//电池均衡状态
            jsonObject.put("ChargingMOSStatus", mInfo.getContentByteArrayByReadRun().get(53));//充电MOS状态
            jsonObject.put("DischargeMOSState", mInfo.getContentByteArrayByReadRun().get(54));//放电MOS状态
            // Average voltage and voltage difference are thousandths, rounded to three decimals,
            // e.g. 3300 becomes 3.3.
            jsonObject.put("AverageVoltage", new BigDecimal(String.format(Locale.ENGLISH,"%.3f",(float)mInfo.getContentByteArrayByReadRun().get(55) / 1000.000f)).doubleValue());//均衡平均电压
            jsonObject.put("DifferentialPressure", new BigDecimal(String.format(Locale.ENGLISH,"%.3f",(float)mInfo.getContentByteArrayByReadRun().get(56) / 1000.000f)).doubleValue());//均衡压差
            jsonObject.put("Power", new BigDecimal(String.format(Locale.ENGLISH,"%.3f",(float)mInfo.getContentByteArrayByReadRun().get(57))).doubleValue());//功率
            jsonObject.put("FaultState1", mInfo.getContentByteArrayByReadRun().get(58));//故障状态1
            jsonObject.put("FaultState2", mInfo.getContentByteArrayByReadRun().get(59));//故障状态2
            jsonObject.put("FaultState3", mInfo.getContentByteArrayByReadRun().get(60));//故障状态3
            jsonObject.put("FaultState4", mInfo.getContentByteArrayByReadRun().get(61));//故障状态4
            // When the mileage hex string is empty, all four extended fields go out as zero.
            // Otherwise mileage is hex in tenths, e.g. "03E8" is 1000 and becomes 100.0, and the
            // equalization state is parsed from hex as well.
            if (!mInfo.getStrLiChengHex().equalsIgnoreCase("")) {
                jsonObject.put("RemainingMileage", new BigDecimal(String.format(Locale.ENGLISH,"%.3f",Integer.parseInt(mInfo.getStrLiChengHex(), 16) / 10f)).doubleValue());//剩余里程
                jsonObject.put("ActiveEqualizationState", Integer.parseInt(mInfo.getStrJunHengOpenHex(), 16));//主动均衡状态
                jsonObject.put("EqualizeCurrent", mInfo.getFJunHengDianLiu());//均衡电流
                jsonObject.put("BalancedPosition", mInfo.getIJunHengWeiZhi());//均衡位置
            } else {
                jsonObject.put("RemainingMileage", Double.valueOf("0"));//剩余里程
                jsonObject.put("ActiveEqualizationState", 0);//主动均衡状态
                jsonObject.put("EqualizeCurrent", Double.valueOf("0"));//均衡电流
                jsonObject.put("BalancedPosition", 0);//均衡位置
            }
            jsonObject.put("ReservedSignal4", 0);//预留信号4
            jsonObject.put("ReservedSignal5", 0);//预留信号5
            jsonObject.put("ReservedSignal6", 0);//预留信号6
            jsonObject.put("ReservedSignal7", 0);//预留信号7
            jsonObject.put("ReservedSignal8", 0);//预留信号8
            // Rated capacity comes from set register 0 in tenths with one decimal, e.g. 1000
            // becomes 100.0.
            jsonObject.put("RatedCapacity", new BigDecimal(String.format(Locale.ENGLISH,"%.1f",(float)mInfo.getContentByteArrayByReadSet().get(0) / 10.000f)).doubleValue());//额定容量
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Log.e(TAG,url + ",onSuccess，Info0000000000:" + jsonObject.toString());
        RequestBody mRequestBody = RequestBody.create(JSON, jsonObject.toString());

        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                /**headers--http头*/
                .headers("Nonce", parameter[0])
                .headers("Signature", parameter[1])
                .headers("TimeStamp", parameter[2])
                /**params--参数*/
                .upRequestBody(mRequestBody)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200) {
                            String mRawResult = response.body();
                            Log.e(TAG, url  + ",onSuccess，Info:" + mRawResult);

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response.body());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(response.code(), e.getMessage());
                                return;
                            }

                            if (jsonObject.optInt("Code") == 1) {
                                listener.onSuccess(response.code(), "上报成功");
                            } else {
                                listener.onError(response.code(), jsonObject.optString("Message"));
                            }
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        listener.onError(response.code(), response.message());
                    }
                });
    }

    //上报设备信息
    public void SaveThing(String Lng, String DeviceName,String IotId, String Mac, String SoftwareVersion,
                          String HardwareVersion, String MachineCode, String ManufactureDate, String ProductId,
                          int ThingType, String BleVersion, String BleType,HttpCallBack listener) {
        // Reports device identity and version data as form fields. Status is always sent as true,
        // and Lng travels as a form field here rather than as a header.
        String[] parameter = getHttpParameter();
        String url = strBASE_URL + "/api/v1/http2/SaveThing";
        Log.e(TAG,url + ", httpRequest...");

        String strEquipmentData = "00000000000000000000000000000000000000000000000000000000000000";
        // An empty MachineCode is sent as "--"; a non-empty one goes out unchanged.
        String mMachineCode;
        if (!hexStringToBytes(strEquipmentData).toString().equalsIgnoreCase(MachineCode)) {
            if (MachineCode.equalsIgnoreCase("")) {
                mMachineCode = "--";
            } else {
                mMachineCode = MachineCode;
            }
        } else {
            mMachineCode = MachineCode;
        }

        // The hardware version is reversed character by character before sending, e.g. "A1B2"
        // becomes "2B1A".
        StringBuilder sb = new StringBuilder(HardwareVersion);


        Log.e(TAG, "SaveThing: "+SoftwareVersion+"    " + SoftwareVersion.equalsIgnoreCase("11_221117_H003") );

        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                /**headers--http头*/
                .headers("Nonce", parameter[0])
                .headers("Signature", parameter[1])
                .headers("TimeStamp", parameter[2])
                /**params--参数*/
                .params("Lng", Lng)
                .params("IotId", IotId.trim())
                .params("Mac", Mac)
                .params("Status", true)
                .params("SoftwareVersion", SoftwareVersion)
                .params("HardwareVersion", sb.reverse().toString())
                .params("MachineCode", mMachineCode)
                .params("ManufactureDate", ManufactureDate)
                .params("ThingType", ThingType)
                .params("DeviceName",DeviceName)
                .params("productId",ProductId)
                .params("BleVersion",BleVersion)
                .params("BleType",BleType)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200) {
                            String mRawResult = response.body();
                            Log.e(TAG, url  + ",onSuccess，Info:" + mRawResult);

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response.body());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(response.code(), e.getMessage());
                                return;
                            }

                            if (jsonObject.optInt("Code") == 1) {
                                listener.onSuccess(response.code(), "上报成功");
                            } else {
                                listener.onError(response.code(), jsonObject.optString("Message"));
                            }
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        listener.onError(response.code(), response.message());
                        Log.e(TAG,url  + "onError: 错误信息"+response.code()+"        "+response.message());
                    }
                });

    }
    /**
     * 获取APP状态
     */
    public void getAPPStateLink() {
        // Asks a separate control endpoint whether the app may keep running. A reply with Code 999
        // and Data 1, 2 or 3 ends the app's own process at once; every other outcome, including
        // HTTP errors and unparsable bodies, is only logged. Nothing is reported back to the
        // caller.
        String[] parameter = getHttpParameter();
        String url = "http://app-control.example/api/v1/http2/checklimit";
        Log.e(TAG,url + ", httpRequest...");
        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                /**headers--http头*/
                .headers("Nonce", parameter[0])
                .headers("Signature", parameter[1])
                .headers("TimeStamp", parameter[2])
                /**params--参数*/
                .params("AccessId", 2)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200) {
                            String mRawResult = response.body();
                            Log.e(TAG, url  + ",onSuccess，Info:" + mRawResult);

                            try {
                                JSONObject mJsonACK = new JSONObject(mRawResult);
                                int mCode = mJsonACK.optInt("Code");
                                String mMessage = mJsonACK.optString("Message");
                                int mData = mJsonACK.optInt("Data");

                                if (mCode == 999) {
                                    if (mData == 1 || mData == 2 || mData == 3) {
                                        // killProcess on the app's own pid ends it immediately,
                                        // without any lifecycle callbacks running.
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                } else {
                                    Log.e(TAG, url  + "应用未控权，能正常使用！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        } else {
                            Log.e(TAG, url  + ",response" + "" + ",code:" + response.code() + "，Info:" + response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e(TAG, url  + ",onError" + "" + ",code:" + response.code() + "，Info:" + response.message());
                    }


                });
    }

    /**
     * 发送邮件
     */
    public void sendEmailFile(Context _context,
            String _subject, String _body, String _toAddress, String _toName,
            String _attachmentFileName, File _file) {
        // The send time is appended to the body, so each mail shows when it was sent; the pattern
        // uses the default locale and time zone.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String mDate = mSimpleDateFormat.format(new Date());

        String[] parameter = getHttpParameter();
        String url = "https://www.battery-cloud.example/api/V1/SendMail/Send";
        Log.e(TAG,url + ", httpRequest...");
        // The attachment, recipients and SMTP connection settings all travel as form fields for
        // the server to relay the mail. The outcome reaches the app only through a broadcast.
        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                /**headers--http头*/
                .headers("Nonce", parameter[0])
                .headers("Signature", parameter[1])
                .headers("TimeStamp", parameter[2])
                /**params--参数*/
                .params("subject", _subject)
                .params("body", _body + mDate)
                .params("toAddress", _toAddress)//toAddress:目标邮箱
                .params("toName", _toName)//toName:显示目标邮箱名称
                .params("attachmentFileName", _attachmentFileName)
                .params("file", _file)//日志文件
                .params("Host", "smtp.qiye.aliyun.com")
                .params("IsSSL", 1)
                .params("Port", 465)
                .params("FromName", "sender@mail.example")//FromName:发送邮箱
                .params("UserName", "sender@mail.example")//UserName:发送邮箱
                .params("Password", "YOUR_MAIL_PASSWORD")//发送邮箱授权密码
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200) {
                            String mRawResult = response.body();
                            Log.e(TAG, url  + ",onSuccess，Info:" + mRawResult);

                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response.body());

                                if (jsonObject.optInt("Code") == 1) {
                                    // The result is the BROADCAST_SEND_E_MAIL_REPLY broadcast with
                                    // boolean extra REPLY, limited to this app by setPackage.
                                    // REPLY is true only for HTTP 200 with Code 1; every other
                                    // path, including parse failures and transport errors, sends
                                    // false.
                                    _context.sendBroadcast(new Intent("BROADCAST_SEND_E_MAIL_REPLY").putExtra("REPLY", true).setPackage(_context.getPackageName()));
                                } else {
                                    _context.sendBroadcast(new Intent("BROADCAST_SEND_E_MAIL_REPLY").putExtra("REPLY", false).setPackage(_context.getPackageName()));
                                    Log.e(TAG, url  + ",onError" + "" + ",code:" + response.code() + "，Info:" + response.message());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                _context.sendBroadcast(new Intent("BROADCAST_SEND_E_MAIL_REPLY").putExtra("REPLY", false).setPackage(_context.getPackageName()));
                            }
                        } else {
                            _context.sendBroadcast(new Intent("BROADCAST_SEND_E_MAIL_REPLY").putExtra("REPLY", false).setPackage(_context.getPackageName()));
                            Log.e(TAG, url  + ",onError" + "" + ",code:" + response.code() + "，Info:" + response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        _context.sendBroadcast(new Intent("BROADCAST_SEND_E_MAIL_REPLY").putExtra("REPLY", false).setPackage(_context.getPackageName()));
                        Log.e(TAG, url  + ",onError" + "" + ",code:" + response.code() + "，Info:" + response.message());
                    }
                });
    }

    private void checkLimit(int mCode) {
        Random mRandom = new Random();
        int mRandomInt = mRandom.nextInt(10);
    }

    /**
     * Builds the per-request auth triple: a nonce from 0 to 9998, the current time in milliseconds
     * and a fixed salt are sorted, joined and hashed with SHA-1. It returns nonce, signature hex
     * and timestamp in that order, which the request methods map to the Nonce, Signature and
     * TimeStamp headers.
     */
    public String[] getHttpParameter() {
        String[] dataResult = new String[3];

        Random mRandom = new Random();
        int temp = mRandom.nextInt(9999);
        String mRandomInt = "" + temp;

        long mMilliSecond = System.currentTimeMillis();
        String mSecond = mMilliSecond + "";

        String regex = "YOUR_SIGNATURE_SALT";

        String[] mRESTfulHttpParameter = new String[3];
        mRESTfulHttpParameter[0] = mSecond;
        mRESTfulHttpParameter[1] = mRandomInt;
        mRESTfulHttpParameter[2] = regex;

        // The sort compares strings, not numbers, so a nonce "42" comes after a timestamp "123456"
        // because '4' sorts above '1'.
        Arrays.sort(mRESTfulHttpParameter);
        String mConnectString = "";
        for (int i = 0; i < mRESTfulHttpParameter.length; i++) {
            mConnectString += mRESTfulHttpParameter[i];
        }

        // If SHA-1 were unavailable, the signature would stay an empty string and the request
        // would still be sent.
        String mEncrypt = "";
        try {
            mEncrypt = getSha1(mConnectString.getBytes());
        } catch (NoSuchAlgorithmException mENoSuchAlgorithmException) {
            mENoSuchAlgorithmException.printStackTrace();
        }

        dataResult[0] = mRandomInt;
        dataResult[1] = mEncrypt;
        dataResult[2] = mSecond;

        for (int j = 0; j < dataResult.length; j++) {
            Log.e(TAG, "getHttpParameter: " + dataResult[j]);
        }

        return dataResult;
    }

    /**
     * Hashes the bytes with SHA-1 and returns 40 lowercase hex characters. Adding 0x100 before
     * toString(16) forces three digits so that substring(1) keeps a leading zero, e.g. byte 0x0A
     * gives 266, then "10a", then "0a".
     */
    public String getSha1(byte[] bResult) throws NoSuchAlgorithmException {
        MessageDigest mMessageDigest = MessageDigest.getInstance("SHA1");

        bResult = mMessageDigest.digest(bResult);

        String strResult = bytesToHexString(bResult);

        //Create Hex String
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bResult.length; i++) {
            hexString.append(
                    Integer.toString((bResult[i] & 0xff) + 0x100, 16).substring(1));
        }

        return hexString.toString();
    }

    /**
     * Uses the same two-digit lowercase encoding, e.g. {5, -1} becomes "05ff"; null or empty input
     * returns null.
     */
    public String bytesToHexString(byte[] _Source) {
        StringBuilder builder = new StringBuilder("");
        if (_Source != null && _Source.length > 0) {
            String buf;
            for (int i = 0; i < _Source.length; i++) {
                buf = Integer.toHexString(_Source[i] & 0xFF);
                if (buf.length() < 2) {
                    builder.append(0);
                }
                builder.append(buf);
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Null or empty input gives null. Otherwise the text is upper-cased and each pair of
     * characters becomes one byte, e.g. "1a2B" gives {0x1A, 0x2B}; an odd final character is
     * dropped by the integer halving.
     */
    public static byte[] hexStringToBytes(String _hexString) {
        if (((_hexString == null) || _hexString.equals(""))) {
            return null;
        } else {
            _hexString = _hexString.toUpperCase();
            final byte[] resultBytes = new byte[_hexString.length() / 2];
            final char[] mHexCharacters = _hexString.toCharArray();
            for (int i = 0; i < resultBytes.length; i++) {
                resultBytes[i] = (byte) (charToByte(mHexCharacters[i * 2]) << 4 | charToByte(mHexCharacters[i * 2 + 1]));
            }
            return resultBytes;
        }
    }

    /**
     * Returns the character's position in the uppercase digit table, e.g. 'C' gives 12. Lowercase
     * input must be upper-cased first, as hexStringToBytes does, and characters outside the table
     * give -1.
     */
    public static byte charToByte(char _char) {
        return (byte) "0123456789ABCDEF".indexOf(_char);
    }

    //返回SOC数据
    public static String getSOCData(Float _socRlt) {
        // Whole values print without a decimal, e.g. 85.0f gives "85". Others round half up to one
        // decimal, e.g. 85.25f gives "85.3".
        String mResult = "";
        if (Math.round(_socRlt) - _socRlt == 0) {
            mResult = (Math.round(_socRlt)) + "";
        } else {
            mResult = new BigDecimal(_socRlt).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "";
        }
        return mResult;
    }

    /**
     * Accepts a date only when its length matches and parsing then re-formatting reproduces the
     * exact text. The lenient parser rolls a month of 13 into the next year, so the re-formatted
     * text differs and the date is rejected; unparsable text also returns false.
     */
    public static boolean isLegalDate(int length, String sDate, String simpleDateFormatValue) {
        int legalLen = length;
        if ((sDate == null) || (sDate.length() != legalLen)) {
            return false;
        }
        DateFormat formatter = new SimpleDateFormat(simpleDateFormatValue);
        try {
            Date date = (Date) formatter.parse(sDate);
            return sDate.equals(formatter.format(date));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * code is the HTTP status for network replies and 1 or 0 for firmware downloads. onError's
     * message is the HTTP status text, the server Message, the JSON parser's message or a fixed
     * text, depending on the path.
     */
    public interface HttpCallBack {

        void onSuccess(int code, Object obj);

        void onError(int code, String errorMsg);
    }

}
