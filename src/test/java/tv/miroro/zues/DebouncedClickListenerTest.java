/*
 * Checks that a DebouncedClickListener passes on only the first of two back-to-back clicks, by
 * counting onDebouncedClick calls on a plain View.
 */
package tv.miroro.zues;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DebouncedClickListenerTest {
  @Test public void secondClickWithinHalfASecondIsDropped() {
    // An array, so the anonymous listener can change the count.
    final int[] clicks = {0};
    View view = new View(RuntimeEnvironment.getApplication());
    view.setOnClickListener(new DebouncedClickListener() {
      @Override public void onDebouncedClick(View v) { clicks[0]++; }
    });
    view.performClick();
    view.performClick();
    assertEquals(1, clicks[0]);
  }
}
