/*
 * Gives one shared entry point for choosing media in chat. selectMedia opens the gallery preview
 * with the stored selection list and a limit of nine items, delivering results to the given
 * subscriber, while selectSingleMedia hands off to GalleryLauncher.takePhotoWithPermission with a
 * false flag and the callback.
 */
package tv.miroro.im.core.widget.keyboardpanel;

import android.app.Activity;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;

import java.util.LinkedList;

import tv.miroro.rxgalleryfinal.GalleryLauncher;
import tv.miroro.rxgalleryfinal.callback.SingleMediaCallback;

public class MediaPicker {

    /**
     * Upper bound passed to the gallery for multi-select.
     */
    private final int maxCount = 9;
    private LinkedList<MediaBean> selectedMedia = new LinkedList<>();
    private static MediaPicker instance = null;

    public static MediaPicker getInstance() {
        if (instance == null) {
            synchronized (MediaPicker.class) {
                if (instance == null) {
                    instance = new MediaPicker();
                }
            }
        }
        return instance;
    }

    public MediaPicker() {

    }


    public void selectMedia(Activity context, RxBusResultDisposable<cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent> resultSubscriber){
        GalleryLauncher.openImagePreview(context,selectedMedia,maxCount,resultSubscriber);
    }

    public void selectSingleMedia(Activity context, SingleMediaCallback cb){
        GalleryLauncher.takePhotoWithPermission(context,false,cb);
    }

}
