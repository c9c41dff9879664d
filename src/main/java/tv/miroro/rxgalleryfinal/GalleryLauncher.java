/*
 * Starts picker and camera screens and turns their activity results into callback calls. The
 * gallery pickers hand results straight to the RxGalleryFinal subscriber. The camera path keeps
 * process-wide static state: takePhotoWithPermission stores the callback, the crop flag and the
 * photo's file URI, and forwardActivityResult reads them when the host activity passes its result
 * on. When cropping is asked, the first result launches the crop screen and the callback stays
 * pending until the crop result arrives. A new camera request overwrites these statics, so only
 * one can be pending at a time.
 */
package tv.miroro.rxgalleryfinal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBus;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import tv.miroro.rxgalleryfinal.callback.GalleryCallback;
import tv.miroro.rxgalleryfinal.callback.SingleMediaCallback;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.IntentUtils;
import tv.miroro.zues.utils.Logger;

/**
 * Opens the gallery (RxGalleryFinal) to pick a video, one or several pictures, or the camera to take one
 * (request 2011), optionally cropped to a square by the system's crop screen (request 69).
 * The activity hands its results for those codes to {@link #forwardActivityResult(int, int, Intent)}.
 */
public final class GalleryLauncher {
    public static final int REQUEST_TAKE_PHOTO = 2011;
    public static final int REQUEST_PICK_PHOTO = 2012;
    public static final int REQUEST_CROP = 69;
    private static final int REQUEST_CAMERA_PERMISSION = 2013;
    private static final String TAG = "GalleryLauncher";

    /**
     * The callback waiting for a camera or crop result; it is cleared before it is called, so a
     * repeated result finds nothing pending and is ignored.
     */
    private static GalleryCallback pending;
    private static boolean pendingCrop;
    /**
     * File URI of the camera output, used for a take-photo result whatever the returned intent
     * holds.
     */
    private static Uri photoUri;
    /**
     * File URI the crop screen writes to, handed to onCropped when the crop result arrives.
     */
    private static Uri cropUri;

    private GalleryLauncher() {
    }

    /** Picks one video. */
    public static void openDefaultGallery(Activity activity, RxBusResultDisposable<ImageRadioResultEvent> subscriber) {
        RxGalleryFinal.with(activity).video().radio().imageLoader(ImageLoaderType.FRESCO).subscribe(subscriber).openGallery();
    }

    /**
     * @param mode 1: pictures (the only mode there is)
     */
    public static void openGalleryByMode(Activity activity, int mode, boolean crop,
                                         RxBusResultDisposable<ImageRadioResultEvent> subscriber,
                                         IRadioImageCheckedListener listener) {
        // The listener goes to a shared singleton rather than to this picker call, so it stays set
        // until release or the next call replaces it.
        RxGalleryListener.getInstance().setRadioImageCheckedListener(listener);
        RxGalleryFinal.with(activity).image().radio().crop(crop).imageLoader(ImageLoaderType.FRESCO)
                .subscribe(subscriber).openGallery();
    }

    public static void openImagePreview(Activity activity, List<MediaBean> selected, int maxSize,
                                        RxBusResultDisposable<ImageMultipleResultEvent> subscriber) {
        RxGalleryFinal.with(activity).image().multiple().maxSize(maxSize).selected(selected)
                .imageLoader(ImageLoaderType.FRESCO).subscribe(subscriber).openGallery();
    }

    public static void takePhotoWithPermission(Activity activity, boolean crop, final SingleMediaCallback callback) {
        // Adapts the single-result callback: both a plain photo and a cropped one reach onResult,
        // and a cancelled result becomes onFailure.
        takePhotoWithPermission(activity, crop, new GalleryCallback() {
            @Override
            public Activity getActivity() {
                return callback.provideActivity();
            }

            @Override
            public void onPhotoPicked(Uri uri) {
                callback.onResult(uri);
            }

            @Override
            public void onCropped(Uri uri) {
                callback.onResult(uri);
            }

            @Override
            public void onCancel() {
                callback.onFailure();
            }

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }

    /** Takes a photo with the camera app; without the camera permission it is asked for first. */
    public static void takePhotoWithPermission(Activity activity, boolean crop, GalleryCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        // Without the permission the request is sent but no photo is taken; the callback gets an
        // error at once, and nothing here retries once the permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            callback.onError("需要相机权限");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checks that some app handles the capture intent before any state is stored, so a missing
        // camera leaves the pending request untouched.
        if (!IntentUtils.canResolve(activity, intent)) {
            callback.onError("没有可用的相机");
            return;
        }
        // The millisecond timestamp gives each shot its own name, IMG_<millis>.jpg in the app's
        // image dir; photoUri keeps the file form even when the camera is given a content URI.
        File file = new File(AppContext.getImageDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        photoUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareable(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // State is stored only just before launch, so every early return above leaves any earlier
        // pending request in place.
        pending = callback;
        pendingCrop = crop;
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private static Uri shareable(Activity activity, File file) {
        // From N on, the platform refuses file URIs passed to other apps, so a FileProvider
        // content URI is built; the authority is the package name plus .chudian.Provider and has
        // to match a declared provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(activity, IntentUtils.getPackageName(activity) + ".chudian.Provider", file);
            } catch (IllegalArgumentException e) {
                // If no provider matches, the error is logged and the plain file URI is returned
                // instead.
                Logger.error(TAG, "no FileProvider for " + file, e);
            }
        }
        return Uri.fromFile(file);
    }

    public static void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // With nothing pending every result is ignored; otherwise any non-OK result cancels the
        // callback, whatever the request code.
        GalleryCallback callback = pending;
        if (callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            pending = null;
            callback.onCancel();
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
            case REQUEST_PICK_PHOTO:
                // A pick prefers the returned data URI; a take-photo result, or a pick with no
                // data, falls back to photoUri.
                Uri uri = requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null ? data.getData() : photoUri;
                // When cropping starts, pending stays set so the REQUEST_CROP result reaches the
                // same callback; if the crop screen cannot start, the uncropped image is delivered
                // instead.
                if (pendingCrop && startCrop(callback.getActivity(), uri)) {
                    return;
                }
                pending = null;
                callback.onPhotoPicked(uri);
                break;
            case REQUEST_CROP:
                pending = null;
                // cropUri is the output file chosen in startCrop; the returned intent is not read.
                callback.onCropped(cropUri);
                break;
            default:
                break;
        }
    }

    private static boolean startCrop(Activity activity, Uri source) {
        if (activity == null || source == null) {
            return false;
        }
        File out = new File(AppContext.getImageDir(), "CROP_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        // A file URI such as photoUri is made shareable before another app reads it; content URIs
        // pass through unchanged.
        intent.setDataAndType("file".equals(source.getScheme()) ? shareable(activity, new File(source.getPath())) : source, "image/*");
        intent.putExtra("crop", "true");
        // Equal aspect values ask for a square crop, and return-data false has the result written
        // to EXTRA_OUTPUT instead of returned as a bitmap.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (!IntentUtils.canResolve(activity, intent)) {
            return false;
        }
        // Set only once the crop intent resolves, so a failed start leaves the earlier value in
        // place.
        cropUri = Uri.fromFile(out);
        activity.startActivityForResult(intent, REQUEST_CROP);
        return true;
    }

    /** Drops the pending camera callback and the gallery's subscriptions. */
    public static void release() {
        pending = null;
        RxBus.getDefault().clear();
        RxGalleryListener.getInstance().setRadioImageCheckedListener(null);
    }
}
