/*
 * Hashes text with the platform MessageDigest and writes the 16-byte digest out as hex.
 */
package tv.miroro.internal.core.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text (UTF-8) as 32 lower-case hex digits.
 */
public final class MD5Utils {
    private MD5Utils() {
    }

    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Masks with 0xf after the shift because bytes are signed. Byte -1 shifted right
                // by 4 stays -1, and the mask turns it into 15, so the byte prints as ff.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // A null text never gets this far; it fails earlier with a NullPointerException from
            // getBytes.
            throw new IllegalStateException(e);
        }
    }
}
