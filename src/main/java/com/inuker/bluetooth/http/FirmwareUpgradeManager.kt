/*
 * Looks up firmware details for a code over HTTP, downloads the named file into the app cache
 * directory, and reports the outcome on the main thread. executeFirmwareDownload chains the two
 * steps: getFirmwareInfo maps the JSON "data" object into a FirmwareInfoResult, and that result's
 * fileUrl and originFileName drive downloadFirmware. Each network step runs blocking
 * HttpURLConnection work on its own new thread. Results come back through the shared main-looper
 * Handler. The API domain is chosen again from the application language on every info request.
 */
package com.inuker.bluetooth.http

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.inuker.bluetooth.base.DemoApplication
import com.smart.datalibrary.data.http.data.FirmwareInfoResult
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

/**
 * 固件升级（Kotlin版）
 */
class FirmwareUpgradeManager {

    /**
     * Read once when the manager is built, so DemoApplication must already exist then; it is only
     * used to reach cacheDir for saved files.
     */
    private val context = DemoApplication.getInstance().applicationContext
    private val TAG = "LiveDataActivity"

    //正式版域名
    private val DOMAIN_SMART = "https://api-cn.example/prod-api-app/"
    private val DOMAIN_SMARTEN = "https://api-intl.example/prod-api-app/"

    private val GET_FIRMWARE_INFO_PATH = "application/app/firmwarePackage/getInfoByCode"
    /**
     * Every callback from the background threads is posted through this handler, so listeners run
     * on the main thread; the early input checks call back directly instead.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 获取固件信息，再下载并保存固件，结果在主线程回调
     */
    fun executeFirmwareDownload(
        code: String,
        callback: FirmwareStoreCallback
    ) {
        //  去获取固件信息
         getFirmwareInfo(code, object : FirmwareInfoCallback {
            // getFirmwareInfo posts this to the main thread, so downloadFirmware is entered from
            // the main thread and then starts its own worker thread.
            override fun onSuccess(firmwareInfo: FirmwareInfoResult) {
                //  去下载固件并保存
                downloadFirmware(firmwareInfo, object : FirmwareDownloadCallback {
                    // Progress is only logged here; FirmwareStoreCallback has no progress method,
                    // so callers of executeFirmwareDownload see only the final result.
                    override fun onProgress(progress: Int) {
                         Log.d(TAG,"下载进度：$progress%")
                    }

                    // This already runs on the main thread; the extra post delivers the store
                    // result in a later main-loop message.
                    override fun onSuccess(savePath: String) {
                        mainHandler.post {
                            callback.onStoreSuccess(savePath)
                        }
                    }

                    override fun onFailure(errorMsg: String) {
                        mainHandler.post {
                            callback.onStoreFailure(errorMsg)
                        }
                    }
                })
            }

            override fun onFailure(errorMsg: String) {
                mainHandler.post {
                    callback.onStoreFailure(errorMsg)
                }
            }
        })
    }

    /**
     * 固件信息接口
     */
    fun getFirmwareInfo(code: String, callback: FirmwareInfoCallback) {
        // Checked on the caller's thread, so this failure is delivered synchronously before the
        // method returns, not through mainHandler.
        if (code.isBlank()) {
            callback.onFailure("code 不能为空")
            return
        }

        Thread {
            var connection: HttpURLConnection? = null
            var inputStream: InputStream? = null

            try {
                val baseDomain = getBaseDomainByLanguage()
                // Encoding keeps characters such as spaces or '&' in the code from breaking the
                // query string.
                val encodeCode =
                    java.net.URLEncoder.encode(code, StandardCharsets.UTF_8.name())
                val urlStr =
                    "$baseDomain$GET_FIRMWARE_INFO_PATH?code=$encodeCode"

                val url = URL(urlStr)
                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 10000
                connection.readTimeout = 15000
                connection.setRequestProperty("Content-Type", "application/json")

                // Any status other than 200 is thrown and reported through the catch block below
                // with the status in its message.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw Exception("请求失败 code=${connection.responseCode}")
                }

                inputStream = connection.inputStream
                val response =inputStream.bufferedReader().readText()
                Log.d(TAG,"固件信息："+response)
                val jsonObject = JSONObject(response)
                Log.d("FwDebug", "=====================================")
                Log.d("FwDebug", "【1】原始接口返回 json = $response")
                Log.d("FwDebug", "【2】root 对象 = $jsonObject")
                // 从 data 取
                val data = jsonObject.optJSONObject("data") ?: throw Exception("data 为空")
                Log.d("FwDebug", "【3】data 对象 = $data")
                // 手动组装成你需要的格式
                val firmwareInfo = FirmwareInfoResult()
                val dataBean = FirmwareInfoResult.DataBean()

                dataBean.fileUrl = data.optString("firmwareUrl")
                dataBean.originFileName = data.optString("firmwareName")
                dataBean.fileSize = data.optInt("firmwareSize")
                dataBean.versions = data.optString("destVersion")

                // 封装回去
                firmwareInfo.code = 1
                firmwareInfo.data = dataBean
                // 打印你封装好后要用的值
                Log.d("FwDebug", "=== 固件信息开始 ===")
                Log.d("FwDebug", "fileUrl: ${dataBean.fileUrl}")
                Log.d("FwDebug", "originFileName: ${dataBean.originFileName}")
                Log.d("FwDebug", "fileSize: ${dataBean.fileSize}")
                Log.d("FwDebug", "versions: ${dataBean.versions}")
                Log.d("FwDebug", "=== 固件信息结束 ===")
                // 回调
                mainHandler.post {
                    callback.onSuccess(firmwareInfo)
                }

            } catch (e: Exception) {
                // A null exception message is replaced by a fixed fallback text, so onFailure
                // always gets a non-null string.
                e.printStackTrace()
                mainHandler.post {
                    callback.onFailure(e.message ?: "未知错误")
                }
            } finally {
                // Runs on both success and failure; the stream is closed before the connection is
                // released.
                inputStream?.close()
                connection?.disconnect()
            }
        }.start()
    }




    /**
     * 下载保存固件文件
     */
    private fun downloadFirmware(
        fwInfo: FirmwareInfoResult,
        callback: FirmwareDownloadCallback
    ) {
        val fileUrl = fwInfo.data?.fileUrl
        // Only null is rejected here, and synchronously on the calling thread; an empty URL passes
        // and fails later in the worker when URL() is built.
        if (fileUrl == null) {
            callback.onFailure("下载地址为空")
            return
        }

        // Falls back to "firmware.bin" when the name is null or empty.
        val fileName = fwInfo.data?.originFileName?.takeIf { it.isNotEmpty() } ?: "firmware.bin"

        Thread {
            var connection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var fos: FileOutputStream? = null

            try {
                val url = URL(fileUrl)
                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 10000
                // The read timeout is much longer than the info request's, since this reads the
                // whole firmware body.
                connection.readTimeout = 60000

                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw Exception("下载失败 response=${connection.responseCode}")
                }

                // contentLengthLong is -1 when the server sends no length; only an exact 0 is
                // rejected, and -1 downloads without progress reports.
                val totalLength = connection.contentLengthLong
                if (totalLength == 0L) throw Exception("文件大小异常")

                val cacheDir = context.cacheDir
                val saveFile = File(cacheDir, fileName)
                // Canonical paths resolve ".." segments, so a name like "../x.bin" lands outside
                // cacheDir and is refused before any file is written.
                if (!saveFile.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
                    throw Exception("文件名异常")
                }
                val savePath = saveFile.absolutePath

                // Needed when the name contains subdirectories, e.g. "fw/a.bin" needs cacheDir/fw.
                saveFile.parentFile?.mkdirs()

                inputStream = connection.inputStream
                fos = FileOutputStream(saveFile)

                val buffer = ByteArray(4096)
                var bytesRead: Int
                var downloaded = 0L

                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    fos.write(buffer, 0, bytesRead)
                    downloaded += bytesRead
                    if (totalLength <= 0) continue
                    // Long math avoids overflow before dividing; e.g. 2048 of 8192 bytes gives
                    // 204800 / 8192 = 25.
                    val progress = (downloaded * 100 / totalLength).toInt()

                    // One post per read chunk; progress is a fresh val each pass, so each message
                    // carries its own value.
                    mainHandler.post {
                        callback.onProgress(progress)
                    }
                }

                mainHandler.post {
                    callback.onSuccess(savePath)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                mainHandler.post {
                    callback.onFailure(e.message ?: "下载失败")
                }
            } finally {
                inputStream?.close()
                fos?.close()
                connection?.disconnect()
            }
        }.start()
    }

    /**
     * Only the exact value "zh" picks the first domain; anything else, including "zh-CN", uses the
     * international one.
     */
    private fun getBaseDomainByLanguage(): String {
        return if (DemoApplication.getInstance().language == "zh") {
            DOMAIN_SMART
        } else {
            DOMAIN_SMARTEN
        }
    }

    /**
     * 固件信息回调
     */
    interface FirmwareInfoCallback {
        /**
         * Called on the main thread, except the blank-code failure, which runs on the caller's
         * thread.
         */
        fun onSuccess(firmwareInfo: FirmwareInfoResult)
        fun onFailure(errorMsg: String)
    }

    /**
     * 固件保存回调
     */
    interface FirmwareStoreCallback {
        /**
         * savePath is the absolute path of the file inside the app cache directory.
         */
        fun onStoreSuccess(savePath: String)
        fun onStoreFailure(errorMsg: String)
    }


    /**
     * Used only inside this class; onProgress is reported only when the server gives a positive
     * content length.
     */
    private interface FirmwareDownloadCallback {
        fun onProgress(progress: Int)
        fun onSuccess(savePath: String)
        fun onFailure(errorMsg: String)
    }


}
