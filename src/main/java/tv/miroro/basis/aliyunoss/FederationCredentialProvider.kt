/*
 * Hands the OSS SDK a federation token built from an AliUploadVo's temporary credentials. Each
 * updateToken replaces the whole token.
 */
package tv.miroro.basis.aliyunoss

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken

internal class FederationCredentialProvider : OSSFederationCredentialProvider() {
    /**
     * Volatile makes a token written by updateToken visible to getFederationToken calls on other
     * threads.
     */
    @Volatile
    private var token: OSSFederationToken? = null

    /**
     * This returns null until updateToken has been called.
     */
    override fun getFederationToken(): OSSFederationToken? {
        return token
    }

    fun updateToken(vo: AliUploadVo) {
        token = OSSFederationToken(
            vo.securityKeyId,
            vo.securityKeySecret,
            vo.securityToken,
            vo.expiration
        )
    }
}
