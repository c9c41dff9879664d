/*
 * Mutable per-request options that HttpClientImpl reads. Each factory returns a fresh default tag
 * that differs only in type, so changing one never affects another.
 */
package tv.miroro.basis.http.request;

import tv.miroro.basis.rxjava.thread.ThreadType;

/**
 * How one HttpClient request is sent: its kind, GET or POST, signing, the answer type, caching and
 * the thread it runs on.
 */
public class RequestTag {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_TIMESTAMP = 4;
    /** Requests of this type are not reported to the monitor again. */
    public static final int TYPE_MONITOR = 5;

    public static final int METHOD_DEFAULT = 0;
    public static final int METHOD_GET = 2;
    /**
     * Only METHOD_POST forces a form body; METHOD_GET and any unknown value send a GET.
     */
    public static final int METHOD_POST = 1;

    public int type = TYPE_NORMAL;
    /** METHOD_DEFAULT: enqueue/execute send a GET, the checked forms a POST. */
    public int method = METHOD_DEFAULT;
    /** Parameter that carries the signature. */
    public String signName = "_sign";
    /**
     * Secret handed to SignatureService.sign; null is passed on as "".
     */
    public String signKey = "";
    public Class<?> responseType = String.class;
    public boolean isUseCache;
    public boolean isNeedSign;
    /**
     * MAIN_THREAD runs the request on the main looper; any other value runs it on HttpClientImpl's
     * io pool.
     */
    public ThreadType threadType = ThreadType.IO;

    public static RequestTag normal() {
        return new RequestTag();
    }

    public static RequestTag monitor() {
        RequestTag tag = new RequestTag();
        tag.type = TYPE_MONITOR;
        return tag;
    }

    public static RequestTag timestamp() {
        RequestTag tag = new RequestTag();
        tag.type = TYPE_TIMESTAMP;
        return tag;
    }
}
