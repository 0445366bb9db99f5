/*
 * Sends the app's account, device and version requests to one backend as HTTPS form POSTs and
 * turns each reply into a call on a success or error callback. Every request carries Nonce,
 * Signature and TimeStamp headers from HttpVolume.getHttpParameter(); most add a Lng header, and
 * the signed-in ones add a bearer token read from HttpVolume.Access_Token. loginUser writes that
 * token and the rest of the session into static HttpVolume fields that later requests read. Many
 * requests first test HttpVolume.isTimeOutByToken() and call HttpVolume.getNewToken before
 * re-entering themselves. Replies are JSON whose Code of 1 marks success, read with org.json or
 * mapped by one shared Gson.
 */
package com.inuker.bluetooth.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.inuker.bluetooth.NEWBLE.BaseActivity;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.data.BaseVolume;
import com.inuker.bluetooth.data.ChackappversionBean;
import com.inuker.bluetooth.data.ResultBindProjectInfo;
import com.inuker.bluetooth.data.ResultFirmwareInfo;
import com.inuker.bluetooth.data.ResultProjectInfoByFamily;
import com.inuker.bluetooth.data.UserInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach this class through getInstance(). It keeps no per-request state: the only fields
 * are the log tag, the static instance and the static Gson, and every request's data travels
 * through method arguments, HttpVolume statics and the anonymous callbacks.
 */
public class HttpHelperByUser {
    /**
     * Log tag for every Log.e in this class. Each request logs its URL with the outcome, and most
     * success paths log the parsed body as well.
     */
    private String TAG = "HttpHelperByUser";
    /**
     * Created lazily by getInstance() and null until the first call.
     */
    private static HttpHelperByUser helper;
    /**
     * Used by getProjectByDN, getUserInfo, getAllProjectListByFamily, getAPPVersionByService,
     * getFirmwareInfoByValue and CheckAppVersions to map reply JSON onto data classes. It is
     * assigned only inside getInstance(), so those methods depend on the helper having been
     * obtained from there rather than from the implicit public constructor.
     */
    private static Gson gsonInfo;
    /**
     * The first call creates both the helper and the Gson in one step. Every later call returns
     * that same object and leaves gsonInfo as it is.
     */
    public static HttpHelperByUser getInstance() {
        if (helper == null) {
            helper = new HttpHelperByUser();
            gsonInfo = new Gson();
        }
        return helper;
    }

    //1、注册用户---------------------------------------------------------------
    public void registerNewUser(String lng, BaseActivity baseActivity,
                                String strPhone, String strPwd, String strSmsCode,
                                HttpHelperCallBack httpHelperCallBack) {
        // Registers a new account from a phone number, password and SMS code. No bearer token is
        // sent because this request comes before any login. The loading dialog shown here is
        // dismissed at the top of both OkGo callbacks, before the result is passed to the caller.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));
        // Kept in a local so the callbacks below can put it in their log lines.
        String url = "https://www.service.example/api/v1/Http2/register";
        // Read once per request. Index 0, 1 and 2 go to the Nonce, Signature and TimeStamp headers
        // in that order, so the returned array must hold at least three entries.
        String[] headerParans = HttpVolume.getHttpParameter();

        // tag(this) marks the request with the shared singleton, so cancelling that tag through
        // OkGo stops every pending request this helper has sent, not only this one. The params
        // become form fields of the POST body.
        OkGo.<String>post(url)//
                .tag(this)//
                .cacheMode(CacheMode.DEFAULT)
                .headers("Nonce", headerParans[0])//
                .headers("Signature", headerParans[1])//
                .headers("TimeStamp", headerParans[2]) //
                .headers("Lng", lng) //
                .params("Mobile",strPhone)//     {string} 手机号码
                .params("Password",strPwd)//     {string} 密码
                .params("SmsCode",strSmsCode)//   {string} 验证码
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Dismissed before any parsing, so the dialog closes even when the body
                        // later fails to parse.
                        baseActivity.loadingDialog.dismiss();
                        // Only status 200 is parsed. Any other status that reaches this callback
                        // is passed on with its HTTP code and message.
                        if (response.code() == 200) {
                            try {
                                // A body that is not a JSON object throws JSONException. That case
                                // is reported as onError(200, exception message), because the
                                // status was 200 at this point.
                                JSONObject data = new JSONObject(response.body());
                                Log.e(TAG,url+",onSuccess，Info:"+data);
                                // optInt and optString do not throw on missing keys. A body of {}
                                // gives Code 0 and an empty Message, which ends in onError(0, "").
                                int Code = data.optInt("Code");
                                String Message = data.optString("Message");
                                String recordsStr = data.optString("Data");
                                // Code 1 is the only success value. Every other Code, including
                                // zero or a negative number, goes to onError with the server's
                                // Message as the text.
                                if (Code == 1) {
                                    httpHelperCallBack.onSuccess(Code, Message);
                                } else {
                                    httpHelperCallBack.onError(Code, Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        }
                        else{
                            // Logged with the URL before forwarding, so the log shows which
                            // endpoint returned the status.
                            Log.e(TAG,url+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        // Transport failures and responses OkGo treats as failed land here. The
                        // response's code and message are forwarded unchanged after the dialog is
                        // dismissed.
                        baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,url+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }
    //2、找回密码---------------------------------------------------------------
    public void findUserPwd(String lng, BaseActivity baseActivity,
                                String strPhone, String strPwd, String strSmsCode,String strConfimPwd,
                                HttpHelperCallBack httpHelperCallBack) {
        // Resets the password for a phone number that has proved ownership with an SMS code. Reply
        // handling matches registration: only Code 1 is success, and the server Message is the
        // payload in both outcomes.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));
        String url = "https://www.service.example/api/v1/Http2/retrievepassword";
        String[] headerParans = HttpVolume.getHttpParameter();

        // Keys go out exactly as written. This form sends the code under the lowercase key
        // smsCode, while registerNewUser uses SmsCode, and the confirmation goes under
        // ComfimPassword.
        OkGo.<String>post(url)//
                .tag(this)//
                .cacheMode(CacheMode.DEFAULT)
                .headers("Nonce", headerParans[0])//
                .headers("Signature", headerParans[1])//
                .headers("TimeStamp", headerParans[2]) //
                .headers("Lng", lng) //
                .params("Mobile",strPhone)//     {string} 手机号码
                .params("Password",strPwd)//     {string} 密码
                .params("ComfimPassword",strConfimPwd)//   {string} 确认密码
                .params("smsCode",strSmsCode)//   {string} 验证码
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        if (response.code() == 200) {
                            try {
                                JSONObject data = new JSONObject(response.body());
                                Log.e(TAG,url+",onSuccess，Info:"+data);
                                int Code = data.optInt("Code");
                                String Message = data.optString("Message");
                                String recordsStr = data.optString("Data");
                                if (Code == 1) {
                                    // For a body {"Code":1,"Message":"ok"} the caller gets
                                    // onSuccess(1, "ok"). The Message string, not Data, is the
                                    // success payload.
                                    httpHelperCallBack.onSuccess(Code, Message);
                                } else {
                                    httpHelperCallBack.onError(Code, Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The HTTP status 200 is passed here, not a server Code, because
                                // no Code could be read from an unparsable body.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        }
                        else{
                            Log.e(TAG,url+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,url+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }
    //修改密码---------------------------------------------------------------
    public void changePwd(String lng, BaseActivity baseActivity,
                          String strOldPwd,String strNewPwd,String strConfirmPwd,
                          HttpHelperCallBack httpHelperCallBack){
        // Changes the signed-in user's password, so a bearer token is required. The dialog appears
        // before the token check, so it also covers the wait for a token refresh.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));
        // When the token counts as expired, nothing is sent yet. getNewToken runs first, and on
        // Code 1 this method calls itself with the same arguments. That second pass reads
        // Access_Token and the header values again at the time of sending.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int Code, Object data) {
                    // The dialog is dismissed before the retry, and the re-entered call shows it
                    // again as its first step.
                    baseActivity.loadingDialog.dismiss();
                    if (Code == 1) {
                        changePwd(lng,baseActivity, strOldPwd,strNewPwd,strConfirmPwd, httpHelperCallBack);
                    } else {
                        // getNewToken must pass a String as data whenever Code is not 1, because
                        // it is cast here to become the error text.
                        httpHelperCallBack.onError(Code, (String) data);
                    }
                }
                @Override
                public void onError(int Code, String ErrorInfo) {
                    baseActivity.loadingDialog.dismiss();
                    // A refresh failure ends the operation. The password request is never sent,
                    // and the caller sees the refresh's own code and text.
                    httpHelperCallBack.onError(Code, ErrorInfo);
                }
            });
        } else {
            String url = "https://www.service.example/api/v1/Http2/changepassword";
            String[] headerParans = HttpVolume.getHttpParameter();

            OkGo.<String>post(url)//
                    .tag(this)//
                    .cacheMode(CacheMode.DEFAULT)
                    .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                    .headers("Nonce", headerParans[0])//
                    .headers("Signature", headerParans[1])//
                    .headers("TimeStamp", headerParans[2]) //
                    .headers("Lng", lng) //
                    .params("OldPassword",strOldPwd)//  {string} 旧密码（必填）
                    .params("NewPassword",strNewPwd)//  {string} 新密码（必填）
                    .params("ComfimPassword",strConfirmPwd)//  {string} 重复新密码（必填）
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            if (response.code() == 200) {
                                try {
                                    JSONObject data = new JSONObject(response.body());
                                    Log.e(TAG,url+",onSuccess，Info:"+data);
                                    int Code = data.optInt("Code");
                                    String Message = data.optString("Message");
                                    String recordsStr = data.optString("Data");
                                    if (Code == 1) {
                                        // The success payload is the server Message text. The
                                        // password change does not alter any HttpVolume field, so
                                        // the stored tokens stay as they were.
                                        httpHelperCallBack.onSuccess(Code, Message);
                                    } else {
                                        httpHelperCallBack.onError(Code, Message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Reached only when the status was 200 but the body was not
                                    // JSON, so the code reported is 200.
                                    httpHelperCallBack.onError(response.code(), e.getMessage());
                                }
                            }
                            else{
                                Log.e(TAG,url+",response,code:"+response.code()+"，Info:"+response.message());
                                httpHelperCallBack.onError(response.code(), response.message());
                            }
                        }
                        @Override
                        public void onError(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            Log.e(TAG,url+",onError,code:"+response.code()+"，Info:"+response.message());
                            // The dialog is closed before the caller hears of the failure, so any
                            // dialog the caller opens in onError is not closed by this one.
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    });
        }
    }
    //账号验证-------------------------------------------------------------
    //bIsRegister  true:注册验证码，false:找回密码验证码
    public void getSmsCode(String lng, BaseActivity baseActivity,
                           String strPhone, Boolean bIsRegister,
                           HttpHelperCallBack httpHelperCallBack){
        // Asks the server to text a verification code to the phone, either for a new account or
        // for password recovery.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));
        String url = "https://www.service.example/api/v1/Http2/sendsms";
        // bIsRegister is a Boolean and is unboxed here, so a null argument throws
        // NullPointerException before any request or dialog change beyond the one already shown.
        // For example, true sends SmsType=register.
        String strType = bIsRegister ? "register" : "findpwd";
        String[] headerParans = HttpVolume.getHttpParameter();

        OkGo.<String>post(url)//
                .tag(this)//
                .cacheMode(CacheMode.DEFAULT)
                .headers("Nonce", headerParans[0])//
                .headers("Signature", headerParans[1])//
                .headers("TimeStamp", headerParans[2]) //
                .headers("Lng", lng) //
                .params("Mobile",strPhone)//     {string} 手机号码
                .params("SmsType",strType)//   {string} 短信类型  register  注册， findpwd  找回密码
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        if (response.code() == 200) {
                            try {
                                JSONObject data = new JSONObject(response.body());
                                Log.e(TAG,url+",onSuccess，Info:"+data);
                                int Code = data.optInt("Code");
                                String Message = data.optString("Message");
                                String recordsStr = data.optString("Data");
                                if (Code == 1) {
                                    // onSuccess receives only the server Code and Message. Data is
                                    // not handed on, so nothing from the server's reply beyond
                                    // that text reaches the caller.
                                    httpHelperCallBack.onSuccess(Code, Message);
                                } else {
                                    httpHelperCallBack.onError(Code, Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // With a 200 status and a non-JSON body, the caller gets 200 plus
                                // the JSONException message, the same pattern as the other
                                // org.json handlers.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        }
                        else{
                            Log.e(TAG,url+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,url+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }
    /**
     * Submits a phone and SMS code pair and reports Code 1 or the server's error text. It uses the
     * same token-free header set as registerNewUser, with the code under the key smsCode.
     */
    public void checkSmsCode(String lng, BaseActivity baseActivity,
                           String strPhone, String strSmsCode,
                           HttpHelperCallBack httpHelperCallBack){
        // The dialog is shown unconditionally here, unlike loginUser, which can skip it.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));
        String url = "https://www.service.example/api/v1/Http2/getsmscode";
        String[] headerParans = HttpVolume.getHttpParameter();

        OkGo.<String>post(url)//
                .tag(this)//
                .cacheMode(CacheMode.DEFAULT)
                .headers("Nonce", headerParans[0])//
                .headers("Signature", headerParans[1])//
                .headers("TimeStamp", headerParans[2]) //
                .headers("Lng", lng) //
                .params("Mobile",strPhone)//     {string} 手机号码
                .params("smsCode",strSmsCode)//   {string} 验证码
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        if (response.code() == 200) {
                            try {
                                JSONObject data = new JSONObject(response.body());
                                Log.e(TAG,url+",onSuccess，Info:"+data);
                                int Code = data.optInt("Code");
                                String Message = data.optString("Message");
                                String recordsStr = data.optString("Data");
                                if (Code == 1) {
                                    // Example: a reply {"Code":1,"Message":"pass"} yields
                                    // onSuccess(1, "pass"), and {"Code":2,"Message":"bad"} yields
                                    // onError(2, "bad").
                                    httpHelperCallBack.onSuccess(Code, Message);
                                } else {
                                    httpHelperCallBack.onError(Code, Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        }
                        else{
                            Log.e(TAG,url+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,url+",onError,code:"+response.code()+"，Info:"+response.message());
                        // Same forwarding as the other token-free calls: the dialog closes, the
                        // failure is logged and the OkGo code and message go to the caller.
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }
    //登录---------------------------------------------------------------
    public void loginUser(String lng, Boolean bIsShowLoading, BaseActivity baseActivity,
                          String strPhone,String strPwd,
                          HttpHelperCallBack httpHelperCallBack){
        // With bIsShowLoading false, no dialog is shown here, yet both callbacks still call
        // dismiss(). The Boolean is unboxed, so passing null throws NullPointerException.
        if(bIsShowLoading) {
            baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));
        }

        String url = "https://www.service.example/api/v1/Http2/login";
        // Logs the phone number together with the OS release and device model before sending.
        Log.e(TAG,url+",账号："+strPhone+"，开始登录，传入注册ID："+ Build.VERSION.RELEASE+"///"+Build.MODEL);
        // Header values are taken before the form is built, so they belong to this login attempt.
        String[] headerParans = HttpVolume.getHttpParameter();

        // Besides the credentials, the login form reports the package name, the app version from
        // BaseVolume, the OS release and the device model, all read at call time.
        OkGo.<String>post(url)//
                .tag(this)//
                .cacheMode(CacheMode.DEFAULT)
                .headers("Nonce", headerParans[0])//
                .headers("Signature", headerParans[1])//
                .headers("TimeStamp", headerParans[2]) //
                .headers("Lng", lng) //
                .params("Mobile",strPhone)//     {string} 手机号码
                .params("Password",strPwd)//     {string} 密码
                .params("BoundId", DemoApplication.getInstance().getPackageName())//     {string} 包名
                .params("AppVersion", BaseVolume.INSTANCE.getVersion(DemoApplication.getInstance()))//     {string} App版本
                .params("OsVersion", Build.VERSION.RELEASE)//     {string} 系统版本
                .params("OsType", Build.MODEL)//     {string} 机型
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        if (response.code() == 200) {
                            try {
                                JSONObject data = new JSONObject(response.body());
                                // Only the URL is logged on success, unlike the other handlers, so
                                // this reply's tokens are not written to the log.
                                Log.e(TAG,url+",onSuccess");
                                int Code = data.optInt("Code");
                                String Message = data.optString("Message");
                                String recordsStr = data.optString("Data");
                                if (Code == 1) {
                                    // On Code 1, Data holds a nested object. optString returns it
                                    // as JSON text, which is parsed a second time here.
                                    JSONObject obj = new JSONObject(recordsStr);
                                    String strAuthCode = obj.optString("AuthCode");//认证码
                                    // Token groups the access token, the refresh token and their
                                    // expiry values inside Data.
                                    JSONObject objToken = obj.optJSONObject("Token");//令牌对象
                                    String strAccessToken = objToken.optString("AccessToken");//令牌
                                    // optLong yields 0 when a key is missing. The expiry values
                                    // are stored into HttpVolume exactly as read.
                                    Long lAccessCodeTime = objToken.optLong("AccessTokenUtcExpires");//过期时间
                                    String strRefreshToken = objToken.optString("RefreshToken");//刷新令牌
                                    Long lRefreshCodeTime = objToken.optLong("RefreshUtcExpires");//刷新令牌过期时间
                                    int iUType = obj.optInt("UType");//账号类型
                                    int iSkinType = obj.optInt("AppSkin");//皮肤类型
                                    String strDownPath = obj.optString("DownUrl");//下载链接
                                    int iUID = obj.optInt("UId");//用户ID
                                    // The download link is handed to the application's
                                    // saveValueBySharedPreferences under the key
                                    // Push_APP_Upgradle_Url, separately from the in-memory
                                    // HttpVolume fields set next.
                                    DemoApplication.getInstance().saveValueBySharedPreferences("Push_APP_Upgradle_Url", strDownPath);
                                    // These static assignments form the session that later
                                    // requests read. Access_Token feeds every Authorization header
                                    // in this class, and logoutUser resends Refresh_Toek and
                                    // NowLogin_Phone as form fields.
                                    HttpVolume.NowLogin_Phone = strPhone;
                                    HttpVolume.Access_Token = strAccessToken;
                                    HttpVolume.Access_Token_Time = lAccessCodeTime;
                                    HttpVolume.Refresh_Toek = strRefreshToken;
                                    HttpVolume.Refresh_Toek_Time = lRefreshCodeTime;
                                    HttpVolume.iNowLoginType = iUType;
                                    HttpVolume.iUID = iUID;
                                    // The log lists the expiry values, the account type and the
                                    // user ID but not the token strings.
                                    Log.e(TAG, "onSuccess: 登录返回数据，UserTokenInfo:\n" +
                                            "Access_Token_Time:"+HttpVolume.Access_Token_Time+"\n"+
                                            "Refresh_Toek_Time:"+HttpVolume.Refresh_Toek_Time+"\n"+
                                            "iNowLoginType:"+HttpVolume.iNowLoginType+"\n"+
                                            "UId:"+HttpVolume.iUID);
                                    // The success payload is the AuthCode string, not the server
                                    // Message. For Data {"AuthCode":"A1",...} the caller gets
                                    // onSuccess(1, "A1").
                                    httpHelperCallBack.onSuccess(Code, strAuthCode);
                                } else {
                                    httpHelperCallBack.onError(Code, Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A JSONException here can come from the outer body or from the
                                // nested Data text. Either way the caller gets 200 and the
                                // parser's message, and any HttpVolume fields not yet assigned
                                // keep their previous values.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        }
                        else{
                            Log.e(TAG,url+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,url+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    //退出登录---------------------------------------------------------------
    public void logoutUser(String lng, BaseActivity baseActivity,
                           HttpHelperCallBack httpHelperCallBack) {
        // Ends the server session for the signed-in user. It sends Access_Token both as the bearer
        // header and as a form field, along with the stored refresh token and phone. There is no
        // isTimeOutByToken step, and HttpVolume is left unchanged afterwards.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));
        String url = "https://www.service.example/api/v1/Http2/logout";
        String[] headerParans = HttpVolume.getHttpParameter();

        // The form keys here are lowercase (accessToken, refreshToken, mobile), unlike the
        // capitalised keys in registerNewUser and loginUser. They are sent exactly as written.
        OkGo.<String>post(url)//
                .tag(this)//
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", headerParans[0])//
                .headers("Signature", headerParans[1])//
                .headers("TimeStamp", headerParans[2]) //
                .headers("Lng", lng) //
                .params("accessToken",HttpVolume.Access_Token)//     {string} 令牌
                .params("refreshToken",HttpVolume.Refresh_Toek)//     {string} 刷新令牌
                .params("mobile",HttpVolume.NowLogin_Phone)//     {string} 手机号码
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        if (response.code() == 200) {
                            try {
                                JSONObject data = new JSONObject(response.body());
                                Log.e(TAG,url+",onSuccess，Info:"+data);
                                int Code = data.optInt("Code");
                                String Message = data.optString("Message");
                                String recordsStr = data.optString("Data");
                                if (Code == 1) {
                                    // Success reports only the server Message. Clearing the stored
                                    // session, if wanted, is left to the caller, because this
                                    // handler does not touch HttpVolume.
                                    httpHelperCallBack.onSuccess(Code, Message);
                                } else {
                                    httpHelperCallBack.onError(Code, Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        }
                        else{
                            Log.e(TAG,url+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,url+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }
    //注销用户账号---------------------------------------------------------------
    public void DeleteUser(String lng, BaseActivity baseActivity,
                           HttpHelperCallBack httpHelperCallBack){
        // Deletes the signed-in account. The form has no fields, so the bearer token is the only
        // value in the request tied to the user. It is sent as stored, with no expiry check first.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));
        String url = "https://www.service.example/api/v1/Http2/DeleteUser";
        String[] headerParans = HttpVolume.getHttpParameter();

        OkGo.<String>post(url)//
                .tag(this)//
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", headerParans[0])//
                .headers("Signature", headerParans[1])//
                .headers("TimeStamp", headerParans[2]) //
                .headers("Lng", lng) //
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        if (response.code() == 200) {
                            try {
                                JSONObject data = new JSONObject(response.body());
                                Log.e(TAG,url+",onSuccess，Info:"+data);
                                int Code = data.optInt("Code");
                                String Message = data.optString("Message");
                                String recordsStr = data.optString("Data");
                                if (Code == 1) {
                                    // The caller receives the server Message. Like logoutUser,
                                    // this handler leaves every HttpVolume field as it was.
                                    httpHelperCallBack.onSuccess(Code, Message);
                                } else {
                                    httpHelperCallBack.onError(Code, Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        }
                        else{
                            Log.e(TAG,url+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,url+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    //告诉服务器解绑某个设备--------------------------------------
    public void notifyServerUnbindUser(Boolean bIsShowLoading, BaseActivity baseActivity,
                                       String strDeviceID,
                                       HttpHelperCallBack httpHelperCallBack){
        // The optional dialog works as in loginUser: with bIsShowLoading false nothing is shown,
        // and the callbacks still call dismiss(). A null Boolean throws NullPointerException when
        // unboxed.
        if(bIsShowLoading) {
            baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));
        }

        // Tells the server to unbind the device named by strDeviceID from the signed-in user. This
        // request carries no Lng header and sends the stored token with no expiry check first.
        String url = "https://www.service.example/api/v1/Http2/UnBound";
        String[] headerParans = HttpVolume.getHttpParameter();

        OkGo.<String>post(url)//
                .tag(this)//
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", headerParans[0])//
                .headers("Signature", headerParans[1])//
                .headers("TimeStamp", headerParans[2]) //
                .params("DeviceName",strDeviceID)//     {string} 设备名
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        if (response.code() == 200) {
                            try {
                                JSONObject data = new JSONObject(response.body());
                                Log.e(TAG,url+",onSuccess，Info:"+data);
                                int Code = data.optInt("Code");
                                String Message = data.optString("Message");
                                String recordsStr = data.optString("Data");
                                if (Code == 1) {
                                    // Only Code and Message come back to the caller. Whatever
                                    // local device list the caller keeps must be updated by the
                                    // caller.
                                    httpHelperCallBack.onSuccess(Code, Message);
                                } else {
                                    httpHelperCallBack.onError(Code, Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        }
                        else{
                            Log.e(TAG,url+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,url+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    //根据设备Name，获取项目信息
    public void getProjectByDN(BaseActivity baseActivity, String strDN,
                               HttpHelperCallBack httpHelperCallBack){
        // Looks up the project bound to a device name. When the token counts as expired, the
        // lookup waits for getNewToken, and only a refresh with Code 1 re-enters this method with
        // the same name.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int Code, Object data) {
                    if(Code == 1) {
                        getProjectByDN(baseActivity,strDN, httpHelperCallBack);
                    } else {
                        // Any refresh result other than Code 1 is cast to String for the error
                        // text, so getNewToken must supply a String in that case.
                        httpHelperCallBack.onError(Code, (String) data);
                    }
                }
                @Override
                public void onError(int Code, String ErrorInfo) {
                    httpHelperCallBack.onError(Code, ErrorInfo);
                }
            });
        }
        else{
            // The device name goes in the form under the lowercase key deviceName. No Lng header
            // is sent.
            String url = "https://www.service.example/api/v1/Http2/GetProject";
            String[] headerParans = HttpVolume.getHttpParameter();

            OkGo.<String>post(url)//
                    .tag(this)//
                    .cacheMode(CacheMode.DEFAULT)
                    .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                    .headers("Nonce", headerParans[0])//
                    .headers("Signature", headerParans[1])//
                    .headers("TimeStamp", headerParans[2]) //
                    .params("deviceName", strDN)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            // The raw body is logged before the status check, so any reply that
                            // reaches this callback appears in the log whatever its status.
                            Log.e(TAG, url + ",response:" + response.body());

                            if (response.code() == 200) {
                                // Gson maps the whole body onto ResultBindProjectInfo. On Code 1
                                // that object itself is the success payload, so callers cast data
                                // back to ResultBindProjectInfo.
                                ResultBindProjectInfo data = gsonInfo.fromJson(response.body(), ResultBindProjectInfo.class);
                                if (data.getCode() == 1) {
                                    httpHelperCallBack.onSuccess(data.getCode(), data);
                                } else {
                                    // A null Message becomes an empty string. Otherwise its
                                    // toString() is used, so a reply {"Code":3} reaches the caller
                                    // as onError(3, "").
                                    String strEerror = data.getMessage() != null ? data.getMessage().toString() : "";
                                    httpHelperCallBack.onError(data.getCode(), strEerror);
                                }
                            } else {
                                Log.e(TAG, url + ",response,code:" + response.code() + "，Info:" + response.message());
                                httpHelperCallBack.onError(response.code(), response.message());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            Log.e(TAG, url + ",onError,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    });
        }
    }
    //获取用户信息数据---------------------------------
    public void getUserInfo(BaseActivity baseActivity,
                            HttpHelperCallBack httpHelperCallBack){
        // Fetches the signed-in user's profile and then the avatar image. Success is reported only
        // after both steps, and the token handling matches the other signed-in reads.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int Code, Object data) {
                    if(Code == 1) {
                        // The retried call rebuilds the request from scratch, so it picks up
                        // whatever Access_Token holds after the refresh.
                        getUserInfo(baseActivity, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(Code, (String) data);
                    }
                }
                @Override
                public void onError(int Code, String ErrorInfo) {
                    httpHelperCallBack.onError(Code, ErrorInfo);
                }
            });
        }
        else{
            String url = "https://www.service.example/api/v1/Http2/usercenter";
            String[] headerParans = HttpVolume.getHttpParameter();

            OkGo.<String>post(url)//
                    .tag(this)//
                    .cacheMode(CacheMode.DEFAULT)
                    .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                    .headers("Nonce", headerParans[0])//
                    .headers("Signature", headerParans[1])//
                    .headers("TimeStamp", headerParans[2]) //
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            if (response.code() == 200) {
                                // The current profile is cleared before parsing. If the reply is
                                // not JSON or Code is not 1, HttpVolume.nowUserInfo stays cleared
                                // instead of keeping the old values.
                                HttpVolume.nowUserInfo.clearData();

                                try {
                                    JSONObject data = new JSONObject(response.body());
                                    Log.e(TAG, url + ",onSuccess，Info:" + data);

                                    int Code = data.optInt("Code");
                                    String Message = data.optString("Message");
                                    String recordsStr = data.optString("Data");
                                    if (Code == 1) {
                                        // On Code 1, Gson replaces the whole nowUserInfo object
                                        // with one built from the Data text. onSuccess is not
                                        // called here; it is deferred to loadBitmap, so callers
                                        // hear of success only after the avatar step ends.
                                        HttpVolume.nowUserInfo = gsonInfo.fromJson(recordsStr, UserInfo.class);
                                        // Code and Message are passed through so loadBitmap can
                                        // report them unchanged once the picture is ready.
                                        loadBitmap(HttpVolume.nowUserInfo.getAvatar(), httpHelperCallBack, Code, Message);
                                    } else {
                                        // With Code not 1, the profile stays cleared and the
                                        // server Message is the error text.
                                        httpHelperCallBack.onError(Code, Message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    httpHelperCallBack.onError(response.code(), e.getMessage());
                                }
                            } else {
                                Log.e(TAG, url + ",response,code:" + response.code() + "，Info:" + response.message());
                                httpHelperCallBack.onError(response.code(), response.message());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            Log.e(TAG, url + ",onError,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    });
        }
    }

    // 在后台线程下载头像，失败时使用默认头像
    private void loadBitmap(String imageUrl, final HttpHelperCallBack httpHelperCallBack,final int code,final String info) {
        // Runs on a new plain Thread because Android forbids network I/O on the main thread. The
        // callback's onSuccess is therefore called from this worker thread, so a caller that
        // touches views must post back to the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Starts as null so that every failure path below, and a stream BitmapFactory
                // cannot decode, ends with the default picture.
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                InputStream input = null;
                try {
                    URL url = new URL(imageUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    input = connection.getInputStream();
                    // decodeStream returns null rather than throwing when the bytes are not a
                    // decodable image, which is why a null check follows the try block.
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A malformed URL string falls back to the bundled user_logo drawable.
                    bitmap = BitmapFactory.decodeResource(DemoApplication.getInstance().getResources(), R.drawable.user_logo);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Connection or read failures fall back to user_logo as well. This includes an
                    // HTTP error status, which HttpURLConnection reports by throwing from
                    // getInputStream.
                    bitmap = BitmapFactory.decodeResource(DemoApplication.getInstance().getResources(), R.drawable.user_logo);
                } finally {
                    // The stream is closed before disconnecting. Each step is guarded because
                    // either object may still be null if the failure happened early.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // Covers a download that completed but whose bytes could not be decoded.
                if(bitmap == null){
                    bitmap = BitmapFactory.decodeResource(DemoApplication.getInstance().getResources(), R.drawable.user_logo);
                }

                // The bitmap is attached to the nowUserInfo object that getUserInfo has just set.
                // This thread never calls onError, so an unreachable avatar still ends in success
                // with the default picture.
                HttpVolume.nowUserInfo.setBitmap(bitmap);
                httpHelperCallBack.onSuccess(code,info);
            }
        }.start();
    }

    //修改个人数据
    public void edUserInfo(BaseActivity baseActivity, File fileIcon, String strNickName,String strRemark,
                           HttpHelperCallBack httpHelperCallBack){
        // Uploads a new avatar file together with a nickname and a remark. The dialog is shown
        // before the token check and dismissed before a retry, and the retried call shows it
        // again.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int Code, Object data) {
                    baseActivity.loadingDialog.dismiss();
                    if(Code == 1) {
                        // All three values are passed unchanged to the retry, so the same file and
                        // text are uploaded after the refresh.
                        edUserInfo(baseActivity, fileIcon, strNickName,strRemark, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(Code, (String) data);
                    }
                }
                @Override
                public void onError(int Code, String ErrorInfo) {
                    baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(Code, ErrorInfo);
                }
            });
        }
        else{
            String url = "https://www.service.example/api/v1/Http2/useredition";
            String[] headerParans = HttpVolume.getHttpParameter();

            // Passing a File as a param makes OkGo send the form as multipart, so the avatar bytes
            // travel in one request with the DisplayName and Remark text fields.
            OkGo.<String>post(url)//
                    .tag(this)//
                    .cacheMode(CacheMode.DEFAULT)
                    .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                    .headers("Nonce", headerParans[0])//
                    .headers("Signature", headerParans[1])//
                    .headers("TimeStamp", headerParans[2]) //
                    .params("file", fileIcon)//icon
                    .params("DisplayName", strNickName)//昵称
                    .params("Remark", strRemark)//备注
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            if (response.code() == 200) {
                                try {
                                    JSONObject data = new JSONObject(response.body());
                                    Log.e(TAG, url + ",onSuccess，Info:" + data);

                                    int Code = data.optInt("Code");
                                    String Message = data.optString("Message");
                                    // Only Code and Message are read. This method does not update
                                    // HttpVolume.nowUserInfo, so the local profile changes only
                                    // when getUserInfo runs again.
                                    if (Code == 1) {
                                        httpHelperCallBack.onSuccess(Code, Message);
                                    } else {
                                        httpHelperCallBack.onError(Code, Message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    httpHelperCallBack.onError(response.code(), e.getMessage());
                                }
                            } else {
                                Log.e(TAG, url + ",response,code:" + response.code() + "，Info:" + response.message());
                                httpHelperCallBack.onError(response.code(), response.message());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            Log.e(TAG, url + ",onError,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    });
        }
    }

    //获取设备列表----------------------------------
    public void getAllProjectListByFamily(BaseActivity baseActivity ,
                                          HttpHelperBySchool.HttpHelperCallBack httpHelperCallBack){
        // Lists the family's projects. The callback parameter is
        // HttpHelperBySchool.HttpHelperCallBack, a different interface from the one at the end of
        // this class, so callers must pass that type. It is used here through onSuccess(int,
        // Object) and onError(int, String).
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int Code, Object data) {
                    baseActivity.loadingDialog.dismiss();
                    if(Code == 1) {
                        // The retry keeps the same callback object, so the caller still gets
                        // exactly one result from the refreshed request.
                        getAllProjectListByFamily(baseActivity, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(Code, (String) data);
                    }
                }
                @Override
                public void onError(int Code, String ErrorInfo) {
                    baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(Code, ErrorInfo);
                }
            });
        }
        else{
            String url = "https://www.service.example/api/v1/Http2/GetFamilyItems";
            String[] headerParans = HttpVolume.getHttpParameter();

            OkGo.<String>post(url)//
                    .tag(this)//
                    .cacheMode(CacheMode.DEFAULT)
                    .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                    .headers("Nonce", headerParans[0])//
                    .headers("Signature", headerParans[1])//
                    .headers("TimeStamp", headerParans[2]) //
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            if (response.code() == 200) {
                                // The body is logged only for status 200 here. Other statuses are
                                // logged with their code and message in the else branch.
                                Log.e(TAG, url + ",onSuccess，Info:" + response.body());
                                // Gson builds ResultProjectInfoByFamily from the full body. On
                                // Code 1 that object is handed over as data.
                                ResultProjectInfoByFamily data = gsonInfo.fromJson(response.body(), ResultProjectInfoByFamily.class);
                                if (data.getCode() == 1) {
                                    httpHelperCallBack.onSuccess(data.getCode(), data);
                                } else {
                                    // A reply with Code 0 and no Message becomes onError(0, "").
                                    String strEerror = data.getMessage() != null ? data.getMessage().toString() : "";
                                    httpHelperCallBack.onError(data.getCode(), strEerror);
                                }
                            } else {
                                Log.e(TAG, url + ",response,code:" + response.code() + "，Info:" + response.message());
                                httpHelperCallBack.onError(response.code(), response.message());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            Log.e(TAG, url + ",onError,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    });
        }
    }
    /**
     *功能:修改推送开关
     **AllowPush  Boolean
     */
    public void changePushEnable(BaseActivity baseActivity ,boolean bIsOpen,
                                          HttpHelperCallBack httpHelperCallBack){
        // Switches push delivery on or off for the signed-in user on the server side.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int Code, Object data) {
                    baseActivity.loadingDialog.dismiss();
                    if(Code == 1) {
                        changePushEnable(baseActivity, bIsOpen, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(Code, (String) data);
                    }
                }
                @Override
                public void onError(int Code, String ErrorInfo) {
                    baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(Code, ErrorInfo);
                }
            });
        }
        else{
            String url = "https://www.service.example/api/v1/Http2/ChangePush";
            String[] headerParans = HttpVolume.getHttpParameter();

            // The boolean goes into the form as AllowPush, and OkGo writes it in its text form,
            // true or false.
            OkGo.<String>post(url)//
                    .tag(this)//
                    .cacheMode(CacheMode.DEFAULT)
                    .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                    .headers("Nonce", headerParans[0])//
                    .headers("Signature", headerParans[1])//
                    .headers("TimeStamp", headerParans[2]) //
                    .params("AllowPush", bIsOpen)//
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            if (response.code() == 200) {
                                try {
                                    JSONObject data = new JSONObject(response.body());
                                    Log.e(TAG, url + ",onSuccess，Info:" + data);

                                    int Code = data.optInt("Code");
                                    String Message = data.optString("Message");
                                    // Like edUserInfo, only Code and Message are read. Nothing
                                    // local records the new push state, so the caller must keep
                                    // its own switch in step on success.
                                    if (Code == 1) {
                                        httpHelperCallBack.onSuccess(Code, Message);
                                    } else {
                                        httpHelperCallBack.onError(Code, Message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    httpHelperCallBack.onError(response.code(), e.getMessage());
                                }
                            } else {
                                Log.e(TAG, url + ",response,code:" + response.code() + "，Info:" + response.message());
                                httpHelperCallBack.onError(response.code(), response.message());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            Log.e(TAG, url + ",onError,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    });
        }
    }

    /*
    获取服务器上的App最新版本的信息
     */
    public void getAPPVersionByService(BaseActivity baseActivity ,
                                       HttpHelperCallBack httpHelperCallBack){
        // Reads the newest app version record from the server. Unlike CheckAppVersions, it sends
        // no version of its own and passes through the token check first.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int Code, Object data) {
                    baseActivity.loadingDialog.dismiss();
                    if(Code == 1) {
                        // After a refresh with Code 1, the request runs again with the same
                        // activity and callback.
                        getAPPVersionByService(baseActivity, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(Code, (String) data);
                    }
                }
                @Override
                public void onError(int Code, String ErrorInfo) {
                    baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(Code, ErrorInfo);
                }
            });
        }
        else{
            // The request has no form fields. The server identifies the caller only through the
            // bearer token and the three signing headers.
            String url = "https://www.service.example/api/v1/Http2/GetAppVersions";
            String[] headerParans = HttpVolume.getHttpParameter();

            OkGo.<String>post(url)//
                    .tag(this)//
                    .cacheMode(CacheMode.DEFAULT)
                    .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                    .headers("Nonce", headerParans[0])//
                    .headers("Signature", headerParans[1])//
                    .headers("TimeStamp", headerParans[2]) //
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            if (response.code() == 200) {
                                Log.e(TAG, url + ",onSuccess，Info:" + response.body());
                                // The full body maps to NewAppInfoCache. Callers receive that
                                // object on Code 1 and cast data to it.
                                NewAppInfoCache data = gsonInfo.fromJson(response.body(), NewAppInfoCache.class);
                                if (data.getCode() == 1) {
                                    httpHelperCallBack.onSuccess(data.getCode(), data);
                                } else {
                                    String strEerror = data.getMessage() != null ? data.getMessage().toString() : "";
                                    httpHelperCallBack.onError(data.getCode(), strEerror);
                                }
                            } else {
                                Log.e(TAG, url + ",response,code:" + response.code() + "，Info:" + response.message());
                                httpHelperCallBack.onError(response.code(), response.message());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            Log.e(TAG, url + ",onError,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    });
        }
    }

    //获取固件版本信息------------------------------------------
    public void getFirmwareInfoByValue(String lng, Context context, String strCode,String strProductType,String strMCUVer,
                                       HttpHelperCallBack httpHelperCallBack) {
        // Asks the OTA endpoint for firmware matching a code, product type and MCU version. The
        // Context is only forwarded to the retry and no loading dialog is used, so this can be
        // called outside a BaseActivity.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int Code, Object data) {
                    if (Code == 1) {
                        getFirmwareInfoByValue(lng,context, strCode,strProductType, strMCUVer,httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(Code, (String) data);
                    }
                }
                @Override
                public void onError(int Code, String ErrorInfo) {
                    httpHelperCallBack.onError(Code, ErrorInfo);
                }
            });
        } else {
            // This is the only request here sent to the OTAServer path rather than Http2.
            String url = "https://www.service.example/api/v1/OTAServer/GetFirmwareInfo";
            String[] headerParans = HttpVolume.getHttpParameter();

            OkGo.<String>post(url)//
                    .tag(this)//
                    .cacheMode(CacheMode.DEFAULT)
                    .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                    .headers("Nonce", headerParans[0])//
                    .headers("Signature", headerParans[1])//
                    .headers("TimeStamp", headerParans[2]) //
                    .headers("Lng", lng) //
                    .params("Code",strCode)//
                    .params("ProductType",strProductType)//
                    .params("McuVer",strMCUVer)//
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                            // The body is logged before the status check, as in getProjectByDN.
                            Log.e(TAG, url + ",response:" + response.body());

                            if (response.code() == 200) {
                                // On Code 1 the mapped ResultFirmwareInfo object is the payload,
                                // and callers cast data to that type.
                                ResultFirmwareInfo data = gsonInfo.fromJson(response.body(), ResultFirmwareInfo.class);
                                if (data.getCode() == 1) {
                                    httpHelperCallBack.onSuccess(data.getCode(), data);
                                } else {
                                    String strEerror = data.getMessage() != null ? data.getMessage().toString() : "";
                                    httpHelperCallBack.onError(data.getCode(), strEerror);
                                }

                            } else {
                                Log.e(TAG, url + ",response,code:" + response.code() + "，Info:" + response.message());
                                httpHelperCallBack.onError(response.code(), response.message());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            Log.e(TAG, url + ",onError,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    });
        }
    }

    //GPS日历--------------------------------------
    public void GPSCalendar(final String lng, final String iotID, final String date, final HttpHelperCallBack listener){
        // Queries the calendar for one device by IotId and date. It takes only a listener, shows
        // no dialog, and retries itself after a refresh with Code 1, like the other signed-in
        // calls.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int Code, Object data) {
                    if(Code == 1) {
                        GPSCalendar(lng, iotID, date, listener);
                    } else {
                        // A failed refresh reaches the listener with the refresh's own code and
                        // text. The calendar request is never sent in that case.
                        listener.onError(Code, (String) data);
                    }
                }
                @Override
                public void onError(int Code, String ErrorInfo) {
                    listener.onError(Code, ErrorInfo);
                }
            });
        }
        else{
            String url = "https://www.service.example/api/v1/Http2/Calendar";
            String[] headerParans = HttpVolume.getHttpParameter();
            // Logged before sending, so a request that never gets a reply still leaves a trace.
            Log.e(TAG, url + ", httpRequest...");

            OkGo.<String>post(url)//
                    .tag(this)//
                    .cacheMode(CacheMode.DEFAULT)
                    .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                    .headers("Nonce", headerParans[0])//
                    .headers("Signature", headerParans[1])//
                    .headers("TimeStamp", headerParans[2]) //
                    .headers("Lng", lng) //
                    .params("IotId",iotID)//   {string} 设备IotId
                    .params("Date",date)//   {string} 日期
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.e(TAG, url + ",onSuccess，Info:" + response.body());
                            // Success here means HTTP 200 with a JSON body whose Code is 1. A
                            // non-JSON body or another Code is reported through onError, and on
                            // success the listener receives 200 and a fixed message instead of
                            // the body.
                            if (response.code() == 200) {
                                try {
                                    JSONObject data = new JSONObject(response.body());
                                    int Code = data.optInt("Code");
                                    // The early returns keep the fixed success message below from
                                    // also reaching the listener when Code is not 1 or parsing
                                    // fails.
                                    if (Code != 1) {
                                        listener.onError(Code, data.optString("Message"));
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    listener.onError(response.code(), e.getMessage());
                                    return;
                                }
                                Log.e(TAG, url + ",onSuccess，Info:" + response.body());
                                listener.onSuccess(response.code(), "调用成功");
                            } else {
                                listener.onError(response.code(), response.message());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // This path forwards the failure without logging, unlike most other
                            // handlers in the class.
                            listener.onError(response.code(), response.message());
                        }
                    });
        }
    }

    /*
    检查服务器上的App版本信息
     */
    public void CheckAppVersions(BaseActivity baseActivity , String lng,
                                 HttpHelperCallBack httpHelperCallBack) {
            // Sends the installed app version and the fixed Os value android. It uses Access_Token
            // as stored, with no isTimeOutByToken step before the request.
            String url = "https://www.service.example/api/v1/Http2/CheckAppVersions";
            String[] headerParans = HttpVolume.getHttpParameter();

            OkGo.<String>post(url)//
                    .tag(this)//
                    .cacheMode(CacheMode.DEFAULT)
                    .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                    .headers("Nonce", headerParans[0])//
                    .headers("Signature", headerParans[1])//
                    .headers("TimeStamp", headerParans[2]) //
                    .headers("Lng", lng) //
                    .params("Versions", BaseVolume.INSTANCE.getVersion(DemoApplication.getInstance()))
                    .params("Os", "android")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            if (response.code() == 200) {
                                Log.e(TAG, url + ",onSuccess，Info:" + response.body());
                                // The reply maps to ChackappversionBean. On Code 1 callers receive
                                // that object and cast data to it.
                                ChackappversionBean data = gsonInfo.fromJson(response.body(), ChackappversionBean.class);
                                if (data.getCode() == 1) {
                                    httpHelperCallBack.onSuccess(data.getCode(), data);
                                } else {
                                    // A missing Message becomes an empty string, so the error text
                                    // passed on is never a null reference taken straight from the
                                    // bean.
                                    String strEerror = data.getMessage() != null ? data.getMessage().toString() : "";
                                    httpHelperCallBack.onError(data.getCode(), strEerror);
                                }
                            } else {
                                Log.e(TAG, url + ",response,code:" + response.code() + "，Info:" + response.message());
                                httpHelperCallBack.onError(response.code(), response.message());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            baseActivity.loadingDialog.dismiss();
                            Log.e(TAG, url + ",onError,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    });
    }

    /**
     * Result contract for every method here except getAllProjectListByFamily. onSuccess carries
     * the server Code, or HTTP 200 from GPSCalendar, and a payload that is either a Message
     * string, the login AuthCode or a Gson result object, depending on the method. onError carries
     * a server Code or an HTTP code together with a text.
     */
    public interface HttpHelperCallBack {
        /**
         * Data must be cast by the caller to the type the method in question documents through its
         * handler, for example ResultFirmwareInfo for getFirmwareInfoByValue.
         */
        abstract void onSuccess(int Code, Object data);
        /**
         * LogInfo is the server Message, an HTTP response message, a JSON parser message, or the
         * text supplied by a failed token refresh.
         */
        abstract void onError(int Code, String LogInfo);
    }
}
