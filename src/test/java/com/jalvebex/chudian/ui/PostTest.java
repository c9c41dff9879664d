package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.bootstrap.GameMateApi;
import com.jalvebex.chudian.bootstrap.Navigator;
import com.jalvebex.chudian.ui.dynamic.DynamicDetailActivity;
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
}
