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
     * @param headers
     *            headers
     *
     * @return 内容
     */
    String get(String url, Map<String, Object> headers);

    String getWithHandler(String url, Map<String, Object> headers, RequestTag handler);

    /**
     * Blocking call that returns the outcome and may throw instead of filling error.
     */
    Response2 execute(String url, String method, Map<String, Object> headers, RequestTag responseHandler) throws Exception;

    void upload(String url, File file, DownloadListener uploadCallback);

    /**
     * The last argument receives the answer even though it is named for uploads.
     */
    void enqueue(String url, String method, Map<String, Object> headers, RequestTag responseHandler, HttpCallback uploadCallback);

    Response2 executeChecked(String url, String method, Map<String, Object> headers, RequestTag responseHandler) throws Exception;

    void enqueueChecked(String url, String method, Map<String, Object> headers, RequestTag responseHandler,
		    HttpCallback uploadCallback);

    /**
     * Outcome of one request. code starts at -1 and keeps it when no status is recorded.
     */
    class Response2 {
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
