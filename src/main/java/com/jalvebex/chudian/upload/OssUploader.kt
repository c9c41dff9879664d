/*
 * Uploads a file in two steps: it asks the server for upload details for the file's type and name,
 * then hands those details plus the local path to OssClientCache, which sends the file to OSS. The
 * caller's Uploader.Callback gets onStart posted through TaskExecutor, then progress in whole
 * percent, then a result carrying the URL and ETag, or a failure. init prepares OssClientCache,
 * which upload later uses.
 */
package com.jalvebex.chudian.upload

import android.app.Application
import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.config.AppConfig
import com.jalvebex.chudian.common.service.Uploader
import org.json.JSONObject
import java.io.File
import tv.miroro.basis.aliyunoss.AliUploadVo
import tv.miroro.basis.aliyunoss.ObjectMeta
import tv.miroro.basis.aliyunoss.OssClientCache
import tv.miroro.basis.aliyunoss.UploadCallback
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.internal.core.executor.TaskExecutor
import tv.miroro.play.data.Response
import tv.miroro.zues.utils.JsonUtils

class OssUploader : Uploader {


    /**
     * The app argument is ignored; the debug flag and the application both come from Router.
     */
    override fun init(app: Application?) {
        OssClientCache.init(Router.isDebug(), Router.application())
    }


    override fun upload(type: String, file: File, callback: Uploader.Callback?, token: String?) {
        // onStart is posted rather than called directly, so it does not run on the caller's stack,
        // and its timing against the server reply depends on TaskExecutor.
        TaskExecutor.instance().post(CallbackRunner(callback))
        GameMateApi.saveUploadInfo(type, file.name, UploadTokenCallback(file, callback), token)
    }

    /**
     * [com.jalvebex.chudian.common.service.Uploader.Callback.onStart]
     */
    private class CallbackRunner(private val mCallback: Uploader.Callback?) : Runnable {

        override fun run() {
            mCallback?.onStart()
        }
    }


    /**
     * 获取到上传的ToKey后的HttpCallback
     */
    private class UploadTokenCallback(
            private val mUploadFile: File,
            private val mCallback: Uploader.Callback?) : HttpCallback() {

        override fun onStart() {
        
        }

        override fun onSuccess(respString: String?, jsonObject: JSONObject?) {
            // A TypeToken subclass keeps the generic Response<AliUploadVo> type that erasure would
            // otherwise lose, so the nested data can be built.
            val response = JsonUtils.fromJson<Response<AliUploadVo>>(respString, UploadResponseType().type)
            
            val uploadVo = response?.data
            
            if (uploadVo != null) {
                uploadVo.filePath = mUploadFile.absolutePath
                // Uploads go to the OSS endpoint of the hosts setting.
                uploadVo.endPoint = AppConfig.getOssEndpoint()
                OssClientCache.upload(uploadVo, object : UploadCallback {
                    override fun onProgress(uploaded: Long, total: Long) {
                        // Guards against a zero total; for example, 512 of 2048 bytes gives 0.25,
                        // reported as 25, and because of truncation 2047 of 2048 still reports 99.
                        val progress = if (total == 0L) 0.0 else uploaded * 1.0 / total
                        mCallback?.onProgress((progress * 100).toInt())
                    }

                    override fun onError(code: String, message: String?, error: Throwable?) {
                        Router.logger().error("Upload", "", error)
                        mCallback?.onFailure(code, message, error)
                    }

                    override fun onSuccess(aliUploadResult: ObjectMeta) {
                        val result = Uploader.UploadResult()
                        result.url = aliUploadResult.url
                        // Callers receive the ETag of the uploaded object as the key.
                        result.key = aliUploadResult.etag
                        mCallback?.onSuccess(result)
                    }
                })
            } else {
                // Goes through this class's own onFailure, so the caller gets code "-1" and an
                // empty message, and the raw reply is not passed on.
                onFailure(-1, "", respString)
            }
        }

        override fun onFailure(code: Int, message: String?, response: String?) {
            // The HTTP code is turned into a string to match Uploader.Callback, and no Throwable
            // is available at this point.
            mCallback?.onFailure(code.toString(), message, null)
        }

        private class UploadResponseType : TypeToken<Response<AliUploadVo>>()
    }
}
