/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served): only the members the app calls. */
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    PICASSO, GLIDE, UNIVERSAL, FRESCO
}
