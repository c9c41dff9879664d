/*
 * Callbacks for a download started through ImageDownloader. onLoaded is marked for the UI thread
 * and the rest for worker threads, so view work in those must be posted.
 */
package tv.miroro.zues.widget.photoview.hugephoto;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import java.io.File;

public interface ImageLoadCallback {
    @WorkerThread
    void onStart();

    @WorkerThread
    void onProgress(int progress);

    @UiThread
    void onLoaded(File file, boolean isGif);

    @WorkerThread
    void onFinish();

    @WorkerThread
    void onDownloaded(File file, boolean isGif);

    @WorkerThread
    void onFailure();
}
