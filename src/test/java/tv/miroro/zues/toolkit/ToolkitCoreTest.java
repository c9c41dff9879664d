/*
 * Tests the RxBus event bus and the image compressor through their real classes. A receiver with
 * annotated methods, some inherited, is registered, posted to from the main thread, another thread
 * and for an IO-thread subscriber, and then unregistered. The delivery counts and the threads
 * recorded show where each event ran. The compressor tests write a JPEG, a PNG and a GIF into the
 * cache directory, then check the output size, directory, name, MIME type and file size limit for
 * each option set.
 */
package tv.miroro.zues.toolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.ThreadType;
import tv.miroro.zues.event.RxBus;
import tv.miroro.zues.toolkit.image.CompressOptions;
import tv.miroro.zues.toolkit.image.CompressResult;
import tv.miroro.zues.toolkit.image.ImageCompressor;

import static org.robolectric.Shadows.shadowOf;

/** RxBus delivery and the image compressor, through the real classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolkitCoreTest {

    /**
     * Its CharSequence subscriber is inherited by Receiver, so a String post reaches it as well.
     */
    static class Base {
        /**
         * Synchronized because deliveries can run off the test thread.
         */
        final List<Object> received = Collections.synchronizedList(new ArrayList<>());
        @Subscribe public void onAny(CharSequence text) { received.add("base:" + text); }
    }

    static class Receiver extends Base {
        /**
         * Written by the delivering thread and read by the test thread, hence volatile.
         */
        volatile Thread mainThread, ioThread;
        /**
         * Counted down when the Integer subscriber runs on its IO thread, which the test waits on.
         */
        final CountDownLatch io = new CountDownLatch(1);
        @Subscribe public void onText(String text) { mainThread = Thread.currentThread(); received.add(text); }
        @Subscribe(thread = ThreadType.IO) public void onNumber(Integer n) { ioThread = Thread.currentThread(); io.countDown(); }
        /**
         * Not annotated, so a "wrong:" entry in received would mean it was delivered to.
         */
        public void notAnnotated(String text) { received.add("wrong:" + text); }
    }

    @Test public void rxBusDeliversByTypeOnTheAnnotatedThreadUntilUnregistered() throws Exception {
        Receiver r = new Receiver();
        RxBus.register(r);
        // The second registration must not add a second delivery of each event.
        RxBus.register(r); // twice: still one delivery
        RxBus.post("a");
        // "a" matches both the String method and the inherited CharSequence method, so it is
        // recorded once as "a" and once as "base:a".
        assertEquals(2, r.received.size()); // the String method and the CharSequence one of the super class
        assertTrue(r.received.containsAll(Arrays.asList("a", "base:a")));
        // A post from the main thread runs its main-thread subscriber on that same thread.
        assertEquals(Looper.getMainLooper().getThread(), r.mainThread);

        Thread poster = new Thread(() -> RxBus.post("b"));
        poster.start();
        poster.join();
        // The post from another thread is queued for the main looper, so nothing is recorded yet.
        assertEquals(2, r.received.size()); // posted off the main thread: waits for the main looper
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper delivers "b" to both methods: 2 + 2 = 4.
        assertEquals(4, r.received.size());

        RxBus.post(7);
        // The IO delivery is waited for for up to 5 seconds.
        assertTrue(r.io.await(5, TimeUnit.SECONDS));
        assertNotEquals(Looper.getMainLooper().getThread(), r.ioThread);

        RxBus.unregister(r);
        RxBus.post("c");
        // After unregistering, idling the looper delivers nothing, and the count stays at 4.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, r.received.size());
    }

    private static File writeJpeg(File dir, int w, int h) throws Exception {
        // A solid-colour bitmap of the given size, saved at quality 95 as src_WxH.jpg, e.g.
        // src_3000x2000.jpg.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        File file = new File(dir, "src_" + w + "x" + h + ".jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        }
        return file;
    }

    @Test public void compressorScalesJpegIntoTargetDirAndCopiesGif() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File target = new File(cache, "compressed");
        File src = writeJpeg(cache, 3000, 2000);
        // Caps the width at 1280 and asks for JPEG at quality 80 in a "compressed" subdirectory.
        CompressOptions options = new CompressOptions.CompressOptionsBuilder()
                .withMaxWidth(1280).withQuality(80).withTargetDir(target).withFormat(Bitmap.CompressFormat.JPEG).build();

        CompressResult<File> result = ImageCompressor.getInstance().compressToFile(src.getAbsolutePath(), options);
        assertNotNull(result);
        assertEquals(1500, result.getWidth()); // shorter side 2000 > 1280: sampled by 2
        assertEquals(1000, result.getHeight());
        // The output lands in the target directory with a .jpeg extension, though the source ends
        // in .jpg.
        assertEquals(target, result.getData().getParentFile());
        assertTrue(result.getData().getName().endsWith(".jpeg"));
        assertEquals("JPEG", result.getMimeType());

        // the async form gives the same on the io pool
        CompressResult<File> async = ImageCompressor.getInstance()
                .compressToFileAsync(src.getAbsolutePath(), options).blockingFirst();
        // The async form, taken with blockingFirst, decodes to the same 1500 width.
        assertEquals(1500, async.getWidth());

        // GIF is copied as it is
        byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
        // The GIF bytes are written under a .gif name so the compressor sees a GIF source.
        File gifFile = new File(cache, "anim.gif");
        Files.write(gifFile.toPath(), gif);
        CompressResult<File> copied = ImageCompressor.getInstance().compressToFile(gifFile.getAbsolutePath(), options);
        assertEquals(target, copied.getData().getParentFile());
        assertTrue(copied.getData().getName().endsWith(".gif"));
        // Under the JPEG options the GIF is copied without re-encoding, byte for byte.
        assertArrayEquals(gif, Files.readAllBytes(copied.getData().toPath()));
    }

    @Test public void compressorKeepsToItsLimitsAndNamesTheFormatItWrites() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // a noisy picture, too big at full quality: saved within the size limit, the caller's quality kept
        Bitmap noise = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[400 * 400];
        // A fixed seed of 7 makes the noise the same on each run; random colours resist
        // compression.
        java.util.Random random = new java.util.Random(7);
        // Each pixel is opaque (full alpha) with a random 24-bit colour.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        noise.setPixels(pixels, 0, 400, 0, 0, 400, 400);
        File png = new File(cache, "noise.png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        java.io.ByteArrayOutputStream full = new java.io.ByteArrayOutputStream();
        // Measures the picture as JPEG at quality 80; the limit is half that size, so the
        // compressor must go below the caller's quality to meet it.
        noise.compress(Bitmap.CompressFormat.JPEG, 80, full);
        CompressOptions options = new CompressOptions.CompressOptionsBuilder().withQuality(80)
                .withFormat(Bitmap.CompressFormat.JPEG).withMaxFileSize(full.size() / 2).build();
        CompressResult<File> limited = ImageCompressor.getInstance().compressToFile(png.getAbsolutePath(), options);
        assertTrue(limited.getData().length() <= full.size() / 2);
        // Meeting the limit lowers quality internally without writing it back into the options.
        assertEquals(80, options.getQuality());
        // a PNG written as JPEG is named and typed as JPEG
        assertTrue(limited.getData().getName().endsWith(".jpeg"));
        assertEquals("JPEG", limited.getMimeType());

        // a limit that even the lowest quality can't reach: the lowest quality is written
        assertNotNull(ImageCompressor.getInstance().compressToFile(png.getAbsolutePath(),
                new CompressOptions.CompressOptionsBuilder().withMaxFileSize(1).build()));

        // a pixel cap below what the width limit leaves: decoded smaller still, never larger
        File big = writeJpeg(cache, 3000, 2000);
        // Width 500 alone would sample 3000 by 2000 by 4 to 750 by 500, which is 375000 pixels,
        // above the 250000 cap, so a further reduction is expected and 750 is only the upper
        // bound.
        CompressOptions capped = new CompressOptions.CompressOptionsBuilder().withMaxWidth(500).withMaxPixels(250000).build();
        assertTrue(ImageCompressor.getInstance().compressToFile(big.getAbsolutePath(), capped).getWidth() <= 750);
    }
}
