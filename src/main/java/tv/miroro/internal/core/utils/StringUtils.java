/*
 * Null-tolerant equality: two nulls are equal, while a null and any text are not.
 */
package tv.miroro.internal.core.utils;

/**
 * Text comparison that takes null.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
