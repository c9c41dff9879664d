/*
 * Declares callback contracts for a player: an empty marker state type and a listener told of
 * preparation, size and layout changes.
 */
package tv.miroro.ares.player.widget;

import android.support.annotation.NonNull;

public interface PlayerCallbacks {

    interface PlayerState {
    }

    interface PlayerListener {

        void onPrepared(@NonNull PlayerState playerState);

        void onSizeChanged(@NonNull PlayerState playerState, int w, int h);

        void onLayoutChanged(@NonNull PlayerState playerState, int x, int y, int duration);
    }

}
