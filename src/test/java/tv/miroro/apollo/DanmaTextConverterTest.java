/*
 * Checks that danmaku text keeps its characters while known emoji codes gain image spans sized to
 * the text, and that a comment can be shown with a default config.
 */
package tv.miroro.apollo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.miroro.apollo.danma.DanmaTextConverter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DanmaTextConverterTest {

    @Test
    public void emojiCodesBecomeImagesOfTheDanmakuTextSize() {
        // Of the four tokens only the two cs1 codes get spans; the first starts at index 3, right
        // after "gg ", and its image is 30 high, the size passed in.
        Spanned text = (Spanned) new DanmaTextConverter(30, RuntimeEnvironment.getApplication())
                .convert("gg [cs1_3] [nope] [cs1_4]");

        assertEquals("gg [cs1_3] [nope] [cs1_4]", text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(30, spans[0].getDrawable().getBounds().height());
    }

    @Test
    public void aCommentShowsWithNoRandomDelayRangeSet() {
        // There is no assertion: the test passes as long as showDanmu throws nothing.
        CSVideoPlayDanmuLayout layout = new CSVideoPlayDanmuLayout(RuntimeEnvironment.getApplication(), new DanmuConfig(), "10002");
        tv.miroro.apollo.danma.DanmaInfo comment = new tv.miroro.apollo.danma.DanmaInfo();
        comment.content = "gg [cs1_3]";
        layout.showDanmu(comment);
    }
}
