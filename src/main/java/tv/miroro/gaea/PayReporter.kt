/*
 * Forwards payment outcomes to PayReportService when the router has one registered; when it has
 * none, both calls do nothing.
 */
package tv.miroro.gaea

import tv.miroro.basis.router.Router
import tv.miroro.basis.router.api.service.PayReportService
import tv.miroro.gaea.model.PayAppParam
import tv.miroro.gaea.model.PayTradeParam
import tv.miroro.gaea.model.PayUserParam

/**
 * Hands payment outcomes to the router's PayReportService. Status: "0" paid, "1" failed,
 * "-1" cancelled.
 */
object PayReporter {
    private const val SDK = "gaea"

    @JvmStatic
    fun report(status: String, appParam: PayAppParam, tradeParam: PayTradeParam?, userParam: PayUserParam) {
        val service = Router.getInstance().get(PayReportService::class.java) ?: return
        // A status that is not a number, such as "ok", is reported as 1.
        service.report(tradeParam?.orderId, appParam.appName, status.toIntOrNull() ?: 1, userParam.userId, SDK)
    }

    @JvmStatic
    fun reportCancel(orderId: String?) {
        // The fourth argument takes the user id's place in report, so a cancel carries "cancel"
        // there and no app name.
        Router.getInstance().get(PayReportService::class.java)?.report(orderId, null, -1, "cancel", SDK)
    }
}
