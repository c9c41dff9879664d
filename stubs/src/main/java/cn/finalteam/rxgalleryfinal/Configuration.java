/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served): only the members the app calls. */
package cn.finalteam.rxgalleryfinal;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;

/** What the gallery screen is asked for. */
public class Configuration {
    boolean image = true;
    boolean radio = true;
    boolean crop;
    int maxSize = 1;
    ImageLoaderType imageLoaderType = ImageLoaderType.FRESCO;
    List<MediaBean> selectedList = new ArrayList<>();

    public boolean isImage() { return image; }
    public boolean isRadio() { return radio; }
    public boolean isCrop() { return crop; }
    public int getMaxSize() { return maxSize; }
    public List<MediaBean> getSelectedList() { return selectedList; }
    public ImageLoaderType getImageLoaderType() { return imageLoaderType; }
}
