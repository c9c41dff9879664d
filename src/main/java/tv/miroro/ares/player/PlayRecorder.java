/*
 * Declares only the callbacks, with no state and no required call order.
 */
package tv.miroro.ares.player;

/**
 * Hook told of a player's start, pause, completion, prepare and buffering, for play statistics.
 */
public interface PlayRecorder {

    void onPlayStart();

    void onPause();

    void onCompletion();

    void onPrepared();

    void onBufferingStart();

    void onBufferingEnd();

    void release();
}
