/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served): only the members the app calls. */
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBus;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.BaseResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.activity.MediaActivity;

/**
 * Builder that opens the gallery screen (MediaActivity). The subscriber gets an
 * ImageRadioResultEvent (radio) or an ImageMultipleResultEvent (multiple) when the user picks.
 */
public class RxGalleryFinal {
    private static Configuration current;

    private final Context context;
    private final Configuration configuration = new Configuration();
    private RxBusResultDisposable<? extends BaseResultEvent> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    public static Configuration currentConfiguration() {
        return current;
    }

    public RxGalleryFinal image() {
        configuration.image = true;
        return this;
    }

    public RxGalleryFinal video() {
        configuration.image = false;
        return this;
    }

    public RxGalleryFinal radio() {
        configuration.radio = true;
        configuration.maxSize = 1;
        return this;
    }

    public RxGalleryFinal multiple() {
        configuration.radio = false;
        return this;
    }

    public RxGalleryFinal crop() {
        return crop(true);
    }

    public RxGalleryFinal crop(boolean crop) {
        configuration.crop = crop;
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        configuration.maxSize = maxSize;
        return this;
    }

    public RxGalleryFinal selected(List<MediaBean> list) {
        configuration.selectedList = list;
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        configuration.imageLoaderType = type;
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<? extends BaseResultEvent> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void openGallery() {
        RxBus.getDefault().clear();
        if (subscriber != null) {
            Class<? extends BaseResultEvent> type = configuration.radio ? ImageRadioResultEvent.class : ImageMultipleResultEvent.class;
            RxBus.getDefault().toObservable((Class<BaseResultEvent>) type)
                    .subscribe((RxBusResultDisposable<BaseResultEvent>) subscriber);
            RxBus.getDefault().add(subscriber);
        }
        // In this stub the gallery screen gets its settings only through this static field, read
        // back with currentConfiguration(), unlike the library, which passes the Configuration to
        // MediaActivity as an intent extra; a later openGallery call replaces it before an earlier
        // screen reads it.
        current = configuration;
        Intent intent = new Intent(context, MediaActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
