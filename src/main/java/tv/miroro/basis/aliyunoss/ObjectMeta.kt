package tv.miroro.basis.aliyunoss

/**
 * Result passed to UploadCallback.onSuccess; any field may be null.
 */
class ObjectMeta {
    var key: String? = null
    var contentType: String? = null
    var md5: String? = null
    var url: String? = null
    var etag: String? = null
    var cacheControl: String? = null
    var contentDisposition: String? = null
}
