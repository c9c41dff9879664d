package tv.miroro.zues.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetsTest {

    @Test
    public void dialogShowsTextsAndRoutesButtonClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] clicks = {0, 0};
        SweetAlertDialog dialog = new SweetAlertDialog(activity)
                .setTitleText("Title")
                .setContentText("Delete it?")
                .setConfirmText("Delete")
                .setCancelText("Keep")
                .setConfirmClickListener(d -> { clicks[0]++; d.dismissWithAnimation(); })
                .setCancelClickListener(d -> clicks[1]++);
        dialog.show();
        assertEquals("Delete it?", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        assertEquals("Keep", ((TextView) dialog.findViewById(R.id.cancel_button)).getText().toString());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertEquals(1, clicks[1]);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, clicks[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thumbnailViewKeepsLoadedUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fresco's SoLoader finds no native library dir under Robolectric.
        com.facebook.soloader.SoLoader.setInTestMode();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        FrescoThumbnailView view = new FrescoThumbnailView(activity);
        view.loadViewIfNecessary("http://127.0.0.1:1/a.png", 0, 100, 100);
        assertEquals("http://127.0.0.1:1/a.png", view.getTag(R.id.zues_fresco_url_tag));
        assertNotNull(view.getController());
        java.io.File png = new java.io.File(activity.getCacheDir(), "p.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(png);
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final String[] result = {null};
        tv.miroro.zues.widget.fresco.ImageDownloader.download(android.net.Uri.fromFile(png).toString(), activity.getFilesDir().getAbsolutePath(), (ok, path) -> result[0] = ok + ":" + path);
        for (int i = 0; i < 50 && result[0] == null; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        System.out.println("DOWNLOAD " + result[0]);
    }
}
