/*
 * Adapts the IM client's HTTP interface onto the app's shared HttpClient, which is looked up
 * through Router on every call rather than held in a field. get goes through enqueue and post
 * through enqueueChecked. Both pass the caller's URL with an empty path string and a normal
 * request tag, and wrap the caller's ResponseCallback. When no client is registered, nothing is
 * sent and the callback is never called.
 */
package tv.miroro.im.core.bridge;

import android.support.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;

import tv.miroro.basis.http.callback.HttpCallback;
import tv.miroro.basis.http.request.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.im.client.http.HttpClient;
import tv.miroro.im.client.http.ResponseCallback;

/**
 * Adapts the IM client's HttpClient interface onto the HttpClient service looked up through
 * Router.
 */
public class HttpRequestBridge implements HttpClient {
    @Override
    public void get(String url, Map<String, Object> params, final ResponseCallback callback) {
        // The lookup happens per request, so a client registered after this bridge was built is
        // still used.
        tv.miroro.basis.http.HttpClient client = Router.getInstance().get(tv.miroro.basis.http.HttpClient.class);

        if (client != null) {
            // The whole URL goes in the first argument with an empty path, unlike ImApi, which
            // splits host and relative api path.
            client.enqueue(url, "", params, RequestTag.normal(), new HttpCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String body, JSONObject jsonObject) {
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                }

                @Override
                public void onFailure(int code, @Nullable String message, @Nullable String subCode) {
                    if (callback != null) {
                        callback.onFailure(code, message);
                    }
                }
            });
        }
    }

    @Override
    public void post(String url, Map<String, Object> params, final ResponseCallback callback) {
        tv.miroro.basis.http.HttpClient client = Router.getInstance().get(tv.miroro.basis.http.HttpClient.class);

        if (client != null) {
            // Wired the same way as get; the only difference is the enqueueChecked call.
            client.enqueueChecked(url, "", params, RequestTag.normal(), new HttpCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String body, JSONObject jsonObject) {
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                }

                @Override
                public void onFailure(int code, @Nullable String message, @Nullable String subCode) {
                    if (callback != null) {
                        callback.onFailure(code, message);
                    }
                }
            });
        }
    }
}
