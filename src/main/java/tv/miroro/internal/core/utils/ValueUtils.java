/*
 * Checks for null and hands the value back, so the call can wrap an argument inline. A null value
 * fails with NullPointerException.
 */
package tv.miroro.internal.core.utils;

/**
 * Argument checks.
 */
public final class ValueUtils {
    private ValueUtils() {
    }

    /** Gives the value back; a null value is refused. */
    public static <T> T check(T value) {
        if (value == null) {
            throw new NullPointerException("value must not be null");
        }
        return value;
    }
}
