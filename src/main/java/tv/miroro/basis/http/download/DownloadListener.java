/*
 * Receiver for HttpClientImpl.download: onStart, then progress values, then either onSuccess or
 * onError, each once.
 */
package tv.miroro.basis.http.download;

import java.io.File;

/**
 * Progress of a file fetched by HttpClient.download(url, file, listener), called on the main thread.
 */
public interface DownloadListener {
    void onStart();

    /** Percent, 0 to 100. */
    void onProgress(int progress);

    void onSuccess(File file);

    void onError(int code, String message, Throwable error);
}
