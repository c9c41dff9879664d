package tv.miroro.basis.http;

import tv.miroro.basis.http.request.RequestTag;
import tv.miroro.basis.router.Component;

/**
 * Receives a request's Response2 together with the tag used for it.
 */
public interface ResponseCallback extends Component {
    /**
     * 请求回调
     *
     * @param response response
     */
    void onResponse(HttpClient.Response2 response, RequestTag tag);
}
