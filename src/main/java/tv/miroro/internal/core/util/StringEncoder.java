/*
 * Maps any text to a fixed-length hex name through MD5Utils.
 */
package tv.miroro.internal.core.util;

import tv.miroro.internal.core.utils.MD5Utils;

/**
 * Turns any text (an url, a name) into a name that is safe for a file: the MD5 hex of it.
 */
public final class StringEncoder {
    private StringEncoder() {
    }

    public static String encode(String text) {
        // Null is hashed as empty text, so null and an empty text give the same name.
        return MD5Utils.encrypt(text == null ? "" : text);
    }
}
