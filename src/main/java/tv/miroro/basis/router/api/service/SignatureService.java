/*
 * Produces the value HttpClientImpl sends under the sign name, from the secret and the sorted
 * key=value text.
 */
package tv.miroro.basis.router.api.service;

import tv.miroro.basis.router.Component;

/**
 * Signs request parameters.
 */
public interface SignatureService extends Component {
    String sign(String secret, String text);

    String getPlaceholderSign(String text);
}
