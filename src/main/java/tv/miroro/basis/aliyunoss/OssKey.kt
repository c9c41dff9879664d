/*
 * Key for caching OSS clients, equal when endpoint and bucket both match.
 */
package tv.miroro.basis.aliyunoss

/**
 * ossClient的key
 */
internal class OssKey(private val endPoint:String?,private val bucket:String?) {
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other is OssKey) {
            if (other.endPoint == endPoint && other.bucket == bucket){
                return true
            }
        }
        return false
    }

    /**
     * Kotlin's nullable hashCode yields 0 for null, so keys with a null endpoint or bucket still
     * hash consistently with equals.
     */
    override fun hashCode(): Int {
        var result = endPoint.hashCode()
        result = 31*result + bucket.hashCode()
        return result
    }

    override fun toString(): String {
        return  "OSSKey(endPoint=$endPoint, bucket=$bucket)"
    }

}
