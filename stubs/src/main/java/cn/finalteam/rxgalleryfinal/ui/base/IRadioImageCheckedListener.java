/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served): only the members the app calls. */
package cn.finalteam.rxgalleryfinal.ui.base;

/** Told of the cropped file of a radio pick with crop. */
public interface IRadioImageCheckedListener {
    /** t is the cropped picture's File. */
    void cropAfter(Object t);

    /** Whether the gallery closes after cropAfter. */
    boolean isActivityFinish();
}
