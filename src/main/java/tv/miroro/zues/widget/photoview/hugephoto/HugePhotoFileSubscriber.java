package tv.miroro.zues.widget.photoview.hugephoto;

import android.support.annotation.WorkerThread;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.miroro.internal.core.io.IoUtils;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.ImageFormatDetector;

public abstract class HugePhotoFileSubscriber extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {
    private File cacheDir;
    private File file;
    private int lastProgress = -1;
    private volatile boolean done;

    public HugePhotoFileSubscriber(File cacheDir) {
        if (!IoUtils.isValidDir(cacheDir)) {
            this.cacheDir = AppContext.get().getCacheDir();
        } else {
            this.cacheDir = cacheDir;
        }
    }

    @Override
    public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        if (!done) {
            int current = (int) (dataSource.getProgress() * 100);
            if (current != lastProgress) {
                this.lastProgress = current;
                onProgress(current);
            }
        }
    }

    @Override
    protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        CloseableReference<PooledByteBuffer> result = dataSource.isFinished() ? dataSource.getResult() : null;
        if (result != null) {
            PooledByteBufferInputStream is = null;
            FileOutputStream os = null;
            try {
                is = new PooledByteBufferInputStream(result.get());
                ImageFormat format = ImageFormatDetector.detect(is);
                if (format == ImageFormat.UNKNOWN) {
                    file = new File(cacheDir, System.currentTimeMillis() + "");
                } else {
                    file = new File(cacheDir, System.currentTimeMillis() + "." + format.getFileExtension());
                }
                os = new FileOutputStream(file);
                IoUtils.copy(is, os);
                done = true;
                if (format == DefaultImageFormats.GIF) {
                    onFileSaved(file, true);
                } else {
                    onFileSaved(file, false);
                }
            } catch (IOException e) {
                onError(e);
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(os);
                CloseableReference.closeSafely(result);
            }
        }
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        done = true;
        onError(new RuntimeException("onFailureImpl"));
    }

    /**
     * Реализуется в классе-наследнике и вызывается при изменении процента прогресса загрузки
     * <pre/>
     * Вызывается на рабочем потоке
     *
     * @param percent прогресс в процентах (от 0 до 100)
     */
    @WorkerThread
    protected abstract void onProgress(int percent);

    /**
     * Реализуется в классе-наследнике и вызывается когда файл с изображением был сохранён в папку кэша
     * <pre/>
     * Вызывается на рабочем потоке
     *
     * @param file  сохранённый файл
     * @param isGif флаг, отображающий имеем ли мы дело с gif-изображением
     */
    @WorkerThread
    protected abstract void onFileSaved(File file, boolean isGif);

    /**
     * Реализуется в классе-наследнике и вызывается в случае возникновения ошибки
     * <pre/>
     * Вызывается на рабочем потоке
     *
     * @param t исключение, содержащее описание возникшей ошибки
     */
    @WorkerThread
    protected abstract void onError(Throwable t);
}
