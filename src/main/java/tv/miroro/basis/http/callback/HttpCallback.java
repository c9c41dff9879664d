/*
 * Receiver for one callback-form request: HttpClientImpl posts onStart, then exactly one of
 * onSuccess or onFailure.
 */
package tv.miroro.basis.http.callback;

import org.json.JSONObject;

/**
 * The answer of one HttpClient request, called on the main thread: onStart before the request,
 * then onSuccess with the body (and the body as a JSON object when it is one), or onFailure with
 * the HTTP status or the envelope code (-1 when no answer came), a message and the body.
 */
public abstract class HttpCallback {

    /**
     * Empty by default, so only subclasses that need it override it.
     */
    public void onStart() {
    }

    public abstract void onSuccess(String body, JSONObject json);

    public abstract void onFailure(int code, String message, String extra);
}
