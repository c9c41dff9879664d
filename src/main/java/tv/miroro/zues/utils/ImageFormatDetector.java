/*
 * Static image utilities built on Fresco's format checker, Android's ExifInterface and
 * Bitmap.compress. Each one turns failure into a neutral result (UNKNOWN, 0 or null) instead of
 * throwing an IOException. detect and getRotation are plain aliases of detectFormat and
 * getExifRotation.
 */
package tv.miroro.zues.utils;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.miroro.internal.core.io.IoUtils;

/**
 * Picture helpers: the format of encoded bytes (Fresco's ImageFormat), the EXIF rotation of a
 * file, and a bitmap written to a file.
 */
public final class ImageFormatDetector {
    private ImageFormatDetector() {
    }

    public static ImageFormat detectFormat(InputStream in) {
        if (in == null) {
            // A null stream and a read error both count as an unknown format.
            return ImageFormat.UNKNOWN;
        }
        try {
            // Reads the stream's leading bytes and matches them against known format signatures.
            return ImageFormatChecker.getImageFormat(in);
        } catch (IOException e) {
            return ImageFormat.UNKNOWN;
        }
    }

    public static ImageFormat detect(InputStream in) {
        return detectFormat(in);
    }

    /** The clockwise rotation in degrees (0, 90, 180, 270) that the EXIF data of the file asks for. */
    public static int getExifRotation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall through to 0, so only pure rotations are
            // reported. The result is also 0 when the tag is missing or the file can't be read.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static int getRotation(String path) {
        return getExifRotation(path);
    }

    /** Writes the bitmap to the file; the file, or null when it could not be written. */
    public static File saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || file == null) {
            return null;
        }
        File parent = file.getParentFile();
        // A parent that fails IoUtils.isValidDir gives null before any file is opened. A bare file
        // name with no parent skips the check.
        if (parent != null && !IoUtils.isValidDir(parent)) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A null format falls back to JPEG. Quality runs from 0 to 100 and is ignored by
            // lossless formats such as PNG.
            if (!bitmap.compress(format != null ? format : Bitmap.CompressFormat.JPEG, quality, out)) {
                // compress returning false also gives null.
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path, including the early return after a failed compress.
            IoUtils.closeQuietly(out);
        }
    }
}
