/*
 * Turns what a picker hands back into a local file path, and a local path back into a file uri
 * string or Uri. getPath answers file uris and scheme-less ones from the uri itself. For content
 * uris it asks the content resolver for the _data column and falls back to copyToCache, which
 * streams the content into the cache directory through IoUtils. The to... methods share one rule:
 * only text starting with a slash becomes a file uri.
 */
package tv.miroro.internal.core.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tv.miroro.internal.core.io.IoUtils;

/**
 * Paths and uris: the local path of a picked file (file:// or content://), and a local path as a
 * file:// uri.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The local path of a file:// or content:// uri. A content uri without a _data column is copied
     * to the cache directory and that copy's path is given. Null when it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri without a scheme is taken as a plain path. For example, a uri parsed from
        // /sdcard/a.jpg gives /sdcard/a.jpg.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Other schemes, such as http, give null, and so does a content uri when there is no
        // context.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Asks only for the _data column. A failing query is swallowed, and the copy below is
            // tried instead.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A missing column (index -1) or a null value also falls through to the copy.
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return copyToCache(context, uri);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            String name = uri.getLastPathSegment();
            // The name depends only on the uri text, so picking the same uri again overwrites the
            // same copy. The extension comes from the last path segment: a segment photo.jpg gives
            // a name ending in .jpg, while a segment without a dot gives no extension.
            File file = new File(context.getCacheDir(), "picked_" + Math.abs(uri.toString().hashCode())
                    + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
            out = new FileOutputStream(file);
            IoUtils.copy(in, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and failure alike and closes both streams, even when one of them was
            // never opened.
            IoUtils.closeQuietly(in, out);
        }
    }

    /** A local path as a file:// uri; a text that has a scheme already comes back as it is. */
    public static String toFileUri(String path) {
        if (path == null || path.length() == 0) {
            return "";
        }
        if (path.startsWith("/")) {
            return Uri.fromFile(new File(path)).toString();
        }
        return path;
    }

    public static String toUriString(String path) {
        return toFileUri(path);
    }

    /** The uri of a url or of a local path; null for none. */
    public static Uri toUri(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.length() == 0) {
            return null;
        }
        // Empty text gives null rather than an empty Uri. Anything else goes through toFileUri
        // first, so absolute paths gain the file scheme.
        return Uri.parse(toFileUri(pathOrUrl));
    }

    public static Uri parseUri(String pathOrUrl) {
        return toUri(pathOrUrl);
    }
}
