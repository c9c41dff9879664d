/*
 * Exercises the alert dialog, the pull-to-refresh list, the JavaScript bridge and the thumbnail
 * and download helpers inside bare Robolectric activities. Each test drives the widget as a user
 * or a page would, with clicks, touch events and bridge calls, and idles the main looper, since
 * callbacks and animations end there. The list test depends on its layout helper measuring to 480
 * by 800 and idling so that new rows and the footer are bound. Where Robolectric draws no frames
 * or exposes no page, the test reaches the widget by reflection.
 */
package tv.miroro.zues.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ImageDownloader;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;
import tv.miroro.widget.jsbridge.JsBridge;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetsTest {

    @Test
    public void dialogShowsTextsAndRoutesButtonClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 0 counts confirm clicks and index 1 cancel clicks; an array lets the lambdas
        // change them.
        final int[] clicks = {0, 0};
        SweetAlertDialog dialog = new SweetAlertDialog(activity)
                .setContentText("Delete it?")
                .setConfirmText("Delete")
                .setCancelText("Keep")
                .setConfirmClickListener(d -> { clicks[0]++; d.dismissWithAnimation(); })
                .setCancelClickListener(d -> clicks[1]++);
        // show inflates the dialog's views, so the findViewById calls after it return them.
        dialog.show();
        assertEquals("Delete it?", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        // No title was set, so the title view is gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.title_text).getVisibility());
        assertEquals("Keep", ((TextView) dialog.findViewById(R.id.cancel_button)).getText().toString());
        // The cancel listener does not dismiss, so the dialog is still showing afterwards.
        dialog.findViewById(R.id.cancel_button).performClick();
        assertEquals(1, clicks[1]);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_button).performClick();
        // The confirm listener's dismissWithAnimation completes only after an animation; idling
        // the looper for up to 1 second lets it finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, clicks[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listPullsToRefreshAndLoadsMoreOncePerPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            items.add("row " + i);
        }
        // Binds each string into the text1 view of android's simple_list_item_1 layout.
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(items, android.R.layout.simple_list_item_1, null) {
            @Override
            public void convert(BaseViewHolder holder, String item) {
                holder.setText(android.R.id.text1, item);
            }
        };
        final SwipRefreshRecyclerView list = new SwipRefreshRecyclerView(activity);
        list.setUpDefault();
        // The header shifts the adapter rows down by one position.
        list.addHeaderView(new TextView(activity));
        list.setAdapter(adapter);
        final int[] refreshes = {0};
        final int[] loads = {0};
        list.setPullToRefreshListener(() -> refreshes[0]++);
        list.setLoadMoreListener(() -> loads[0]++);
        // A fixed 480 by 800 size keeps the 20 rows from all fitting, so scrolling can reach the
        // end.
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));
        layout(list);

        // Positions: 0 is the header, 1 to 20 are the rows, 21 is the footer.
        assertEquals(1, list.getHeaderViewCount());
        assertTrue(list.isHeaderView(0));
        assertTrue(list.isFooterView(21));

        // pull down from the top
        long t = SystemClock.uptimeMillis();
        // The drag starts near the top, at y 10, while the list is scrolled to its start.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        // Twenty-three moves, from y 20 to 900 in steps of 40, pull the list well past its
        // 800-pixel height.
        for (int y = 20; y <= 900; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 200, 900, 0));
        assertTrue(list.isRefreshing());
        // The spinner tells the listener when its animation ends, which happens as a frame is
        // drawn; Robolectric draws no frames, so the end is delivered here.
        java.lang.reflect.Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected, so it must be made accessible before it is invoked.
        animationEnd.setAccessible(true);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child other than the inner RecyclerView receives the end, which includes the
            // spinner.
            if (list.getChildAt(i) != list.getInnerRecyclerView()) {
                animationEnd.invoke(list.getChildAt(i));
            }
        }
        assertEquals(1, refreshes[0]);
        // Ends the refresh from the caller's side; the list then reports not refreshing.
        list.completeRefresh();
        assertFalse(list.isRefreshing());

        // scrolling to the end asks for the next page, once until it arrives
        list.getInnerRecyclerView().scrollBy(0, 5000);
        layout(list);
        list.getInnerRecyclerView().scrollBy(0, 5000);
        assertEquals(1, loads[0]);
        assertTrue(list.isLoadingMore());

        // the page arrives: loading ends, and the next end of list asks again
        List<String> more = new ArrayList<>();
        for (int i = 20; i < 30; i++) {
            more.add("row " + i);
        }
        // Ten more rows arrive (30 in all); the layout lets the list see the change and clear its
        // loading state.
        adapter.addAll(more);
        layout(list);
        assertFalse(list.isLoadingMore());
        list.getInnerRecyclerView().scrollBy(0, 5000);
        // Reaching the new end asks for a second page.
        assertEquals(2, loads[0]);

        // no more items: the end of list stays quiet
        list.onFinishLoadMore();
        // With no more items, scrolling up 200 and back to the end must leave the load count at 2.
        list.setHasMoreItems(false);
        list.getInnerRecyclerView().scrollBy(0, -200);
        list.getInnerRecyclerView().scrollBy(0, 5000);
        assertEquals(2, loads[0]);
    }

    @Test
    public void jsBridgeRoutesPageCallsToHandlersAndAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.webkit.WebView webView = new android.webkit.WebView(activity);
        JsBridge bridge = new JsBridge(webView);
        // The echo handler answers through the callback with "got " plus the data.
        bridge.registerHandler("echo", (data, callback) -> callback.send("got " + data));
        final String[] unknown = {null};
        // Receives calls whose handler name is not registered.
        bridge.setDefaultHandler((data, callback) -> unknown[0] = data);
        // The object the bridge exposes to pages under that JavaScript name, found through the
        // WebView shadow.
        Object pageSide = org.robolectric.Shadows.shadowOf(webView).getJavascriptInterface("__miroroJsBridge");
        // Its send(String) method is called by reflection, as a page's script would call it.
        java.lang.reflect.Method send = pageSide.getClass().getMethod("send", String.class);
        send.setAccessible(true);

        // A JSON message naming the handler, its data and the callback id for the answer.
        send.invoke(pageSide, "{\"handlerName\":\"echo\",\"data\":\"hi\",\"callbackId\":\"cb_1\"}");
        ShadowLooper.idleMainLooper();
        // The answer goes back as a script loaded into the WebView, containing
        // _handleMessageFromNative, the callback id and the reply.
        String script = org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl();
        assertTrue(script, script.contains("_handleMessageFromNative") && script.contains("cb_1") && script.contains("got hi"));

        // An unknown handler name with no callback id falls to the default handler.
        send.invoke(pageSide, "{\"handlerName\":\"nothing\",\"data\":\"x\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("x", unknown[0]);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        // Idling after layout runs any posted work, such as the loading state changes the list
        // test checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thumbnailLoadsUrlOnceAndDownloaderSavesPicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrescoThumbnailView view = new FrescoThumbnailView(activity);
        view.loadViewIfNecessary("http://127.0.0.1:1/a.png", 0, 100, 100);
        Object controller = view.getController();
        // The same URL and size a second time keep the same controller instance.
        view.loadViewIfNecessary("http://127.0.0.1:1/a.png", 0, 100, 100);
        assertTrue(controller == view.getController());

        File png = new File(activity.getCacheDir(), "p.png");
        FileOutputStream out = new FileOutputStream(png);
        // A 4 by 4 PNG in the cache directory is the picture to download.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final String[] result = {null};
        File dir = new File(activity.getFilesDir(), "saved");
        com.facebook.imagepipeline.cache.CountingMemoryCache<?, ?> cached = com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getEncodedCountingMemoryCache();
        // Baseline count of in-use entries in Fresco's encoded memory cache before the download.
        int inUse = cached.getInUseCount();
        ImageDownloader.download(Uri.fromFile(png).toString(), dir.getAbsolutePath(), (ok, path) -> result[0] = ok + ":" + path);
        // Waits up to 50 rounds of 50 ms, idling the main looper where the callback arrives.
        for (int i = 0; i < 50 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(result[0], result[0] != null && result[0].startsWith("true:") && result[0].endsWith(".png"));
        // substring(5) drops the "true:" prefix; the saved file must be as long as the source.
        assertEquals(png.length(), new File(result[0].substring(5)).length());
        // the picture's cached bytes are handed back once the download ends: none stay in use
        for (int i = 0; i < 50 && cached.getInUseCount() != inUse; i++) {
            Thread.sleep(50);
        }
        assertEquals(inUse, cached.getInUseCount());
    }
}
