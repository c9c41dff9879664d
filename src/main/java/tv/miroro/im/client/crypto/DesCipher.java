/*
 * Encrypts and decrypts byte arrays with DES through the JCE, using the UTF-8 bytes of a string as
 * the key. A fresh Cipher is created and initialised on every call, so no cipher state is kept
 * between calls. Both methods log a failure and return an empty array instead of throwing.
 */
package tv.miroro.im.client.crypto;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.log.ImLogger;

/**
 * DES加密解密工具类。
 */
public final class DesCipher {

	private static final ImLogger logger = ClientConfig.getLogger();

	private final String algorithm;
	private final String charset;
	private final byte[] key;

	public DesCipher(String key) {
		algorithm = "DES";
		charset = "utf-8";

		try {
			// DES needs at least 8 key bytes, and a multi-byte character counts as several; a
			// shorter key makes every later call fail and return an empty array.
			this.key = key.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] encrypt(byte[] content) {
		byte[] result;
		try {
			// With only the algorithm name, the provider chooses its default mode and padding.
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
			result = cipher.doFinal(content);
		} catch (Exception e) {
			logger.error("Encounter unexpected error while encrypt. content: " + content, e);
			result = new byte[0];
		}

		return result;
	}

	public byte[] decrypt(byte[] encryptedContent) {
		byte[] result;

		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
			result = cipher.doFinal(encryptedContent);
		} catch (Exception e) {
			logger.error("Encounter unexpected error while decrypt. encryptedContent: " + encryptedContent, e);
			// An empty result here can mean failure or an empty plaintext.
			result = new byte[0];
		}

		return result;
	}
}
