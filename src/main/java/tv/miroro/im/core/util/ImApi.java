/*
 * Static helpers for the IM feature's server calls. fetchOnlineStatus and fetchUserInfo go through
 * postRequest, which resolves the shared HttpClient via Router, and feed the parsed results into
 * ChatSessionCore. sendMessage hands an ImMessage to ImClientExecutor and relays the outcome.
 * downloadFile delegates to the same HttpClient. When no HttpClient is registered, these requests
 * are skipped and their callbacks never fire. HTTP failure callbacks in this class do nothing.
 */
package tv.miroro.im.core.util;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.jalvebex.chudian.common.config.AppConfig;

import tv.miroro.athena.model.message.ChatUser;
import tv.miroro.basis.http.callback.HttpCallback;
import tv.miroro.basis.http.download.DownloadListener;
import tv.miroro.basis.http.request.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.api.callback.ResultCallback;
import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.ImMessageSendCallback;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.zues.utils.Logger;

public class ImApi {
    public static void fetchOnlineStatus() {
        // No parameters are sent; the response is expected to hold a "data" array of uid and
        // isOnline pairs.
        postRequest(AppConfig.getApiHost(), "api/gamemate/subscriber/get-online-status-list.htm", null, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String body, JSONObject jsonObject) {
                // Each entry becomes a ChatUser that carries only its uid and a status (1 when
                // isOnline is true, 2 otherwise, including when the field is missing). That user
                // is passed to updateConversation.
                JSONArray array = jsonObject.optJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object == null) {
                            // An entry that is not an object ends the whole handler through
                            // return, so entries after it are not applied.
                            return;
                        }
                        String uid = object.optString("uid");
                        boolean isOnline = object.optBoolean("isOnline", false);
                        ChatUser user = new ChatUser(uid);
                        user.mOnlineStatus = isOnline ? 1 : 2;
                        ChatSessionCore.getInstance().updateConversation(user);
                    }
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable String subCode) {

            }
        });
    }

    /**
     * The callback fires only on success, and only when data.user is present. A missing object or
     * an HTTP failure leaves it uncalled.
     */
    public static void fetchUserInfo(String uid, final ResultCallback<ChatUser> callback) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("uid", uid);
        postRequest(AppConfig.getApiHost(), "api/gamemate/user-expand/get.htm", params, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String body, JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    JSONObject obj = data.optJSONObject("user");
                    if (obj != null) {
                        // The uid is read as a long and turned into text, so a missing uid becomes
                        // "0".
                        ChatUser user = new ChatUser(String.valueOf(obj.optLong("uid")));
                        user.mName = obj.optString("nickname");
                        user.mImage = obj.optString("avatar");
                        user.mGender = obj.optString("gender");
                        if (callback != null) {
                            callback.onSuccess(user);
                        }
                        // The merge into ChatSessionCore runs after the caller's onSuccess, so the
                        // callback sees the session store before this user is merged.
                        ChatSessionCore.getInstance().mergeConversation(user);
                    }
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable String subCode) {
            }
        });
    }

    /**
     * onStart is raised synchronously before the send. A failure is passed on with the error
     * response's code and message and a null throwable.
     */
    @WorkerThread
    public static void sendMessage(ImMessage message, final ResultCallback<ImMessage> callback) {
        if (callback != null) {
            callback.onStart();
        }
        ImClientExecutor.send(message, new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage imMessage) {
                Logger.debug("ImApi", "send " + imMessage.toString() + " success");
                if (callback != null) {
                    callback.onSuccess(imMessage);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse, ImMessage imMessage) {
                Logger.e("ImApi", "send " + imMessage.toString() + " fail code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Without a registered HttpClient the download is skipped and the callback is never called.
     */
    static void downloadFile(String url, File file, DownloadListener callback) {
        tv.miroro.basis.http.HttpClient client = Router.getInstance().get(tv.miroro.basis.http.HttpClient.class);
        if (client != null) {
            client.download(url, file, callback);
        }
    }

    /**
     * host and api are passed as separate arguments, and params may be null, as in
     * fetchOnlineStatus. The request is dropped without any callback when no client is registered.
     */
    private static void postRequest(String host, String api, Map<String, Object> params, HttpCallback callback) {
        tv.miroro.basis.http.HttpClient client = Router.getInstance().get(tv.miroro.basis.http.HttpClient.class);
        if (client != null) {
            client.enqueue(host, api, params, RequestTag.normal(), callback);
        }
    }
}
