package tv.miroro.basis.http.dns;

import android.app.Application;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.qiniu.android.dns.f;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

import tv.miroro.basis.router.facade.component.PaceView;

public class DnsResolver implements PaceView {

	private com.qiniu.android.dns.a_2 manager;

	@Override
	public void init(Application app) {
	}

	/**
	 * Returns null for an empty host or when both lookups find nothing.
	 */
	@Override
	@Nullable
	public String[] resolve(String host) {
		String[] ips = null;
		if (!TextUtils.isEmpty(host)) {
			try {
				// The system resolver is tried first. An unknown host leaves ips null and falls
				// through to the fallback below.
				List<InetAddress> addresses = Dns.SYSTEM.lookup(host);
				if ((addresses != null) && (addresses.size() > 0)) {
					ips = new String[addresses.size()];
					for (int i = 0; i < addresses.size(); i++) {
						ips[i] = addresses.get(i).getHostAddress();
					}
				}
			} catch (UnknownHostException e) {
			}
			if (ips == null) {
				// Built at most once, under this instance's lock, and reused by later lookups.
				if (manager == null) {
					synchronized (this) {
						if (manager == null) {
							com.qiniu.android.dns.c systemResolver = com.qiniu.android.dns.local.a_2.c();
							com.qiniu.android.dns.local.e udpResolver = null;
							try {
								udpResolver = new com.qiniu.android.dns.local.e(InetAddress.getByName("119.29.29.29"));
							} catch (IOException e) {
							}
							manager = new com.qiniu.android.dns.a_2(f.b, new com.qiniu.android.dns.c[]{systemResolver, udpResolver});
						}
					}
				}
				// A failed fallback lookup leaves ips null rather than throwing.
				try {
					ips = manager.b(host);
				} catch (IOException ex) {
				}
			}
		}
		return ips;
	}
}
