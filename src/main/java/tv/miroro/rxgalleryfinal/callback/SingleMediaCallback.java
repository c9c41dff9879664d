/*
 * Wrapped by GalleryLauncher's adapter, which passes results through onResult and errors through
 * onError.
 */
package tv.miroro.rxgalleryfinal.callback;

import android.app.Activity;
import android.net.Uri;

/**
 * Told of the one photo taken with the camera: onResult with its uri, or onFailure.
 */
public interface SingleMediaCallback {
    Activity provideActivity();

    void onResult(Uri uri);

    void onPreview(Uri uri);

    void onFailure();

    void onError(String errorMessage);
}
