/*
 * Mutable holder of image-compression settings, created through the nested builder and then read,
 * and in places rewritten, by ImageCompressor. Unset numeric fields start at zero or false and
 * unset objects at null; ImageCompressor's default-filling step replaces most of them before use.
 * The constructor copies every builder field unchanged, with no validation.
 */
package tv.miroro.zues.toolkit.image;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 图片压缩参数
 */
public class CompressOptions {
    /**
     * Cap in pixels on the shorter image side; ImageCompressor derives the decode sample size from
     * it.
     */
    private int maxWidth;
    private Bitmap.CompressFormat format;
    /**
     * Encoder quality passed to Bitmap.compress, nominally 0 to 100; the size-limit loop in
     * ImageCompressor writes lowered values back here.
     */
    private int quality;
    /**
     * When true, the bitmap is turned by the file's EXIF angle; it has no setter, so only the
     * builder sets it.
     */
    private boolean autoRotate;
    /**
     * Byte limit for the encoded image; zero or negative skips size-driven re-encoding. Also
     * settable only through the builder.
     */
    private long maxFileSize;
    private File targetDir;
    /**
     * Produces the output base name; the extension is appended separately.
     */
    private FileNamer fileNamer;
    /**
     * Upper bound on the decoded pixel count, used to raise the sample size further.
     */
    private long maxPixels;

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    Bitmap.CompressFormat getFormat() {
        return format;
    }

    public void setFormat(Bitmap.CompressFormat format) {
        this.format = format;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public File getTargetDir() {
        return targetDir;
    }

    public void setTargetDir(File targetDir) {
        this.targetDir = targetDir;
    }

    public FileNamer getFileNamer() {
        return fileNamer;
    }

    public void setFileNamer(FileNamer fileNamer) {
        this.fileNamer = fileNamer;
    }

    public long getMaxPixels() {
        return maxPixels;
    }

    public void setMaxPixels(long maxPixels) {
        this.maxPixels = maxPixels;
    }

    public CompressOptions(CompressOptionsBuilder builder) {
        this.maxWidth = builder.maxWidth;
        this.format = builder.format;
        this.quality = builder.quality;
        this.autoRotate = builder.autoRotate;
        this.maxFileSize = builder.maxFileSize;
        this.targetDir = builder.targetDir;
        this.fileNamer = builder.fileNamer;
        this.maxPixels = builder.maxPixels;
    }

    /**
     * Every with-method returns the same builder, so calls chain; fields never set keep Java
     * defaults until build.
     */
    public static class CompressOptionsBuilder {
        private int maxWidth;
        private Bitmap.CompressFormat format;
        private int quality;
        private boolean autoRotate;
        private long maxFileSize;
        private File targetDir;
        private FileNamer fileNamer;
        private long maxPixels;

        public CompressOptionsBuilder withMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public CompressOptionsBuilder withFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public CompressOptionsBuilder withQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public CompressOptionsBuilder withAutoRotate(boolean autoRotate) {
            this.autoRotate = autoRotate;
            return this;
        }

        public CompressOptionsBuilder withMaxFileSize(long maxFileSize) {
            this.maxFileSize = maxFileSize;
            return this;
        }

        public CompressOptionsBuilder withTargetDir(File targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public CompressOptionsBuilder withFileNamer(FileNamer fileNamer) {
            this.fileNamer = fileNamer;
            return this;
        }

        public CompressOptionsBuilder withMaxPixels(long maxPixels) {
            this.maxPixels = maxPixels;
            return this;
        }

        public CompressOptions build() {
            return new CompressOptions(this);
        }
    }
}
