/*
 * Native handlers are kept in a map in registration order. Each outgoing native call parks its
 * callback in responseCallbacks under a generated id until the page answers. Messages from the
 * page arrive through Receiver, are posted to the main thread and parsed in onMessage, which
 * either completes a parked callback or runs a handler with an answer callback. Everything native
 * sends goes through dispatch, which runs a javascript: URL on the main thread and sends nothing
 * on a bridge that has no WebView.
 */
package tv.miroro.widget.jsbridge;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.miroro.widget.webview.HandlerProvider;

/**
 * Two-way calls between native code and a page, in the WebViewJavascriptBridge style. The page
 * gets window.WebViewJavascriptBridge (callHandler(name, data, callback), registerHandler(name,
 * handler)) once a page finishes loading; its calls reach the native JsHandler registered under
 * that name (or the default handler), on the main thread, and callHandler from native reaches a
 * page handler. Messages are JSON: {handlerName, data, callbackId} or {responseId, responseData}.
 * A bridge made without a WebView only holds handlers (a HandlerProvider) until they are
 * registered on a WebView's bridge.
 */
public class JsBridge implements HandlerProvider {

    /**
     * Receiver is exposed to the page as window.__miroroJsBridge, and the injected script's send
     * function calls it with a JSON string.
     */
    static final String INTERFACE_NAME = "__miroroJsBridge";
    /**
     * If the bridge already exists the script returns at once, so injecting it twice keeps the
     * page's registered handlers and pending callbacks. After installing the bridge it fires
     * WebViewJavascriptBridgeReady, so page code waiting for that event can register its handlers.
     */
    static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var cbs={},handlers={},uid=0;"
            + "function send(m){window." + INTERFACE_NAME + ".send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(n,d,cb){var m={handlerName:n,data:d};if(cb){var id='cb_'+(uid++)+'_'+Date.now();cbs[id]=cb;m.callbackId=id;}send(m);},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "_handleMessageFromNative:function(j){var m=JSON.parse(j);"
            + "if(m.responseId){var c=cbs[m.responseId];if(c){c(m.responseData);delete cbs[m.responseId];}return;}"
            + "var h=handlers[m.handlerName];if(h){h(m.data,function(r){if(m.callbackId){send({responseId:m.callbackId,responseData:r});}});}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    private final WebView webView;
    /**
     * Registration order is kept for anyone reading the map through getHandlers.
     */
    private final Map<String, JsHandler> handlers = new LinkedHashMap<>();
    /**
     * Keyed by callback id; an entry is removed only when the page sends a response carrying that
     * id.
     */
    private final Map<String, JsCallback> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private JsHandler defaultHandler;
    private long uniqueId;

    /** A bridge that only holds handlers. */
    public JsBridge() {
        this.webView = null;
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public JsBridge(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Receiver(), INTERFACE_NAME);
    }

    public WebView getWebView() {
        return webView;
    }

    public void registerHandler(String name, JsHandler handler) {
        // A null name or a null handler is ignored; registering the same name again replaces the
        // earlier handler.
        if (name != null && handler != null) {
            handlers.put(name, handler);
        }
    }

    public JsHandler getHandler(String name) {
        return handlers.get(name);
    }

    @Override
    public Map<String, JsHandler> getHandlers() {
        // Returns the live map, not a copy, so changes made through it reach this bridge.
        return handlers;
    }

    /** Answers calls to names no handler is registered under. */
    public void setDefaultHandler(JsHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the page's handler name with data; callback gets its answer. */
    public void callHandler(String name, String data, JsCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            // Data is sent as a JSON string, so the page handler receives a string. When data is
            // null the field is left out and the page sees undefined.
            if (data != null) {
                message.put("data", data);
            }
            if (callback != null) {
                // The counter is incremented before use, so the first id looks like native_cb_1_
                // followed by the current milliseconds.
                String id = "native_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(id, callback);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            // If the message cannot be built, nothing is sent.
            return;
        }
        dispatch(message);
    }

    /** Puts window.WebViewJavascriptBridge into the page loaded in view. */
    public void injectJs(WebView view) {
        if (view != null) {
            // Loading a javascript: URL runs the script inside the page that is currently loaded.
            view.loadUrl(BRIDGE_JS);
        }
    }

    private void dispatch(JSONObject message) {
        if (webView == null) {
            return;
        }
        // quote turns the JSON text into a JavaScript string literal, which the page passes to
        // JSON.parse; quotes inside the data therefore cannot break the script.
        String json = JSONObject.quote(message.toString());
        // The && guard drops the message without error if the bridge has not been injected into
        // the current page.
        final String script = "javascript:window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative(" + json + ");";
        // WebView methods must run on the main thread, so calls from other threads are posted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(script);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }

    /** Handles one message from the page (on the main thread). */
    void onMessage(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            // Malformed JSON from the page is dropped without any answer.
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            // The callback is removed before it runs, so each callback is answered at most once;
            // an unknown or repeated response id is ignored.
            JsCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.send(message.optString("responseData", null));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        JsCallback answer = new JsCallback() {
            @Override
            public void send(String data) {
                // If the page gave no callbackId, whatever the handler sends back is discarded.
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    return;
                }
                dispatch(response);
            }
        };
        String name = message.optString("handlerName", null);
        // A missing or unknown name falls back to the default handler. If there is none, the
        // message is dropped and the page's callback never fires.
        JsHandler handler = name == null ? null : handlers.get(name);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            // Data that the page sent as an object or number reaches the handler as its JSON text,
            // because optString converts it to a string.
            handler.handle(message.optString("data", null), answer);
        }
    }

    private final class Receiver {
        @JavascriptInterface
        public void send(final String json) {
            // JavascriptInterface methods are called on a WebView background thread; posting moves
            // onMessage and the handlers onto the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onMessage(json);
                }
            });
        }
    }
}
