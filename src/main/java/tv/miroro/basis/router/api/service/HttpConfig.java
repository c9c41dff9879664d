/*
 * HttpClientImpl reads this on every request for parameters and headers. handleUnauthorized
 * receives every failing status or envelope code from the callback forms, but only 401 from the
 * blocking ones.
 */
package tv.miroro.basis.router.api.service;

import java.util.Map;

import tv.miroro.basis.router.Component;

/**
 * What the HttpClient adds to each request, and what it does when the server refuses the session.
 */
public interface HttpConfig extends Component {
    String getAppKey();

    Map<String, String> getHeaders();

    String getPlatform();

    String getToken();

    /** Called with a failed request's code; true when it was handled (401: the session is over). */
    boolean handleUnauthorized(int code);
}
