/*
 * Opens one blocking TCP socket to the configured host and port and attaches a reader thread and a
 * writer thread to it. Outgoing messages pass through MessageWrapper into the writer's queue,
 * while the reader hands incoming bytes to its decoder. The volatile fields are shared with
 * whatever threads call send, isConnected or close.
 */
package tv.miroro.im.client.connection;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.config.Signer;
import tv.miroro.im.client.connection.io.ImClientReadHandler;
import tv.miroro.im.client.connection.io.ImClientWriteHandler;
import tv.miroro.im.client.crypto.MessageWrapper;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.heartbeat.ImClientHeartbeatMessage;

/**
 * IM 长连接
 */
public class ImClient {
	private static final ImLogger logger = ClientConfig.getLogger();
	private static final Signer signer = ClientConfig.getSigner();

	private volatile boolean connected = false;

	private volatile SocketChannel channel;
	private volatile ImClientReadHandler reader;
	private volatile ImClientWriteHandler writer;

	public ImClient() {

		// 预检查
		if (ClientConfig.getClientId() == null || ClientConfig.getClientId().isEmpty()) {
			logger.warn("[ImClient] Im server host could not be empty. Invalid host:" + ClientConfig.getClientId());
			return;
		}

		// Only negative ports are rejected here; 0 passes.
		if (ClientConfig.getPort() < 0) {
			logger.warn("[ImClient] Im server port could not be less than. Invalid port: " + ClientConfig.getPort());
			return;
		}

		try {
			channel = SocketChannel.open(new InetSocketAddress(ClientConfig.getClientId(), ClientConfig.getPort()));
			reader = new ImClientReadHandler(channel);
			writer = new ImClientWriteHandler(channel);

			// Set last, so connected is true only when the socket opened and both handler threads
			// were created.
			connected = true;
		} catch (Exception e) {
			logger.error("[ImClient] Create ImClient failed.", e);
		}
	}

	public boolean isConnected() {
		// A failed check closes everything; only the constructor sets connected to true, so
		// reconnecting means building a new ImClient.
		boolean ok = connected && reader.isRunning() && writer.isRunning() && channel.isConnected();
		if (!ok) {
			close();
		}

		return ok;
	}

	/**
	 * 发送消息
	 *
	 * @param imMessage
	 */
	public void send(ImMessage imMessage) {
		String wrappedMsg = MessageWrapper.wrap(imMessage);
		// wrap returns an empty string on failure, so such a message is dropped without an error.
		if (wrappedMsg == null || wrappedMsg.isEmpty()) {
			return;
		}

		logger.info("send wrap im message:\n" + wrappedMsg);

		writer.enqueue(wrappedMsg);
	}

	/**
	 * 心跳检测
	 */
	public void sendHeartbeat() {
		try {
			send(new ImClientHeartbeatMessage());
			logger.info("[ImClient] heartbeat Message write success. msg's length=, clientId=" + ImClientExecutor.getImClientId());
		} catch (Exception e) {
			logger.error("[ImClient] Write message failed due to unexcepted exception: " + e.getMessage(), e);
		}

	}

	/**
	 * 关闭连接
	 */
	public void close() {
		// Cleared first so isConnected reports false even if stopping or closing below throws.
		connected = false;

		if (reader != null) {
			reader.stop();
		}

		if (writer != null) {
			writer.stop();
		}

		if (channel != null) {
			try {
				channel.close();
			} catch (Exception e) {
				logger.error("[ImClient] Close socket channel failed: " + e.getMessage(), e);
			}
		}
	}
}
