/*
 * Callback interface for one named bridge call, which receives the page's string and a reply
 * channel.
 */
package tv.miroro.widget.jsbridge;

/** Handles a call from the page: data is what the page passed, callback answers it. */
public interface JsHandler {
    void handle(String data, JsCallback callback);
}
