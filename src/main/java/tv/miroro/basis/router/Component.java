/*
 * Hook that Router.register calls with its Application right after storing the service.
 */
package tv.miroro.basis.router;

import android.app.Application;

/**
 * A part registered in the Router that is set up with the application once at start.
 */
public interface Component {
    void setup(Application application);
}
