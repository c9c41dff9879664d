package tv.miroro.basis.router.api.service;

/**
 * The server's time as the client knows it.
 */
public interface ClientMessageService {
    /** Milliseconds since the epoch, as a string. */
    String getServerTime();
}
