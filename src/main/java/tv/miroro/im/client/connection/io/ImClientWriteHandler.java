/*
 * Sends queued strings over a socket channel from a single thread in first-in first-out order.
 * Callers enqueue already wrapped text, and the thread takes each entry, encodes it with
 * MessageEncoder and writes until the whole buffer is sent. stop sets the closed flag and adds a
 * marker entry, so a thread blocked in take wakes up and sees the flag.
 */
package tv.miroro.im.client.connection.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.encode.MessageEncoder;

/**
 * 写handler，用于封装写入message的处理过程
 * <p>
 * 目前采用write队列先进先出单线程写入
 */
public class ImClientWriteHandler {
    private static final ImLogger logger = ClientConfig.getLogger();

    /**
     * Capacity 500: enqueue blocks its caller while the queue is full.
     */
    private final ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<>(500);
    private final SocketChannel channel;
    private volatile boolean closed = false;

    public ImClientWriteHandler(SocketChannel channel) {
        this.channel = channel;

        new Thread(new WriteTask()).start();
    }

    public boolean isRunning() {
        return !closed;
    }

    public void enqueue(String msg) {
        try {
            // If the caller is interrupted while waiting, the message is dropped after logging.
            queue.put(msg);
        } catch (InterruptedException ex) {
            logger.error("[ImClientWriteHandler] send message failed due to InterruptedException: " + ex.getMessage(), ex);
        }
    }

    public void stop() {
        closed = true;
        // Pending messages are discarded before the marker goes in, not flushed.
        queue.clear();
        boolean end = false;
        // 放入退出标记以唤醒阻塞中的写线程
        while (!end) {
            try {
                // Retried until put returns, so an interrupt on the calling thread cannot skip the
                // marker.
                queue.put("QueueQuitImMessage");
                end = true;
            } catch (Exception ex) {
            }
        }
    }

    private class WriteTask implements Runnable {
        @Override
        public void run() {
            while (!closed) {
                try {
                    String imMessage = queue.take();// 队列为空时阻塞
                    // The marker text is never written; a caller message with the same text would
                    // be skipped too.
                    if (imMessage != null && !"QueueQuitImMessage".equals(imMessage)) {
                        byte[] bytes = MessageEncoder.encode(imMessage);
                        ByteBuffer outBuffer = ByteBuffer.wrap(bytes);

                        channel.write(outBuffer);
                        // 未一次写完时继续写入剩余部分
                        while (outBuffer.remaining() > 0) {
                            channel.write(outBuffer);
                        }

                        logger.info("[ImClientWriteHandler] Message write success. msg's length=" + bytes.length + ", clientId=" + ImClientExecutor.getImClientId());
                    }
                } catch (IOException ex) {
                    logger.error("[ImClientWriteHandler] Write message failed due to IOException: " + ex.getMessage(), ex);
                    // Stopping here also discards everything still queued, and ImClient then sees
                    // isRunning false.
                    stop();
                } catch (Exception ex) {
                    logger.error("[ImClientWriteHandler] Write message failed due to unexcepted exception: " + ex.getMessage(), ex);
                }
            }
        }
    }
}
