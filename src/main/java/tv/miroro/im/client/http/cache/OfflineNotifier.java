/*
 * Tells the server this IM client went offline by posting its client id, ignoring the response
 * either way.
 */
package tv.miroro.im.client.http.cache;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.http.ImHttpApi;
import tv.miroro.im.client.http.ResponseCallback;

/**
 * IM客户端离线通知服务器
 */
public class OfflineNotifier {

	public static void notifyOffline() {
		Map<String, Object> params = new HashMap<>();
		String clientId = ImClientExecutor.getImClientId();
		// An empty client id sends nothing.
		if (clientId.isEmpty()) {
			return;
		} else {
			params.put("imClientId", clientId);
		}
		String url = "/api/im/client/active/offline.htm";
		// ImHttpApi.post first makes a timestamp GET and adds the common client fields before this
		// request goes out.
		ImHttpApi.post(url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String responseData) {
				// do nothing
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				// do nothing
			}
		});
	}
}
