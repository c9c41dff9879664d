/*
 * Mutable holder for an uploaded object's metadata and location, handed to
 * UploadCallback.onSuccess. Every field starts as null.
 */
package tv.miroro.basis.aliyunoss

class ObjectMeta {
    var key: String? = null
    var contentType: String? = null
    var md5: String? = null
    var url: String? = null
    var etag: String? = null
    var cacheControl: String? = null
    var contentDisposition: String? = null
    var endPoint: String? = null
    var bucket: String? = null
    var uri: String? = null
    var fid: String? = null
    var serverCallbackReturnBody: String? = null
}
