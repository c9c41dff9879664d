/*
 * Second init hook: Router.register calls init with its Application after any Component.setup.
 */
package tv.miroro.basis.router;

import android.app.Application;

/**
 * A service registered in the Router that is initialised with the application once at start.
 */
public interface RouterService {
    void init(Application application);
}
