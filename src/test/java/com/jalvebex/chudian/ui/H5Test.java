/*
 * Drives the app from its main screen to the Mine tab's help row and checks the web page that row
 * opens. Both tests reach the page by the same taps. The first checks the page's title and the URL
 * its WebView loads. The second calls the page's JavaScript bridge object directly and checks that
 * the logged-in user's token comes back to the page in a callback URL.
 */
package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.common.config.AppConfig;
import com.jalvebex.chudian.ui.h5.H5Activity;
import com.jalvebex.chudian.widgets.bottomtab.BottomTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An H5 page from the Mine tab: the help center loads in the in-app web page with its title. */
@RunWith(RobolectricTestRunner.class)
public class H5Test extends UiTest {

    @Test
    public void helpRowOpensTheHelpPage() {
        MainActivity a = startMain();
        // Child index 2 of the bottom tab is the tab whose fragment getMineFragment returns. The
        // wait that follows covers the fragment's view being created after the click.
        a.<BottomTab>findViewById(R.id.bottomTab).getChildAt(2).performClick();
        assertTrue(waitFor(() -> a.getMineFragment().getView() != null
                && findText(a.getMineFragment().getView(), a.getString(R.string.main_str_mine_help)) != null));
        tap(findText(a.getMineFragment().getView(), a.getString(R.string.main_str_mine_help)));
        H5Activity page = next(a, H5Activity.class);
        assertEquals(a.getString(R.string.main_str_help_center),
                ((TextView) page.findViewById(R.id.tvActivityTitle)).getText().toString());
        WebView web = page.findViewById(R.id.webview);
        // The page may load its URL only after the activity starts, so the loaded URL is polled
        // before its prefix is checked.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(AppConfig.getWebBase() + "m/gamemate/help-center.htm"));
    }

    @Test
    public void pageAsksTheBridgeForTheToken() throws Exception {
        MainActivity a = startMain();
        login(a, "13800000001");
        a.<BottomTab>findViewById(R.id.bottomTab).getChildAt(2).performClick();
        assertTrue(waitFor(() -> a.getMineFragment().getView() != null
                && findText(a.getMineFragment().getView(), a.getString(R.string.main_str_mine_help)) != null));
        tap(findText(a.getMineFragment().getView(), a.getString(R.string.main_str_mine_help)));
        H5Activity page = next(a, H5Activity.class);
        WebView web = page.findViewById(R.id.webview);
        // what the page's WebViewJavascriptBridge.callHandler('getToken', null, cb) sends
        Object bridge = shadowOf(web).getJavascriptInterface("__miroroJsBridge");
        // The bridge object's class is only known at run time, so send is looked up and called by
        // reflection with the JSON message a page would post.
        java.lang.reflect.Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, "{\"handlerName\":\"getToken\",\"callbackId\":\"cb_1\"}");
        String token = com.jalvebex.chudian.bootstrap.LoginManager.INSTANCE.getCurrentUser().getToken();
        // The reply reaches the page as a loaded URL. Waiting until that URL carries the callback
        // id ties it to the message sent above, before the token is looked for in it.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("cb_1")));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("token") && shadowOf(web).getLastLoadedUrl().contains(token));
    }
}
