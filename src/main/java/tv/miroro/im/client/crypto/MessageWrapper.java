/*
 * Turns an ImMessage into the signed JSON text that ImClient queues for sending. The client meta
 * from ClientConfig and the message JSON share one sorted map, and the configured Signer signs
 * that map. The signature then joins the meta as the head, while the message JSON becomes the
 * body. Any exception yields an empty string, which ImClient treats as nothing to send.
 */
package tv.miroro.im.client.crypto;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;

/**
 * 将ImMessage封装为带签名head的json字符串
 */
public class MessageWrapper {
    private static ImLogger logger = ClientConfig.getLogger();


    /**
     * 对Message进行json化处理
     * <p>
     * Message将被封装为
     * {
     * "body":"%{message content}%",
     * "head":{ %{client meta}%, "_wsign":"" }
     * }
     * 其中 body 字段为Message的json content，_wsign 为对 meta 与 body 的签名
     *
     * @param msg ImMessage
     * @return 封装后的字符串，失败时为空字符串
     */
    public static String wrap(ImMessage msg) {
        String result = "";

        try {

            /**
             * 1. 封装message content与message meta
             */
            Map<String, String> msgMeta = new TreeMap<>(); //TreeMap 保证键有序
            // Meta entries keyed body or _wsign are overwritten below.
            msgMeta.putAll(ClientConfig.getClientInfoFetcher().get().getMeta());

            String bodyJson = new JsonObject(msg).toString();
            msgMeta.put("body", bodyJson);

            // 生成签名
            String signature = ClientConfig.getSigner().sign(msgMeta);

            // Added after signing, so the signature does not cover itself.
            msgMeta.put("_wsign", signature);

            /**
             * body 只参与签名，不放入head
             */
            Map<String, Object> clz = new HashMap<>();
            clz.put("body", bodyJson);
            msgMeta.remove("body");

            clz.put("head", msgMeta);
            result = new JsonObject(clz).toString();

        } catch (Exception e) {
            logger.error("[ImClient] Wrap im message failed : " + e.getMessage(), e);
        }

        return result;
    }
}
