/*
 * Puts an EditText and a CSEmojiLayout in one FragmentActivity, wires the panel's emoji callback
 * to EmojiManager.insertEmoji on the field, and clicks grid cells directly with performItemClick.
 * Each inserted emoji shows as its bracket code in the text with an ImageSpan over it, and the
 * last cell of the page works as backspace. The panel needs the activity's support
 * FragmentManager, and the grid is looked up only after the looper has run init's work.
 */
package tv.miroro.hermes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.view.CSEmojiLayout;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiPanelTest {

    @Test
    public void tappedEmojiGoesIntoTheTextFieldAndBackspaceTakesItOut() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(activity);
        CSEmojiLayout panel = new CSEmojiLayout(activity);
        root.addView(input);
        root.addView(panel);
        activity.setContentView(root);

        EmojiOptions options = new EmojiOptions();
        options.showEmojiTab = true;
        panel.init(activity.getSupportFragmentManager(), options,
                emoji -> EmojiManager.insertEmoji(input, emoji, -1), null);
        // init's posted work runs here; the grid is searched for only after this.
        shadowOf(Looper.getMainLooper()).idle();

        // the first page of the first (small emoji) category
        GridView grid = panel.findViewById(R.id.emoji_gridView);
        input.setText("hi ");
        // The cursor sits after hi and the space, and the expected text shows the two emoji
        // inserted there in tap order.
        input.setSelection(3);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);

        assertEquals("hi [cs1_1][cs1_2]", input.getText().toString());
        // Each code carries its own ImageSpan, so two taps give two spans.
        assertEquals(2, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

        // the backspace cell ends the page and takes out a whole emoji
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // One press takes out the whole [cs1_2] code, not just its closing bracket.
        assertEquals("hi [cs1_1]", input.getText().toString());

        // a keyboard emoji (a surrogate pair) before the cursor goes out whole as well
        input.setText("hi \uD83D\uDE00");
        input.setSelection(input.length());
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // Both UTF-16 units of the pair go in one press, leaving hi and the space.
        assertEquals("hi ", input.getText().toString());
    }
}
