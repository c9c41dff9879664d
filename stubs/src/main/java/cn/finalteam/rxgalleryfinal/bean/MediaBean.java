/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served): only the members the app calls. */
package cn.finalteam.rxgalleryfinal.bean;

import java.io.Serializable;

/** A picture of the device's media store. */
public class MediaBean implements Serializable {
    private long id;
    private String title;
    private String originalPath;
    private String mimeType;
    private long createDate;
    private int width;
    private int height;
    private long length;
    private String bucketDisplayName;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getOriginalPath() { return originalPath; }
    public void setOriginalPath(String originalPath) { this.originalPath = originalPath; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public long getLength() { return length; }
    public void setLength(long length) { this.length = length; }
    public String getBucketDisplayName() { return bucketDisplayName; }
    public void setBucketDisplayName(String bucketDisplayName) { this.bucketDisplayName = bucketDisplayName; }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaBean && originalPath != null && originalPath.equals(((MediaBean) o).originalPath);
    }

    @Override
    public int hashCode() {
        return originalPath == null ? 0 : originalPath.hashCode();
    }

    @Override
    public String toString() {
        return "MediaBean{" + originalPath + ", " + width + "x" + height + "}";
    }
}
