/*
 * Receives the whole config, so one handler can tell categories apart by id.
 */
package tv.miroro.hermes;

import tv.miroro.hermes.model.EmojiConfig;

/**
 * Told when the "open" button of a locked emoji kind is tapped.
 */
public interface EmojiConfigListener {
    void onOpenClick(EmojiConfig config);
}
