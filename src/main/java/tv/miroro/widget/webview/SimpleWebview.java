/*
 * Configures a WebView for page content when it is constructed, and turns a long press on an image
 * into a download(context, url) call. The constructor applies the two settings hooks and then
 * installs the long-press listener. destroy() stops loading and removes children before the
 * framework teardown.
 */
package tv.miroro.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with the settings pages need (JavaScript, DOM storage, wide viewport); a long press on
 * a picture hands its url to download(). Subclasses add to initWebSettings / initCustomSettings,
 * which the constructor calls in that order.
 */
public class SimpleWebview extends WebView {

    public SimpleWebview(Context context) {
        this(context, null);
    }

    public SimpleWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both hooks run inside the constructor, so a subclass override runs before that
        // subclass's own fields are assigned.
        initWebSettings();
        initCustomSettings();
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test reports what was under the last touch, and for the two image types
                // its extra holds the image URL.
                HitTestResult result = getHitTestResult();
                if (result != null && (result.getType() == HitTestResult.IMAGE_TYPE
                        || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    download(getContext(), result.getExtra());
                    // Returning true consumes the long press. Any other target returns false, so
                    // the default long-press handling still runs.
                    return true;
                }
                return false;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Lets an https page load some http content, such as images, instead of blocking all of
        // it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    protected void initCustomSettings() {
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    /** Saves the picture at url; the base does nothing. */
    public void download(Context context, String url) {
    }

    @Override
    public void destroy() {
        // Stopping the load and detaching children first means no load is still in progress when
        // the WebView is released.
        stopLoading();
        removeAllViews();
        super.destroy();
    }
}
