/*
 * Returns the same fixed string for any parameter map, including an empty one.
 */
package tv.miroro.im.client.config.defaults;

import java.util.Map;

import tv.miroro.im.client.config.Signer;

public class DefaultSigner implements Signer {

	@Override
	public String sign(Map<String, String> parameters) {
		return "I am wsign";
	}

}
