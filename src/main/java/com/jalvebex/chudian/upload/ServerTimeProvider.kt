/*
 * Estimates server time by fetching a timestamp and extrapolating with SystemClock.uptimeMillis,
 * which is unaffected by wall-clock changes. getTimestamp reuses a sync for up to five minutes
 * after setup and otherwise fetches over HTTP. currentTimestamp never fetches and uses device time
 * when unsynced. Syncs from the server or from the fallback both write the shared pair under the
 * object's lock.
 */
package com.jalvebex.chudian.upload

import android.app.Application
import android.os.SystemClock
import android.text.TextUtils
import com.jalvebex.chudian.common.config.AppConfig
import org.json.JSONObject
import tv.miroro.basis.http.HttpClient
import tv.miroro.basis.http.request.RequestTag
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.api.service.ClientMessageService
import tv.miroro.basis.router.api.service.TimestampService
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class ServerTimeProvider : TimestampService, ClientMessageService {
    private var cacheMillis: Long = 0
    /**
     * -1 in these fields means no sync; both are set and cleared together.
     */
    private var syncedTimestamp = -1L
    private var syncedUptime = -1L
    private val timestampPattern = Pattern.compile("^\\d+")

    override fun setup(application: Application) {
        // Until setup runs, cacheMillis is 0, so a cached sync is reused only within the same
        // millisecond.
        cacheMillis = TimeUnit.SECONDS.toMillis(300)
    }

    override fun getTimestamp(): String {
        synchronized(this) {
            // 已同步且未过期时，由开机时长推算服务器时间
            val timestampValid = syncedTimestamp != -1L && syncedUptime != -1L
            // Example: synced with server time 5000000 at uptime 10000; at uptime 70000 this
            // returns 5060000.
            if (timestampValid && SystemClock.uptimeMillis() - syncedUptime <= cacheMillis) {
                return (syncedTimestamp + (SystemClock.uptimeMillis() - syncedUptime)).toString()
            } else {
                syncedTimestamp = -1
                syncedUptime = -1
            }
        }
        // The fetch runs outside the lock, so concurrent callers can fetch at once, and the last
        // one to finish sets the stored values.
        return fetchTimestamp()
    }

    @Synchronized
    override fun currentTimestamp(): String {
        val timestampValid = syncedTimestamp != -1L && syncedUptime != -1L
        return if (timestampValid) (syncedTimestamp + (SystemClock.uptimeMillis() - syncedUptime)).toString() else System.currentTimeMillis().toString()
    }

    override fun getServerTime(): String = currentTimestamp()

    override fun reset() {
        synchronized(this) {
            syncedTimestamp = -1
            syncedUptime = -1
        }
    }

    private fun fetchTimestamp(): String {
        var timestamp: String? = null
        val httpClient = Router.getInstance().get(HttpClient::class.java)
        if (httpClient != null) {
            try {
                val resp = httpClient.execute(AppConfig.getApiHost(), "api/gamemate/timestamp/get.htm?", null, RequestTag.timestamp())

                val respJson = resp?.rawBody

                // An empty body yields "", which the check below replaces with device time.
                timestamp = if (!respJson.isNullOrEmpty()) JSONObject(respJson).optString("data") else ""
            } catch (e: Exception) {
                timestamp = System.currentTimeMillis().toString()
            }

        } else {
            timestamp = System.currentTimeMillis().toString()
        }

        // Anything not made only of digits, such as "" or "12a", falls back to device time.
        if (!isValidTimestamp(timestamp)) {
            timestamp = System.currentTimeMillis().toString()
        }

        synchronized(this) {
            syncedTimestamp = java.lang.Long.valueOf(timestamp!!)
            syncedUptime = SystemClock.uptimeMillis()
            return syncedTimestamp.toString()
        }
    }

    private fun isValidTimestamp(timestamp: String?): Boolean {
        return if (TextUtils.isEmpty(timestamp)) {
            false
        } else timestampPattern.matcher(timestamp!!).matches()
    }
}
