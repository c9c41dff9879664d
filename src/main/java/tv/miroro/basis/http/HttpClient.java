package tv.miroro.basis.http;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.basis.http.callback.UploadCallback;
import tv.miroro.basis.http.handler.ResponseHandler;
import tv.miroro.basis.router.Component;
import tv.miroro.basis.router.facade.callback.Callback;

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

    String getWithHandler(String url, Map<String, Object> headers, ResponseHandler handler);

    /**
     * Blocking call that returns the outcome and may throw instead of filling error.
     */
    Response2 execute(String url, String method, Map<String, Object> headers, ResponseHandler responseHandler) throws Exception;

    void upload(String url, File file, UploadCallback uploadCallback);

    /**
     * The last argument receives the Response2 even though it is named for uploads.
     */
    void enqueue(String url, String method, Map<String, Object> headers, ResponseHandler responseHandler, Callback<Response2> uploadCallback);

    Response2 executeChecked(String url, String method, Map<String, Object> headers, ResponseHandler responseHandler) throws Exception;

    void enqueueChecked(String url, String method, Map<String, Object> headers, ResponseHandler responseHandler,
		    Callback<Response2> uploadCallback);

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
    }
}
