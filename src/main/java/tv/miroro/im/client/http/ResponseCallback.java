/*
 * Receives the result of one HTTP request: the response text on success, or an error code and
 * message on failure.
 */
package tv.miroro.im.client.http;

/**
 * http请求的回调接口类
 */
public interface ResponseCallback {

	void onSuccess(String responseData);

	void onFailure(int errorCode, String errorMsg);
}
