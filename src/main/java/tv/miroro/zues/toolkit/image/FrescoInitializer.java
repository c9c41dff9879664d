/*
 * Initializes Fresco at most once per process, through the application context, with a pipeline
 * that keeps encoded bytes in Java buffer memory and skips native code. Calls after the first
 * return immediately. Synchronizing on the class keeps two threads from both passing the
 * initialized check.
 */
package tv.miroro.zues.toolkit.image;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * Starts Fresco once, on its Java-only path: encoded bytes in Java buffers (no libimagepipeline.so)
 * and native code off. Where the app has no native library directory (as under Robolectric), the
 * SoLoader gets nothing to load from instead of failing on the missing directory.
 */
public final class FrescoInitializer {
    private FrescoInitializer() {
    }

    public static synchronized void ensureInitialized(Context context) {
        if (Fresco.hasBeenInitialized()) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app.getApplicationInfo() == null || app.getApplicationInfo().nativeLibraryDir == null) {
            // Set before Fresco.initialize so that it is in effect when Fresco starts.
            SoLoader.setInTestMode();
        }
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
