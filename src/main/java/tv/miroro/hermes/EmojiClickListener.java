/*
 * The panel calls this with the tapped cell's EmojiInfo.
 */
package tv.miroro.hermes;

import tv.miroro.hermes.model.EmojiInfo;

/**
 * Told when an emoji (or the backspace cell) of the panel is tapped.
 */
public interface EmojiClickListener {
    void onEmojiClick(EmojiInfo emoji);
}
