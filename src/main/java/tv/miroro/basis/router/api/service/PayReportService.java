/*
 * Payment reporter with lifecycle hooks (attach, detach, resume, pause) for activities and two
 * reporting calls, one for an order's result and one for a payment; as a Component, it is set up
 * on registration.
 */
package tv.miroro.basis.router.api.service;

import android.app.Activity;

import tv.miroro.basis.router.Component;

/**
 * Reports payments: the pay screens attach to it, and each payment's outcome is reported.
 */
public interface PayReportService extends Component {
    String getName();

    void attach(Activity activity);

    void detach(Activity activity);

    void report(String orderNo, String method, int result, String msg, String paySDK);

    void reportPayment(String uid, String orderId, int amountCents, String currency, String paymentType);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
