/*
 * Starts the cloud IoT SDK, registers native page routes, and turns cloud downstream messages and
 * LAN panel notifications into EventBus posts and broadcasts. Hex payloads from the device go
 * through SyncData, which buffers the text and cuts out CRC-checked frames for DataAnalysisHelper.
 * Outgoing commands are built as property-request beans, serialized with Gson and sent through the
 * panelDevice field, which some send methods replace and others reuse. Other classes reach this
 * shared state through getInstance, so every helper here assumes onCreate has already run.
 */
package com.inuker.bluetooth.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.routerexternal.RouterExternal;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.bundle.BundleManager;
import com.aliyun.iot.aep.sdk.framework.bundle.PageConfigure;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.google.gson.Gson;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.data.AliDevicedataBean;
import com.inuker.bluetooth.data.AliResultData;
import com.inuker.bluetooth.data.BaseVolume;
import com.inuker.bluetooth.data.CheckBLEVersion;
import com.inuker.bluetooth.data.DataAnalysisHelper;
import com.inuker.bluetooth.data.DevModelInfo;
import com.inuker.bluetooth.data.DeviceOTAStatusRefresh;
import com.inuker.bluetooth.data.DeviceWorkInfo;
import com.inuker.bluetooth.data.MessageInfo;
import com.inuker.bluetooth.data.OTAReportInfo;
import com.inuker.bluetooth.data.RequestPropertiesBean;
import com.inuker.bluetooth.data.RequestPropertiesBean2;
import com.inuker.bluetooth.data.RequestPropertiesVarBean;
import com.inuker.bluetooth.data.ResultFirmwareInfo;
import com.inuker.bluetooth.data.ResultStatus;
import com.inuker.bluetooth.data.SeletDevicetypeBean;
import com.inuker.bluetooth.data.SyncViewBean;
import com.inuker.bluetooth.data.SyncViewList;
import com.inuker.bluetooth.http.HttpVolume;
import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.inuker.bluetooth.util.SDKInitHelper;
import com.inuker.bluetooth.util.SendDataUtil;
import com.inuker.bluetooth.util.TCPClientS;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.zalleLia.data.WIFIMessageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function1;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single Application object that holds the shared SDK, send, scan and preference state used across
 * the app.
 */
public class DemoApplication extends AApplication  {
    /**
     * Application context, assigned in onCreate only after intsdk has returned, so nothing reached
     * from intsdk can read it yet.
     */
    private Context context;
    private static final String TAG = "DemoApplication";
    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static DemoApplication demoApplication;
    /**
     * Device handle used by the property methods; onComplete callbacks log panelDevice.getIotId(),
     * which reads this field when the callback runs, not when the request was made.
     */
    PanelDevice panelDevice;
    public static DemoApplication getInstance() {
        return demoApplication;
    }
    /**
     * Serializer for the request beans in setProperties, setProperties2 and setPropertiesVar;
     * created in onCreate before any of them can run.
     */
    private Gson gson;
    public String aligujianbanben="";
    /**
     * Filled by getProperties and compared with tcpdevicename to decide whether a command goes out
     * over local TCP.
     */
    public String alidevicename="";//阿里云设备名
    /**
     * Read together with tcpdevicename by runnableSendData and passed to SendDataUtil by
     * StartSendDataByIotIdTimeOut.
     */
    public boolean istcpmode=false ;//标识是否是tcp控制模式
    public String tcpdevicename="";
    public List<AliDevicedataBean> aliDevicedataBeanList=new ArrayList<AliDevicedataBean>();
    public List<SeletDevicetypeBean> seletDevicetypeBeans=new ArrayList<SeletDevicetypeBean>();
    public SearchResult nowSelectDevice= null;
    @Override
    public void onCreate() {
        super.onCreate();
        gson = new Gson();
        demoApplication = this;
        pref = getSharedPreferences("XlinkOfficiaDemo", MODE_PRIVATE);
        // Passing true lets intsdk continue past its first check; the process-name check inside it
        // still applies.
        intsdk(true);//阿里初始化
        context = this.getApplicationContext();
        // Set after SDK startup, so code run inside intsdk sees whatever value PACKAGE_NAME held
        // before.
        Constants.PACKAGE_NAME=this.getPackageName();
    }

    /**
     * Returns at once when b is false. It also returns when the current process name differs from
     * the package name, so SDK setup, channel listeners, OkGo and the region registration happen
     * only in the main process, even though onCreate runs in every process.
     */
    public void intsdk(boolean b){
        if (!b) {
            return;
        }
        String processName = this.getPackageName();
        String curProcName = ThreadTools.getProcessName(this, Process.myPid());
        if (!processName.equals(curProcName)) {
            return;
        }
        // The bundle name is set before SDKInitHelper.init and before the bundle routes are
        // registered below.
        ConfigManager.getInstance().setBundleName("com.inuker.bluetooth.daliy");
        SDKInitHelper.init(this);
        // 基于路由框架完成BUNDLE的自动注册
        BundleManager.init(this, new BundleManager.OnRegisterListener() {
            @Override
            public void onRegisterFinished(Application application, PageConfigure configure) {
                // 为原生页面注册路由
                if (configure == null || configure.navigationConfigures == null) {
                    return;
                }

                List<String> nativeUrls = new ArrayList<String>();
                List<PageConfigure.NavigationConfigure> nativeCodeConfigures = new ArrayList<PageConfigure.NavigationConfigure>();
                Iterator<PageConfigure.NavigationConfigure> iter = configure.navigationConfigures.iterator();
                while (iter.hasNext()) {
                    PageConfigure.NavigationConfigure c = iter.next();
                    if (c.navigationCode == null || c.navigationCode.isEmpty() ||
                            c.navigationIntentUrl == null || c.navigationIntentUrl.isEmpty()) {
                        continue;
                    }

                    // The copy carries the four fields NativeUrlHandler reads; the handler keeps
                    // this copy, not the entry from the configuration list.
                    PageConfigure.NavigationConfigure nativeCodeConfigure = new PageConfigure.NavigationConfigure();
                    nativeCodeConfigure.navigationCode = c.navigationCode;
                    nativeCodeConfigure.navigationIntentUrl = c.navigationIntentUrl;
                    nativeCodeConfigure.navigationIntentAction = c.navigationIntentAction;
                    nativeCodeConfigure.navigationIntentCategory = c.navigationIntentCategory;
                    nativeCodeConfigures.add(nativeCodeConfigure);

                    // 注册工程接口的URL
                    nativeUrls.add(nativeCodeConfigure.navigationIntentUrl);

                    ALog.d("BundleManager", "register-native-page: " + c.navigationCode + ", " + c.navigationIntentUrl);

                    RouterExternal.getInstance().registerNativeCodeUrl(nativeCodeConfigure.navigationCode, nativeCodeConfigure.navigationIntentUrl);
                    // 注册原生页面
                    RouterExternal.getInstance().registerNativePages(Collections.singletonList(nativeCodeConfigure.navigationIntentUrl), new NativeUrlHandler(nativeCodeConfigure));
                }
            }
        });
        // Any language code containing "de" selects de-DE and every other language selects en-US;
        // for example "de" gives de-DE and "zh" gives en-US.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.contains("de")) {
            IoTSmart.setLanguage("de-DE");
        } else {
            IoTSmart.setLanguage("en-US");
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Downstream and connection listeners are registered once per main-process start;
        // registering again would add a second set.
        bindChannel();
        initOkGo();
        // The region is registered only while SELECT_AREA_INFO has no saved value;
        // registerByCountry stores the area name, so later launches skip this call.
        if(this.getValueBySharedPreferences("SELECT_AREA_INFO").equals("")){
            registerByCountry(null);
        }
        // Bluetooth context and data-analysis setup come last, after the channel and HTTP client
        // exist.
        BluetoothContext.set(this);
        DataAnalysisHelper.Companion.initDataInfo(this,this);
    }
    /**
     * Ends the whole VM with status 0; activities are not finished first.
     */
    public void exit() {
        System.exit(0);
    }
    /**
     * Maps any language containing "zh" to "cn" and everything else to "en"; the explicit "en"
     * branch gives the same result as the fallback.
     */
    public String getLanguage() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.contains("zh"))
            return "cn";
        else if (language.contains("en"))
            return "en";
        return "en";
    }
    /**
     * A null country falls back to a fixed mainland-China entry (code 86, CN, CHN). The area name
     * is saved before setCountry runs, so the saved value is present even if the SDK callback
     * never fires.
     */
    public void registerByCountry(IoTSmart.Country inCountry) {
        IoTSmart.Country country = inCountry;
        if(country == null){
            country = new IoTSmart.Country();
            country.areaName = "中国大陆";
            country.code = "86";
            country.domainAbbreviation = "CN";
            country.isoCode = "CHN";
            country.pinyin = "ZhongGuoDaLu";
        }
        this.saveValueBySharedPreferences("SELECT_AREA_INFO",country.areaName);
        // The callback only logs whether a restart is needed; nothing here restarts the app.
        IoTSmart.setCountry(country, new IoTSmart.ISetCountryCallback() {

            @Override
            public void onResult(boolean b) {
                if (b) {
                    // 需要重启App才能生效
                    Log.e("registerByCountry","registerByCountry,需要重启APP！！！");
                } else {
                    // 立即生效,不需要重启App
                    Log.e("registerByCountry","registerByCountry,不需要重启！！！");
                }
            }
        });
    }
    /**
     * Registers the cloud downstream listener that classifies each payload by substring and posts
     * a WIFIMessageInfo, plus a connection listener that only logs.
     */
    public void bindChannel() {
        //阿里下行
        MobileChannel.getInstance().registerDownstreamListener(false, new IMobileDownstreamListener() {
            @Override
            public void onCommand(String topic, String s) {
                ALog.e(TAG,"数据下行记录，Topic = " + topic + ", data=" + s);
                // For an unknown iotId a DeviceWorkInfo is put into the shared state map before
                // SyncData runs, so the map already holds an entry when the frames are parsed.
                if (s.indexOf("WIFI_Band") >= 0) {
                    AliResultData aliResultData = JSON.parseObject(s.toString(), AliResultData.class);
                    String strMessage = aliResultData.getItems().getWIFI_Band().getValue();
                    if (DataAnalysisHelper.Companion.getDeviceStateMap().get(aliResultData.getIotId())==null) {
                        DeviceWorkInfo deviceWorkInfo =new DeviceWorkInfo(aliResultData.getIotId());
                        DataAnalysisHelper.Companion.getDeviceStateMap().put(aliResultData.getIotId(),deviceWorkInfo);
                    }
                    SyncData(aliResultData.getIotId(),strMessage);
                    // SyncData has already taken the value, so frame parsing happens whether or
                    // not this event is posted. A value shorter than 8 characters is not posted.
                    if(strMessage.startsWith("51100F05")){
                        WIFIMessageInfo messageInfo =new WIFIMessageInfo(20752,aliResultData.getIotId());
                        messageInfo.setObjects(strMessage);
                        EventBus.getDefault().post(messageInfo);
                    }
                }else if(s.indexOf("SYNC_DATA_DOWN")>=0){
                    // SYNC_DATA_DOWN holds JSON as a string value, so it is parsed a second time
                    // into SyncViewList before being posted with code 62464.
                    SyncViewBean syncViewBean = JSON.parseObject(s, SyncViewBean.class);
                    String iotID = syncViewBean.getIotId();
                    String strSYNC_INFO =  syncViewBean.getItems().getSYNC_DATA_DOWN().getValue();
                    SyncViewList aliResultData = JSON.parseObject(strSYNC_INFO, SyncViewList.class);
                    WIFIMessageInfo messageInfo =new WIFIMessageInfo(62464,iotID);
                    messageInfo.setObjects(aliResultData);
                    EventBus.getDefault().post(messageInfo);
                }else if(s.indexOf("status")>=0){
                    // Status 1 is posted at once with code 61440 and cancels any delayed post
                    // waiting for that iotId; any other value goes through deviceState and is
                    // posted only if no status 1 arrives within 10 seconds.
                    ResultStatus aliResultData = JSON.parseObject(s.toString(), ResultStatus.class);
                    String iotID =   aliResultData.getIotId();
                    int strMessage=aliResultData.getStatus().getValue();

                    if (strMessage==1){
                        WIFIMessageInfo messageInfo =new WIFIMessageInfo(61440,iotID);
                        messageInfo.setBlParam(strMessage==1?true:false);
                        messageInfo.setIParam(strMessage);
                        EventBus.getDefault().post(messageInfo);
                        // The pending runnable is removed from the handler before its map entry,
                        // so it cannot fire after the device has reported status 1.
                        if (deviceState.get(iotID) != null){
                            handler.removeCallbacks(deviceState.get(iotID));
                            deviceState.remove(iotID);
                        }
                    }else {
                        deviceState(iotID,strMessage);
                    }
                }else if(s.indexOf("Version_WiFi_To_App")>=0){
                    CheckBLEVersion version = JSON.parseObject(s, CheckBLEVersion.class);
                    String iRotId= version.getIotId();
                    WIFIMessageInfo messageInfo =new WIFIMessageInfo(65297,iRotId);
                    messageInfo.setObjects(version);
                    EventBus.getDefault().post(messageInfo);
                }else if(s.indexOf("\"operation\":\"Bind\"")>=0){
                    try {
                        JSONObject devinfo = new JSONObject(s).optJSONObject("value");
                        String iotID = devinfo.optString("iotId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if(s.indexOf("\"operation\":\"Unbind\"")>=0){
                    try {
                        JSONObject devinfo = new JSONObject(s).optJSONObject("value");
                        // optString returns an empty string when a key is absent, so the post and
                        // the log still run with empty values.
                        String iotID = devinfo.optString("iotId");
                        String DeviceName = devinfo.optString("deviceName");

                        // Unbind is posted with code 61952 and blParam false.
                        WIFIMessageInfo messageInfo =new WIFIMessageInfo(61952,iotID);
                        messageInfo.setBlParam(false);
                        EventBus.getDefault().post(messageInfo);
                        ALog.e(TAG,"解绑设备 "+DeviceName);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if(s.indexOf("upgradeStatus")>=0){
                    // The whole refresh object is posted with code 65521; receivers read it from
                    // the objects slot.
                    DeviceOTAStatusRefresh aliResultData = JSON.parseObject(s.toString(), DeviceOTAStatusRefresh.class);
                    String iotID =   aliResultData.getIotId();
                    WIFIMessageInfo messageInfo =new WIFIMessageInfo(65521,iotID);
                    messageInfo.setObjects(aliResultData);
                    EventBus.getDefault().post(messageInfo);
                }else if(s.indexOf("Dev_Mcu_Ota_Report")>=0){
                    Log.e(TAG,"服务器上报：mcu升级进度");
                    // The report value is itself a JSON string, so it is parsed again into
                    // OTAReportInfo before being posted with code 65522.
                    DevModelInfo devModelInfo = JSON.parseObject(s.toString(), DevModelInfo.class);
                    String iotID =   devModelInfo.getIotId();
                    OTAReportInfo  otaReportInfo =JSON.parseObject(devModelInfo.getItems().getDev_Mcu_Ota_Report().getValue(), OTAReportInfo.class);
                    WIFIMessageInfo messageInfo =new WIFIMessageInfo(65522,iotID);
                    messageInfo.setObjects(otaReportInfo);
                    EventBus.getDefault().post(messageInfo);
                }
            }

            @Override
            public boolean shouldHandle(String topic) {
                // Accepts every topic, so messages are told apart only by the text of the payload.
                return true;
            }
        });

        // The connection listener only logs the new state; no reconnect or UI update happens here.
        MobileChannel.getInstance().registerConnectListener(true, new IMobileConnectListener() {
            @Override
            public void onConnectStateChange(MobileConnectState connectState) {
                ALog.e(TAG, "通道状态变化，state=" + connectState);
            }
        });
    }


    /**
     * Called once from intsdk, so the HTTP client is configured only in the main process; cookies
     * are kept in a database store and survive restarts.
     */
    private void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //使用数据库保持cookie，如果cookie不过期，则一直有效
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));

        OkGo.getInstance().init(this)                           //必须调用初始化
                .setOkHttpClient(builder.build())               //必须设置OkHttpClient
                .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式，不使用缓存
                .setCacheTime(-1L)                              //全局统一缓存时间，永不过期
                .setRetryCount(3);                              //全局统一超时重连次数
    }
    /**
     * Records the device name for the TCP comparison and replaces panelDevice with a new handle
     * for iotId. The property read is issued right after init in the same call, and only a reply
     * containing Dev_Mcu_Ota_Report produces a post.
     */
    public void getProperties(String iotId, String strDevicename) {
        alidevicename=strDevicename;
        panelDevice = new PanelDevice(iotId);
        panelDevice.init(this, initCallback);
        panelDevice.getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object o) {
                Log.e(TAG, panelDevice.getIotId() + "，获取物的属性，结果：" + success+",o:"+o);
                try {
                    // The callback object is read as JSON text with the properties under "data"; a
                    // JSONException is only logged and nothing is posted.
                    JSONObject jsonObject = new JSONObject(o.toString());
                    String strString2 = jsonObject.optString("data");
                    DevModelInfo.ItemsBean itemsBean = JSON.parseObject(strString2, DevModelInfo.ItemsBean.class);
                    String iotID = iotId;
                    if (strString2.indexOf("Dev_Mcu_Ota_Report") >= 0) {
                        OTAReportInfo otaReport = JSON.parseObject(itemsBean.getDev_Mcu_Ota_Report().getValue(), OTAReportInfo.class);
                        int upgrade_state = otaReport.getUpgrade_state();
                        // The upgrade state comes from the report value, while the timestamp comes
                        // from Dev_Mcu_Ota_State; receivers get the state in iParam and the time
                        // in lParam under code 62976.
                        long otaUpStateTime =  itemsBean.getDev_Mcu_Ota_State().getTime();
                        WIFIMessageInfo messageInfo = new WIFIMessageInfo(62976, iotID);
                        messageInfo.setIParam(upgrade_state);
                        messageInfo.setLParam( otaUpStateTime);
                        EventBus.getDefault().post(messageInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Subscribes to every event of the handle passed in, not the panelDevice field. Only
     * notifications for strIotId on "/app/down/thing/properties" are handled; anything else is
     * only logged. The dispatch follows the same first-match order as bindChannel, with an extra
     * WiFi_To_APP branch.
     */
    public void regiestneiwangdata(PanelDevice panelDevice, String strIotId) {
        panelDevice.subAllEvents(new IPanelEventCallback() {
            @Override
            public void onNotify(String iotId, String notifyPath, Object content) {
                Log.e(TAG, "regiestneiwangdata onNotify: "+ iotId+"+++++"+notifyPath+"//////"+content);
                if ((iotId.equals(strIotId))&&("/app/down/thing/properties".equals(notifyPath))) {
                    String strMessage = content.toString();
                    // Unlike the cloud path, this WIFI_Band branch only feeds SyncData and posts
                    // no prefix event.
                    if (strMessage.indexOf("WIFI_Band") >= 0) {
                        AliResultData aliResultData = JSON.parseObject(strMessage.toString(), AliResultData.class);
                        String strWIFI_Band = aliResultData.getItems().getWIFI_Band().getValue();
                        if (DataAnalysisHelper.Companion.getDeviceStateMap().get(aliResultData.getIotId())==null) {
                            DeviceWorkInfo deviceWorkInfo =new DeviceWorkInfo(aliResultData.getIotId());
                            DataAnalysisHelper.Companion.getDeviceStateMap().put(aliResultData.getIotId(),deviceWorkInfo);
                        }
                        SyncData(aliResultData.getIotId(),strWIFI_Band);

                    }else if(strMessage.indexOf("WiFi_To_APP")>=0){
                        Log.e(TAG,"服务器上报内网：透传数据WiFi_To_APP");
                        AliResultData aliResultData = JSON.parseObject(strMessage.toString(), AliResultData.class);
                        String strMessageInfo = aliResultData.getItems().getWiFi_To_APP().getValue();
                        if (DataAnalysisHelper.Companion.getDeviceStateMap().get(aliResultData.getIotId())==null) {
                            DeviceWorkInfo deviceWorkInfo =new DeviceWorkInfo(aliResultData.getIotId());
                            DataAnalysisHelper.Companion.getDeviceStateMap().put(aliResultData.getIotId(),deviceWorkInfo);
                        }
                        SyncData(aliResultData.getIotId(),strMessageInfo);
                        // The prefix test runs after SyncData has already buffered the value, so
                        // frame parsing happens whether or not the 20752 event is posted.
                        if(strMessageInfo.startsWith("51100F05")){
                            WIFIMessageInfo messageInfo =new WIFIMessageInfo(20752,aliResultData.getIotId());
                            messageInfo.setObjects(strMessageInfo);
                            EventBus.getDefault().post(messageInfo);
                        }
                    }else if(strMessage.indexOf("SYNC_DATA_DOWN")>=0){
                        // As in bindChannel, the SYNC_DATA_DOWN value is JSON in a string and is
                        // parsed twice.
                        SyncViewBean syncViewBean = JSON.parseObject(strMessage, SyncViewBean.class);
                        String iotID = syncViewBean.getIotId();
                        String strSYNC_INFO =  syncViewBean.getItems().getSYNC_DATA_DOWN().getValue();
                        SyncViewList aliResultData = JSON.parseObject(strSYNC_INFO, SyncViewList.class);
                        WIFIMessageInfo messageInfo =new WIFIMessageInfo(62464,iotID);
                        messageInfo.setObjects(aliResultData);
                        EventBus.getDefault().post(messageInfo);

                    }else if(strMessage.indexOf("status")>=0){
                        ResultStatus aliResultData = JSON.parseObject(strMessage.toString(), ResultStatus.class);
                        String iotID =   aliResultData.getIotId();

                        int strMessageInfo=aliResultData.getStatus().getValue();
                        // Same rule as the cloud path: status 1 is posted at once and clears the
                        // pending delayed post; other values are handed to deviceState.
                        if (strMessageInfo==1){
                            WIFIMessageInfo messageInfo =new WIFIMessageInfo(61440,iotID);
                            messageInfo.setBlParam(strMessageInfo==1?true:false);
                            messageInfo.setIParam(strMessageInfo);
                            EventBus.getDefault().post(messageInfo);
                            if (deviceState.get(iotID) != null){
                                handler.removeCallbacks(deviceState.get(iotID));
                                deviceState.remove(iotID);
                            }
                        }else {
                            deviceState(iotID,strMessageInfo);
                        }
                    }else if(strMessage.indexOf("Version_WiFi_To_App")>=0){
                        CheckBLEVersion version = JSON.parseObject(strMessage, CheckBLEVersion.class);
                        String iRotId= version.getIotId();
                        WIFIMessageInfo messageInfo =new WIFIMessageInfo(65297,iRotId);
                        messageInfo.setObjects(version);
                        EventBus.getDefault().post(messageInfo);
                    }else if(strMessage.indexOf("\"operation\":\"Bind\"")>=0){
                        try {
                            JSONObject devinfo = new JSONObject(strMessage).optJSONObject("value");
                            String iotID = devinfo.optString("iotId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }else if(strMessage.indexOf("\"operation\":\"Unbind\"")>=0){
                        try {
                            JSONObject devinfo = new JSONObject(strMessage).optJSONObject("value");
                            String iotID = devinfo.optString("iotId");
                            String DeviceName = devinfo.optString("deviceName");
                            WIFIMessageInfo messageInfo =new WIFIMessageInfo(61952,iotID);
                            messageInfo.setBlParam(false);
                            EventBus.getDefault().post(messageInfo);
                            ALog.e(TAG,"解绑设备 "+DeviceName);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }else if(strMessage.indexOf("upgradeStatus")>=0){
                        // Posted with code 65521, the same code the cloud channel uses for
                        // upgradeStatus.
                        DeviceOTAStatusRefresh aliResultData = JSON.parseObject(strMessage.toString(), DeviceOTAStatusRefresh.class);
                        String iotID =   aliResultData.getIotId();
                        WIFIMessageInfo messageInfo =new WIFIMessageInfo(65521,iotID);
                        messageInfo.setObjects(aliResultData);
                        EventBus.getDefault().post(messageInfo);
                    }else if(strMessage.indexOf("Dev_Mcu_Ota_Report")>=0){
                        Log.e(TAG,"服务器上报：mcu升级进度");
                        DevModelInfo devModelInfo = JSON.parseObject(strMessage.toString(), DevModelInfo.class);
                        String iotID =   devModelInfo.getIotId();
                        // The report value is parsed as a second JSON document before being posted
                        // with code 65522.
                        OTAReportInfo  otaReportInfo =JSON.parseObject(devModelInfo.getItems().getDev_Mcu_Ota_Report().getValue(), OTAReportInfo.class);
                        WIFIMessageInfo messageInfo =new WIFIMessageInfo(65522,iotID);
                        messageInfo.setObjects(otaReportInfo);
                        EventBus.getDefault().post(messageInfo);
                    }
                }
            }
        }, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {

            }
        });
    }
    /**
     * Writes into the shared requestPropertiesBean: the iotId and a fresh items object whose
     * WIFI_AP_BSSID field carries the command text. It makes one attempt with no listener, so no
     * retry or timeout follows.
     */
    public void StartSendDataByIotId(String iotId, String strCAN){
        String strMessage = strCAN;
        requestPropertiesBean.setIotId(iotId);
        RequestPropertiesBean.ItemsBean itemsBean = new RequestPropertiesBean.ItemsBean();
        itemsBean.setWIFI_AP_BSSID(strMessage);
        requestPropertiesBean.setItems(itemsBean);
        Log.e(TAG, iotId + "，发送数据：" + strMessage);
        setProperties(iotId, requestPropertiesBean,null);
    }
    /**
     * Sends {"iotId":..., "items":{"SYNC_DATA_UP":"1"}}. It reuses panelDevice if one exists,
     * otherwise creates one for iotId, and calls init again before every send.
     */
    public void RequestSyncDataByIotId(String iotId) {
        JSONObject jsonRot = new JSONObject();
        JSONObject jsonItem = new JSONObject();
        // A JSONException is only logged; the send below still runs with whatever was built.
        try {
            jsonRot.put("SYNC_DATA_UP", "1");
            jsonItem.put("iotId", iotId);
            jsonItem.put("items", jsonRot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, iotId + "，发送数据：" + jsonItem.toString());
        if (panelDevice == null) {
            panelDevice = new PanelDevice(iotId);
        }
        panelDevice.init(this, initCallback);
        panelDevice.setProperties(jsonItem.toString(), new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object o) {
                Log.e(TAG, panelDevice.getIotId() + "，发送数据，结果：" + success);
            }
        });
    }
    /**
     * A null firmware descriptor returns without sending. The OTA request object is stored under
     * Dev_Mcu_Ota_Request as its string form, so the device receives JSON nested as text inside
     * items.
     */
    public void RequestSyncDataByIotId(String iotId, ResultFirmwareInfo.DataBean data) {
        if (data == null){
            return;
        }
        JSONObject jsonRot = new JSONObject();
        JSONObject jsonItem = new JSONObject();
        JSONObject mcuOTARequest = new JSONObject();
        // Positions are used as written: index 0 fills Nonce, index 2 TimeStamp and index 1
        // Signature.
        String[] httpParameter = HttpVolume.getHttpParameter();
        try {
            mcuOTARequest.put("Code", data.getCode());
            mcuOTARequest.put("FileUrl", data.getFileUrl());
            mcuOTARequest.put("OtaSpareUrl", data.getOtaSpareUrl());
            mcuOTARequest.put("FileCrc", data.getCrc());
            mcuOTARequest.put("FileSize", data.getFileSize());
            mcuOTARequest.put("Nonce", httpParameter[0]);
            mcuOTARequest.put("TimeStamp", httpParameter[2]);
            mcuOTARequest.put("Signature", httpParameter[1]);
            mcuOTARequest.put("MsgId", data.getMsgId());
            // ResultDelay 500 and ResultCount 3 are fixed values sent in every OTA request.
            mcuOTARequest.put("ResultDelay", 500);
            mcuOTARequest.put("ResultCount", 3);
            mcuOTARequest.put("Versions", data.getVersions());

            jsonRot.put("Dev_Mcu_Ota_Request", mcuOTARequest.toString());
            jsonItem.put("iotId", iotId);
            jsonItem.put("items", jsonRot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, iotId + "，发送数据：" + jsonItem.toString());
        // As in the other RequestSyncDataByIotId, an existing handle is reused even when it was
        // created for another iotId; the target iotId also travels inside the JSON body.
        if (panelDevice == null) {
            panelDevice = new PanelDevice(iotId);
        }
        panelDevice.init(this, initCallback);
        panelDevice.setProperties(jsonItem.toString(), new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object o) {
                Log.e(TAG, panelDevice.getIotId() + "，发送数据，结果：" + success);
            }
        });
    }

    /**
     * Broadcasts COMMAND_SEND_START with the device id first, then hands the command to
     * SendDataUtil along with the current TCP mode, TCP device name and cloud device name.
     */
    public void StartSendDataByIotIdTimeOut(String iotId ,String strCAN){
        sendBroadcast(new Intent("COMMAND_SEND_START").putExtra("DEVICE_ID", iotId));
        SendDataUtil.Companion.getInstance().sendData(istcpmode,tcpdevicename,alidevicename,iotId ,strCAN);
    }
    /**
     * Only removes runnableSendData from mHandler; sends already made and work inside SendDataUtil
     * are not touched.
     */
    public void stopSendDataByIotIdTimeOut() {
        mHandler.removeCallbacks(runnableSendData);
    }

    /**
     * Remaining cloud attempts for runnableSendData; each cloud send decrements it and the run
     * that finds it at zero broadcasts the timeout.
     */
    int  iSendCount=3;
    String strSendIotID="";
    String strSendData="";
    /**
     * Built with the no-argument constructor while the Application object is created, so it posts
     * to the main thread's looper.
     */
    Handler mHandler=new Handler();
    /**
     * Each run either sends over local TCP once and stops, or makes a cloud attempt and requeues
     * itself 10 seconds later. Starting from a count of 3 with no success, attempts go out at 0,
     * 10 and 20 seconds, and the run at 30 seconds sends COMMAND_SEND_TIMEOUT.
     */
    Runnable runnableSendData = new Runnable() {
        @Override
        public void run() {
            if (iSendCount>0){
                Log.e(TAG,"startSendDataByID 控制: istcpmode"+istcpmode+"///devicename//"+tcpdevicename+"///alidevice/////"+alidevicename);
                // The local path applies only in TCP mode when the TCP device name equals the
                // cloud device name. It returns without decrementing or requeuing, so no retry or
                // timeout broadcast follows.
                if (istcpmode&&tcpdevicename.equals(alidevicename)){
                    Log.e(TAG,"startSendDataByID 走本地控制: "+strSendData);
                    byte[] b = ByteUtils.toByteArray(strSendData);
                    TCPClientS.getInstance().sendByteCmd(b, 1001);
                    return;
                }

                // Reuses the same shared bean as StartSendDataByIotId, so the two overwrite each
                // other's iotId and items.
                requestPropertiesBean.setIotId(strSendIotID);
                RequestPropertiesBean.ItemsBean itemsBean = new RequestPropertiesBean.ItemsBean();
                itemsBean.setWIFI_AP_BSSID(strSendData);
                requestPropertiesBean.setItems(itemsBean);
                Log.e(TAG, strSendIotID + "，发送外网数据：" + strSendData);
                // On success the listener cancels the requeue made below; a success reported after
                // this run has ended stops any further attempts and the timeout broadcast.
                setProperties(strSendIotID, requestPropertiesBean,(success)->{
                    if (success) mHandler.removeCallbacks(runnableSendData);
                    return null;
                });
                iSendCount--;
                mHandler.postDelayed(this, 10 * 1000);
            }else {
                //超时没回复
                sendBroadcast(new Intent("COMMAND_SEND_TIMEOUT").putExtra("DEVICE_ID", strSendIotID));
            }
        }
    };
    /**
     * Request beans shared by every caller; each send overwrites their iotId and items before
     * serializing, so only the latest values are sent.
     */
    private RequestPropertiesBean requestPropertiesBean = new RequestPropertiesBean();
    private RequestPropertiesBean2 requestPropertiesBean2 = new RequestPropertiesBean2();
    private RequestPropertiesVarBean requestPropertiesVarBean = new RequestPropertiesVarBean();

    /**
     * Puts the version string into Version_App_To_WiFi on the shared version bean and sends it
     * through setPropertiesVar, with no completion listener.
     */
    public void checkVat(String strIOTID, String strVar) {
        requestPropertiesVarBean.setIotId(strIOTID);
        RequestPropertiesVarBean.ItemsBean itemsBean = new RequestPropertiesVarBean.ItemsBean();
        itemsBean.setVersion_App_To_WiFi(strVar);
        requestPropertiesVarBean.setItems(itemsBean);
        Log.e(TAG, strIOTID + "，发送数据：" + strVar);
        setPropertiesVar(strIOTID, requestPropertiesVarBean);
    }
    public void stopSend(){
        mHandler.removeCallbacks(runnableSendData);
    }

    /**
     * Serializes the bean with Gson as its declared class and always creates a new PanelDevice for
     * iotId, replacing the field. A non-null listener gets the success flag, and its return value
     * is ignored.
     */
    public void setProperties(String iotId, RequestPropertiesBean deviceRequestBean, Function1<Boolean,Boolean> listenner) {
        String params = gson.toJson(deviceRequestBean, RequestPropertiesBean.class);
        Log.e(TAG, "==params==" + params);
        panelDevice = new PanelDevice(iotId);
        panelDevice.init(this,initCallback);
        panelDevice.setProperties(params, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                Log.e(TAG, panelDevice.getIotId() + "，发送数据，结果：" + success);
                if (listenner != null) listenner.invoke(success);
            }
        });
    }

    /**
     * Same flow as setProperties for RequestPropertiesBean2: a new handle for every call, and an
     * optional listener that gets the success flag.
     */
    public void setProperties2(String iotId, RequestPropertiesBean2 deviceRequestBean, Function1 <Boolean,Boolean> listenner) {
        String params = gson.toJson(deviceRequestBean, RequestPropertiesBean2.class);
        Log.e(TAG, "==params==" + params);
        panelDevice = new PanelDevice(iotId);
        panelDevice.init(this,initCallback);
        panelDevice.setProperties(params, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                Log.e(TAG, panelDevice.getIotId() + "，发送数据，结果：" + success);
                if (listenner != null) listenner.invoke(success);
            }
        });
    }
    /**
     * Creates a handle only when panelDevice is null; otherwise the existing handle is used, and
     * iotId reaches the request only through the serialized bean.
     */
    public void setPropertiesVar(String iotId, RequestPropertiesVarBean deviceRequestBean) {
        String params = gson.toJson(deviceRequestBean, RequestPropertiesVarBean.class);
        Log.e(TAG, "==params==" + params);
        if (panelDevice == null) {
            panelDevice = new PanelDevice(iotId);
        }
        panelDevice.init(this,initCallback);
        panelDevice.setProperties(params, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                Log.e(TAG, panelDevice.getIotId() + "，发送数据，结果：" + success);
            }
        });
    }
    /**
     * Shared init callback that only logs a failure or an empty result; sends go ahead whatever
     * init reports.
     */
    private IPanelCallback initCallback = new IPanelCallback() {
        @Override
        public void onComplete(boolean success, Object o) {
            if (!success) {
                ALog.e(TAG, "initSdk fail");
            }
            if (o == null || TextUtils.isEmpty(String.valueOf(o))){
                ALog.e(TAG, "initCallback Object is null");
            }
        }
    };


    /*************************************sharedpreferces保存参数***********************************************/
    private SharedPreferences pref = null;
    /**
     * commit writes synchronously and its boolean result is ignored; a null values argument fails
     * when it is unboxed for putBoolean.
     */
    public void saveBooleanBySharedPreferences(String key,Boolean values){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key,values);
        editor.commit();
    }
    public Boolean getBooleanBySharedPreferences(String key){
        // Returns false for a key that was never saved.
        return pref.getBoolean(key, false);
    }
    /********
     * 保存字符型数据
     */
    public void saveValueBySharedPreferences(String key,String values){

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, values);
        editor.commit();
    }
    /**
     * Removes the key with a synchronous commit; afterwards getValueBySharedPreferences returns
     * its default again.
     */
    public void removeValueBySharedPreferences(String key){
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.commit();
    }
    /********
     * 获取字符型数据
     */
    public String getValueBySharedPreferences(String key){
        // Returns the default empty string when the key is absent; intsdk relies on this to decide
        // whether to register a region.
        return pref.getString(key, "");
    }
    /********
     * 保存数字
     */
    public void saveStyleBySharedPreferences(String key,int values){

        // Synchronous commit; the stored int is read back by getStyleBySharedPreferences, which
        // gives 0 when the key is missing.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, values);
        editor.commit();
    }
    /********
     * 获取数字
     */
    public int getStyleBySharedPreferences(String key){
        return pref.getInt(key, 0);
    }

    /*******************************蓝牙开关*******************************************/
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Must be called before startScanBLEDev or stopScanBLEDev, since both dereference
     * bluetoothAdapter.
     */
    public void initBLEClass(BluetoothAdapter adapter){
        bluetoothAdapter=adapter;
    }
    /**
     * Starts a legacy LE scan with leScanCallback; on Android 12 and later a missing
     * BLUETOOTH_CONNECT grant shows a toast and returns without scanning.
     */
    public void startScanBLEDev(){
        isScanning = true;
        Log.e(TAG, "startScanBLEDev: 开始搜索..." );
        if(!checkBluetoothConnectPermission()){
            return;
        }
        this.bluetoothAdapter.startLeScan(leScanCallback);

    }
    /**
     * Stops the scan with the same callback instance used to start it, which is what stopLeScan
     * needs to match the running scan.
     */
    public void stopScanBLEDev() {
        isScanning = false;
        if(!checkBluetoothConnectPermission()){
            return;
        }
        this.bluetoothAdapter.stopLeScan(leScanCallback);
        Log.e(TAG, "startScanBLEDev: 停止搜索..." );
    }
    private boolean isScanning = false;

    /**
     * Devices with a null or empty name are dropped. Each other result is posted with code 24576,
     * keyed by MAC address, carrying the device, its RSSI and the raw scan record.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if(!checkBluetoothConnectPermission()){
                return;
            }
            if (device.getName()!=null&&device.getName().length()!=0){
                MessageInfo messageInfo =new MessageInfo(24576,device.getAddress());
                messageInfo.setObjects((Object)device);
                messageInfo.setIParam(rssi);
                messageInfo.setByteArray(scanRecord);

                EventBus.getDefault().post(messageInfo);

            }
        }
    };
    /**
     * Below API 31 this returns true with no check. From API 31 it needs BLUETOOTH_CONNECT and
     * shows a long toast every time the grant is missing, including once per scan result.
     */
    public   boolean  checkBluetoothConnectPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){ //android 12的蓝牙权限
            int hasPermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_CONNECT);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,getString(R.string.queshao_quanxian_tishi2),Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }


    /************************************** ============= 接收数据 ============== ****************************/
    String strOldBuffer="";
    /**
     * Appends the new hex text and repeatedly matches a frame at the start of the buffer,
     * consuming it or dropping two characters (one byte) until a frame is incomplete. For example,
     * after "00" plus a valid D206 frame, the first pass drops "00" and the second consumes the
     * 16-character frame.
     */
    public void SyncData(String iotId, String strMessage2) {
        strOldBuffer += strMessage2;
        while (true) {
            String strFrameHead ="";
            // Fewer than 14 characters returns at once and keeps the text for the next call; D206,
            // D210 and A5FF frames need more than that and wait again in their own branches.
            if(strOldBuffer.length()<14)return;
            if(strOldBuffer.substring(0,4).equalsIgnoreCase("D203")){
                String instance = strOldBuffer.substring(4,6);
                // Characters 4-6 give the payload length in bytes, doubled to hex characters. For
                // example, length "02" gives 4, so a frame is 6+4+4=14 characters: the first 10
                // are checked by CRC and the next 4 hold the CRC.
                int iframelenth=Integer.parseInt(instance,16)*2;
                if (strOldBuffer.length()>=6+iframelenth+4) {
                    strFrameHead = strOldBuffer.substring(0,6+iframelenth);
                    String strCRC16 = strOldBuffer.substring(6+iframelenth,6+iframelenth+4);
                    if(BaseVolume.getCRC(strFrameHead).equalsIgnoreCase(strCRC16)){
                        String string3 = strOldBuffer.substring(0,6+iframelenth+4);
                        Log.e("BlueDeviceListActivity","有效数据:"+string3);
                        DataAnalysisHelper.getInstance(this).analysisPressValueByCan(iotId,string3);
                        strOldBuffer = strOldBuffer.substring(6+iframelenth+4);
                    }else {
                        //校验失败，丢弃一个字节后重新查找帧头
                        strOldBuffer = strOldBuffer.substring(2);
                    }

                }else {
                    break;//后面的数据不够，不判断 留着下次接收到再说
                }
            }else if(strOldBuffer.substring(0,4).equalsIgnoreCase("D206")){

                // A D206 frame is a fixed 16 characters: 12 covered by the CRC and 4 holding the
                // CRC.
                if (strOldBuffer.length()>=16) {
                    strFrameHead = strOldBuffer.substring(0,12);
                    String strCRC16 = strOldBuffer.substring(12,16);
                    if(BaseVolume.getCRC(strFrameHead).equalsIgnoreCase(strCRC16)){
                        String string3 = strOldBuffer.substring(0,16);
                        Log.e("BlueDeviceListActivity","有效数据S:"+string3);
                        DataAnalysisHelper.getInstance(this).analysisPressValueByCan(iotId,string3);
                        strOldBuffer = strOldBuffer.substring(16);
                    }else {
                        //校验失败，丢弃一个字节后重新查找帧头
                        strOldBuffer = strOldBuffer.substring(2);
                    }

                }else {
                    break;//后面的数据不够，不判断 留着下次接收到再说
                }
            }else if(strOldBuffer.substring(0,4).equalsIgnoreCase("D210")){

                if (strOldBuffer.length()>=16) {
                    strFrameHead = strOldBuffer.substring(0,12);
                    String strCRC16 = strOldBuffer.substring(12,16);
                    if(BaseVolume.getCRC(strFrameHead).equalsIgnoreCase(strCRC16)){
                        // Characters 4-8 pick the reply type: 00C9 is broadcast as a password
                        // reply, 00D4 is only logged and consumed, 00D1 goes to the analyzer, and
                        // any other code drops one byte and rescans.
                        if(strOldBuffer.substring(4,8).equalsIgnoreCase("00C9")){
                            String string3 = strOldBuffer.substring(0,16);
                            Log.e("BlueDeviceListActivity","修改密码的回调数据:"+string3);
                            this.sendBroadcast(new Intent("BROADCAST_RECVPIPE_TYPE_SETI_PWD")
                                    .putExtra("BROADCAST_RECVPIPE_TYPE_SETI_PWD", string3));
                            strOldBuffer = strOldBuffer.substring(16);
                        }else if(strOldBuffer.substring(4,8).equalsIgnoreCase("00D4")){
                            Log.e("BlueDeviceListActivity","写收到同步时间的回复"+strOldBuffer);
                            strOldBuffer = strOldBuffer.substring(16);
                        }else if(strOldBuffer.substring(4,8).equalsIgnoreCase("00D1")){
                            String string3 = strOldBuffer.substring(0,16);
                            Log.e("BlueDeviceListActivity","有效数据SS:"+string3);
                            DataAnalysisHelper.getInstance(this).analysisPressValueByCan(iotId,string3);
                            strOldBuffer = strOldBuffer.substring(16);
                        }else {
                            //未知命令，丢弃一个字节后重新查找帧头
                            strOldBuffer = strOldBuffer.substring(2);
                        }

                    }else {
                        //校验失败，丢弃一个字节后重新查找帧头
                        strOldBuffer = strOldBuffer.substring(2);
                    }

                }else {
                    break;//后面的数据不够，不判断 留着下次接收到再说
                }
            }else if(strOldBuffer.substring(0,4).equalsIgnoreCase("A5FF")){
                //OTA透传帧长度按26个字符处理，不做校验
                if (strOldBuffer.length()>=26) {
                        String string3 = strOldBuffer.substring(0,26);

                        // The raw 26-character OTA frame is broadcast with the iotId so a receiver
                        // can match it to its device.
                        sendBroadcast(new Intent("BROADCAST_BMS_OTA_DATA")
                                .putExtra("DEVICE_IOTID", iotId)
                                .putExtra("BMSOTADATA", string3));

                        strOldBuffer = strOldBuffer.substring(26);
                }else {
                    break;//后面的数据不够，不判断 留着下次接收到再说
                }
            }else {
                // No known header at the start: drop one byte (two hex characters) and look again,
                // so leading noise is skipped one byte at a time.
                strOldBuffer = strOldBuffer.substring(2);
            }
        }
    }
    /**
     * Maps iotId to its pending delayed status runnable; an entry means a status other than 1 is
     * waiting to be posted on handler.
     */
    private HashMap<String, Runnable> deviceState = new HashMap<>();
    /**
     * Handler for the delayed status posts, kept apart from mHandler so stopSend cannot cancel
     * them.
     */
    public Handler handler = new Handler();
    /**
     * Holds a status other than 1 for 10 seconds, so a short drop followed by status 1 never
     * reaches subscribers. Status 1 is posted at once and cancels the pending runnable. Only the
     * first pending runnable per iotId is posted; a later status other than 1 for the same iotId
     * waits on it.
     */
    private void deviceState(String strIotID, int iStatus) {
        // Both callers pass only statuses other than 1, so this post always carries blParam false
        // and the raw status in iParam under code 61440.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WIFIMessageInfo messageInfo =new WIFIMessageInfo(61440,strIotID);
                messageInfo.setBlParam(iStatus==1);
                messageInfo.setIParam(iStatus);
                EventBus.getDefault().post(messageInfo);
                handler.removeCallbacks(deviceState.remove(strIotID));
                deviceState.remove(strIotID);
            }
        };
        if (deviceState.get(strIotID) == null) {
            deviceState.put(strIotID,runnable);
            handler.postDelayed(runnable,10*1000);
        }
    }
    /**
     * One instance per registered native page; it turns a routed URL into an intent limited to the
     * calling app's package and starts it with the entry's action and category.
     */
    private static final class NativeUrlHandler implements IUrlHandler {

        private final String TAG = "NativeUrlHandler";

        private final PageConfigure.NavigationConfigure navigationConfigure;

        NativeUrlHandler(PageConfigure.NavigationConfigure configure) {
            this.navigationConfigure = configure;
        }

        @Override
        public void onUrlHandle(Context sourceCtx, String url, Bundle extras, boolean startForResult, int reqCode) {
            ALog.d(TAG, "onUrlHandle: url: " + url);
            // A null context or a null or empty URL starts nothing.
            if (sourceCtx == null || url == null || url.isEmpty()) {
                return;
            }

            Intent intent = new Intent();
            // The routed URL becomes the intent data, and action and category are added only when
            // the navigation entry set them.
            Uri uri = Uri.parse(url);
            intent.setData(uri);

            if (this.navigationConfigure.navigationIntentAction != null) {
                intent.setAction(this.navigationConfigure.navigationIntentAction);
            }

            if (this.navigationConfigure.navigationIntentCategory != null) {
                intent.addCategory(this.navigationConfigure.navigationIntentCategory);
            }

            // 限定包名
            intent.setPackage(sourceCtx.getPackageName());

            ALog.d(TAG, "startActivity(): url: " + this.navigationConfigure.navigationIntentUrl + ", startActForResult: " + startForResult + ", reqCode: " + reqCode);

            startActivity(sourceCtx, intent, extras, startForResult, reqCode);
        }

        /**
         * A result request starts only from an Activity and is ignored otherwise. An Application
         * context adds FLAG_ACTIVITY_NEW_TASK, which Android needs when starting an activity
         * outside an activity context. Other context types start nothing.
         */
        private void startActivity(Context sourceCtx, Intent intent, Bundle extras, boolean startForResult, int reqCode) {
            if (sourceCtx == null || intent == null) {
                return;
            }

            if (extras != null) {
                intent.putExtras(extras);
            }

            if (startForResult) {
                if (sourceCtx instanceof Activity) {
                    ((Activity) sourceCtx).startActivityForResult(intent, reqCode);
                }
            } else {
                if (sourceCtx instanceof Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sourceCtx.startActivity(intent);
                } else if (sourceCtx instanceof Activity || sourceCtx instanceof Service) {
                    sourceCtx.startActivity(intent);
                }
            }
        }
    }


}
