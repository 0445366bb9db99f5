/*
 * Holds the server endpoints and, in static fields, the login session shared by the whole app: the
 * current user, login phone and type, user id, and the access and refresh tokens with their expiry
 * times. getHttpParameter builds the nonce, signature and timestamp sent with each request,
 * signing with SHA-1 over the sorted pieces. isTimeOutByToken compares the clock with the
 * access-token expiry. getNewToken posts the refresh token and, on a Code of 1, overwrites the
 * four token fields so later requests see the new values. Request helpers use them in that order:
 * check, refresh if needed, then sign and send.
 */
package com.inuker.bluetooth.http;

import android.util.Log;

import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.data.UserInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpVolume {
    /**
     * Every endpoint below builds on BASE_URL except three, the scene-template read and save and
     * the data-package upload, which use BASE_URL_HTTP.
     */
    public static final String BASE_URL = "https://api.server.example/api/v1/Http2/";
    public static final String BASE_URL_HTTP = "http://cloud.server.example/api/v1/Http2/";

    public static final String HTTPS_URL = "http://dl.server.example/";
    public static final String Login_User = BASE_URL + "login";//用户登录
    public static final String Check_Code_SMS = BASE_URL + "getsmscode";//获取验证码
    public static final String Get_Code_SMS = BASE_URL + "sendsms";//获取验证码
    public static final String Register_User = BASE_URL + "register";//用户注册
    public static final String Find_Pwd = BASE_URL + "retrievepassword";//找回密码
    public static final String Change_Pwd = BASE_URL + "changepassword";//更改密码
    public static final String Logout_User = BASE_URL + "logout";//退出登录
    public static final String Unbind_User = BASE_URL + "UnBound";//解绑
    public static final String Get_New_Token = BASE_URL + "refreshtoken";//刷新token
    public static final String Set_Timer = BASE_URL + "SetScenarioPlanningTask";//添加定时器
    public static final String Update_Timer = BASE_URL + "UpdateScenarioPlanningTask";//更新定时器
    public static final String Get_Timer_List = BASE_URL + "GetScenarioPlanningTask";//获取定时任务列表
    public static final String Update_Timer_Enable_Grade = BASE_URL + "ChangeScenarioPlanningStatus";//使能定时任务
    public static final String Delete_Timer = BASE_URL + "DelScenarioPlanningTask";//删除定时任务任务列表

    public static final String CheckAppVersions = BASE_URL + "CheckAppVersions";//检查APP是否需要更新
    public static final String Get_Firmware_Info = BASE_URL + "GetFirmwareInfo";//获取固件信息
    public static final String Get_Scene_List = BASE_URL + "GetSmartSceneList";//获取智能场景列表
    public static final String Get_APP_Version = BASE_URL + "GetAppVersions";//获取APP新版本
    public static final String Change_Push_Enable = BASE_URL + "ChangePush";//更改是否允许推送
    public static final String User_Info = BASE_URL + "usercenter";//获取用户信息
    public static final String User_Info_Edit = BASE_URL + "useredition";//编辑用户信息
    public static final String SendCMD_To_Server = BASE_URL + "SetThingAttribute";//设置设备属性
    public static final String Query_DevNet_Info = BASE_URL + "GetThingInfo";//获取设备信息
    public static final String Add_New_Eway = BASE_URL + "creategateway";//添加网关
    public static final String Remove_EwayInfo = BASE_URL + "deletedgateway";//删除网关
    public static final String Delete_User = BASE_URL + "DeleteUser";//删除用户
    public static final String Remove_UnitInfo = BASE_URL + "deletedelement";//删除单元
    public static final String GetEwayList_ByProjectID = BASE_URL + "gatewaylist";//获取网关信息列表
    public static final String GetBuildList_ByProjectID = BASE_URL + "buildingfloorslist";//获取区域信息列表
    public static final String GetProject = BASE_URL + "GetProject";//获取项目列表
    public static final String GetSchool_AllProject = BASE_URL + "projectlist";//获取校园项目
    public static final String GetFamily_AllProject = BASE_URL + "GetFamilyItems";//获取家庭项目

    public static final String Add_New_UnitInfo = BASE_URL + "createelementrelation";//添加单元
    public static final String Edit_UnitInfo = BASE_URL + "editelementrelation";//编辑单元
    public static final String QueryUnitInfo_ByID = BASE_URL + "elementdetails";//查询单元信息
    public static final String GetModelList_ByProjectID = BASE_URL + "GatPIdByTemplate";//获取模板信息列表
    public static final String GetUnitInfoList_ByBuildID = BASE_URL + "elementrelationlist";//获取单元信息列表
    public static final String GetMode_ByID = BASE_URL_HTTP + "SceneTemplateDetails";//查询项目联动信息数据
    public static final String SaveMode_ByID = BASE_URL_HTTP + "CreateSceneTemplate";//保存项目联动
    public static final String PushData_Server = BASE_URL_HTTP + "UploadDataPackage";//上传配置文件到服务器
    public static final String DownData_Server = BASE_URL + "TransferDataPackage";//从服务器下载配置文件

    public static final String productKey = "YOUR_PRODUCT_KEY";

    public static final boolean isLocalNetWork = false;//是否为局域网APP

    public static String strKeyTest = "";


    public static UserInfo nowUserInfo = new UserInfo();//登录用户的基本信息
    public static String NowLogin_Phone = "";
    public static int iNowLoginType = 0;

    public static int iUID = 0;//用户ID

    public static String Access_Token = "";//用户访问权限id
    /**
     * Compared directly with System.currentTimeMillis, so the value is in epoch milliseconds. The
     * starting 0 means a fresh process counts the token as expired until one is stored.
     */
    public static long Access_Token_Time = 0;//用户访问权限id有效期
    /**
     * While this is empty no refresh can happen, and getNewToken reports -999 instead of sending a
     * request.
     */
    public static String Refresh_Toek = "";//用户刷新权限id
    public static long   Refresh_Toek_Time = 0;//用户刷新权限id有效期




    public static final int TYPE_LOUDONG = 0;           //楼栋
    public static final int TYPE_LOUCENG = 1;           //楼层
    public static final int TYPE_DANYUAN = 2;           //单元

    private static String TAG = "HttpVolume";

    /**
     * One shared generator supplies every nonce, so no per-request seeding is needed.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * Returns {nonce, signature, timestamp}. The server must rebuild the same joined string from
     * the nonce, timestamp and key to check the signature.
     */
    public static String[] getHttpParameter() {
        String[] Nonce_Signature_TimeStamp = new String[3];
        String strKey  = "YOUR_SIGNING_KEY";
        String strTime = "" + System.currentTimeMillis();
        // nextInt(9999) gives 0 to 9998, so the nonce is one to four digits with no padding; for
        // example 7 becomes "7".
        int iNonce = NONCE_RANDOM.nextInt(9999);
        String strNonce = "" + iNonce;
        // The three parts are sorted as strings before joining, so the order is lexicographic, not
        // numeric. Timestamp "123" sorts before nonce "45" because '1' < '4', even though 123 is
        // the larger number.
        String[] tStrings = {strTime , strNonce, strKey};

        //字符串数组排序
        Arrays.sort(tStrings);

        // Pieces are concatenated with no separator, so "123" and "45" join into "12345" plus the
        // key in its sorted place.
        String strTogther = "";
        for (int i = 0; i < tStrings.length; i++) {
            strTogther = strTogther + tStrings[i];
        }


        String strSignature = "";
        // If SHA-1 is unavailable the exception is only printed, the signature stays "", and the
        // other two values are still returned.
        try {
            strSignature = getSha1(strTogther.getBytes());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Nonce_Signature_TimeStamp[0] = strNonce;
        Nonce_Signature_TimeStamp[1] = strSignature;
        Nonce_Signature_TimeStamp[2] = strTime;
        for (String tttt:Nonce_Signature_TimeStamp) {
            Log.e(TAG, "getHttpParameter: "+tttt );
        }
        return Nonce_Signature_TimeStamp;
    }

    /**
     * Hex-encodes the SHA-1 digest of the bytes. Each byte is masked to 0..255, offset by 0x100
     * and its first hex digit dropped, so 0x0a becomes "10a" and then "0a". The 20-byte digest
     * thus gives 40 lowercase characters.
     */
    public static String getSha1(byte[] value) throws NoSuchAlgorithmException {

        MessageDigest sha = MessageDigest.getInstance("SHA1");

        byte[] array = sha.digest(value);

        String result = bytesToHexString(array);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            sb.append(Integer.toString((array[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Returns null, not "", for a null or empty array. Otherwise it gives two lowercase hex digits
     * per byte, padding values below 0x10 with a 0: byte -1 gives "ff" and byte 5 gives "05".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    public interface GetNewTokenCallBack {
        void onSuccess(int retCode, Object successInfo);
        void onError(int retCode, String errorInfo);
    }

    /**
     * 判断token是否超时
     */
    public static boolean isTimeOutByToken() {
        // Uses >=, so the exact expiry instant already counts as expired.
        if (System.currentTimeMillis() >= Access_Token_Time) {
            Log.e(TAG, "需要刷新token！");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取新的token
     */
    public static void getNewToken(GetNewTokenCallBack callBack) {

        String[] HttpPramater = HttpVolume.getHttpParameter();
        if (System.currentTimeMillis() >= Access_Token_Time) {
            Log.e(TAG, "正在获取新的token！");
            if (Refresh_Toek != null && !Refresh_Toek.equals("")) {
                // The nonce, signature and timestamp go as form params here, not as headers, and
                // no Authorization header is attached.
                OkGo.<String>post(HttpVolume.Get_New_Token)
                        .tag(DemoApplication.getInstance())
                        .cacheMode(CacheMode.DEFAULT)
                        .params("Nonce",HttpPramater[0])
                        .params("Signature",HttpPramater[1])
                        .params("TimeStamp",HttpPramater[2])
                        .params("refreshToken", HttpVolume.Refresh_Toek)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                if (response.code() == 200) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body());
                                        Log.e(TAG, "getNewToken,onSuccess");
                                        int code = jsonObject.optInt("Code");
                                        String message = jsonObject.optString("Message");
                                        String data = jsonObject.optString("Data");
                                        if (code == 1) {
                                            // Data is read as text and parsed again, which works
                                            // whether the reply holds it as a nested object or as
                                            // a string containing JSON.
                                            JSONObject jsonData = new JSONObject(data);
                                            String AuthCode = jsonData.optString("AuthCode");

                                            JSONObject jsonToken = jsonData.optJSONObject("Token");
                                            String AccessToken = jsonToken.optString("AccessToken");
                                            long AccessTokenUtcExpires = jsonToken.optLong("AccessTokenUtcExpires");
                                            String RefreshToken = jsonToken.optString("RefreshToken");
                                            long RefreshUtcExpires = jsonToken.optLong("RefreshUtcExpires");

                                            int UType   = jsonData.optInt("UType");//用户类型
                                            int AppSkin = jsonData.optInt("AppSkin");//皮肤

                                            /*--------保存用户的静态信息--------*/
                                            Access_Token = AccessToken ;//用户访问权限id
                                            // From here on isTimeOutByToken returns false until
                                            // the new access expiry passes.
                                            Access_Token_Time = AccessTokenUtcExpires;//用户访问权限id有效期
                                            Refresh_Toek = RefreshToken;//用户刷新权限id
                                            Refresh_Toek_Time = RefreshUtcExpires;//用户刷新权限id有效期
                                            Log.e(TAG, "onSuccess: 刷新token返回数据，UserTokenInfo:"
                                                                                        + "\nAccess_Token_Time:"+Access_Token_Time
                                                                                        + "\nRefresh_Toek_Time:"+Refresh_Toek_Time
                                            );
                                            // Success is reported as code 1 with an empty message,
                                            // which is the value HttpHelperByTimer checks before
                                            // retrying.
                                            callBack.onSuccess(code, "");
                                        } else {
                                            // Reports the HTTP status (200 on this path) and folds
                                            // the server Code into the text: Code 0 with message
                                            // "x" gives "0,x".
                                            callBack.onError(response.code(), code + "," + message);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Malformed JSON is likewise reported with the HTTP status
                                        // 200 and the parser's message.
                                        callBack.onError(response.code(), e.getMessage().toString());
                                    }
                                } else {
                                    Log.e(TAG, "queryTempbyWeek,response,code:" + response.code() + "，Info:" + response.message());
                                    callBack.onError(response.code(), response.message());
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                Log.e(TAG, "queryTempbyWeek,onError,code:" + response.code() + "，Info:" + response.message());
                                callBack.onError(response.code(), response.message());
                            }
                        });
            } else {
                callBack.onError(-999, "Refresh_Toek 为空！");
            }
        } else {
            // Token still valid: succeeds immediately with code 1, the same code a real refresh
            // reports, so callers need only one success path.
            callBack.onSuccess(1, "");
        }
    }
}
