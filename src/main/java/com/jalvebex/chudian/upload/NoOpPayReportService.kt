/*
 * PayReportService that does nothing: every lifecycle and report call is ignored and getName
 * returns "", so nothing is recorded or sent from this class.
 */
package com.jalvebex.chudian.upload

import android.app.Activity
import android.app.Application
import tv.miroro.basis.router.api.service.PayReportService

class NoOpPayReportService : PayReportService {

    override fun setup(application: Application?) {}

    override fun attach(activity: Activity?) {}

    override fun getName(): String = ""

    override fun detach(activity: Activity?) {}

    override fun report(orderNo: String?, method: String?, result: Int, msg: String?, paySDK: String?) {}

    override fun reportPayment(uid: String?, orderId: String?, amountCents: Int, currency: String?, paymentType: String?) {}

    override fun onActivityResumed(activity: Activity?) {}

    override fun onActivityPaused(activity: Activity?) {}

}
