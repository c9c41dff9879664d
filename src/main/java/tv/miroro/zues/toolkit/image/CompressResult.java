/*
 * Plain mutable carrier for a compression outcome: the payload, a Bitmap or a File in
 * ImageCompressor, its pixel width and height, and a format name that the Bitmap path leaves null.
 */
package tv.miroro.zues.toolkit.image;

/**
 * 图片压缩结果
 */
public class CompressResult<T> {
    private int width;
    private int height;
    private T data;
    private String mimeType;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
