/*
 * Host-to-address lookup with its own init; resolve is marked Nullable, so callers must handle a
 * null array.
 */
package tv.miroro.basis.router.api.service;

import android.app.Application;
import android.support.annotation.Nullable;

/**
 * Resolves host names to IP addresses (the DNS component).
 */
public interface DnsService {
    void init(Application app);

    @Nullable
    String[] resolve(String host);
}
