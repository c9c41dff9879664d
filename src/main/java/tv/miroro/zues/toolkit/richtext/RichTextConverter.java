/*
 * Interface mapping a text item's raw string to the CharSequence that gets displayed.
 */
package tv.miroro.zues.toolkit.richtext;

/**
 * Turns the text of a rich text item into what is shown (emoji and the like).
 */
public interface RichTextConverter {
    CharSequence convert(String content);
}
