/*
 * Declares the HTTP component contract: a blocking get that returns body content, blocking execute
 * calls that take a host and path and return a Response2, callback-based enqueue variants, and a
 * file download that reports to a listener. Response2 carries one request's status, body forms,
 * timing, addresses and any error.
 */
package tv.miroro.basis.http;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.basis.http.callback.HttpCallback;
import tv.miroro.basis.http.download.DownloadListener;
import tv.miroro.basis.http.request.RequestTag;
import tv.miroro.basis.router.Component;

public interface HttpClient extends Component {

    /**
     * @param url
     *            url
     * @param params
     *            params
     *
     * @return 内容
     */
    String get(String url, Map<String, Object> params);

    String getWithHandler(String url, Map<String, Object> params, RequestTag tag);

    Response2 execute(String host, String path, Map<String, Object> params, RequestTag tag) throws Exception;

    void download(String url, File file, DownloadListener listener);

    void enqueue(String host, String path, Map<String, Object> params, RequestTag tag, HttpCallback callback);

    Response2 executeChecked(String host, String path, Map<String, Object> params, RequestTag tag) throws Exception;

    void enqueueChecked(String host, String path, Map<String, Object> params, RequestTag tag,
		    HttpCallback callback);

    class Response2 {
        /**
         * Starts at -1, so a value of -1 means no status code was stored.
         */
        public int code = -1;
        public String rawBody;
        public JSONObject json;
        public String message;
        public String content;
        public Throwable error;
        public long startTime;
        public long endTime;
        public String url;
        /** The host the request went to (url = baseUrl + content). */
        public String baseUrl;
        public String remoteIp;
    }
}
