/*
 * Interface for anything that offers a set of named JsHandler objects, with the map keys as the
 * handler names.
 */
package tv.miroro.widget.webview;

import java.util.Map;

import tv.miroro.widget.jsbridge.JsHandler;

/** Supplies bridge handlers by name, to be registered on a web view's bridge. */
public interface HandlerProvider {
    Map<String, JsHandler> getHandlers();
}
