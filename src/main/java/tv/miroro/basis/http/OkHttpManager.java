/*
 * Holds one process-wide OkHttpClient built by setClient, which each manager instance copies into
 * its own client field when constructed. rebuild then derives a per-instance client from the
 * shared one with fixed timeouts and, in debug builds, a header-level logging interceptor that is
 * created lazily once and shared. setClient therefore has to run before instances are created or
 * rebuilt.
 */
package tv.miroro.basis.http;

import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import tv.miroro.basis.router.Router;

public class OkHttpManager {

    private static OkHttpClient sharedClient;

    private static volatile HttpLoggingInterceptor loggingInterceptor;

    /**
     * Captured at construction; a later setClient does not change an existing instance until
     * rebuild runs.
     */
    protected OkHttpClient client = sharedClient;

    public static void setClient(@Nullable OkHttpClient client) {
        OkHttpClient.Builder builder;
        if(client != null) {
            builder = client.newBuilder();
            // The given client's builder is reused, but its interceptors and network interceptors
            // are emptied so the shared client does not inherit them.
            builder.interceptors().clear();
            builder.networkInterceptors().clear();
        } else {
            builder = new OkHttpClient.Builder();
        }
        // Both branches end here with 10-second connect and read timeouts and connection retry
        // turned on.
        sharedClient = builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    public static OkHttpClient getClient() {
        return sharedClient;
    }

    public void rebuild() {
        // getClient() must not be null here, so setClient has to have been called; the write
        // timeout is set only on this path.
        OkHttpClient.Builder builder = getClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        if(Router.isDebug()) {
            builder.addInterceptor(getLoggingInterceptor());
        }

        client = builder.build();
    }

    protected static Interceptor getLoggingInterceptor() {
        if(loggingInterceptor != null) {
            return loggingInterceptor;
        } else {
            if(loggingInterceptor == null) {
                synchronized(OkHttpManager.class) {
                    // Checked again under the class lock so that concurrent first callers build
                    // only one interceptor; the field is volatile so other threads see the fully
                    // built one.
                    if(loggingInterceptor == null) {
                        HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
                            @Override
                            public void log(String message) {
                                Router.logger().log("HttpLogger", message);
                            }
                        };
                        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(logger);
                        // HEADERS logs request and response lines with their headers but not
                        // bodies.
                        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                        loggingInterceptor = interceptor;
                    }
                }
            }
            return loggingInterceptor;
        }

    }
}
