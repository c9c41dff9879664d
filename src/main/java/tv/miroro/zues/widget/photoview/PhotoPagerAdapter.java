/*
 * Supplies one HugeImagePhotoView page per address in urls, each bound to the shared file and its
 * own address. Tapping a page asks the zoom animator to zoom out to that address's index in
 * picList, which serves as the position in the list the zoom returns to. setPrimaryItem records
 * the page in front for getCurrentView.
 */
package tv.miroro.zues.widget.photoview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;

import tv.miroro.zues.widget.photoview.hugephoto.HugeImagePhotoView;

public class PhotoPagerAdapter extends PagerAdapter {

    private ImageZoomAnimator zoomAnimator;
    private List<String> urls;
    private List<String> picList;
    private Context context;
    private File file;
    private HugeImagePhotoView currentView;

    public PhotoPagerAdapter(ImageZoomAnimator animator, Context context, List<String> urls, List<String> picList, File file) {
        this.zoomAnimator = animator;
        this.context = context;
        this.urls = urls;
        this.picList = picList;
        this.file = file;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return urls != null ? urls.size() : 0;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Every page this adapter creates is a HugeImagePhotoView, so the cast holds for its own
        // items.
        currentView = (HugeImagePhotoView) object;
    }

    public HugeImagePhotoView getCurrentView() {
        return currentView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        HugeImagePhotoView hugeImagePhotoView = new HugeImagePhotoView(context);
        hugeImagePhotoView.bindView(context, file, urls.get(position), null);
        container.addView(hugeImagePhotoView);
        hugeImagePhotoView.setViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf returns -1 when the address is not in picList, and returns the first
                // match when an address repeats.
                zoomAnimator.zoomOut(picList.indexOf(urls.get(position)));
            }
        });
        return hugeImagePhotoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page serves as its own key.
        return view == object;
    }
}
