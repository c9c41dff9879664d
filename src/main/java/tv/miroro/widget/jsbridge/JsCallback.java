/*
 * Callback interface that carries one string reply across the bridge, in either direction.
 */
package tv.miroro.widget.jsbridge;

/** Sends a handler's answer back to the page (or a page's answer to a native call). */
public interface JsCallback {
    void send(String data);
}
