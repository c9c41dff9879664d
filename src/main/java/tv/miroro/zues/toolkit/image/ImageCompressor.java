/*
 * Shrinks image files: bounds are read first, a sample size is chosen from the shorter side and
 * the pixel count, the image is decoded at that size, optionally rotated by its EXIF angle and
 * re-encoded at falling quality until it fits a byte limit. compressToFile wraps that Bitmap path
 * and writes the result into a target directory, copies GIF and animated WebP unchanged, and
 * describes the original file when detection, decoding or saving fails. withDefaults fills option
 * gaps first on each path, and compressToFileAsync runs compressToFile on the io scheduler.
 */
package tv.miroro.zues.toolkit.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.Nullable;

import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import tv.miroro.internal.core.io.IoUtils;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.ImageFormatDetector;

/**
 * 图片压缩工具类
 */
public class ImageCompressor {
    /**
     * volatile lets getInstance's double-checked locking publish a fully constructed instance to
     * other threads.
     */
    private volatile static ImageCompressor instance = null;

    private static final int defaultQuality = 100;
    private static final int defaultMaxWidth = 1280;
    /**
     * Equals 10,240,000; this class uses it as the default maxPixels, not as a byte limit.
     */
    public static final long defaultMaxFileSize = 10 * 1024 * 1000;
    private static final Bitmap.CompressFormat defaultFormat = Bitmap.CompressFormat.JPEG;
    public static final FileNamer defaultFileNamer = new FileNamer() {
        @Override
        public String generateName(String originalName) {
            // Name is the current time in milliseconds followed by the absolute hash, e.g. time
            // 1000 and hash 42 give 100042; a null name uses hash 0.
            int hash;
            if (originalName == null) {
                hash = 0;
            } else {
                hash = Math.abs(originalName.hashCode());
            }
            return System.currentTimeMillis() + String.valueOf(hash);
        }
    };

    /**
     * Returned itself by withDefaults for null options, so those calls share one object whose
     * quality compressBitmapToLimit can overwrite. maxFileSize -1 disables re-encoding; building
     * it at class load needs AppContext's context ready.
     */
    public static volatile CompressOptions defaultOptions = new CompressOptions.CompressOptionsBuilder()
            .withMaxWidth(defaultMaxWidth)
            .withQuality(defaultQuality)
            .withAutoRotate(true)
            .withFormat(Bitmap.CompressFormat.JPEG)
            .withMaxFileSize(-1)
            .withTargetDir(AppContext.getContext().getCacheDir())
            .withFileNamer(defaultFileNamer)
            .withMaxPixels(defaultMaxFileSize)
            .build();

    /**
     * Synchronized because trackBitmap can run on several io-scheduler threads at once.
     */
    private final Set<WeakReference<Bitmap>> bitmapRefs = Collections.synchronizedSet(new HashSet<WeakReference<Bitmap>>());

    private ImageCompressor() {
    }

    public static ImageCompressor getInstance() {
        if (instance == null) {
            synchronized (ImageCompressor.class) {
                if (instance == null) {
                    instance = new ImageCompressor();
                }
            }
        }
        return instance;
    }

    /**
     * 图片压缩
     *
     * @param file          待压缩图片文件
     * @param compressParam 压缩配置
     * @return 压缩后的Bitmap
     */
    @Nullable
    public CompressResult<Bitmap> compressBitmapFile(File file, CompressOptions compressParam) {
        CompressResult<Bitmap> result = null;
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        compressParam = withDefaults(compressParam);
        final String path = file.getAbsolutePath();         // 解析Bitmap的边长

        final BitmapFactory.Options boundOptions = new BitmapFactory.Options();
        boundOptions.inJustDecodeBounds = true;
        // Bounds-only decode reads dimensions without allocating pixels; BitmapFactory reports -1
        // on failure, which returns null here.
        BitmapFactory.decodeFile(path, boundOptions);
        if (boundOptions.outWidth < 0 || boundOptions.outHeight < 0) {
            return null;
        }
        // For a 3000x4000 image and maxWidth 1280, ceil(3000/1280) gives scale 3; a shorter side
        // within the limit keeps scale 1.
        final int originBoundLen = Math.min(boundOptions.outWidth, boundOptions.outHeight);
        int scale = 1;
        if (originBoundLen > compressParam.getMaxWidth()) {
            scale = (int) Math.ceil(originBoundLen * 1.0 / compressParam.getMaxWidth());
        }
        // Continuing, 1000*1333 = 1,333,000 fits the default maxPixels, but with 500,000 the ratio
        // ceil(2.67) = 3 multiplies the scale to 9.
        long pixels = (boundOptions.outWidth / scale) * (boundOptions.outHeight / scale);
        if (pixels > compressParam.getMaxPixels()) {
            scale *= (int) Math.ceil(1.0 * pixels / compressParam.getMaxPixels());
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory rounds inSampleSize down to a power of two, so scale 3 decodes at half
        // size and 9 at one eighth.
        options.inSampleSize = scale;

        Bitmap bitmap = null;
        // An OutOfMemoryError is swallowed and leaves bitmap null, so the method returns null
        // instead of throwing.
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            if (compressParam.isAutoRotate()) {
                //旋转图片
                int angle = ImageFormatDetector.getExifRotation(path);
                // Only positive angles rotate; createBitmap with the matrix returns a new filtered
                // bitmap with the rotated dimensions.
                if (angle > 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(angle);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            }
            // A non-positive maxFileSize, including defaultOptions' -1 and an unset builder's 0,
            // skips the quality loop.
            if (compressParam.getMaxFileSize() > 0) {
                //压缩至指定大小文件
                bitmap = compressBitmapToLimit(bitmap, compressParam);
            }

            // Dimensions come from the final bitmap, after rotation and re-decoding; mimeType
            // stays null.
            result = new CompressResult<>();
            result.setData(bitmap);
            result.setWidth(bitmap.getWidth());
            result.setHeight(bitmap.getHeight());
        }
        return result;
    }


    /**
     * 指定图片路径，将执行图片压缩，并存储到指定的文件夹中
     *
     * @param path          文件路径，请保证可以读取该文件
     * @param compressParam 压缩参数
     * @return 压缩后的文件
     */
    @Nullable
    public CompressResult<File> compressToFile(final String path, CompressOptions compressParam) {
        FileInputStream in = null;
        compressParam = withDefaults(compressParam);
        final File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        ImageFormat imageType = ImageFormat.UNKNOWN;
        // Any failure opening or reading the stream leaves the type UNKNOWN, so the original file
        // is returned undescribed by compression.
        try {
            in = new FileInputStream(file);
            imageType = ImageFormatDetector.detectFormat(in);
        } catch (Exception ex) {
        } finally {
            IoUtils.closeQuietly(in);
        }
        if (imageType == ImageFormat.UNKNOWN) {
            //无法检测图片格式
            return buildUnscaledResult(file, imageType);
        }
        // Animated formats are copied rather than decoded, since one Bitmap would keep only a
        // single frame.
        if (imageType == DefaultImageFormats.GIF || imageType == DefaultImageFormats.WEBP_ANIMATED) {
            //这两种格式不作压缩，直接复制
            return copyToDirectory(file, compressParam, imageType);
        }

        // Saved because compressBitmapToLimit writes its last tried quality into compressParam;
        // saveBitmap below encodes with that lowered value, then the original is restored.
        final int quality = compressParam.getQuality();
        final CompressResult<Bitmap> bitmapResult = compressBitmapFile(file, compressParam);
        if (bitmapResult == null || bitmapResult.getData() == null) {
            return buildUnscaledResult(file, imageType);
        }

        final String newImageName = compressParam.getFileNamer().generateName(file.getName());
        // PNG and JPEG map to themselves and any other format to simple WebP; this type supplies
        // the extension and result format name.
        final ImageFormat outputType = compressParam.getFormat() == Bitmap.CompressFormat.PNG ? DefaultImageFormats.PNG
                : compressParam.getFormat() == Bitmap.CompressFormat.JPEG ? DefaultImageFormats.JPEG : DefaultImageFormats.WEBP_SIMPLE;
        final String extName = outputType.getFileExtension();
        File cacheDir = compressParam.getTargetDir();
        // An uncreatable target directory falls back to the app cache directory.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            cacheDir = AppContext.getContext().getCacheDir();
        }

        File output = ImageFormatDetector.saveBitmap(bitmapResult.getData(), new File(cacheDir, newImageName + '.' + extName),
                compressParam.getFormat(), compressParam.getQuality());
        compressParam.setQuality(quality);

        trackBitmap(bitmapResult.getData());

        // A failed save still returns a result describing the original file.
        if (output != null) {
            CompressResult<File> result = new CompressResult<>();
            result.setWidth(bitmapResult.getWidth());
            result.setHeight(bitmapResult.getHeight());
            result.setData(output);
            result.setMimeType(outputType.getName());
            return result;
        } else {
            return buildUnscaledResult(file, imageType);
        }
    }

    private CompressResult<File> copyToDirectory(File file, CompressOptions options, ImageFormat imageType) {

        File dir = options.getTargetDir();
        // Here an uncreatable directory gets no cache fallback; the original file is described
        // instead.
        if (!dir.exists() && !dir.mkdirs()) {
            //cannot make directory
            return buildUnscaledResult(file, imageType);
        }

        String fileName = file.getName();
        String newFileName = options.getFileNamer().generateName(fileName);
        // The extension comes from the detected type, not the source name.
        String extName = imageType.getFileExtension();
        final File out = new File(dir, newFileName + '.' + extName);

        FileInputStream in = null;
        FileOutputStream os = null;
        try {
            in = new FileInputStream(file);
            os = new FileOutputStream(out);
            IoUtils.copy(in, os);
        } catch (IOException e) {
            return buildUnscaledResult(file, imageType);
        } finally {
            IoUtils.closeQuietly(in, os);
        }
        return buildUnscaledResult(out, imageType);
    }

    private CompressResult<File> buildUnscaledResult(File file, ImageFormat imageType) {
        CompressResult<File> result;
        final BitmapFactory.Options boundOptions = new BitmapFactory.Options();
        boundOptions.inJustDecodeBounds = true;
        // For files BitmapFactory cannot read, width and height come out as -1, while file and
        // format name are still set.
        BitmapFactory.decodeFile(file.getAbsolutePath(), boundOptions);

        result = new CompressResult<>();
        result.setHeight(boundOptions.outHeight);
        result.setWidth(boundOptions.outWidth);
        result.setData(file);
        result.setMimeType(imageType.getName());

        return result;
    }

    public Flowable<CompressResult<File>> compressToFileAsync(final String path, final CompressOptions compressParam) {
        // Emits one result then completes, running on the io scheduler; cancellation is checked
        // only before compressToFile starts.
        return Flowable.create(new FlowableOnSubscribe<CompressResult<File>>() {
                         @Override
                         public void subscribe(FlowableEmitter<CompressResult<File>> emitter) throws Exception {
                             if (emitter.isCancelled()) {
                                 return;
                             }
                             CompressResult<File> result;
                             result = compressToFile(path, compressParam);
                             emitter.onNext(result);
                             emitter.onComplete();
                         }
                     }, BackpressureStrategy.LATEST
        ).subscribeOn(Schedulers.io());
    }

    /**
     * 根据bitmap和压缩参数，压缩到指定大小
     *
     * @param bitmap        图片信息
     * @param compressParam 压缩参数
     * @return 压缩后的Bitmap
     */
    public static Bitmap compressBitmapToLimit(Bitmap bitmap, CompressOptions compressParam) {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            int quality = compressParam.getQuality();
            // If the first encode at the configured quality fits, the original bitmap returns and
            // the options stay unchanged.
            bitmap.compress(compressParam.getFormat(), quality, os);
            // check size of byte array
            if (os.size() <= compressParam.getMaxFileSize()) {
                return bitmap;
            }
            quality -= 5;
            // Quality drops by 5 per pass until the bytes fit or quality falls below 0; from 100,
            // if 85 first fits, the loop exits with 80.
            while (os.size() > compressParam.getMaxFileSize() && quality >= 0) {
                os.reset();
                bitmap.compress(compressParam.getFormat(), quality, os);
                quality -= 5;
            }

            trackBitmap(bitmap);

            // Adding 5 back stores the last quality used, 85 in the example; the returned bitmap
            // is a new one decoded from those bytes, carrying the compression loss.
            compressParam.setQuality(quality + 5);
            bitmap = BitmapFactory.decodeByteArray(os.toByteArray(), 0, os.size());
        } finally {
            IoUtils.closeQuietly(os);
        }

        return bitmap;
    }

    private static void trackBitmap(Bitmap bitmap) {
        // Null and immutable bitmaps are not tracked.
        if (bitmap == null || !bitmap.isMutable()) {
            return;
        }
        final ImageCompressor instance = getInstance();
        instance.bitmapRefs.add(new WeakReference<>(bitmap));
    }

    /**
     * 填充默认值
     *
     * @param options 图片转换参数
     */
    private static CompressOptions withDefaults(CompressOptions options) {
        // The shared defaults get quality reset to 100, undoing any lowering by an earlier
        // compressBitmapToLimit call.
        if (options == null) {
            defaultOptions.setQuality(defaultQuality);
            return defaultOptions;
        } else {
            // Supplied options are filled in place; maxFileSize and autoRotate get no default, so
            // unset values mean no size limit and no rotation.
            if (options.getMaxWidth() <= 0) {
                options.setMaxWidth(defaultMaxWidth);
            }
            if (options.getFormat() == null) {
                options.setFormat(defaultFormat);
            }
            if (options.getQuality() <= 0) {
                options.setQuality(defaultQuality);
            }
            if (options.getFileNamer() == null) {
                options.setFileNamer(defaultFileNamer);
            }
            if (options.getTargetDir() == null) {
                options.setTargetDir(AppContext.getContext().getCacheDir());
            }
            if (options.getMaxPixels() <= 0) {
                options.setMaxPixels(defaultMaxFileSize);
            }
            return options;
        }
    }
}
