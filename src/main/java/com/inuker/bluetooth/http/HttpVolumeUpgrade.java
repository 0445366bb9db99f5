/*
 * Fetches firmware release metadata from an update server and downloads the firmware file into the
 * app's internal files directory. The two info methods each send an asynchronous OkGo GET, unwrap
 * the JSON "result" member and pass a NewAppInfoCache to the caller's HttpHelperCallBack.
 * onDownloadFirmware first looks for a complete local copy and otherwise streams the file on a new
 * thread, reporting progress and the outcome through HttpDownloadCallBack. One shared instance is
 * created lazily by getInstance and reused for every call.
 */
package com.inuker.bluetooth.http;

import android.util.Log;

import com.google.gson.Gson;
import com.inuker.bluetooth.base.DemoApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpVolumeUpgrade {

    private static String TAG = "HttpUtl";

    /**
     * Creates the shared instance on the first call and returns that same object on later calls,
     * with no synchronization around the null check.
     */
    public static HttpVolumeUpgrade getInstance() {
        if (httpVolume == null) {
            httpVolume = new HttpVolumeUpgrade();
        }
        return httpVolume;
    }

    private static HttpVolumeUpgrade httpVolume;

    /**
     * Result callback for the info requests: onSuccess receives code 0 and the parsed
     * NewAppInfoCache, while onError receives the HTTP status and either the status message, a
     * fixed network-error text or the JSON parser's message.
     */
    public interface HttpHelperCallBack {
        void onSuccess(int code, Object object);

        void onError(int errCode, String msg);
    }

    /**
     * Callback for onDownloadFirmware; success code 1 means the file is present locally, and
     * progress is a whole percentage.
     */
    public interface HttpDownloadCallBack {
        void onSuccess(int code, Object object);

        void onError(int code, String msg);

        void onProgress(int progress);
    }

    /*
     * 获取网络最新上位机的版本信息
     */
    public void getNewAPPInfoByServer(HttpHelperCallBack listener) {

        String strFilePath = "http://updates.example:9191/photoServer/apiv2/getFirmware?typeId=52";

        Log.e(TAG, "getNewAPPInfoByServer，url===" + strFilePath);
        // Tagging with the singleton lets every request made through this class be cancelled
        // together through OkGo's tag-based cancellation.
        OkGo.<String>get(strFilePath)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e(TAG, "getNewAPPInfoByServer，body===" + response.body());
                        // Only an exact 200 counts as success; the body is parsed as a JSON
                        // object, and its "result" member, read as a string, is mapped by Gson
                        // onto NewAppInfoCache.
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                String str = jsonObject.optString("result");
                                Gson gson = new Gson();
                                NewAppInfoCache result = gson.fromJson(str, NewAppInfoCache.class);
                                listener.onSuccess(0, result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(response.code(), e.getMessage());
                            }
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A code of -1 gets a fixed network-error text in place of the response's
                        // status message.
                        if (response.code() == -1) {
                            listener.onError(response.code(), "网路异常");
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }
                });
    }

    /*
     *获取网络版本信息的
     */
    public void getFirmwareInfoByServer(HttpHelperCallBack listener) {

        String strFilePath = "http://updates.example:9191/photoServer/apiv2/getFirmware?typeId=52";

        Log.e(TAG, "getFirmwareInfoByServer，url===" + strFilePath);
        // Same endpoint, parsing and callback codes as getNewAPPInfoByServer, so both methods
        // deliver the same kind of result.
        OkGo.<String>get(strFilePath)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e(TAG, "getFirmwareInfoByServer，body===" + response.body());
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                String str = jsonObject.optString("result");
                                Gson gson = new Gson();
                                NewAppInfoCache result = gson.fromJson(str, NewAppInfoCache.class);
                                listener.onSuccess(0, result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(response.code(), e.getMessage());
                            }
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (response.code() == -1) {
                            listener.onError(response.code(), "网路异常");
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }
                });
    }

    /**
     * 线程访问网络
     */
    public void onDownloadFirmware(final String fileName, final long fileSize,String typeId, HttpDownloadCallBack listener) {
        // typeId selects the firmware on the server; fileName and fileSize describe the expected
        // local copy and must match what the server sends for the cache check below to hit.
        String strFilePath = "http://updates.example:9191/photoServer/apiv2/downloadFirmware?typeId=" + typeId;

        File savedFile = new File(DemoApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + fileName);
        // A copy whose length equals fileSize is reused and onSuccess(1) returns at once on the
        // caller's thread; e.g. with fileSize 204800, a 102400-byte leftover is deleted and the
        // download runs again.
        if (savedFile.exists()) {
            if (fileSize == savedFile.length() ) {               //防止固件文件没下载完全，所以存在，但大小不一样
                Log.e(TAG, "returnBitMap: 固件本地缓存已有，则直接使用！");
                listener.onSuccess(1, "文件已存在");
                return;
            } else {
                Log.e(TAG, "returnBitMap: 固件本地缓存已有，但大小不一样，要删了重新下");
                savedFile.delete();
            }
        }

        // The blocking HttpURLConnection work runs on a fresh thread, so the method returns before
        // the download ends and every later callback arrives on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String getUrl = "";
                HttpURLConnection connection = null;
                InputStream in = null;
                OutputStream out = null;
                float value = 0;
                try {
                    getUrl = strFilePath;
                    Log.e(TAG, "returnBitMap: 开始加载:" + getUrl);
                    URL url = new URL(strFilePath);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    in = connection.getInputStream();
                    // The server's Content-Length is preferred; when it is missing or not
                    // positive, the caller's fileSize becomes the divisor for progress.
                    Float totalFileLength = (float) (connection.getContentLength() > 0 ? connection.getContentLength() : fileSize);
                    // 保存到应用内部文件目录
                    String path = DemoApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + fileName;
                    out = new FileOutputStream(path);
                    int len = 0;
                    int reduce = 0;
                    byte[] buf = new byte[1024];
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        reduce += len;
                        // Percentage of bytes received so far; e.g. with a total of 2048, one full
                        // 1024-byte read gives 0.5, then 50, reported as 50. With a total of 0 the
                        // quotient is not finite, which is why onProgress is guarded.
                        value = reduce / totalFileLength;
                        value = value * 100;
                        Log.e(TAG, "，文件下载：" + reduce + "/" + totalFileLength + "，进度：" + value + "%");
                        if (totalFileLength > 0) listener.onProgress(Math.round(value));
                    }
                    in.close();
                    out.close();
                    out.flush();

                    if (reduce==19){            //19字节视为下载失败：删除文件并抛出异常
                        File file = new File(path);
                        if (file.exists())
                            file.delete();
                        Integer.parseInt("");
                    }

                    // Whether the file exists at the path decides between onSuccess code 1 and
                    // onError code 0; the byte count is not compared with fileSize here.
                    if (!new File(DemoApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + fileName).exists()) {
                        Log.e(TAG, "returnBitMap: 网络文件加载完成,但存入本地缓存时失败啦...");
                        listener.onError(0, "存入本地缓存时失败");
                    } else {
                        Log.e(TAG, "returnBitMap: 网络文件加载完成,并存入本地缓存！");
                        listener.onSuccess(1, "并存入本地缓存！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                    Log.e(TAG, "returnBitMap: 网络文件加载失败：" + e.getMessage());
                    Log.e(TAG, "returnBitMap: 怀疑该文件的网络路径不存在：" + getUrl);
                    listener.onError(0, e.getMessage());
                } finally {
                    // Closing here covers the exception path; on the normal path the streams were
                    // already closed, and a second close of a closed stream has no effect.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                            out.flush();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
