/*
 * Mutable holder for one framed message: the protocol number and the content bytes, plus the
 * marker that starts every frame.
 */
package tv.miroro.im.client.message;

import java.util.Arrays;

import tv.miroro.im.client.crypto.ByteConverter;

public class RawMessage {
	/**
	 * MessageEncoder.frame writes this first in every frame, and RawMessageDecoder matches it byte
	 * by byte to find where a frame begins.
	 */
	public static final byte[] MAGIC = ByteConverter.stringToBytes("CDIM");
	
	
	/** 消息协议，-1 表示未设置 */
	private int protocol =-1;

	/** 消息内容字节 */
	private byte[] content = null;
	
	
	
	public int getProtocol() {
		return protocol;
	}
	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}
	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}
	@Override
	public String toString() {
		return "RawMessage [protocol=" + protocol + ", content="
				+ Arrays.toString(content) + "]";
	}
	
	
	
}
