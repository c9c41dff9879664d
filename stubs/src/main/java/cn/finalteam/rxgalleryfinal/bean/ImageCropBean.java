/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served): only the members the app calls. */
package cn.finalteam.rxgalleryfinal.bean;

/** A picked picture, with the path of its cropped copy when it was cropped. */
public class ImageCropBean extends MediaBean {
    private String cropPath;

    public String getCropPath() { return cropPath; }
    public void setCropPath(String cropPath) { this.cropPath = cropPath; }

    public void copyMediaBean(MediaBean bean) {
        setId(bean.getId());
        setTitle(bean.getTitle());
        setOriginalPath(bean.getOriginalPath());
        setMimeType(bean.getMimeType());
        setCreateDate(bean.getCreateDate());
        setWidth(bean.getWidth());
        setHeight(bean.getHeight());
        setLength(bean.getLength());
        setBucketDisplayName(bean.getBucketDisplayName());
    }
}
