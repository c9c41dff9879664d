/*
 * Describes one upload: the OSS endpoint, bucket and target URI, temporary credentials with their
 * expiry, and the payload. checkArg confirms that the location and credential fields are present.
 * checkUpload confirms that a payload is present.
 */
package tv.miroro.basis.aliyunoss

import android.support.annotation.Keep

@Keep
data class AliUploadVo(
    /**
     * 阿里OSS EndPoint
     */
    var endPoint: String?,

    /**
     * 阿里OSS Bucket
     */
    var bucket: String?,

    /**
     * 目标 URI
     */
    var uri: String?,

    /**
     * 阿里临时AccessKeyId
     */
    var securityKeyId: String?,

    /**
     * 阿里临时AccessKeySecret
     */
    var securityKeySecret: String?,

    /**
     * 阿里临时Token
     */
    var securityToken: String?,

    /**
     * 阿里临时Token过期时间
     */
    var expiration: String?,

    var fid: String?,

    var url: String?
) {
    /**
     * When this is non-empty, checkUpload accepts the upload without looking at bytes.
     */
    var filePath: String? = null
    var bytes: ByteArray? = null

    fun checkArg(): Boolean {
        // Only these seven fields are checked, so a null or empty fid or url still passes.
        return !endPoint.isNullOrEmpty() &&
                !bucket.isNullOrEmpty() &&
                !uri.isNullOrEmpty() &&
                !securityKeyId.isNullOrEmpty() &&
                !securityKeySecret.isNullOrEmpty() &&
                !securityToken.isNullOrEmpty() &&
                !expiration.isNullOrEmpty()
    }

    // Without a file path, the upload needs non-empty bytes
    fun checkUpload(): Boolean {
        return if (filePath.isNullOrEmpty()) {
            // For example, null bytes become true through the elvis operator and then false after
            // negation, and a zero-length array also gives false.
            !(bytes?.isEmpty() ?: true)
        } else true
    }
}
