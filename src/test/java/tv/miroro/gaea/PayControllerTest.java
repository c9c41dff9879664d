package tv.miroro.gaea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;

/**
 * A payment through Alipay goes to the payment SDK's stand-in, which answers unpaid: the user is
 * told the payment was cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class PayControllerTest {

    @Test
    public void alipayPaymentAnsweredUnpaidEndsCancelled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // an app that handles alipays:// (Alipay) is installed
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "PayActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), alipay);

        PayUserParam user = new PayUserParam();
        user.setUserId("1");
        PayTradeParam trade = new PayTradeParam();
        trade.setOrderId("order-1");
        trade.setAmount("12.5");
        // The product is left empty, and TYPE_ALIPAY picks the handler.
        new PayController(activity, user).startPay(trade, new PayProductParam(), PayHandlerFactory.TYPE_ALIPAY);

        String expected = activity.getString(R.string.gaea_on_pay_canceled);
        long end = System.currentTimeMillis() + 5000;
        // The latest toast is compared by text each pass, so an earlier, different toast does not
        // end the wait.
        while (!expected.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Checked again after the loop so a timeout fails showing both texts.
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }
}
