/*
 * A single-method interface, so a lambda can serve as the fetcher.
 */
package tv.miroro.im.client;

/**
 * Supplies the current client info; asked at each login and for each message's head.
 */
public interface ClientInfoFetcher {
	ClientInfo get();
}
