package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.bootstrap.GameMateApi;
import com.jalvebex.chudian.bootstrap.Navigator;
import com.jalvebex.chudian.ui.dynamic.DynamicDetailActivity;
import com.jalvebex.chudian.ui.dynamic.PublishDynamicActivity;
import com.jalvebex.chudian.ui.single.SingleWithTitleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import tv.miroro.basis.http.callback.HttpCallback;

/** A post of mine: listed in my posts, opened, commented on; the comment shows in the detail. */
@RunWith(RobolectricTestRunner.class)
public class PostTest extends UiTest {

    @Test
    public void myPostTakesAComment() {
        MainActivity a = startMain();
        login(a, "13800000002");
        AtomicBoolean posted = new AtomicBoolean();
        // sent as the publish screen sends a post
        GameMateApi.INSTANCE.addTimeline("First game tonight", 1, "[]", null, null, null, new HttpCallback() {
            @Override public void onSuccess(String body, JSONObject json) { posted.set(true); }
            @Override public void onFailure(int code, String message, String extra) { }
        });
        assertTrue(waitFor(posted::get));

        Navigator.INSTANCE.openUserSingle(a, "10002");
        SingleWithTitleActivity mine = next(a, SingleWithTitleActivity.class);
        assertTrue(waitFor(() -> findText(mine.getWindow().getDecorView(), "First game tonight") != null));

        tap(findText(mine.getWindow().getDecorView(), "First game tonight"));
        DynamicDetailActivity detail = next(mine, DynamicDetailActivity.class);
        assertTrue(waitFor(() -> detail.findViewById(R.id.mEtInput) != null
                && findText(detail.getWindow().getDecorView(), "First game tonight") != null));
        ((EditText) detail.findViewById(R.id.mEtInput)).setText("Good luck");
        detail.findViewById(R.id.mBtnSend).performClick();
        assertTrue(waitFor(() -> findText(detail.getWindow().getDecorView(), "Good luck") != null
                && findText(detail.getWindow().getDecorView(), "Good luck") != detail.findViewById(R.id.mEtInput)));
    }

    @Test
    public void publishTextAndAPhotoFromTheScreen() throws Exception {
        MainActivity a = startMain();
        login(a, "13800000002");
        // a camera app that takes the photo
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // the app's picture folder is read once per sandbox; each test gets its own external storage
        tv.miroro.zues.utils.AppContext.init(a.getApplication(),
                new java.io.File(android.os.Environment.getExternalStorageDirectory(), "examplesoft/chudian/.image/"));
        Navigator.INSTANCE.openPublishDynamic(a);
        PublishDynamicActivity pub = next(a, PublishDynamicActivity.class);
        assertTrue(waitFor(() -> pub.findViewById(R.id.llAddPic).hasOnClickListeners()));
        ((EditText) pub.findViewById(R.id.edtDesc)).setText("Screenshot of my win");
        pub.findViewById(R.id.llAddPic).performClick();
        assertTrue(waitFor(() -> pub.getSupportFragmentManager().findFragmentByTag("chooseImageDialog") != null
                && pub.getSupportFragmentManager().findFragmentByTag("chooseImageDialog").getView() != null));
        pub.getSupportFragmentManager().findFragmentByTag("chooseImageDialog").getView().findViewById(R.id.takephoto).performClick();
        android.content.Intent shot = shadowOf(pub).getNextStartedActivityForResult().intent;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(600, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
        try (java.io.OutputStream out = pub.getContentResolver().openOutputStream(
                (android.net.Uri) shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            javax.imageio.ImageIO.write(img, "jpg", out);
        }
        shadowOf(pub).receiveResult(shot, android.app.Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> pub.findViewById(R.id.rvPicture).isShown() && pub.findViewById(R.id.tvPuhlish).isEnabled()));
        pub.findViewById(R.id.tvPuhlish).performClick();
        assertTrue(waitFor(pub::isFinishing));

        Navigator.INSTANCE.openUserSingle(a, "10002");
        SingleWithTitleActivity mine = next(a, SingleWithTitleActivity.class);
        assertTrue(waitFor(() -> findText(mine.getWindow().getDecorView(), "Screenshot of my win") != null));
    }
}
