/*
 * Process-wide cache of OSS clients keyed by endpoint and bucket, each paired with its own
 * credential provider. init must run before getClient, because clients are built from the stored
 * Application. Clients are held only weakly. getClient purges collected entries from both maps
 * under the clientCache lock and then rebuilds the client on demand.
 */
package tv.miroro.basis.aliyunoss

import android.app.Application

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog

import java.lang.ref.WeakReference
import java.util.HashMap

internal object OssClientCache {
    /**
     * Weak values let a client be collected once no caller holds it.
     */
    private val clientCache: MutableMap<OssKey, WeakReference<OSS>> = HashMap()
    /**
     * Providers are held strongly until the purge in getClient finds that their client was
     * collected.
     */
    private val providerCache: MutableMap<OssKey, FederationCredentialProvider> = HashMap()
    var debugEnabled = false
        private set
    private lateinit var context: Application

    fun init(debug: Boolean, application: Application) {
        debugEnabled = debug
        this.context = application
    }

    fun upload(item: AliUploadVo, listener: UploadCallback?) {
        AliUploadCallback(item, listener).upload()
    }

    fun getClient(endPoint: String, bucket: String): OSS = synchronized(clientCache) {
        // Drop clients that were already collected, together with their providers
        val clientCacheKeys = clientCache.keys
        val iterator = clientCacheKeys.iterator()
        while (iterator.hasNext()) {
            val it = iterator.next()
            val ref = clientCache[it]
            // A purged key loses its provider too, so the client and provider are always rebuilt
            // together.
            if (ref == null || ref.get() == null) {
                iterator.remove()
                providerCache.remove(it)
            }
        }

        val key = OssKey(endPoint, bucket)
        var ref = clientCache[key]
        var client = ref?.get()
        if (client == null) {
            if (debugEnabled) {
                OSSLog.enableLog()
            } else {
                OSSLog.disableLog()
            }
            // The new provider has no token until updateToken is called on it, so requests fail to
            // authenticate before then.
            val provider = FederationCredentialProvider()
            providerCache[key] = provider
            val config = ClientConfiguration()
            // 15 * 1000 gives 15000 ms, which is 15 seconds, for both timeouts.
            config.connectionTimeout = 15 * 1000
            config.socketTimeout = 15 * 1000
            config.maxConcurrentRequest = 5
            config.maxErrorRetry = 2
            config.isHttpDnsEnable = true
            // An endpoint given by IP (the hosts setting's) is sent the endpoint's own host as Host.
            config.ipWithHeader = android.net.Uri.parse(endPoint).encodedAuthority
            client = OSSClient(context, endPoint, provider, config)
            clientCache[key] = WeakReference(client)
        }
        client
    }

    fun getCredentialProvider(endPoint: String, bucket: String):
            FederationCredentialProvider? =
        providerCache[OssKey(endPoint, bucket)]
}
