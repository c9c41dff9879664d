/*
 * Saves pictures fetched through Fresco's encoded-image pipeline to disk. Both download methods
 * hand a URI and a HugePhotoFileSubscriber to fetch. fetch subscribes on the caller-thread
 * executor, so the subscriber's callbacks run on whatever thread the pipeline delivers on. The
 * string form posts its results to the main thread through MAIN. The ImageLoadCallback form
 * forwards progress and completion directly and posts only the failure.
 */
package tv.miroro.zues.widget.fresco;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.miroro.internal.core.io.IoUtils;
import tv.miroro.zues.utils.ImageFormatDetector;
import tv.miroro.zues.widget.photoview.hugephoto.HugePhotoFileSubscriber;
import tv.miroro.zues.widget.photoview.hugephoto.ImageLoadCallback;

/**
 * Fetches the encoded bytes of a picture through Fresco's pipeline (so a picture already shown
 * comes from its cache) and writes them to a file named after the detected format.
 */
public final class ImageDownloader {

    /** Result of a save: on the main thread, with the file's path when it succeeded. */
    public interface DownloadCallback {
        void onResult(boolean success, String filePath);
    }

    /**
     * Bound to the main looper, so posted results run on the UI thread whichever thread delivered
     * them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageDownloader() {
    }

    /** Saves the picture at url into the directory dirPath. */
    public static void download(String url, String dirPath, final DownloadCallback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dirPath)) {
            // Early failures are reported synchronously on the calling thread, not posted like the
            // later results.
            callback.onResult(false, null);
            return;
        }
        File dir = new File(dirPath);
        // mkdirs runs only when the directory is missing; if it cannot be created, the download
        // fails before any fetch.
        if (!dir.exists() && !dir.mkdirs()) {
            callback.onResult(false, null);
            return;
        }
        fetch(Uri.parse(url), new HugePhotoFileSubscriber(dir) {
            @Override
            protected void onProgress(int percent) {
            }

            @Override
            protected void onFileSaved(final File file, boolean isGif) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(true, file.getAbsolutePath());
                    }
                });
            }

            @Override
            protected void onError(Throwable t) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false, null);
                    }
                });
            }
        });
    }

    /**
     * Loads uri into a file under cacheDir. A local file is handed back at once through onLoaded
     * (on the calling thread); a remote one reports onStart, onProgress, then onDownloaded or
     * onFailure, and onFinish.
     */
    public static void download(Uri uri, File cacheDir, final ImageLoadCallback callback) {
        // A file URI for an existing file skips the pipeline; a file URI whose file is missing
        // falls through to a normal fetch.
        if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                // The animated flag comes from ImageFormatDetector run on the file's contents,
                // since no pipeline fetch took place.
                callback.onLoaded(file, isAnimated(file));
                return;
            }
        }
        if (uri == null) {
            callback.onFailure();
            return;
        }
        // onStart runs on the calling thread before the fetch begins.
        callback.onStart();
        fetch(uri, new HugePhotoFileSubscriber(cacheDir) {
            @Override
            protected void onProgress(int percent) {
                callback.onProgress(percent);
            }

            @Override
            protected void onFileSaved(File file, boolean isGif) {
                // Both calls run on the delivering thread, not the main thread.
                callback.onDownloaded(file, isGif);
                callback.onFinish();
            }

            @Override
            protected void onError(Throwable t) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
                // onFinish runs at once on the delivering thread while onFailure is posted, so
                // onFinish can arrive before onFailure.
                callback.onFinish();
            }
        });
    }

    private static void fetch(Uri uri, HugePhotoFileSubscriber subscriber) {
        DataSource<CloseableReference<PooledByteBuffer>> source =
                Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(uri), null);
        // The caller-thread executor adds no thread switch of its own.
        source.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    private static boolean isAnimated(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ImageFormat format = ImageFormatDetector.detect(in);
            // Only GIF and animated WebP count as animated; a read failure counts as not animated,
            // and the stream is closed in finally on every path.
            return format == DefaultImageFormats.GIF || format == DefaultImageFormats.WEBP_ANIMATED;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
