/*
 * Full-screen photo pager with a page counter and an extra button that opens a dialog for the
 * picture on screen. initView inflates the layout once and must run before setAdapter,
 * setCurrentItem or setDownloadShow, which use the views it finds. picList supplies the total in
 * the "index/total" counter and the address for the button, while the adapter decides the pages.
 * currentIndex follows page changes so that the button acts on the visible picture. Back presses
 * go to an outside listener only while the view is shown.
 */
package tv.miroro.zues.widget.photoview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tv.miroro.zues.R;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.viewpager.KasViewPager;

public class PhotoViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private boolean inited = false;
    /**
     * Kept for the button handler, which casts it to FragmentActivity to show the dialog.
     */
    private Context context;
    private List<String> picList;
    /**
     * Updated by onPageSelected and setCurrentItem, and read when the extra button is pressed.
     */
    private int currentIndex = 0;
    private OnPicClickListener itemClickListener;
    private OnBackClickListener backClickListener;
    private KasViewPager viewPager;
    private View rootView;
    private TextView indexText;

    public PhotoViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PhotoViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detach the pager reference is null, so getCurrentItem returns 0 and getAdapter
        // returns null.
        super.onDetachedFromWindow();
        rootView = null;
        viewPager = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        // The counter shows only for two or more pictures; page index 2 of 5 reads "3/5".
        if (!AppContext.isEmpty(picList) && picList.size() > 1) {
            indexText.setVisibility(View.VISIBLE);
            indexText.setText((position + 1) + "/" + picList.size());
        } else {
            indexText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Guarded by inited, so a second call neither inflates again nor adds listeners twice; the
     * pager reports page changes to this class.
     */
    public void initView(Context context) {
        if (!inited) {
            inited = true;
            // Inflating with this view as root attaches the layout here and returns this view, so
            // the next lines set this view's own layout params to fill its parent.
            rootView = View.inflate(context, R.layout.zues_view_photoview, this);
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            viewPager = (KasViewPager) rootView.findViewById(R.id.vp_photoview);
            viewPager.addOnPageChangeListener(this);
            ImageView rightButton = (ImageView) rootView.findViewById(R.id.iv_extra);
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size check keeps a stale index from reading past the end of the list.
                    if (picList != null && picList.size() > currentIndex) {
                        String picUrl = picList.get(currentIndex);
                        // The outside listener hears of the press before the dialog opens; an
                        // empty address shows a failure toast instead of the dialog.
                        if (itemClickListener != null) {
                            itemClickListener.onPicClick(picUrl);
                        }
                        if (!AppContext.isEmpty(picUrl)) {
                            PicOperateDialog.newInstance(picUrl).show(((FragmentActivity) context).getSupportFragmentManager(), "picOperateDialog");
                        } else {
                            ToastUtils.showToast(PhotoViewPager.this.context, PhotoViewPager.this.context.getString(R.string.zues_str_download_fail));
                        }
                    }
                }
            });

            indexText = (TextView) rootView.findViewById(R.id.tv_pic_index);
        }
    }

    /**
     * Updates the counter directly instead of relying on onPageSelected.
     */
    public void setCurrentItem(int item) {
        currentIndex = item;
        viewPager.setCurrentItem(item);
        updateIndexText(item);
    }

    public int getCurrentItem() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    public PagerAdapter getAdapter() {
        if (viewPager != null) {
            return viewPager.getAdapter();
        }
        return null;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void setPicList(List<String> picList) {
        this.picList = picList;
    }


    /**
     * Returns true, meaning the press was handled, only when the view is shown and a back listener
     * is set.
     */
    public boolean onBackPressed() {
        boolean back = false;
        if (isShown()) {
            if (backClickListener != null) {
                backClickListener.onBack();
                back = true;
            }
        }
        return back;
    }

    /**
     * Follows the same visibility rule as onPageSelected.
     */
    private void updateIndexText(int index) {
        if (!AppContext.isEmpty(picList) && picList.size() > 1) {
            indexText.setVisibility(View.VISIBLE);
            indexText.setText((index + 1) + "/" + picList.size());
        } else {
            indexText.setVisibility(View.GONE);
        }
    }

    public void setItemClickListener(OnPicClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setBackClickListner(OnBackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    /**
     * Only hides the button: passing true does not show it again, and nothing happens before
     * initView.
     */
    public void setDownloadShow(boolean show) {
        if (!show) {
            if (rootView != null) {
                rootView.findViewById(R.id.iv_extra).setVisibility(View.GONE);
            }
        }
    }

    public interface OnBackClickListener {
        void onBack();
    }

    public interface OnPicClickListener {
        void onPicClick(String url);
    }
}
