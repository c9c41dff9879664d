/*
 * Reads a socket channel on its own thread and passes every received chunk to a RawMessageDecoder.
 * Each pass drains the channel through a 4 KB buffer, then sleeps a second before the next pass.
 * The loop ends once closed is set, whether by stop, end of stream or an IOException. ImClient
 * checks isRunning to judge whether the connection is still alive.
 */
package tv.miroro.im.client.connection.io;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.parse.RawMessageDecoder;

/**
 * IM Client 读取handler
 */
public class ImClientReadHandler {
    private static final ImLogger logger = ClientConfig.getLogger();
    /**
     * Reused for every read, so each chunk is copied out before clearing; a 10 KB burst reaches
     * the decoder as chunks of at most 4096 bytes.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(4 * 1024);
    private final SocketChannel channel;

    private final RawMessageDecoder parser = new RawMessageDecoder();
    private volatile boolean closed = false;

    public ImClientReadHandler(SocketChannel channel) {
        this.channel = channel;

        // The thread starts inside the constructor, so the channel must already be connected when
        // the handler is built.
        new Thread(new ReadTask()).start();
    }

    public boolean isRunning() {
        return !closed;
    }

    public void stop() {
        closed = true;
    }

    private class ReadTask implements Runnable {

        @Override
        public void run() {
            while (!closed) {
                try {
                    ((Buffer) buffer).clear(); //clear handler buffer
                    int read;
                    while ((read = channel.read(buffer)) > 0) {
                        ((Buffer) buffer).flip();
                        byte[] bytes = new byte[buffer.remaining()];
                        buffer.get(bytes);
                        // No framing is done here; the decoder gets raw chunks in arrival order
                        // and must find message boundaries itself.
                        parser.feed(bytes);

                        ((Buffer) buffer).clear();
                    }
                    // -1: the server closed the connection; stop so isConnected() turns false
                    if (read < 0) {
                        stop();
                        continue;
                    }

                    Thread.sleep(1000);
                } catch (IOException ex) {
                    logger.error("[ImClientReadHandler] Receive message failed due to IOException: " + ex.getMessage(), ex);
                    // An IOException ends the loop, while any other exception is logged and the
                    // next pass runs.
                    stop();
                } catch (Exception ex) {
                    logger.error("[ImClientReadHandler] Receive message failed due to unexcepted exception: " + ex.getMessage(), ex);
                }
            }
        }
    }
}
