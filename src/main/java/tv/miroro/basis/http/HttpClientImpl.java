/*
 * Turns a host, path and parameter map into one OkHttp call and routes the outcome back to the
 * caller. withCommonParams builds the final parameter map, and perform sends it and fills a
 * Response2 that report hands to the monitor. For the callback forms, send runs perform on a
 * worker and deliver picks onSuccess or onFailure on the main looper. mainHandler and the io pool
 * are shared by all requests and downloads, and okHttp sets up the inherited OkHttp client lazily
 * on first use.
 */
package tv.miroro.basis.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.miroro.basis.http.callback.HttpCallback;
import tv.miroro.basis.http.download.DownloadListener;
import tv.miroro.basis.http.request.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.api.service.HttpConfig;
import tv.miroro.basis.router.api.service.SignatureService;
import tv.miroro.basis.router.api.service.TimestampService;
import tv.miroro.basis.rxjava.thread.ThreadType;

/**
 * The app's HttpClient over the OkHttp client that OkHttpManager builds. A request goes to
 * host + path, its parameters (with the app key, platform and token of HttpConfig, and a sign of
 * SignatureService when the RequestTag asks for one) in the query of a GET or the form of a POST,
 * with HttpConfig's headers. It runs on the RequestTag's thread; callbacks come on the main
 * thread. An answer with HTTP status 401 goes to HttpConfig.handleUnauthorized. The checked forms
 * post and treat an answer whose JSON "code" is not 0 as a failure. Each outcome is handed to the
 * registered ResponseCallback (the monitor).
 */
public class HttpClientImpl extends OkHttpManager implements HttpClient {

    /** Code given to onFailure/onError when no answer came. */
    public static final int CODE_NO_ANSWER = -1;

    /**
     * Every callback, every listener call and the blocking-path 401 hand-off are posted here, so
     * they run on the main looper in posting order; MAIN_THREAD requests run their whole network
     * call from it too.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cached pool shared by send and download: it adds a thread whenever none is idle, with no
     * upper bound, and marks each thread as a daemon.
     */
    private final ExecutorService io = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "http-io");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Reached from the Router on registration and from okHttp with a null application; application
     * is never read here, so the null does no harm.
     */
    @Override
    public void setup(Application application) {
        if (getClient() == null) {
            setClient(null);
        }
        rebuild();
    }

    private OkHttpClient okHttp() {
        if (client == null) {
            setup(null);
        }
        return client;
    }

    @Override
    public String get(String url, Map<String, Object> params) {
        return getWithHandler(url, params, RequestTag.normal());
    }

    @Override
    public String getWithHandler(String url, Map<String, Object> params, RequestTag tag) {
        return buildUrl(url, "", query(withCommonParams(params, tag)));
    }

    @Override
    public Response2 execute(String host, String path, Map<String, Object> params, RequestTag tag) throws Exception {
        return perform(host, path, params, tag, false, true);
    }

    @Override
    public Response2 executeChecked(String host, String path, Map<String, Object> params, RequestTag tag) throws Exception {
        Response2 resp = perform(host, path, params, tag, true, true);
        int envelopeCode = envelopeCode(resp);
        if (envelopeCode != 0) {
            resp.error = new IOException("code " + envelopeCode + ": " + resp.message);
        }
        return resp;
    }

    @Override
    public void enqueue(String host, String path, Map<String, Object> params, RequestTag tag, HttpCallback callback) {
        send(host, path, params, tag, callback, false);
    }

    @Override
    public void enqueueChecked(String host, String path, Map<String, Object> params, RequestTag tag, HttpCallback callback) {
        send(host, path, params, tag, callback, true);
    }

    private void send(final String host, final String path, final Map<String, Object> params, RequestTag requestTag,
                      final HttpCallback callback, final boolean checked) {
        final RequestTag tag = requestTag == null ? RequestTag.normal() : requestTag;
        if (callback != null) {
            // Posted before the task is queued, and deliver is posted later on the same looper, so
            // onStart always comes first.
            mainHandler.post(callback::onStart);
        }
        Runnable task = () -> {
            Response2 resp;
            try {
                resp = perform(host, path, params, tag, checked, false);
            } catch (Exception e) {
                resp = new Response2();
                resp.error = e;
            }
            final Response2 result = resp;
            mainHandler.post(() -> deliver(result, checked, callback));
        };
        if (tag.threadType == ThreadType.MAIN_THREAD) {
            mainHandler.post(task);
        } else {
            io.execute(task);
        }
    }

    /**
     * Checks in order. No answer gives CODE_NO_ANSWER. A status outside 200..299 goes to
     * HttpConfig and to onFailure with that status. In the checked form, a non-zero JSON code does
     * the same with that code and the JSON message. Only then is onSuccess called. HttpConfig gets
     * every failing code and decides; for example, status 200 with {"code":401} in a checked call
     * passes 401.
     */
    private void deliver(Response2 resp, boolean checked, HttpCallback callback) {
        if (resp.error != null) {
            if (callback != null) {
                callback.onFailure(CODE_NO_ANSWER, resp.error.getMessage(), null);
            }
            return;
        }
        if (resp.code < 200 || resp.code >= 300) {
            unauthorized(resp.code);
            if (callback != null) {
                callback.onFailure(resp.code, resp.message, resp.rawBody);
            }
            return;
        }
        int envelopeCode = checked ? envelopeCode(resp) : 0;
        if (envelopeCode != 0) {
            unauthorized(envelopeCode);
            if (callback != null) {
                callback.onFailure(envelopeCode, resp.json.optString("message", null), resp.rawBody);
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(resp.rawBody, resp.json);
        }
    }

    /**
     * 0 means no envelope failure; it is also returned when there was no answer, the body is not a
     * JSON object, "code" is missing, or "code" cannot be read as a number.
     */
    private static int envelopeCode(Response2 resp) {
        if (resp.error != null || resp.json == null || !resp.json.has("code")) {
            return 0;
        }
        return resp.json.optInt("code", 0);
    }

    private void unauthorized(int code) {
        HttpConfig config = Router.getInstance().get(HttpConfig.class);
        if (config != null) {
            config.handleUnauthorized(code);
        }
    }

    /**
     * Sends one request and waits for its answer. A failure to connect throws when throwErrors,
     * else it is kept in Response2.error. 401 is handed to HttpConfig here for the blocking forms.
     */
    private Response2 perform(String host, String path, Map<String, Object> params, RequestTag tag,
                              boolean checked, boolean blocking) throws IOException {
        if (tag == null) {
            tag = RequestTag.normal();
        }
        Map<String, String> all = withCommonParams(params, tag);
        // METHOD_POST always posts, and the default posts only in the checked forms: a default tag
        // sends a GET with execute but a POST with executeChecked. METHOD_GET or any other value
        // sends a GET.
        boolean post = tag.method == RequestTag.METHOD_POST || (tag.method == RequestTag.METHOD_DEFAULT && checked);

        Response2 resp = new Response2();
        resp.baseUrl = host;
        resp.startTime = System.currentTimeMillis();
        Request.Builder builder = new Request.Builder();
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : all.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            resp.url = buildUrl(host, path, "");
            builder.url(resp.url).post(form.build());
        } else {
            resp.url = buildUrl(host, path, query(all));
            builder.url(resp.url).get();
        }
        resp.content = resp.url.startsWith(host == null ? "" : host) ? resp.url.substring(host == null ? 0 : host.length()) : resp.url;
        HttpConfig config = Router.getInstance().get(HttpConfig.class);
        // Headers are copied from HttpConfig on every request. Entries with a null key or value
        // are skipped, and header replaces an earlier value of the same name.
        if (config != null && config.getHeaders() != null) {
            for (Map.Entry<String, String> e : config.getHeaders().entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        try (Response response = okHttp().newCall(builder.build()).execute()) {
            resp.code = response.code();
            resp.message = response.message();
            ResponseBody body = response.body();
            resp.rawBody = body == null ? null : body.string();
            resp.json = toJson(resp.rawBody);
            if (resp.json != null && resp.json.has("message")) {
                resp.message = resp.json.optString("message", resp.message);
            }
        } catch (IOException e) {
            resp.error = e;
            if (blocking) {
                resp.endTime = System.currentTimeMillis();
                report(resp, tag);
                throw e;
            }
        }
        resp.endTime = System.currentTimeMillis();
        report(resp, tag);
        // The callback forms hand 401 over in deliver instead. Posting here makes HttpConfig run
        // on the main looper, whatever thread blocked in this call.
        if (blocking && resp.code == 401) {
            mainHandler.post(() -> unauthorized(401));
        }
        return resp;
    }

    private static void report(Response2 resp, RequestTag tag) {
        ResponseCallback monitor = Router.getInstance().get(ResponseCallback.class);
        if (monitor != null) {
            try {
                monitor.onResponse(resp, tag);
            } catch (RuntimeException e) {
                Router.logger().error("HttpClient", "monitor failed", e);
            }
        }
    }

    private static JSONObject toJson(String body) {
        // Only a body whose trimmed text starts with "{" is parsed. A JSON array or malformed text
        // gives null, and every check that needs json then treats the answer as having none.
        if (body == null || !body.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The caller's parameters (null values left out) plus, where the caller did not give them,
     * the app key, platform and token of HttpConfig; signed when the tag asks for it.
     */
    private static Map<String, String> withCommonParams(Map<String, Object> params, RequestTag tag) {
        // LinkedHashMap keeps the caller's order, then appKey, platform, token, _t and the
        // signature; this is the order of a GET query. Values go through String.valueOf, so an
        // Integer 5 becomes "5".
        Map<String, String> all = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    all.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        HttpConfig config = Router.getInstance().get(HttpConfig.class);
        if (config != null) {
            // Empty counts as absent: a caller's token of "" is replaced by HttpConfig's, and an
            // empty config value adds nothing.
            putIfAbsent(all, "appKey", config.getAppKey());
            putIfAbsent(all, "platform", config.getPlatform());
            putIfAbsent(all, "token", config.getToken());
        }
        if (tag != null && tag.isNeedSign) {
            TimestampService time = Router.getInstance().get(TimestampService.class);
            // A _t given by the caller is kept. Otherwise the value comes from TimestampService,
            // or from the device clock in milliseconds when no such service is registered.
            putIfAbsent(all, "_t", time != null ? time.getTimestamp() : String.valueOf(System.currentTimeMillis()));
            SignatureService signer = Router.getInstance().get(SignatureService.class);
            String signName = TextUtils.isEmpty(tag.signName) ? "_sign" : tag.signName;
            all.remove(signName);
            if (signer != null) {
                // The signed text joins key=value pairs with '&' in String order over raw,
                // unencoded values. For example, {token=t, appKey=k, _t=9} gives
                // "_t=9&appKey=k&token=t", since '_' sorts after capital letters but before small
                // ones.
                List<String> keys = new ArrayList<>(all.keySet());
                Collections.sort(keys);
                StringBuilder text = new StringBuilder();
                for (String key : keys) {
                    if (text.length() > 0) {
                        text.append('&');
                    }
                    text.append(key).append('=').append(all.get(key));
                }
                // Without a SignatureService no signature is added, although _t already was; a
                // null signKey is passed on as "".
                all.put(signName, signer.sign(tag.signKey == null ? "" : tag.signKey, text.toString()));
            }
        }
        return all;
    }

    private static void putIfAbsent(Map<String, String> map, String key, String value) {
        if (TextUtils.isEmpty(map.get(key)) && !TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    private static String query(Map<String, String> params) {
        // URLEncoder form-encodes each key and value in map order, so "a b" becomes "a+b"; an
        // empty map gives an empty string.
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** host + path (one slash between them) + "?" or "&" + query. */
    static String buildUrl(String host, String path, String query) {
        String h = host == null ? "" : host;
        String p = path == null ? "" : path;
        while (p.endsWith("?") || p.endsWith("&")) {
            p = p.substring(0, p.length() - 1);
        }
        String url;
        if (p.isEmpty()) {
            url = h;
        } else if (h.endsWith("/") && p.startsWith("/")) {
            url = h + p.substring(1);
        } else if (h.endsWith("/") || p.startsWith("/") || h.isEmpty()) {
            url = h + p;
        } else {
            url = h + "/" + p;
        }
        if (query == null || query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?") + query;
    }

    /**
     * Fetches url into file (the download CDUpdateManager asks for), reporting progress in percent.
     */
    @Override
    public void download(final String url, final File file, final DownloadListener listener) {
        // onStart is posted before the transfer is queued on the io pool. Then come progress calls
        // and either onSuccess or one onError, all on the main looper. A non-2xx status or a
        // missing body gives onError with the status and no Throwable.
        if (listener != null) {
            mainHandler.post(listener::onStart);
        }
        io.execute(() -> {
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = okHttp().newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    final int code = response.code();
                    final String message = response.message();
                    if (listener != null) {
                        mainHandler.post(() -> listener.onError(code, message, null));
                    }
                    return;
                }
                // contentLength is -1 when the server sends no length; then no percentages are
                // posted during the transfer, only the final 100.
                long total = body.contentLength();
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                int lastPercent = -1;
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // Integer percent of the bytes so far, so 8192 of 20000 gives 40.
                            // Posting only on a change keeps progress messages to at most 101.
                            final int percent = (int) (done * 100 / total);
                            if (percent != lastPercent && listener != null) {
                                lastPercent = percent;
                                mainHandler.post(() -> listener.onProgress(percent));
                            }
                        }
                    }
                }
                if (listener != null) {
                    if (lastPercent != 100) {
                        mainHandler.post(() -> listener.onProgress(100));
                    }
                    mainHandler.post(() -> listener.onSuccess(file));
                }
            } catch (final IOException e) {
                if (listener != null) {
                    mainHandler.post(() -> listener.onError(CODE_NO_ANSWER, e.getMessage(), e));
                }
            }
        });
    }
}
