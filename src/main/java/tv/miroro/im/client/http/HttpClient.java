/*
 * Callback-based GET and POST calls the SDK uses to talk to its server, each reporting the outcome
 * through a ResponseCallback.
 */
package tv.miroro.im.client.http;

import java.util.Map;

/**
 * http客户端接口类。
 * <p>
 * 用于im sdk的云端交互
 */
public interface HttpClient {

	public void get(String url, Map<String, Object> params, ResponseCallback callback);

	public void post(String url, Map<String, Object> params, ResponseCallback callback);
}
