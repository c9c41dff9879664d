/*
 * Binds each interface key to one implementation in a single pass at startup. Callers then fetch
 * services from Router by interface class. Activity tracking is started first, before any service
 * is registered.
 */
package com.jalvebex.chudian.upload

import android.app.Application
import com.jalvebex.chudian.common.service.DataProvider
import com.jalvebex.chudian.common.service.H5Service
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.common.service.Uploader
import tv.miroro.basis.component.location.LocationProvider
import tv.miroro.basis.http.HttpClient
import tv.miroro.basis.http.HttpClientImpl
import tv.miroro.basis.http.ResponseCallback
import tv.miroro.basis.http.dns.DnsResolver
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.api.service.ClientMessageService
import tv.miroro.basis.router.api.service.HttpConfig
import tv.miroro.basis.router.api.service.PayReportService
import tv.miroro.basis.router.api.service.SignatureService
import tv.miroro.basis.router.api.service.TimestampService
import tv.miroro.basis.router.facade.component.LocationComponent
import tv.miroro.basis.router.api.service.DnsService
import tv.miroro.basis.router.facade.service.ChannelService
import tv.miroro.basis.router.facade.service.DeviceInfoService
import tv.miroro.basis.router.facade.user.UserService
import tv.miroro.play.api.PlayNavigator

/**
 * Registers the app's services in the Router (after Router.init), each under the interface its
 * callers ask for, and starts tracking the current activity.
 */
object AppServices {
    @JvmStatic
    fun register(app: Application) {
        ActivityTracker.register(app)
        val router = Router.getInstance()
        router.register(DataProvider::class.java, PreferencesStore())
        router.register(HttpConfig::class.java, HttpConfigProvider())
        router.register(SignatureService::class.java, SignatureProvider())
        // The value register returns for the timestamp service is also registered under
        // ClientMessageService. The cast throws ClassCastException if that value does not
        // implement it.
        val time = router.register(TimestampService::class.java, ServerTimeProvider())
        router.register(ClientMessageService::class.java, time as ClientMessageService)
        router.register(HttpClient::class.java, HttpClientImpl())
        router.register(ResponseCallback::class.java, HttpMonitor())
        // init(app) is called on the value register returns, right at registration, so DNS
        // resolution is set up before later callers use it.
        router.register(DnsService::class.java, DnsResolver()).init(app)
        router.register(Uploader::class.java, OssUploader())
        router.register(H5Service::class.java, PushHandler())
        router.register(MineRouteService::class.java, PlayNavigator())
        router.register(PayReportService::class.java, NoOpPayReportService())
        router.register(DeviceInfoService::class.java, DeviceInfoProvider())
        router.register(ChannelService::class.java, ChannelProvider())
        router.register(UserService::class.java, UserInfoProvider())
        router.register(LocationComponent::class.java, LocationProvider())
    }
}
