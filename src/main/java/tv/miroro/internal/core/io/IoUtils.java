/*
 * Small stream helpers used around file copies, plus a directory check that creates the directory
 * when it is missing.
 */
package tv.miroro.internal.core.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and directory helpers.
 */
public final class IoUtils {
    private IoUtils() {
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        // Closes each stream on its own, so a failure on one does not skip the rest. Only
        // IOException is swallowed.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        // Copies in 8 KB chunks until read gives -1, then returns the byte count. Both streams are
        // left open for the caller to close.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    /** Whether dir is a directory that exists or could be made. */
    public static boolean isValidDir(File dir) {
        // A path that exists as a plain file fails both checks and gives false.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean mkdirs(File dir) {
        return isValidDir(dir);
    }
}
