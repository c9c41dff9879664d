/*
 * One call that returns the distribution channel as a string.
 */
package tv.miroro.basis.router.facade.service;

/**
 * The channel the app was distributed through.
 */
public interface ChannelService {
    String channel();
}
