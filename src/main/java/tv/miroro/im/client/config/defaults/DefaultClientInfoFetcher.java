/*
 * Returns a new ClientInfo with the same fixed token, app key, source, version and identify values
 * on every call, so InitTask logs in with these values until another fetcher is set.
 */
package tv.miroro.im.client.config.defaults;

import tv.miroro.im.client.ClientInfo;
import tv.miroro.im.client.ClientInfoFetcher;

public class DefaultClientInfoFetcher implements ClientInfoFetcher {

	@Override
	public ClientInfo get() {
		ClientInfo clientInfo = new ClientInfo();
		clientInfo.setToken("YOUR_TOKEN");
		clientInfo.setAppKey("YOUR_APP_KEY");
		clientInfo.setAppSource("测试渠道505");
		clientInfo.setAppVersion("2.2");
		clientInfo.setIdentify("1314");
		return clientInfo;
	}

}
