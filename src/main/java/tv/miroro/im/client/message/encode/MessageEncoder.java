/*
 * Turns an outgoing JSON string into one wire frame. The text is converted to bytes, encrypted
 * with MessageCodec and gzip-compressed. frame then wraps it with the marker, protocol and length
 * header, and RawMessageDecoder undoes these steps in reverse order.
 */
package tv.miroro.im.client.message.encode;

import java.util.Date;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.crypto.ByteConverter;
import tv.miroro.im.client.crypto.GzipUtil;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.MessageCodec;
import tv.miroro.im.client.message.RawMessage;

public class MessageEncoder {
	
	private static ImLogger logger = ClientConfig.getLogger();

	public static byte[] encode(String jsonString) {
		RawMessage raw = new RawMessage();
		// Protocol 1 is the only value RawMessageParser accepts on the receiving side.
		raw.setProtocol(1);
		
		// Logs the whole plaintext payload before it is encrypted.
		logger.info("[" + new Date() + "]Send IM message: " + jsonString);
		byte[] byteArray = ByteConverter.stringToBytes(jsonString);
		byte[] encrypted = MessageCodec.encrypt(byteArray);
		byte[] compressed = GzipUtil.compress(encrypted);
		raw.setContent(compressed);
		
		return frame(raw);
	}
	
	
	/**
	 * The layout is marker, then protocol, then content length, then content. The length counts
	 * only the compressed content, not the header. The decoder reads exactly four bytes each for
	 * protocol and size, so intToBytes must produce four bytes.
	 */
	private static byte[] frame(RawMessage message) {
		byte[] content = message.getContent();
		int size = content.length;
		byte[] sizeBytes = ByteConverter.intToBytes(size);
		int protocol = message.getProtocol();
		byte[] protocolBytes = ByteConverter.intToBytes(protocol);
		byte[] magicBytes = RawMessage.MAGIC;
		
		byte[] bytes = new byte[magicBytes.length + protocolBytes.length + sizeBytes.length + content.length];
		
		System.arraycopy(magicBytes, 0, bytes, 0, magicBytes.length);
		System.arraycopy(protocolBytes, 0, bytes, magicBytes.length, protocolBytes.length);
		System.arraycopy(sizeBytes, 0, bytes, magicBytes.length + protocolBytes.length, sizeBytes.length);
		System.arraycopy(content, 0, bytes, magicBytes.length + protocolBytes.length + sizeBytes.length, content.length);
		
		return bytes;
	}
}
