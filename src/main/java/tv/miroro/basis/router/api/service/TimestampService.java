/*
 * When this service is registered, HttpClientImpl takes the "_t" of signed requests from
 * getTimestamp.
 */
package tv.miroro.basis.router.api.service;

import tv.miroro.basis.router.Component;

/**
 * The server's clock: getTimestamp may ask the server, currentTimestamp never does.
 */
public interface TimestampService extends Component {
    String currentTimestamp();

    String getTimestamp();

    void reset();
}
