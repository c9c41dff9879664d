/*
 * Holds one shared DES cipher, built once from a fixed key, and exposes static encrypt and decrypt
 * over byte arrays.
 */
package tv.miroro.im.client.message;

import tv.miroro.im.client.crypto.DesCipher;

public final class MessageCodec {
	
	private static final DesCipher cipher = new DesCipher("cdIm8key");
	
	public static byte[] encrypt(byte[] bytes) {
		return cipher.encrypt(bytes);
	}
	
	public static byte[] decrypt(byte[] bytes) {
		return cipher.decrypt(bytes);
	}
}
