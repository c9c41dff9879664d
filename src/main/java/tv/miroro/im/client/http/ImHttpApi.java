/*
 * Builds request URLs from a base URL fixed once in the static initialiser and sends them through
 * the HTTP requester from ClientConfig. Every request gets the client's token, app fields and
 * identity added. POST first fetches a server timestamp with a GET and sends it as _t, falling
 * back to the local clock.
 */
package tv.miroro.im.client.http;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.im.client.ClientInfo;
import tv.miroro.im.client.config.ClientConfig;

/**
 * im server http client。
 */
public final class ImHttpApi {

	private static String baseUrl;

	static {
		// The base URL comes from ClientConfig.getClientVersion; an empty value selects the fixed
		// default host.
		if (ClientConfig.getClientVersion().isEmpty()) {
			baseUrl = "https://imapi.livehub.example";
		} else {
			// a full URL (the app hands in AppConfig's API host) is used as it is
			boolean dev = ClientConfig.getClientVersion().contains("livehub")
					|| ClientConfig.getClientVersion().contains("://");
			String url;
            if (ClientConfig.getClientVersion().contains("http")) {
                url = ClientConfig.getClientVersion();
            } else {
                url = "https://" + ClientConfig.getClientVersion();
            }
            if (url.endsWith("/")) {
                // Only one trailing slash is removed.
                url = url.substring(0, url.length() - 1);
            }
			if (dev) {
				baseUrl = url;
			} else {
				baseUrl = url + ":8834/im-server";
			}
		}
	}

	/**
	 * @param url
	 * @param rawParams 可为null
	 */
	public static void get(String url, final Map<String, Object> rawParams, final ResponseCallback callback) {
		// A null map is replaced by an empty one, and addCommonParams copies the caller's map
		// instead of changing it.
		Map<String, Object> params = addCommonParams(rawParams == null ? new HashMap<String, Object>() : rawParams);

		ClientConfig.getHttpRequester().get(baseUrl + url, params, callback);
	}

	/**
	 * @param url
	 * @param rawParams 可为null
	 */
	public static void post(String url, final Map<String, Object> rawParams, final ResponseCallback callback) {
		final Map<String, Object> params = addCommonParams(rawParams == null ? new HashMap<String, Object>() : rawParams);

		/**
		 * 先获取服务端时间戳，作为post请求的_t参数
		 */
		get("/api/timestamp/get.htm", null, new ResponseCallback() {
			@Override
			public void onSuccess(String responseData) {
				long timestamp;
				try {
					// A response that is not a bare number, such as one with surrounding
					// whitespace, falls back to the local time in milliseconds.
					timestamp = Long.parseLong(responseData);
				} catch (NumberFormatException e) {
					timestamp = System.currentTimeMillis();
				}

				params.put("_t", timestamp);

				ClientConfig.getHttpRequester().post(baseUrl + url, params, callback);
			}

			@Override
			public void onFailure(int code, String message) {
				// 无论获取远程时间戳成功与否，都需要发起post请求
				params.put("_t", System.currentTimeMillis());

				ClientConfig.getHttpRequester().post(baseUrl + url, params, callback);
			}
		});
	}

	private static Map<String, Object> addCommonParams(Map<String, Object> params) {
		ClientInfo clientInfo = ClientConfig.getClientInfoFetcher().get();
		// The common fields overwrite any caller parameters with the same names.
		Map<String, Object> newParams = new HashMap<>(params);
		newParams.put("token", clientInfo.getToken());
		newParams.put("appKey", clientInfo.getAppKey());
		newParams.put("appSource", clientInfo.getAppSource());
		newParams.put("appVersion", clientInfo.getAppVersion());
		newParams.put("identify", clientInfo.getIdentify());

		return newParams;
	}
}
