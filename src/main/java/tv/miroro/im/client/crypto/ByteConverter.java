/*
 * Static helpers that turn text and ints into bytes and back; the private constructor keeps the
 * class from being instantiated.
 */
package tv.miroro.im.client.crypto;

import java.nio.charset.StandardCharsets;

/**
 * Byte forms used on the wire: strings as UTF-8, ints as 4 bytes big-endian.
 */
public final class ByteConverter {

	private ByteConverter() {
	}

	public static byte[] stringToBytes(String text) {
		// A null string becomes an empty array, not an exception.
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}

	public static String bytesToString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static byte[] intToBytes(int value) {
		return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
	}

	public static int bytesToInt(byte[] bytes) {
		// Masking with 0xff stops signed bytes from sign-extending; only the first four bytes are
		// read, e.g. {0,0,1,2} gives 258.
		return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
	}
}
