/*
 * Resolves a host name to IP address strings, first through the system lookup and, when that
 * yields nothing, through a lazily built DnsManager that queries the Android default resolver and
 * a resolver aimed at the configured DNS server. Lookup failures are swallowed, so callers get
 * null rather than an exception.
 */
package tv.miroro.basis.http.dns;

import android.app.Application;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalvebex.chudian.common.config.AppConfig;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

import tv.miroro.basis.router.api.service.DnsService;

public class DnsResolver implements DnsService {

	private DnsManager manager;

	@Override
	public void init(Application app) {
	}

	@Override
	@Nullable
	public String[] resolve(String host) {
		String[] ips = null;
		// An empty or null host skips both lookups and returns null.
		if (!TextUtils.isEmpty(host)) {
			try {
				List<InetAddress> addresses = Dns.SYSTEM.lookup(host);
				if ((addresses != null) && (addresses.size() > 0)) {
					ips = new String[addresses.size()];
					for (int i = 0; i < addresses.size(); i++) {
						ips[i] = addresses.get(i).getHostAddress();
					}
				}
			} catch (UnknownHostException e) {
			}
			// Reached when the system lookup threw UnknownHostException or returned no addresses.
			if (ips == null) {
				if (manager == null) {
					synchronized (this) {
						if (manager == null) {
							IResolver systemResolver = AndroidDnsServer.defaultResolver();
							Resolver udpResolver = null;
							try {
								// The DNS server comes from the hosts setting (this machine in runs and tests).
								udpResolver = new Resolver(InetAddress.getByName(AppConfig.getDnsServer()));
							} catch (IOException e) {
							}
							// Built once per resolver instance and reused by later fallback
							// lookups.
							manager = new DnsManager(NetworkInfo.normal, new IResolver[]{systemResolver, udpResolver});
						}
					}
				}
				try {
					ips = manager.query(host);
				} catch (IOException ex) {
				}
			}
		}
		return ips;
	}
}
