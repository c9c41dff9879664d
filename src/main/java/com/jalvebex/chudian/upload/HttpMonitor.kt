/*
 * Checks every HTTP response and reports slow, failed or non-200 requests, but only in the "rc"
 * environment with a monitor host configured. onResponse builds a bit-flag report type and passes
 * the response to a MonitorTask on the TaskExecutor. The task finds the target IP, logs the report
 * and posts it to the monitor host's feedback endpoint. Monitor requests are skipped, so a report
 * never triggers another report.
 */
package com.jalvebex.chudian.upload

import android.app.Application
import android.os.SystemClock
import android.text.TextUtils
import com.jalvebex.chudian.common.config.AppConfig
import tv.miroro.basis.http.HttpClient
import tv.miroro.basis.http.ResponseCallback
import tv.miroro.basis.http.request.RequestTag
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.api.service.DnsService
import tv.miroro.internal.core.executor.TaskExecutor

class HttpMonitor : ResponseCallback {
    override fun setup(application: Application) {

    }

    override fun onResponse(resp: HttpClient.Response2, tag: RequestTag) {
        if ("rc" != AppConfig.getEnv()) {
            return
        }

        if (RequestTag.TYPE_MONITOR == tag.type) {
            return
        }

        val monitorHost = AppConfig.getMonitorHost()
        if (monitorHost.isNullOrEmpty()) {
            return
        }

        // Flags add up: a 4000 ms request returning 500 gives 1 or 4 = 5, and a 4000 ms 200 gives
        // 1. A 200 within 3000 ms gives 0 and is not reported.
        var reportType = 0  // 1:timeout, 2:err, 4:http error
        if (resp.endTime - resp.startTime > 3000L) {
            reportType = reportType or 1
        }

        // An error outranks the status code: an error on a 500 reply reports 2, or 3 if it was
        // also slow.
        if (resp.error != null) {
            reportType = reportType or 2
            submitReport(resp, reportType)
        } else if (resp.code != 200) {
            reportType = reportType or 4
            submitReport(resp, reportType)
        } else if (reportType != 0) {
            submitReport(resp, reportType)
        }
    }

    private fun submitReport(resp: HttpClient.Response2, reportType: Int) {
        TaskExecutor.getInstance().execute(MonitorTask(resp, reportType))
    }

    private class MonitorTask(private val response: HttpClient.Response2, private val reportType: Int) : Runnable {

        override fun run() {
            val host = extractHost(response.baseUrl)

            // Uses the IP recorded on the response and resolves the host through DnsService only
            // when that is empty.
            var ip: String? = response.remoteIp
            if (TextUtils.isEmpty(ip)) {
                ip = resolveIp(host)
            } else {
                Router.logger().debug(null, "dns from okhttp response, host :$host, ip:$ip")
            }

            val data = HashMap<String, Any>()
            data["requestUrl"] = response.baseUrl + response.content
            // ip is non-null here: the response branch had a non-empty value, and resolveIp always
            // returns a string.
            data["targetIp"] = ip!!
            data["httpCode"] = response.code
            val costTime = response.endTime - response.startTime
            data["costTime"] = costTime
            data["type"] = reportType

            val client = Router.getInstance().get(HttpClient::class.java)

            Router.logger().warn(null, "http monitor report, ,requestUrl :" + response.baseUrl + response.content +
                    ",targetIp:" + ip +
                    ",httpCode:" + response.code +
                    ",costTime:" + costTime +
                    ",type:" + reportType)

            if (client != null) {
                // Failures of the report request are logged and caught, so they do not escape run
                // on the executor thread.
                try {
                    client.executeChecked(
                            AppConfig.getMonitorHost(),
                            "/api/monitor/feedback.htm?",
                            data,
                            RequestTag.monitor()
                    )
                } catch (e: Exception) {
                    Router.logger().error(null, "Monitor report task failed", e)
                }

            }
        }

        private fun resolveIp(host: String): String? {
            var ip: String? = null
            val dnsService = Router.getInstance().get(DnsService::class.java)
            if (dnsService != null) {
                val start = SystemClock.uptimeMillis()
                val resolvedIps = dnsService.resolve(host)
                if (resolvedIps != null && resolvedIps.isNotEmpty()) {
                    val sb = StringBuilder()
                    var count = 0
                    for (tmpIp in resolvedIps) {
                        if (!TextUtils.isEmpty(tmpIp)) {
                            if (count > 0) {
                                sb.append(",")
                            }
                            count++
                            sb.append(tmpIp)
                        }
                    }
                    ip = sb.toString()
                }

                if (TextUtils.isEmpty(ip)) {
                    ip = "0.0.0.0"
                }

                val dnsCostTime = SystemClock.uptimeMillis() - start
                Router.logger().debug(null, "dns from dnsimpl, host :$host, ip:$ip, took $dnsCostTime ms")
            } else {
                ip = "0.0.0.0"
            }

            return ip
        }

        private fun extractHost(url: String): String {
            if (TextUtils.isEmpty(url)) {
                return ""
            }

            val noProtocol = url.replace("https://", "").replace("http://", "")

            val index = noProtocol.indexOf("/")
            return if (index > 0) {
                noProtocol.substring(0, index)
            } else noProtocol
        }
    }

    companion object HttpMonitorCompanion
}
