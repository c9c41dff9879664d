package tv.miroro.zues.widget.photoview.hugephoto;

import android.support.annotation.WorkerThread;

import com.facebook.b.b;
import com.facebook.b.c;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.i;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.miroro.internal.core.io.IoUtils;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.ImageFormatDetector;

public abstract class HugePhotoFileSubscriber extends b<com.facebook.common.references.a_2<PooledByteBuffer>> {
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
    public void d(c<com.facebook.common.references.a_2<PooledByteBuffer>> dataSource) {
        if (!done) {
            int current = (int) (dataSource.g() * 100);
            if (current != lastProgress) {
                this.lastProgress = current;
                onProgress(current);
            }
        }
    }

    @Override
    protected void e(c<com.facebook.common.references.a_2<PooledByteBuffer>> dataSource) {
        if (dataSource.b() && dataSource.d() != null) {
            i is = null;
            FileOutputStream os = null;
            try {
                is = new i(dataSource.d().a());
                com.facebook.d.c format = ImageFormatDetector.detect(is);
                if (format == com.facebook.d.c.a) {
                    file = new File(cacheDir, System.currentTimeMillis() + "");
                } else {
                    file = new File(cacheDir, System.currentTimeMillis() + "." + format.a());
                }
                os = new FileOutputStream(file);
                IoUtils.copy(is, os);
                done = true;
                if (format == com.facebook.d.b.c) {
                    onFileSaved(file, true);
                } else {
                    onFileSaved(file, false);
                }
            } catch (IOException e) {
                onError(e);
            } finally {
                IoUtils.closeQuietly();
                IoUtils.closeQuietly(os);
            }
        }
    }

    @Override
    protected void f(c<com.facebook.common.references.a_2<PooledByteBuffer>> dataSource) {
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
