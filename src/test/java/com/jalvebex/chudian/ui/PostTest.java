/*
 * Runs the post flows through the app's real screens against the local API server. Each test logs
 * a seed user in and often sets up server state straight through GameMateApi: a post, comments, or
 * another user's comment. It then opens screens with Navigator and builds each started activity
 * with next. Server replies arrive asynchronously, so every check polls with waitFor while the
 * main looper is advanced. The video test depends on pickClip, which registers the clip's metadata
 * with ShadowMediaMetadataRetriever and then posts the gallery result on RxBus.
 */
package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.bootstrap.GameMateApi;
import com.jalvebex.chudian.bootstrap.LoginManager;
import com.jalvebex.chudian.bootstrap.Navigator;
import com.jalvebex.chudian.ui.dynamic.DynamicDetailActivity;
import com.jalvebex.chudian.ui.dynamic.PublishDynamicActivity;
import com.jalvebex.chudian.ui.single.SingleWithTitleActivity;
import com.jalvebex.chudian.ui.user.UserspaceActivity;

import cn.finalteam.rxgalleryfinal.bean.ImageCropBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBus;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tv.miroro.basis.http.callback.HttpCallback;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/** A post of mine: listed in my posts, opened, commented on, deleted; published from the screen; replied to from my post messages. */
@RunWith(RobolectricTestRunner.class)
public class PostTest extends UiTest {

    @Test
    public void myPostTakesACommentAndIsDeleted() {
        MainActivity a = startMain();
        login(a, "13800000002");
        // The id returned by post is what the seeded comments attach to.
        String id = post("First game tonight");
        // twenty comments already there: with the one sent below, a page of comments and one more
        AtomicInteger seeded = new AtomicInteger();
        // The twenty requests run concurrently; the counter only rises in onSuccess, so a single
        // failure keeps it below 20 and the wait below times out instead of passing.
        for (int i = 0; i < 20; i++) GameMateApi.INSTANCE.commentTimeline(id, null, "Comment " + i, new HttpCallback() {
            @Override public void onSuccess(String body, JSONObject json) { seeded.incrementAndGet(); }
            @Override public void onFailure(int code, String message, String extra) { }
        });
        assertTrue(waitFor(() -> seeded.get() == 20));

        // Opens the posts list for uid "10002"; the post made above must appear in it once loaded.
        Navigator.INSTANCE.openUserSingle(a, "10002");
        SingleWithTitleActivity mine = next(a, SingleWithTitleActivity.class);
        assertTrue(waitFor(() -> findText(mine.getWindow().getDecorView(), "First game tonight") != null));

        // tap climbs from the matched text to the row that has the click listener, and that row
        // opens the detail screen.
        tap(findText(mine.getWindow().getDecorView(), "First game tonight"));
        DynamicDetailActivity detail = next(mine, DynamicDetailActivity.class);
        assertTrue(waitFor(() -> detail.findViewById(R.id.mEtInput) != null
                && findText(detail.getWindow().getDecorView(), "First game tonight") != null));
        ((EditText) detail.findViewById(R.id.mEtInput)).setText("Good luck");
        detail.findViewById(R.id.mBtnSend).performClick();
        // The second condition stops the wait from passing on the input field itself: findText
        // also matches an EditText still holding "Good luck", so it has to resolve to another
        // view.
        assertTrue(waitFor(() -> findText(detail.getWindow().getDecorView(), "Good luck") != null
                && findText(detail.getWindow().getDecorView(), "Good luck") != detail.findViewById(R.id.mEtInput)));
        // a long press on the comment's text opens the copy menu and does not also select the comment (the reply bar stays shut)
        View said = findText(detail.findViewById(R.id.mRecyclerView), "Good luck");
        long down = SystemClock.uptimeMillis();
        // Both events share the down time, so they form one gesture; holding it for 1000 ms of
        // looper time passes the long-press timeout before the finger lifts.
        said.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(1000);
        said.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(600);
        // GONE means the long press did not also act as a tap that selects the comment for a
        // reply.
        assertEquals(View.GONE, detail.findViewById(R.id.mEditBar).getVisibility());
        // Chooses Copy in the dialog the long press opened.
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Copy"));
        // scrolled to the end, the second page brings the 21st comment; scrolled on, all 21 stay
        SwipRefreshRecyclerView list = detail.findViewById(R.id.mRecyclerView);
        // 100000 px overshoots any list height, so the list reaches its end and asks for the next
        // page: 20 seeded plus 1 sent makes 21 rows.
        list.getInnerRecyclerView().scrollBy(0, 100000);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 21));
        // A second scroll past the end must not add rows: no further page and no repeated one.
        list.getInnerRecyclerView().scrollBy(0, 100000);
        idle(1000);
        assertEquals(21, list.getAdapter().getItemCount());

        // Delete runs through the more-operations dialog, then a confirmation dialog whose
        // confirm_button carries out the delete.
        detail.findViewById(R.id.mIvMoreOperation).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.main_str_delete_dynamic)));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The posts list built earlier is still alive; it must drop the deleted post on its own,
        // not only because the detail screen closed.
        assertTrue(waitFor(() -> detail.isFinishing() && findText(mine.getWindow().getDecorView(), "First game tonight") == null));
    }

    @Test
    public void ownerRepliesFromPostMessages() {
        MainActivity a = startMain();
        login(a, "13800000002");
        String id = post("Duo tonight?");
        // LoginManager is a singleton that keeps the session, so it is cleared before another user
        // logs in.
        LoginManager.INSTANCE.clearLoginData();
        login(a, "13800000001");
        AtomicBoolean commented = new AtomicBoolean();
        GameMateApi.INSTANCE.commentTimeline(id, null, "Count me in", new HttpCallback() {
            @Override public void onSuccess(String body, JSONObject json) { commented.set(true); }
            @Override public void onFailure(int code, String message, String extra) { }
        });
        assertTrue(waitFor(commented::get));
        LoginManager.INSTANCE.clearLoginData();
        login(a, "13800000002");

        // Opens the post-messages list, where the other user's comment must show up.
        Navigator.INSTANCE.openSingleType(a);
        SingleWithTitleActivity messages = next(a, SingleWithTitleActivity.class);
        assertTrue(waitFor(() -> findText(messages.getWindow().getDecorView(), "Count me in") != null));
        View row = findText(messages.getWindow().getDecorView(), "Count me in");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        tap(row.findViewById(R.id.tvReply));
        EditText edit = messages.findViewById(R.id.edit);
        assertTrue(waitFor(edit::isShown));
        edit.setText("Sure, 9pm");
        // Submits the reply the way the keyboard's send key does.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Success can only be seen as a toast, compared against the string resource's text.
        assertTrue(waitFor(() -> messages.getString(R.string.main_str_reply_success).equals(ShadowToast.getTextOfLatestToast())));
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
        // Without an activity that resolves ACTION_IMAGE_CAPTURE, the app would find no camera to
        // start.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // the app's picture folder is read once per sandbox; each test gets its own external storage
        tv.miroro.zues.utils.AppContext.init(a.getApplication(),
                new java.io.File(android.os.Environment.getExternalStorageDirectory(), "examplesoft/chudian/.image/"));
        Navigator.INSTANCE.openPublishDynamic(a);
        PublishDynamicActivity pub = next(a, PublishDynamicActivity.class);
        // A click listener on llAddPic shows the publish screen has finished setting itself up.
        assertTrue(waitFor(() -> pub.findViewById(R.id.llAddPic).hasOnClickListeners()));
        ((EditText) pub.findViewById(R.id.edtDesc)).setText("Screenshot of my win");
        pub.findViewById(R.id.llAddPic).performClick();
        // The chooser dialog's view is needed before its takephoto button can be clicked.
        assertTrue(waitFor(() -> pub.getSupportFragmentManager().findFragmentByTag("chooseImageDialog") != null
                && pub.getSupportFragmentManager().findFragmentByTag("chooseImageDialog").getView() != null));
        pub.getSupportFragmentManager().findFragmentByTag("chooseImageDialog").getView().findViewById(R.id.takephoto).performClick();
        // The capture intent the app started; its EXTRA_OUTPUT Uri is where a camera app would
        // store the photo.
        android.content.Intent shot = shadowOf(pub).getNextStartedActivityForResult().intent;
        // A 600×600 RGB image encoded as JPEG on the JVM side, so the app finds a real decodable
        // file at its output Uri.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(600, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
        try (java.io.OutputStream out = pub.getContentResolver().openOutputStream(
                (android.net.Uri) shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            javax.imageio.ImageIO.write(img, "jpg", out);
        }
        // RESULT_OK with no data intent: the app has to read the picture from the Uri it supplied
        // itself.
        shadowOf(pub).receiveResult(shot, android.app.Activity.RESULT_OK, null);
        // The picture list shows and the publish button is enabled only once the photo has been
        // taken in.
        assertTrue(waitFor(() -> pub.findViewById(R.id.rvPicture).isShown() && pub.findViewById(R.id.tvPuhlish).isEnabled()));
        findText(pub.getWindow().getDecorView(), "Publish").performClick();
        // The screen finishes only once the post has been accepted.
        assertTrue(waitFor(pub::isFinishing));

        // my space's posts strip shows the photo's tile, which leads to my posts
        Navigator.INSTANCE.openUserspace(a, "10002", null, "");
        UserspaceActivity space = next(a, UserspaceActivity.class);
        // its header's buttons read Back and Edit
        assertTrue(waitFor(() -> space.findViewById(R.id.ivEditUserInfo) != null && space.findViewById(R.id.ivEditUserInfo).isShown()));
        // (the header's own back button: the space's video bar has one under the same id)
        android.view.ViewGroup header = (android.view.ViewGroup) space.findViewById(R.id.ivEditUserInfo).getParent();
        View back = null;
        // Only the header's direct children are searched for ivBack; a findViewById from the
        // activity could return the video bar's view that has the same id.
        for (int i = 0; i < header.getChildCount(); i++) if (header.getChildAt(i).getId() == R.id.ivBack) back = header.getChildAt(i);
        // The shadow reports which drawable resource each ImageView was given.
        assertEquals(R.drawable.main_ic_back, shadowOf(((android.widget.ImageView) back).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.main_ic_edit, shadowOf(((android.widget.ImageView) space.findViewById(R.id.ivEditUserInfo)).getDrawable()).getCreatedFromResId());
        assertTrue(waitFor(() -> space.findViewById(R.id.dynamicsRecyclerView) != null
                && space.findViewById(R.id.dynamicsRecyclerView).findViewById(R.id.ivDynamicImage) != null
                && space.findViewById(R.id.dynamicsRecyclerView).findViewById(R.id.ivDynamicImage).isShown()));
        // The photo tile in the posts strip opens the posts list, where the text just published
        // must appear.
        tap(space.findViewById(R.id.dynamicsRecyclerView).findViewById(R.id.ivDynamicImage));
        SingleWithTitleActivity mine = next(space, SingleWithTitleActivity.class);
        assertTrue(waitFor(() -> findText(mine.getWindow().getDecorView(), "Screenshot of my win") != null));
    }

    @Test
    public void aClipOverThirtySecondsIsRefusedAndAShortOneIsPosted() throws Exception {
        MainActivity a = startMain();
        login(a, "13800000002");
        Navigator.INSTANCE.openPublishDynamic(a);
        PublishDynamicActivity pub = next(a, PublishDynamicActivity.class);
        assertTrue(waitFor(() -> pub.findViewById(R.id.llAddVideo).hasOnClickListeners()));
        ((EditText) pub.findViewById(R.id.edtDesc)).setText("My clip");
        // 95000 ms is over the 30 s limit, so the publish click below must leave the screen open.
        pickClip(pub, 95000);
        pub.findViewById(R.id.tvPuhlish).performClick();
        // Gives any asynchronous finish time to happen before the screen is checked as still open.
        idle(1000);
        assertFalse(pub.isFinishing());

        // 12000 ms is within the limit, so the clip is accepted and its preview rlVideoView shows.
        pickClip(pub, 12000);
        assertTrue(waitFor(() -> pub.findViewById(R.id.rlVideoView).isShown()));
        pub.findViewById(R.id.tvPuhlish).performClick();
        assertTrue(waitFor(pub::isFinishing));
        Navigator.INSTANCE.openUserSingle(a, "10002");
        SingleWithTitleActivity mine = next(a, SingleWithTitleActivity.class);
        assertTrue(waitFor(() -> findText(mine.getWindow().getDecorView(), "My clip") != null));
    }

    /** Taps "add video" and picks, in the gallery, a clip of this length that the device can read. */
    private static void pickClip(PublishDynamicActivity pub, int millis) throws Exception {
        // The file name includes the length, so the two clips get different paths and their
        // registered metadata does not mix.
        java.io.File clip = new java.io.File(pub.getCacheDir(), "clip" + millis + ".mp4");
        // The bytes are never parsed: ShadowMediaMetadataRetriever answers by path from what is
        // added below, and the file only has to exist.
        java.nio.file.Files.write(clip.toPath(), new byte[4000]);
        // Duration is given in milliseconds as a string, the form MediaMetadataRetriever returns
        // it in.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // The frame time is in microseconds, so 1000000 is the frame at 1 s.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        // The click comes first; the RxBus event is posted only after it, so the picker flow the
        // click opens is there to receive it.
        pub.findViewById(R.id.llAddVideo).performClick();
        ImageCropBean picked = new ImageCropBean();
        picked.setOriginalPath(clip.getPath());
        RxBus.getDefault().post(new ImageRadioResultEvent(picked));
    }
}
