/*
 * Builds SchemeActivity from an ACTION_VIEW intent holding a huanyu userspace link. It checks that
 * the activity forwards to UserspaceActivity and passes on the uid taken from the link's query.
 */
package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jalvebex.chudian.ui.scheme.SchemeActivity;
import com.jalvebex.chudian.ui.user.UserspaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Deep links: huanyu://userspace opens the user's space. */
@RunWith(RobolectricTestRunner.class)
public class SchemeTest extends UiTest {

    @Test
    public void userspaceLinkOpensTheSpace() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("huanyu://userspace?uid=10002"));
        SchemeActivity s = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        // Waits because the forward can happen after asynchronous work; the assertions below fail
        // if nothing was started.
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(UserspaceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10002", next.getStringExtra("uid"));
    }
}
