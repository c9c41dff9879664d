package tv.miroro.basis.router.facade.component;

import android.app.Application;
import android.support.annotation.Nullable;

/**
 * Resolves host names to IP addresses (the DNS component).
 */
public interface PaceView {
    void init(Application app);

    @Nullable
    String[] resolve(String host);
}
