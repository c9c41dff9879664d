/*
 * Turns a map of request parameters into a signature string; the implementation in use is chosen
 * through ClientConfig.
 */
package tv.miroro.im.client.config;

import java.util.Map;

public interface Signer {
	
	public String sign(Map<String, String> parameters);

}
