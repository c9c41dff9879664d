/*
 * Answers every GET and POST at once and ignores the URL and parameters, handing onSuccess a fixed
 * JSON body with code 600 and null data.
 */
package tv.miroro.im.client.config.defaults;

import java.util.Map;

import tv.miroro.im.client.http.HttpClient;
import tv.miroro.im.client.http.ResponseCallback;

public class DefaultHttpRequester implements HttpClient {

	@Override
	public void get(String url, Map<String, Object> parameters, ResponseCallback resonseCallback) {
		// The failure body arrives through onSuccess, so callers must read the code field rather
		// than rely on which callback fired.
		resonseCallback.onSuccess("\n{\"code\":600,\"message\":\"访问失败了\",\"data\":null}");
	}

	@Override
	public void post(String url, Map<String, Object> parameters, ResponseCallback resonseCallback) {
		resonseCallback.onSuccess("\n{\"code\":600,\"message\":\"访问失败了\",\"data\":null}");
	}
}
