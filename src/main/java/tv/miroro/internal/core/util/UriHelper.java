/*
 * Builds Uris and checks schemes for image loading, passing text through FileUtils so local paths
 * gain a file scheme.
 */
package tv.miroro.internal.core.util;

import android.net.Uri;

import tv.miroro.internal.core.file.FileUtils;

/**
 * Uris for the image views: local paths and urls, resource ids (res:///id, as Fresco reads them).
 */
public final class UriHelper {
    private UriHelper() {
    }

    public static Uri toUri(String pathOrUrl) {
        return FileUtils.toUri(pathOrUrl);
    }

    public static Uri toUri(int resId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }

    /**
     * The scheme checks here and in isRemoteUri are exact and case-sensitive, so FILE or HTTPS in
     * capitals gives false.
     */
    public static boolean isLocalFile(Uri uri) {
        return uri != null && "file".equals(uri.getScheme());
    }

    public static boolean isRemoteUri(Uri uri) {
        return uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()));
    }
}
