/*
 * Decides whether two id texts name the same id, ignoring surrounding spaces.
 */
package tv.miroro.internal.core.util;

/**
 * Compares ids that may come as text in different forms ("0012" and "12" are the same id).
 */
public final class IdUtils {
    private IdUtils() {
    }

    public static boolean isSameId(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        a = a.trim();
        b = b.trim();
        // Blank text never matches anything, not even another blank text.
        if (a.isEmpty() || b.isEmpty()) {
            return false;
        }
        if (a.equals(b)) {
            return true;
        }
        try {
            // Falls back to comparing numbers: 0012 and 12 both parse to 12 and match. Text that
            // is not a long, or is too large for one, gives false.
            return Long.parseLong(a) == Long.parseLong(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
