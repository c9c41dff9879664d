/*
 * Incremental frame decoder for a byte stream whose frames may arrive split across feed calls or
 * joined within one. The fields form a state machine kept between calls: match the marker, collect
 * four protocol bytes, collect four length bytes, then collect the content. A complete frame is
 * gunzipped, decrypted, parsed by RawMessageParser and dispatched. reset then clears the state so
 * the next byte starts a new marker search. The state describes a single frame in progress, so
 * feeding two streams into one instance would mix their bytes.
 */
package tv.miroro.im.client.message.parse;

import java.util.Arrays;
import java.util.List;

import tv.miroro.im.client.crypto.ByteConverter;
import tv.miroro.im.client.crypto.GzipUtil;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.MessageCodec;
import tv.miroro.im.client.message.RawMessage;
import tv.miroro.im.client.message.dispatch.ImMessageDispatcher;

public class RawMessageDecoder {

	/**
	 * Number of marker bytes matched so far. The later stages run only once it reaches
	 * magicLength.
	 */
	private int magicIndex = 0;
	private int magicLength = RawMessage.MAGIC.length;

	private byte[] protocolBytes = new byte[4];
	private int protocolBytesRead = 0;
	private int protocolBytesLength = protocolBytes.length;

	private byte[] sizeBytes = new byte[4];
	private int sizeBytesRead = 0;
	private int sizeBytesLength = sizeBytes.length;

	/**
	 * -1 means the length header has not been read yet, and reset restores that value.
	 */
	private int contentLength = -1;
	private int contentRead = 0;
	private byte[] contentBuffer = null;

	private RawMessage message = null;

	// 消息可能分段到达，解码状态跨调用保存，
	// 所以加锁保证同一条消息的各段按顺序处理
	public synchronized void feed(byte[] bytes) {

		if (bytes == null) {
			return;
		}

		for (int i = 0; i < bytes.length; i++) {
			byte theByte = bytes[i];

			if (magicIndex < magicLength) {
				if (theByte == RawMessage.MAGIC[magicIndex]) {
					magicIndex++;
					if (magicIndex == magicLength) {
						message = new RawMessage();
					}

					continue;
				} else {
					// Any mismatch drops the partial match and starts the marker search over.
					reset();
					continue;
				}
			}

			if (protocolBytesRead < protocolBytesLength) {
				protocolBytes[protocolBytesRead++] = theByte;

				if (protocolBytesRead == protocolBytesLength) {
					message.setProtocol(ByteConverter.bytesToInt(protocolBytes));
				}

				continue;
			}

			if (sizeBytesRead < sizeBytesLength) {
				sizeBytes[sizeBytesRead++] = theByte;

				if (sizeBytesRead == sizeBytesLength) {
					contentLength = ByteConverter.bytesToInt(sizeBytes);

					// A length of zero or less produces no frame, and the decoder resets and looks
					// for the next marker.
					if (contentLength > 0) {
						// The buffer starts empty and grows through ensureContentCapacity as
						// content arrives, instead of being allocated at the announced length up
						// front.
						contentBuffer = new byte[0];
					} else {
						// this message should be ignored
						reset();
						continue;
					}
				}

				continue;
			}

			if (contentRead < contentLength) {
				// Copies as much as this call holds, up to the rest of the content. Example:
				// contentLength 10, contentRead 4 and 20 bytes left in the array give copy 6.
				int copy = Math.min(contentLength - contentRead, bytes.length - i);
				ensureContentCapacity(contentRead + copy);
				System.arraycopy(bytes, i, contentBuffer, contentRead, copy);

				// Subtracts one because the loop adds one. Bytes after the frame's end stay in the
				// loop and begin the next marker search.
				i = i + copy - 1;
				contentRead += copy;

				if (contentRead >= contentLength) {

					// 消息解压缩
					byte[] decompressed = GzipUtil.decompress(contentBuffer);
					// Gzip is undone before decryption, the reverse of MessageEncoder's order. An
					// empty result at either step drops the frame.
					if (decompressed.length == 0) {
						// this message should be ignored
						reset();
						continue;
					}

					// 消息解密
					byte[] decrypted = MessageCodec.decrypt(decompressed);
					if (decrypted.length == 0) {
						// this message should be ignored
						reset();
						continue;
					}

					message.setContent(decrypted);

					// Parsing and dispatch run on the caller's thread while the lock is held, so a
					// slow handler delays the next feed call.
					List<ImMessage> list = RawMessageParser.parse(message);
					if (!list.isEmpty()) {
						ImMessageDispatcher.dispatch(list);
					}

					reset();
				}
			}
		}
	}

	// 内容缓冲区随实际到达的数据增长，最终长度等于 contentLength
	private void ensureContentCapacity(int required) {
		if (contentBuffer.length < required) {
			// Doubles the buffer, capped at contentLength but never below required, and the long
			// cast keeps the doubling from overflowing. Example with contentLength 100: an empty
			// buffer asked for 30 becomes 30, then a request for 60 gives 60, then a request for
			// 80 gives min(120, 100) = 100.
			int grown = Math.max(required, (int) Math.min((long) contentBuffer.length * 2, contentLength));
			contentBuffer = Arrays.copyOf(contentBuffer, grown);
		}
	}

	/**
	 * protocolBytes and sizeBytes are not cleared, only their counters. Each slot is overwritten
	 * before it is read again.
	 */
	private synchronized void reset() {
		magicIndex = 0;
		protocolBytesRead = 0;
		sizeBytesRead = 0;
		contentLength = -1;
		contentRead = 0;
		contentBuffer = null;
		message = null;
	}

}
