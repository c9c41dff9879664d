/*
 * Implemented by callers of takePhotoWithPermission; getActivity supplies the activity used to
 * launch the crop screen.
 */
package tv.miroro.rxgalleryfinal.callback;

import android.app.Activity;
import android.net.Uri;

/**
 * Told of a photo taken with the camera (and of its cropped copy when cropping was asked for).
 */
public interface GalleryCallback {
    Activity getActivity();

    void onPhotoPicked(Uri uri);

    void onCropped(Uri uri);

    void onCancel();

    void onError(String errorMessage);
}
