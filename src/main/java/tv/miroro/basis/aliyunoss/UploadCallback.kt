/*
 * Receives upload progress as current and total counts, failures tagged by fid, and the resulting
 * ObjectMeta.
 */
package tv.miroro.basis.aliyunoss

interface UploadCallback {
    fun onProgress(current: Long, total: Long)
    fun onError(fid: String, status: String?, throwable: Throwable?)
    fun onSuccess(vo: ObjectMeta)
}
