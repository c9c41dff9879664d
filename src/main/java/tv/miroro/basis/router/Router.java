/*
 * Process-wide holder built once by init and read statically afterwards. getInstance, and with it
 * application, throws until init has run, while isDebug and hasLicense just return false. Services
 * live on the instance, keyed by the exact Class passed to register, and get looks up that same
 * Class with no fallback to super types.
 */
package tv.miroro.basis.router;

import android.app.Application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.miroro.internal.core.log.Logger;

/**
 * The app's router: holds the Application, the debug and licence flags, the logger, and the
 * services registered by their interface. Started once by the Application through
 * {@code Router.init(new Router.Builder(app).license(..).debug(..))}.
 */
public final class Router {

    /**
     * Volatile so readers that skip the lock see a fully built Router.
     */
    private static volatile Router instance;

    private final Application application;
    private final boolean debug;
    private final boolean license;
    /**
     * ConcurrentHashMap lets services be registered and looked up from any thread; a null type or
     * service throws NullPointerException.
     */
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private Router(Builder builder) {
        this.application = builder.application;
        this.debug = builder.debug;
        this.license = builder.license;
    }

    public static final class Builder {
        private final Application application;
        private boolean debug;
        private boolean license;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder license(boolean license) {
            this.license = license;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }

    public static synchronized void init(Builder builder) {
        // Every call builds a new Router, so services registered on the previous one are gone.
        instance = new Router(builder);
    }

    /**
     * The router started by init; throws when init has not run.
     */
    public static Router getInstance() {
        Router router = instance;
        if (router == null) {
            throw new IllegalStateException("Router.init has not run");
        }
        return router;
    }

    public static Application application() {
        return getInstance().application;
    }

    public static boolean isDebug() {
        Router router = instance;
        return router != null && router.debug;
    }

    /**
     * The licence flag handed in at start.
     */
    public static boolean hasLicense() {
        Router router = instance;
        return router != null && router.license;
    }

    public static Logger logger() {
        return Logger.getInstance();
    }

    /**
     * Registers a service under its interface (a later registration replaces an earlier one) and
     * sets it up with the application: Component.setup, RouterService.init.
     */
    public <T> T register(Class<T> type, T service) {
        // Stored before setup, so a service can find itself through get during setup. A service
        // that is both a Component and a RouterService gets setup first, then init.
        services.put(type, service);
        if (service instanceof Component) {
            ((Component) service).setup(application);
        }
        if (service instanceof RouterService) {
            ((RouterService) service).init(application);
        }
        return service;
    }

    public void unregister(Class<?> type) {
        services.remove(type);
    }

    /**
     * The service registered under the interface, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> type) {
        return (T) services.get(type);
    }
}
