/*
 * Wraps a set of signed POST endpoints for projects, buildings, units, Eway entries, templates,
 * data packages and device attributes, and reports every outcome through the nested
 * HttpHelperCallBack. Callers get the one shared instance from getInstance, which also builds the
 * Gson parser that the list and detail queries share. Almost every method first asks HttpVolume
 * whether the access token has timed out. If it has, the method fetches a new token and re-enters
 * itself with the same arguments; otherwise it sends the request with the bearer token plus the
 * nonce, signature and timestamp from HttpVolume.getHttpParameter. A reply counts as a success
 * only when the HTTP status is 200 and the body's Code is 1, and every other outcome reaches
 * onError. When a BaseActivity is passed, its loading dialog is shown at the start and dismissed
 * before any callback fires.
 */
package com.inuker.bluetooth.http;

import android.util.Log;

import com.google.gson.Gson;
import com.inuker.bluetooth.NEWBLE.BaseActivity;
import com.inuker.bluetooth.bean.ResultProjectInfo;
import com.inuker.bluetooth.data.EwayInfo;
import com.inuker.bluetooth.data.ResultBuildFloorInfo;
import com.inuker.bluetooth.data.ResultDevNetInfo;
import com.inuker.bluetooth.data.ResultEwayList;
import com.inuker.bluetooth.data.ResultModelList;
import com.inuker.bluetooth.data.ResultUnitInfo;
import com.inuker.bluetooth.data.ResultUnitList;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The methods are asynchronous and return at once. Results arrive only through the
 * HttpHelperCallBack passed in, so a caller must not read any state on return and expect the reply
 * to be there.
 */
public class HttpHelperBySchool {
    /**
     * Shared instance, created on the first getInstance call and reused after that. Every request
     * is also tagged with this object.
     */
    private static HttpHelperBySchool helper;
    /**
     * Gson parser used by every method that maps a response body onto a Result class. It is static
     * but assigned only inside getInstance, together with the first instance, so it is set
     * whenever an instance exists to call these methods.
     */
    private static Gson gsonInfo;
    /**
     * Log tag for every request log line. Each line also carries the URL, so entries from
     * different endpoints can be told apart.
     */
    private String TAG = "HttpHelperBySchool";

    /**
     * Lazy creation: the first call builds both the helper and the Gson parser, and later calls
     * return the same object. Because of this, no state is kept per caller.
     */
    public static HttpHelperBySchool getInstance(){
        if(helper==null){
            helper = new HttpHelperBySchool();
            gsonInfo = new Gson();
        }
        return helper;
    }

    /**
     * Fetches the project list with no form parameters. When the body Code is 1, the parsed
     * ResultProjectInfo goes to onSuccess. The dialog is shown before the token check, so both the
     * refresh branch and the request branch have a dialog to dismiss.
     */
    public void getAllProjectList(final BaseActivity baseActivity,final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // Token gate: the Authorization header below reads HttpVolume.Access_Token when the
        // request is built. For that reason, a timed-out token is replaced before anything is
        // sent.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    // Code 1 means the refresh worked. The method then calls itself again with the
                    // same arguments, which shows the dialog again and repeats the token check
                    // before sending. Any other code is a refusal, and its payload is used as the
                    // error text.
                    if(iCode==1){
                        getAllProjectList(baseActivity,httpHelperCallBack);
                    }else{
                        // The cast expects the token callback to supply a String whenever the code
                        // is not 1; any other type would throw ClassCastException here.
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                // Failure of the refresh request itself. The caller sees the refresh's own error
                // code and message, not a status from the project request.
                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            // The early return keeps the request from going out with the expired token while the
            // refresh is still running. The replay from the token callback is what sends it later.
            return;
        }
        // The nonce, signature and timestamp are read at indexes 0, 1 and 2, so getHttpParameter
        // must return at least three entries. They are fetched fresh for each request, just before
        // it is built.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/projectlist";
        // Builds an authenticated POST tagged with the shared helper and carrying the three
        // signing headers. execute is asynchronous, so this method returns before either callback
        // runs.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .execute(new StringCallback() {
                    // Two checks decide the outcome: first the HTTP status, then the body's Code.
                    // For example, a 200 reply whose body has Code 0 and Message "x" ends in
                    // onError(0, "x"). A non-200 status that arrives here goes out as onError with
                    // that status and its message.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            Log.e(TAG,strUrl+",onSuccess，Info:"+response.body());
                            // Gson maps the whole body onto ResultProjectInfo, and getCode and
                            // getMessage come from that object. The body's field names must
                            // therefore match that class.
                            ResultProjectInfo resultProjectInfo = gsonInfo.fromJson(response.body(),ResultProjectInfo.class);
                            if(resultProjectInfo.getCode()==1){
                                httpHelperCallBack.onSuccess(resultProjectInfo.getCode(),resultProjectInfo);
                            }else{
                                // A null message becomes an empty string, so onError always gets a
                                // non-null String on this path.
                                String strErr = (resultProjectInfo.getMessage()!=null)?resultProjectInfo.getMessage().toString():"";
                                httpHelperCallBack.onError(resultProjectInfo.getCode(),strErr);
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Failure reported by OkGo itself: the dialog is closed, the URL, status and
                    // message are logged, and the status code and message are passed on unchanged.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Lists the Eway entries of one project, sending iProjectID as the ProjectId form parameter,
     * and returns a parsed ResultEwayList on success. The token handling, headers and error
     * routing match getAllProjectList.
     */
    public void getAllEwayListByProjectID(final BaseActivity baseActivity,final int iProjectID,final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // When the token has timed out, the refresh runs first and the call is replayed with the
        // same iProjectID. The anonymous callback can capture that value only because the
        // parameter is final.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    // A successful refresh replays the whole method, including the dialog and the
                    // token check. A refusal ends the call with the refresh's code.
                    if(iCode==1){
                        getAllEwayListByProjectID(baseActivity,iProjectID,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            // The method stops here. The replay from the token callback eventually sends the
            // request with the new token.
            return;
        }
        // Signing values are fetched here, after the token gate, so a replayed call gets a fresh
        // nonce, signature and timestamp.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/gatewaylist";
        // ProjectId is the only form parameter, sent next to the bearer and signing headers.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("ProjectId", iProjectID)
                .execute(new StringCallback() {
                    // On status 200 the body is logged and then parsed. onSuccess receives the
                    // ResultEwayList object itself, and its code is always 1 because it fires only
                    // when the body's Code equals 1.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            Log.e(TAG,strUrl+",onSuccess，Info:"+response.body());
                            ResultEwayList resultEwayInfo = gsonInfo.fromJson(response.body(),ResultEwayList.class);
                            if(resultEwayInfo.getCode()==1){
                                httpHelperCallBack.onSuccess(resultEwayInfo.getCode(),resultEwayInfo);
                            }else{
                                // When the body Code is not 1, onError gets the server's Code
                                // rather than the HTTP status (200 here). Callers therefore see
                                // two kinds of numbers in onError.
                                String strErr = (resultEwayInfo.getMessage()!=null)?resultEwayInfo.getMessage().toString():"";
                                httpHelperCallBack.onError(resultEwayInfo.getCode(),strErr);
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Transport-level failure: the dialog is closed, the failure is logged with
                    // the URL, and the status code and message go to the caller.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Loads the building and floor structure of one project as a ResultBuildFloorInfo, keyed by
     * the ProjectId parameter. Apart from the endpoint and the result class, it follows the same
     * flow as the other project-level lists.
     */
    public void getAllBuildListByProjectID(final BaseActivity baseActivity,final int iProjectID,final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // Same token gate as the other methods: a timed-out token triggers a refresh, and the
        // request is sent only from the replayed call.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    if(iCode==1){
                        // Replays with the same iProjectID once the refresh reports code 1.
                        getAllBuildListByProjectID(baseActivity,iProjectID,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // Fresh signing values for this attempt. The three headers must come from the same call so
        // that nonce, signature and timestamp belong together.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/buildingfloorslist";
        // The only form parameter is ProjectId; the result shape is set by ResultBuildFloorInfo.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("ProjectId", iProjectID)
                .execute(new StringCallback() {
                    // Status 200 leads to Gson parsing. Any other status seen here is logged and
                    // passed to onError with that status.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            Log.e(TAG,strUrl+",onSuccess，Info:"+response.body());
                            ResultBuildFloorInfo resultBuildFloorInfo = gsonInfo.fromJson(response.body(),ResultBuildFloorInfo.class);
                            if(resultBuildFloorInfo.getCode()==1){
                                httpHelperCallBack.onSuccess(resultBuildFloorInfo.getCode(),resultBuildFloorInfo);
                            }else{
                                // An empty string replaces a missing message, and the body's Code
                                // is forwarded as the error code.
                                String strErr = (resultBuildFloorInfo.getMessage()!=null)?resultBuildFloorInfo.getMessage().toString():"";
                                httpHelperCallBack.onError(resultBuildFloorInfo.getCode(),strErr);
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Closes the dialog before reporting, so the activity is not left with a
                    // spinner after a failed request.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Lists the units under one element and parses the reply into ResultUnitList. The value passed
     * as iFloorID is sent in the ElemenId form parameter.
     */
    public void getAllUnitInfoListByBuildID(final BaseActivity baseActivity,final int iFloorID,final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // The token check comes before any signing values are read, so a refresh never wastes a
        // nonce.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    if(iCode==1){
                        // The replay keeps the same iFloorID, and the dialog is shown again by the
                        // re-entered call.
                        getAllUnitInfoListByBuildID(baseActivity,iFloorID,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // The header values are read fresh and used at once in the request below.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/elementrelationlist";
        // ElemenId carries the floor id; no project id is sent with this query.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("ElemenId", iFloorID)
                .execute(new StringCallback() {
                    // On status 200 the body is logged and mapped onto ResultUnitList. The body
                    // Code then decides between onSuccess and onError.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            Log.e(TAG,strUrl+",onSuccess，Info:"+response.body());
                            // Gson builds the ResultUnitList from the raw body. The unit entries
                            // reach the caller only through this object.
                            ResultUnitList resultUnitList = gsonInfo.fromJson(response.body(),ResultUnitList.class);
                            if(resultUnitList.getCode()==1){
                                httpHelperCallBack.onSuccess(resultUnitList.getCode(),resultUnitList);
                            }else{
                                String strErr = (resultUnitList.getMessage()!=null)?resultUnitList.getMessage().toString():"";
                                httpHelperCallBack.onError(resultUnitList.getCode(),strErr);
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Reports the OkGo failure with its status and message after closing the
                    // dialog.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Fetches the details of a single unit, sending its id as the Id parameter, and delivers a
     * ResultUnitInfo to onSuccess.
     */
    public void queryUnitInfoByID(final BaseActivity baseActivity,final int iUnitId,final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // A timed-out token defers the detail query until a refresh finishes.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    if(iCode==1){
                        // The replay carries the same iUnitId.
                        queryUnitInfoByID(baseActivity,iUnitId,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // The signing header values are taken for this single request.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/elementdetails";
        // The unit id is sent as Id; other methods send unit ids as DYId instead.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("Id", iUnitId)
                .execute(new StringCallback() {
                    // On status 200, the parsed ResultUnitInfo is passed on only when its Code is
                    // 1.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            Log.e(TAG,strUrl+",onSuccess，Info:"+response.body());
                            ResultUnitInfo resultUnitInfo = gsonInfo.fromJson(response.body(),ResultUnitInfo.class);
                            if(resultUnitInfo.getCode()==1){
                                httpHelperCallBack.onSuccess(resultUnitInfo.getCode(),resultUnitInfo);
                            }else{
                                // A missing message becomes an empty string, so callers can show
                                // the text without a null check.
                                String strErr = (resultUnitInfo.getMessage()!=null)?resultUnitInfo.getMessage().toString():"";
                                httpHelperCallBack.onError(resultUnitInfo.getCode(),strErr);
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // OkGo failure path: closes the dialog, logs, and forwards the status.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Creates a unit named strCreateName under iParentID in project iProjectId. It does not map
     * the body onto a Result class: it reads Code and Message with org.json, and onSuccess
     * receives the server's Message text.
     */
    public void createNewUnitInfo(final BaseActivity baseActivity, final String strCreateName, final int iProjectId, final int iParentID, final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // The token gate runs before the request is built, so all four values reach the replayed
        // call unchanged.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    if(iCode==1){
                        // The replay passes the name, project id and parent id exactly as first
                        // given.
                        createNewUnitInfo(baseActivity,strCreateName, iProjectId,iParentID,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // Signing values for the create request.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/createelementrelation";
        // Type is fixed at 2 here and in editNowUnitInfo, so units created and edited through this
        // helper always carry the same Type value. The project id is sent as PId.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("Name", strCreateName)
                .params("PId", iProjectId)
                .params("ParentId", iParentID)
                .params("Type", 2)
                .execute(new StringCallback() {
                    // Only status 200 reaches JSON parsing; any other status goes straight to
                    // onError with the HTTP code.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            try {
                                String strJsonData = response.body();
                                // new JSONObject throws JSONException when the body is not a JSON
                                // object. That case is caught below and reported with the HTTP
                                // status code and the exception message.
                                JSONObject jsonObject = new JSONObject(strJsonData);
                                Log.e(TAG,strUrl+",onSuccess，Info:"+jsonObject);
                                // optInt gives 0 when Code is missing or not numeric, so such a
                                // body counts as a failure. For example, {"Message":"ok"} leads to
                                // onError(0, "ok").
                                int code = jsonObject.optInt("Code");
                                // optString gives an empty string for a missing Message, so
                                // neither callback gets null here.
                                String strMsg = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");
                                if(code==1){
                                    httpHelperCallBack.onSuccess(code,strMsg);
                                }else{
                                    httpHelperCallBack.onError(code,strMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(),e.getMessage());
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // The create request failed before a usable reply arrived; the status and
                    // message go to the caller.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Updates an existing unit identified by iUnitId, sent as Id. It resends the unit's name,
     * project, parent and TId along with the fixed Type. The reply is handled like a create, with
     * the Message text passed to onSuccess.
     */
    public void editNowUnitInfo(final BaseActivity baseActivity, final String strCreateName, final int iProjectId, final int iParentId, final int iTId, final int iUnitId, final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // On a timed-out token, none of the six values are sent until the refresh completes.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    if(iCode==1){
                        // The replay passes all six arguments in the original order.
                        editNowUnitInfo(baseActivity,strCreateName, iProjectId,iParentId,iTId,iUnitId,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // Signing values for the edit request.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/editelementrelation";
        // Type stays at 2, matching createNewUnitInfo. Both Id and TId are sent, so the caller
        // must supply both.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("Name", strCreateName)
                .params("PId", iProjectId)
                .params("ParentId", iParentId)
                .params("Type", 2)
                .params("TId", iTId)
                .params("Id", iUnitId)
                .execute(new StringCallback() {
                    // Only a status of 200 is parsed. The body's Code then decides between
                    // onSuccess and onError.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            try {
                                String strJsonData = response.body();
                                JSONObject jsonObject = new JSONObject(strJsonData);
                                Log.e(TAG,strUrl+",onSuccess，Info:"+jsonObject);
                                // A missing Code counts as 0 and is reported as a failure,
                                // together with the Message text.
                                int code = jsonObject.optInt("Code");
                                String strMsg = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");
                                if(code==1){
                                    httpHelperCallBack.onSuccess(code,strMsg);
                                }else{
                                    httpHelperCallBack.onError(code,strMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(),e.getMessage());
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Transport failure for the edit; the dialog is closed first.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Deletes a unit, sending its id as DYId. addNewEwayInfo and saveModelInfoByUnitID use the
     * same parameter name for a unit id.
     */
    public void removeNowUnitInfo(final BaseActivity baseActivity, final int iUnitId, final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // The delete waits for a token refresh when the token has timed out.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    if(iCode==1){
                        // The replay deletes the same iUnitId.
                        removeNowUnitInfo(baseActivity,iUnitId,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // Signing values for the delete request.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/deletedelement";
        // DYId is the only form parameter; no project id is sent.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("DYId",iUnitId)
                .execute(new StringCallback() {
                    // On status 200 the body's Code decides the outcome, and onSuccess gets the
                    // Message text.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            try {
                                String strJsonData = response.body();
                                // The parsed object is logged in full before Code and Message are
                                // read.
                                JSONObject jsonObject = new JSONObject(strJsonData);
                                Log.e(TAG,strUrl+",onSuccess，Info:"+jsonObject);
                                int code = jsonObject.optInt("Code");
                                String strMsg = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");
                                if(code==1){
                                    httpHelperCallBack.onSuccess(code,strMsg);
                                }else{
                                    httpHelperCallBack.onError(code,strMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(),e.getMessage());
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Transport failure of the delete, forwarded with its status and message.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Registers an Eway entry by copying eight fields of ewayInfo into form parameters. ewayInfo
     * must not be null, because its getters are called when the request is built. Since that
     * happens only at send time, changes made to the object while a refresh is pending show up in
     * the replayed request.
     */
    public void addNewEwayInfo(final BaseActivity baseActivity, final EwayInfo ewayInfo, final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // Token gate; the Eway object is held by reference until the replay.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    if(iCode==1){
                        // The replay sends the same EwayInfo instance.
                        addNewEwayInfo(baseActivity,ewayInfo,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // Signing values for the create request.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/creategateway";
        // ProjectId, LDId, LCId, DYId, Name, Mac, IP and IotId are all read from ewayInfo at this
        // point.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("ProjectId",ewayInfo.getProjectId())
                .params("LDId",ewayInfo.getLDId())
                .params("LCId",ewayInfo.getLCId())
                .params("DYId",ewayInfo.getDYId())
                .params("Name",ewayInfo.getName())
                .params("Mac",ewayInfo.getMac())
                .params("IP",ewayInfo.getIP())
                .params("IotId",ewayInfo.getIotId())
                .execute(new StringCallback() {
                    // On status 200 the body is read with org.json, and success delivers the
                    // Message text rather than the new entry.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            try {
                                String strJsonData = response.body();
                                // Parsing can throw JSONException, which the catch below routes to
                                // onError with the HTTP status.
                                JSONObject jsonObject = new JSONObject(strJsonData);
                                Log.e(TAG,strUrl+",onSuccess，Info:"+jsonObject);
                                int code = jsonObject.optInt("Code");
                                String strMsg = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");
                                if(code==1){
                                    httpHelperCallBack.onSuccess(code,strMsg);
                                }else{
                                    httpHelperCallBack.onError(code,strMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(),e.getMessage());
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Transport failure of the create.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Deletes an Eway entry by its IotId string, whereas removeNowUnitInfo deletes a unit by a
     * numeric id.
     */
    public void removeNowEwayInfo(final BaseActivity baseActivity, final String strIotId, final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // The token gate holds the delete until a refresh completes.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    if(iCode==1){
                        // The replay sends the same strIotId.
                        removeNowEwayInfo(baseActivity,strIotId,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // Signing values for the delete request.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/deletedgateway";
        // IotId is the only form parameter.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("IotId",strIotId)
                .execute(new StringCallback() {
                    // Status 200 leads to reading Code and Message; onSuccess gets the Message
                    // text.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            try {
                                String strJsonData = response.body();
                                JSONObject jsonObject = new JSONObject(strJsonData);
                                Log.e(TAG,strUrl+",onSuccess，Info:"+jsonObject);
                                // A missing Code becomes 0 and routes the reply to onError.
                                int code = jsonObject.optInt("Code");
                                String strMsg = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");
                                if(code==1){
                                    httpHelperCallBack.onSuccess(code,strMsg);
                                }else{
                                    httpHelperCallBack.onError(code,strMsg);
                                }
                            } catch (JSONException e) {
                                // An unparsable body goes to onError with the HTTP status code.
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(),e.getMessage());
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Transport failure of the Eway delete.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Fetches the template list of a project as a ResultModelList, using the same Gson-based path
     * as the other list queries.
     */
    public void getAllModelListByProjectID(final BaseActivity baseActivity,final int iProjectId,final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // A timed-out token defers the list request until a refresh finishes.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    if(iCode==1){
                        // The replay keeps the same iProjectId.
                        getAllModelListByProjectID(baseActivity,iProjectId,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // Signing values for this request.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/GatPIdByTemplate";
        // The project id is sent as ProjectId.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("ProjectId",iProjectId)
                .execute(new StringCallback() {
                    // On status 200 the body is logged, parsed, and checked for Code 1.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            Log.e(TAG,strUrl+",onSuccess，Info:"+response.body());
                            // The whole body becomes a ResultModelList, and the caller gets that
                            // object on success.
                            ResultModelList resultModelList = gsonInfo.fromJson(response.body(),ResultModelList.class);
                            if(resultModelList.getCode()==1){
                                httpHelperCallBack.onSuccess(resultModelList.getCode(),resultModelList);
                            }else{
                                // A null message is turned into an empty string before it reaches
                                // onError.
                                String strErr = (resultModelList.getMessage()!=null)?resultModelList.getMessage().toString():"";
                                httpHelperCallBack.onError(resultModelList.getCode(),strErr);
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Transport failure of the list request.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Saves a named template with its content for a unit (DYId) of a project. It targets a second
     * host, shared with pushDataToServer and getModelInfoByID, but still takes its token from
     * HttpVolume.
     */
    public void saveModelInfoByUnitID(final BaseActivity baseActivity,final int iProjectID,final int iUnitID,final String strModelName,final String strModelContent,final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // The token is checked even though the host differs, because the Authorization header is
        // still sent.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    if(iCode==1){
                        // The replay passes the project id, unit id, name and content unchanged.
                        saveModelInfoByUnitID(baseActivity,iProjectID,iUnitID,strModelName,strModelContent,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // Signing values for the save request.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        // Second host: unlike most methods in this class, this endpoint is not on the first host.
        String strUrl = "https://service-two.example" + "/api/v1/Http2/CreateSceneTemplate";
        // Content is sent as one form parameter, exactly as the caller built it.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("ProjectId",iProjectID)
                .params("DYId",iUnitID)
                .params("Name",strModelName)
                .params("Content",strModelContent)
                .execute(new StringCallback() {
                    // On status 200 the reply is read with org.json, and success delivers the
                    // Message text.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            try {
                                String strJsonData = response.body();
                                JSONObject jsonObject = new JSONObject(strJsonData);
                                Log.e(TAG,strUrl+",onSuccess，Info:"+jsonObject);
                                // A reply without a numeric Code counts as Code 0 and is reported
                                // as a failure.
                                int code = jsonObject.optInt("Code");
                                String strMsg = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");
                                if(code==1){
                                    httpHelperCallBack.onSuccess(code,strMsg);
                                }else{
                                    httpHelperCallBack.onError(code,strMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(),e.getMessage());
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Transport failure of the save request.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Uploads a data package under strKey and strType. Unlike every other method here, it skips
     * the token check and sends no Authorization header, relying only on the nonce, signature and
     * timestamp headers, so it never waits on a token refresh.
     */
    public void pushDataToServer(final BaseActivity baseActivity,final String strKey,final String strType, final String strData, final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // Because there is no early return, the dialog shown above is closed only by the response
        // callbacks below.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://service-two.example" + "/api/v1/Http2/UploadDataPackage";
        // The upload goes to the second host; its counterpart downDataByServer reads from the
        // first host.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("Key",strKey)
                .params("Data",strData)
                .params("Type",strType)
                .execute(new StringCallback() {
                    // On status 200 the reply's Code decides the outcome, and onSuccess receives
                    // the Message text.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            try {
                                String strJsonData = response.body();
                                JSONObject jsonObject = new JSONObject(strJsonData);
                                Log.e(TAG,strUrl+",onSuccess，Info:"+jsonObject);
                                int code = jsonObject.optInt("Code");
                                String strMsg = jsonObject.optString("Message");
                                // Inside this callback, strData holds the reply's Data field and
                                // shadows the uploaded strData parameter. Code below this line
                                // that uses strData sees the reply value, not the upload.
                                String strData = jsonObject.optString("Data");
                                // Only Code 1 counts as a successful upload; any other value,
                                // including a missing Code read as 0, goes to onError.
                                if(code==1){
                                    httpHelperCallBack.onSuccess(code,strMsg);
                                }else{
                                    httpHelperCallBack.onError(code,strMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(),e.getMessage());
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Transport failure of the upload.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Downloads the data package stored under strKey and strType and returns its content as a
     * string, read from Data.Data in the reply. Unlike the upload, it goes through the token gate
     * and sends the bearer header.
     */
    public void downDataByServer(final BaseActivity baseActivity,final String strKey,final String strType, final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // A timed-out token is refreshed before the download is attempted.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    if(iCode==1){
                        // The replay asks for the same key and type.
                        downDataByServer(baseActivity,strKey,strType,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // Signing values for the download request.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/TransferDataPackage";
        // Key and Type select the package; they must match the values used when it was uploaded.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("Key",strKey)
                .params("Type",strType)
                .execute(new StringCallback() {
                    // On status 200 with Code 1, the text passed to onSuccess comes from the
                    // nested Data object rather than from Message.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            try {
                                String strJsonData = response.body();
                                JSONObject jsonObject = new JSONObject(strJsonData);
                                Log.e(TAG,strUrl+",onSuccess，Info:"+jsonObject);
                                // A missing Code reads as 0, so the reply goes to onError with its
                                // Message.
                                int code = jsonObject.optInt("Code");
                                String strMsg = jsonObject.optString("Message");
                                if(code==1){
                                    // getJSONObject, unlike the opt calls, throws JSONException
                                    // when Data is missing or is not an object. A Code 1 reply
                                    // without a Data object therefore lands in the catch below and
                                    // is reported with status 200.
                                    JSONObject jsonObjectData = jsonObject.getJSONObject("Data");
                                    // '^' in the stored package stands for a space
                                    String strRealMsg = jsonObjectData.optString("Data").replace("^"," ");
                                    // onSuccess receives the text after the replacement: a stored
                                    // value of a^b reaches the caller as "a b", and a missing
                                    // inner Data gives an empty string.
                                    httpHelperCallBack.onSuccess(code,strRealMsg);
                                }else{
                                    httpHelperCallBack.onError(code,strMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(),e.getMessage());
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Transport failure of the download.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Requests one template's details by Id from the second host. The reply is read with org.json
     * rather than Gson, and onSuccess receives the Message text, not the Data field.
     */
    public void getModelInfoByID(final BaseActivity baseActivity,final int iModelID,final HttpHelperCallBack httpHelperCallBack){
        if(baseActivity!=null)baseActivity.loadingDialog.showAndMsg("请稍后...");
        // The token gate applies here even though the endpoint is on the second host.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    if(iCode==1){
                        // The replay asks for the same iModelID.
                        getModelInfoByID(baseActivity,iModelID,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // Signing values for the detail request.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://service-two.example" + "/api/v1/Http2/SceneTemplateDetails";
        // The template id is sent as Id.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("Id",iModelID)
                .execute(new StringCallback() {
                    // On status 200, Code 1 leads to onSuccess with the Message string; any other
                    // Code leads to onError.
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        int iCode = response.code();
                        if(iCode==200){
                            try {
                                String strJsonData = response.body();
                                JSONObject jsonObject = new JSONObject(strJsonData);
                                Log.e(TAG,strUrl+",onSuccess，Info:"+jsonObject);
                                // A missing Code is read as 0 and reported as a failure.
                                int code = jsonObject.optInt("Code");
                                String strMsg = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");
                                if(code==1){
                                    httpHelperCallBack.onSuccess(code,strMsg);
                                }else{
                                    httpHelperCallBack.onError(code,strMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(),e.getMessage());
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Transport failure of the detail request.
                    @Override
                    public void onError(Response<String> response) {
                        if(baseActivity!=null)baseActivity.loadingDialog.dismiss();
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Sets attributes on the device identified by strIotID, passing strSendData unchanged as the
     * Items parameter. It takes no BaseActivity, so no dialog is shown. Its log lines also carry
     * the IotId and the data, which ties each entry to a device.
     */
    public void sendCmdToService(final String strIotID, final String strSendData, final HttpHelperCallBack httpHelperCallBack){
        // Same token gate as the other methods, but with no dialog to show or dismiss in either
        // branch.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    // A successful refresh replays the command with the same IotId and data.
                    if(iCode==1){
                        sendCmdToService(strIotID,strSendData,httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // Signing values for the attribute request.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/SetThingAttribute";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("WIFI_AP_BSSID",strSendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // IotId and Items are the only form parameters; Items carries strSendData exactly as
        // given.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("IotId",strIotID)
                .params("Items",strSendData)
                .execute(new StringCallback() {
                    // On status 200 the reply is parsed with org.json; success delivers the
                    // Message text.
                    @Override
                    public void onSuccess(Response<String> response) {
                        int iCode = response.code();
                        if(iCode==200){
                            try {
                                String strJsonData = response.body();
                                JSONObject jsonObject = new JSONObject(strJsonData);
                                // The log line includes the IotId and the sent data, so a reply
                                // can be matched to the command that caused it.
                                Log.e(TAG,strUrl+",onSuccess，Info:"+jsonObject+"\niotid："+strIotID+",data："+strSendData);
                                int code = jsonObject.optInt("Code");
                                String strMsg = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");
                                // Only Code 1 counts as accepted. A missing Code is read as 0 and
                                // sent to onError with the Message.
                                if(code==1){
                                    httpHelperCallBack.onSuccess(code,strMsg);
                                }else{
                                    httpHelperCallBack.onError(code,strMsg);
                                }
                            } catch (JSONException e) {
                                // A non-JSON body is reported with the HTTP status code.
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(),e.getMessage());
                            }
                        }else{
                            Log.e(TAG,strUrl+",response,code:"+response.code()+"，Info:"+response.message()+"\niotid："+strIotID+",data："+strSendData);
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Transport failure; the log keeps the IotId and data for tracing.
                    @Override
                    public void onError(Response<String> response) {
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message()+"\niotid："+strIotID+",data："+strSendData);
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Looks up a device by name and returns a ResultDevNetInfo. Like sendCmdToService, it has no
     * dialog handling.
     */
    public void queryDevNetInfoByDevName(final String strDevName, final HttpHelperCallBack httpHelperCallBack){
        // A timed-out token is refreshed first; this branch calls back directly with no dialog
        // steps.
        if(HttpVolume.isTimeOutByToken()){
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int iCode, Object objCallBack) {
                    // The replay repeats the lookup with the same device name.
                    if(iCode==1) {
                        queryDevNetInfoByDevName(strDevName, httpHelperCallBack);
                    }else{
                        String strErrMsg = (String)objCallBack;
                        httpHelperCallBack.onError(iCode,strErrMsg);
                    }
                }

                @Override
                public void onError(int iErr, String strErrMsg) {
                    httpHelperCallBack.onError(iErr, strErrMsg);
                }
            });
            return;
        }
        // Signing values for the lookup request.
        String[] strHttpHead = HttpVolume.getHttpParameter();
        String strUrl = "https://www.service-one.example" + "/api/v1/Http2/GetThingInfo";
        // The name is sent as deviceName alongside an IotId parameter.
        OkGo.<String>post(strUrl)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", strHttpHead[0])
                .headers("Signature", strHttpHead[1])
                .headers("TimeStamp", strHttpHead[2])
                .params("IotId","")
                .params("deviceName",strDevName)
                .execute(new StringCallback() {
                    // On status 200 the body is logged and mapped onto ResultDevNetInfo.
                    @Override
                    public void onSuccess(Response<String> response) {
                        int iCode = response.code();
                        if(iCode==200){
                            Log.e(TAG,strUrl+",onSuccess，Info:"+response.body());
                            ResultDevNetInfo resultDevNetInfo = gsonInfo.fromJson(response.body(),ResultDevNetInfo.class);
                            // Only Code 1 passes the parsed object to onSuccess; any other Code
                            // goes to onError with the message text.
                            if(resultDevNetInfo.getCode()==1){
                                httpHelperCallBack.onSuccess(resultDevNetInfo.getCode(),resultDevNetInfo);
                            }else{
                                String strErr = (resultDevNetInfo.getMessage()!=null)?resultDevNetInfo.getMessage().toString():"";
                                httpHelperCallBack.onError(resultDevNetInfo.getCode(),strErr);
                            }
                        }else{
                            // A non-200 status seen here is logged with the same wording as a
                            // transport failure and forwarded with its code.
                            Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                            httpHelperCallBack.onError(response.code(),response.message());
                        }
                    }

                    // Transport failure of the lookup.
                    @Override
                    public void onError(Response<String> response) {
                        Log.e(TAG,strUrl+",onError,code:"+response.code()+"，Info:"+response.message());
                        httpHelperCallBack.onError(response.code(),response.message());
                    }
                });
    }

    /**
     * Result channel for every request. objCallBack's type depends on the method: a Result object
     * for the Gson-parsed queries, the Message string for create, edit, delete, save, upload,
     * template-detail and attribute calls, and the unpacked package text for downDataByServer. The
     * code given to onError may be an HTTP status, the body's Code, or a token-refresh code.
     */
    public interface HttpHelperCallBack{
        /**
         * strErrMsg may be an empty string when a Gson-parsed body has no Message, or an exception
         * message when a reply body cannot be parsed as JSON.
         */
        void onError(int iErr, String strErrMsg);
        /**
         * iCode is 1 on every call from this class, because onSuccess fires only after the body's
         * Code has been checked against 1.
         */
        void onSuccess(int iCode, Object objCallBack);
    }
}
