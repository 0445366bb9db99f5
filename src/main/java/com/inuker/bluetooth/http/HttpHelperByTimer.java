/*
 * Sends the request that switches a server timer task on or off, identified by CType, SType and
 * Id. It first checks the shared access token in HttpVolume. If the token has expired, it asks
 * HttpVolume to refresh it, then calls itself again with the same arguments on success or reports
 * the error otherwise. With a valid token it posts the form with a bearer header and a fresh
 * nonce, signature and timestamp, then maps the JSON reply to onSuccess when Code is 1 and to
 * onError otherwise. A loading dialog on the given activity, when one is passed, is shown first
 * and dismissed when a reply or error arrives.
 */
package com.inuker.bluetooth.http;

import android.util.Log;

import com.google.gson.Gson;
import com.inuker.bluetooth.NEWBLE.BaseActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelperByTimer {
    private String TAG = "HttpHelperByTimer";
    /**
     * Created on the first getInstance call and shared afterwards, together with the Gson instance
     * made alongside it.
     */
    private static HttpHelperByTimer helper;
    private static Gson gsonInfo;
    /**
     * retCode is the server Code, an HTTP status or the token-refresh code, depending on which
     * step produced the result.
     */
    public interface HttpHelperCallBack {
        void onSuccess(int retCode, Object successInfo);
        void onError(int retCode, String errorInfo);
    }

    public static HttpHelperByTimer getInstance() {
        if (helper == null) {
            helper = new HttpHelperByTimer();
            gsonInfo = new Gson();
        }
        return helper;
    }

    /**
     * 使能定时器 （CType， SType， Id）
     */
    public void updateTimerEnableByGrade(BaseActivity baseActivity, int CType, int SType, int Id, boolean Enabled, HttpHelperCallBack callBack) {


        if (baseActivity != null) {
            baseActivity.loadingDialog.showAndMsg("请稍后...");
        }

        // An expired token is refreshed before anything is sent. The return below stops this call
        // from posting with the stale token; the retry does the actual request.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int retCode, Object successInfo) {
                    if (baseActivity != null) {
                        // Dismissed before the retry because the retried call shows the dialog
                        // again.
                        baseActivity.loadingDialog.dismiss();
                    }
                    if (retCode == 1) {//刷新token成功，继续方法
                        updateTimerEnableByGrade( baseActivity,  CType,  SType,  Id, Enabled, callBack);
                    } else {
                        callBack.onError(retCode, (String) successInfo);
                    }
                }

                @Override
                public void onError(int retCode, String message) {
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    callBack.onError(retCode, message);
                }
            });
            return;
        }

        // Index 0 is the nonce, 1 the SHA-1 signature and 2 the timestamp. A new set is built for
        // each request, so the timestamp matches the moment of sending.
        String[] HttpPramater = HttpVolume.getHttpParameter();
        OkGo.<String>post(HttpVolume.Update_Timer_Enable_Grade)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce",HttpPramater[0])
                .headers("Signature",HttpPramater[1])
                .headers("TimeStamp",HttpPramater[2])
                .params("CType", CType)
                .params("SType", SType)
                .params("Id", Id)
                .params("Enabled", Enabled)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        // Only HTTP 200 bodies are parsed. Any other status goes to onError with
                        // the HTTP code and its message.
                        if (response.code() == 200) {
                            try {

                                JSONObject jsonObject = new JSONObject(response.body());
                                Log.e(TAG, HttpVolume.Update_Timer_Enable_Grade + ",onSuccess，Info:" + jsonObject);

                                // optInt yields 0 when Code is absent, so a body without Code is
                                // reported as an error. On success the Message text is passed as
                                // successInfo.
                                int code = jsonObject.optInt("Code");
                                String message = jsonObject.optString("Message");
                                String data = jsonObject.optString("Data");
                                if (code == 1) {
                                    callBack.onSuccess(code, message);
                                } else {
                                    callBack.onError(code, message);
                                }
                            } catch (JSONException e) {
                                // A body that is not a JSON object lands here and is reported with
                                // HTTP status 200 and the parser's message.
                                e.printStackTrace();
                                callBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, HttpVolume.Update_Timer_Enable_Grade + ",response,code:" + response.code() + "，Info:" + response.message());
                            callBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        // Transport failures and failed responses are passed on with the code and
                        // message held by the response.
                        Log.e(TAG, HttpVolume.Update_Timer_Enable_Grade + ",onError,code:" + response.code() + "，Info:" + response.message());
                        callBack.onError(response.code(), response.message());
                    }
                });

    }
}
