/*
 * Compresses and decompresses whole byte arrays in memory with the JDK gzip streams. Both methods
 * log any exception and return an empty array, so for decompress an empty result can mean either
 * failure or empty content.
 */
package tv.miroro.im.client.crypto;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.log.ImLogger;

/**
 * gzip工具类。
 */
public class GzipUtil {

	private static final ImLogger logger = ClientConfig.getLogger();

	/**
	 * compress bytes
	 *
	 * @param bytes
	 * @return compressed bytes
	 */
	public static byte[] compress(byte[] bytes) {
		byte[] result;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(out);
			gos.write(bytes);
			gos.flush();
			// close writes the gzip trailer; reading out before it would give an incomplete
			// stream.
			gos.close();
			result = out.toByteArray();
		} catch (Exception e) {
			logger.error("Gzip compress error.", e);
			result = new byte[]{};
		}

		return result;
	}

	/**
	 * decompress bytes
	 *
	 * @param bytes
	 * @return decompressed bytes
	 */
	public static byte[] decompress(byte[] bytes) {
		byte[] result;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			// The constructor reads the gzip header at once, so input that is not gzip fails here
			// and yields an empty array.
			GZIPInputStream gis = new GZIPInputStream(in);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(out);
			int item;
			// Bytes are read one at a time, and the BufferedOutputStream groups them before they
			// reach out.
			while ((item = gis.read()) != -1) {
				bos.write(item);
			}
			// Flushed before toByteArray so the buffered tail reaches out.
			bos.flush();
			gis.close();
			bos.close();

			result = out.toByteArray();
		} catch (Exception e) {
			logger.error("Gzip decompress error.", e);
			result = new byte[]{};
		}

		return result;
	}
}
