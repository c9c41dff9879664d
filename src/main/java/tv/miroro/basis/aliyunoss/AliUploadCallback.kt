/*
 * Starts one asynchronous Alibaba Cloud OSS object upload from an AliUploadVo and relays its
 * outcome to an optional UploadCallback. upload() validates the item, fetches the client and
 * credential provider cached for the item's endpoint and bucket, and registers this same object as
 * both the progress and the completion callback of the put request. The SDK then calls onProgress,
 * onSuccess or onFailure, and each forwards to a notify method that posts the listener call
 * through TaskExecutor. Validation errors, by contrast, reach the listener synchronously inside
 * upload().
 */
package tv.miroro.basis.aliyunoss

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import tv.miroro.internal.core.executor.TaskExecutor
import tv.miroro.internal.core.log.Logger

class AliUploadCallback(private val uploadItem: AliUploadVo, private val listener: UploadCallback?) : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?>, OSSProgressCallback<PutObjectRequest?> {
    override fun onProgress(putObjectRequest: PutObjectRequest?, currentSize: Long, totalSize: Long) {
        notifyProgress(putObjectRequest, currentSize, totalSize)
    }

    override fun onSuccess(putObjectRequest: PutObjectRequest?, putObjectResult: PutObjectResult?) {
        notifySuccess(putObjectRequest, putObjectResult)
    }

    override fun onFailure(putObjectRequest: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
        notifyFailure(putObjectRequest, clientException, serviceException)
    }

    fun upload() {
        // The argument check fails first with code -1001 and a failing upload check gives -1002;
        // neither path contacts OSS, and logging happens only when debug is enabled.
        if (!uploadItem.checkArg()) {
            listener?.onError("-1001", "", null)
            if (OssClientCache.debugEnabled) {
                Logger.getInstance().e("AliOSS", "上传参数错误:$uploadItem")
            }
        } else if (!uploadItem.checkUpload()) {
            listener?.onError("-1002", "", null)
            if (OssClientCache.debugEnabled) {
                Logger.getInstance().e("AliOSS", "上传文件不存在或上传bytes为空")
            }
        } else {
            val endPoint = uploadItem.endPoint!!
            val bucket = uploadItem.bucket!!
            val oss = OssClientCache.getClient(endPoint, bucket)
            val credentialProvider = OssClientCache.getCredentialProvider(endPoint, bucket)
            // The provider is refreshed from this item before the request is built, so the token
            // it supplies belongs to this upload.
            credentialProvider?.updateToken(uploadItem)
            val request: PutObjectRequest
            // A non-empty filePath wins; bytes are used only when no path is set.
            request = if (!uploadItem.filePath.isNullOrEmpty()) {
                PutObjectRequest(uploadItem.bucket, uploadItem.uri, uploadItem.filePath)
            } else {
                PutObjectRequest(uploadItem.bucket, uploadItem.uri, uploadItem.bytes)
            }
            request.setProgressCallback(this)
            oss.asyncPutObject(request, this)
        }
    }

    fun notifyProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
        TaskExecutor.getInstance().post({
            if (listener != null) {
                listener.onProgress(currentSize, totalSize)
            }
        })
    }

    /**
     * ObjectMeta copies the item's location fields and adds the ETag and server callback body; if
     * the SDK passes a null result those two stay null.
     */
    fun notifySuccess(putObjectRequest: PutObjectRequest?, putObjectResult: PutObjectResult?) {
        TaskExecutor.getInstance().post({
            if (listener != null) {
                val objectMeta = ObjectMeta()
                objectMeta.endPoint = uploadItem.endPoint
                objectMeta.bucket = uploadItem.bucket
                objectMeta.uri = uploadItem.uri
                objectMeta.fid = uploadItem.fid
                objectMeta.url = uploadItem.url
                objectMeta.etag = putObjectResult?.getETag()
                objectMeta.serverCallbackReturnBody = putObjectResult?.getServerCallbackReturnBody()
                listener.onSuccess(objectMeta)
            }
        })
    }

    fun notifyFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
        TaskExecutor.getInstance().post({
            // A client exception takes precedence: when it is set the code is -1003 even if a
            // service exception also arrived; otherwise -1004 is sent with the service exception,
            // which may itself be null.
            if (clientException != null) {
                listener?.onError("-1003", "", clientException)
            } else {
                listener?.onError("-1004", "", serviceException)
            }
        })
    }
}
