/*
 * Recognizes the bridge's own URLs by their scheme prefix so a WebViewClient can refuse to
 * navigate to them, and has the JsBridge inject its script whenever a page finishes loading.
 */
package tv.miroro.widget.jsbridge;

import android.webkit.WebView;

/**
 * The WebViewClient side of a JsBridge: swallows the bridge's own wvjbscheme:// URLs and puts
 * the bridge into each page that finishes loading.
 */
public class JsBridgeHandler {
    private static final String SCHEME = "wvjbscheme://";

    private final JsBridge bridge;

    public JsBridgeHandler(JsBridge bridge) {
        this.bridge = bridge;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL gives false, and the prefix match is case-sensitive.
        return url != null && url.startsWith(SCHEME);
    }

    public void onPageFinished(WebView view, String url) {
        // This runs on every finished load because each new document starts without the script.
        bridge.injectJs(view);
    }
}
