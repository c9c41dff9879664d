/*
 * Extends the standard GSY player with a Fresco-loaded cover, a list mode read from the view_style
 * attribute, and a seek position applied once playback is prepared. The attribute constructor
 * reads viewMode first and then sets up emptyView, which in viewMode 1 is shown and reports taps
 * to an EmptyViewClickListener before the parent handles the click. The cover can only be made
 * visible through setViewShowState and is hidden directly in onSurfaceUpdated once frames arrive.
 * byStartedClick is set by screen toggles and seekbar drags and cleared in changeUiToNormal, and
 * it decides whether the playing states hide the bottom bar and the start button.
 */
package com.jalvebex.basic.player.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.facebook.drawee.drawable.ScalingUtils;
import com.jalvebex.basic.player.R;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import tv.miroro.zues.widget.fresco.FrescoSizes;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 视频播放器
 * 使用Fresco来加载封面
 */

public class SampleCoverVideo extends StandardGSYVideoPlayer {

    /**
     * Created in init and installed as the thumb view; the cover-loading and corner-radius methods
     * dereference it, so they depend on init having run.
     */
    private FrescoThumbnailView coverView;
    private Context context;
    /**
     * Recorded by loadCoverImage(String, int) and copied into the full-screen player in
     * startWindowFullscreen, so the new instance shows the same cover.
     */
    public String mCoverOriginUrl;//封面图片地址
    int mDefaultRes;//默认封面资源
    /**
     * Set by setPos and read in onPrepared, where it is used only when greater than 0; it is not
     * cleared after use.
     */
    private int seekPosition;//seek到的位置
    private String fid;//视频唯一ID
    private static final int[] textAttrs = new int[] {
            android.R.attr.textSize,
            android.R.attr.textColor
    };

    /**
     * This is the only constructor that reads view_style and sets up emptyView; readAttributes
     * must run first because initEmptyView branches on viewMode.
     */
    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        /**
         * 动态获取自定义属性
         */
        readAttributes(attrs);
        initEmptyView();
    }

    /**
     * Skips readAttributes and initEmptyView, so emptyView stays null here; onClick only inspects
     * the clicked view, not this field.
     */
    public SampleCoverVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        this.context = context;
    }

    public SampleCoverVideo(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Fired from onClick only when viewMode is 1, the tapped view is the visible emptyView and the
     * player is not full screen.
     */
    public EmptyViewClickListener emptyViewClick;
    public interface EmptyViewClickListener {
        void onEmptyViewClick();
    }
    public void setEmptyViewClick(EmptyViewClickListener click) {
        this.emptyViewClick = click;
    }

    private View emptyView;

    /*
     * 列表模式下显示emptyView，用于拦截点击
     */
    private void initEmptyView() {
        this.emptyView = findViewById(R.id.emptyView);
        // Routes taps on the overlay into this class's onClick, where list mode intercepts them
        // before the parent's handling.
        this.emptyView.setOnClickListener(this);
        if(viewMode == 1){
            emptyView.setVisibility(VISIBLE);
        }else{
            emptyView.setVisibility(GONE);
        }

        // Static call on GSYVideoType, followed by muting through the video manager, so players
        // built from XML start muted until setNeedMute(false) is called.
        GSYVideoType.setShowType(4);
        getGSYVideoManager().setNeedMute(true);
    }
    /**
     * 设置视频是否静音
     */
    public void setNeedMute(boolean need) {
        getGSYVideoManager().setNeedMute(need);

    }

    /*
    * 全屏时隐藏圆形播放按钮
    * */
    @Override
    protected void dealSon() {
        super.dealSon();
        // Looked up again after the parent has set up its views; the null check covers layouts
        // without circleView.
        mCircleCoverButton = findViewById(R.id.circleView);
        if (isIfCurrentIsFullscreen() && mCircleCoverButton != null) {
            mCircleCoverButton.setVisibility(View.GONE);
        }
    }

    /**
     * 点击处理
     *
     * @param v 当前 view
     */
    @Override
    public void onClick(View v) {
        //列表中播放要先提前拦截
        if(viewMode == 1){
            // Both the id and the visibility are checked, so the listener fires only while the
            // overlay is actually covering the player.
            if (v.getId() == R.id.emptyView && v.getVisibility() == View.VISIBLE) {
                if (!isIfCurrentIsFullscreen() && emptyViewClick != null) {
                    emptyViewClick.onEmptyViewClick();
                }
            }
        }
        // Runs in every mode and also after the list-mode callback, so the parent's normal click
        // handling is never skipped.
        super.onClick(v);
    }

    /**
     * 动态获取自定义属性
     *
     * @param attrs 属性
     */
    private void readAttributes(AttributeSet attrs) {
        context.obtainStyledAttributes(attrs, textAttrs).recycle();
        // 获取自定义属性  
        TypedArray a1 = context.obtainStyledAttributes(attrs, R.styleable.SampleCoverVideo);
        // Defaults to 0 when the attribute is absent, so list mode is entered only when view_style
        // is explicitly 1.
        viewMode = a1.getInteger(R.styleable.SampleCoverVideo_view_style, 0);
        a1.recycle();
        if(viewMode == 1) {
            // In list mode the circular button gets the home-style background.
            View view = findViewById(R.id.circleView);
            view.setBackgroundResource(R.drawable.player_video_cover_circle_home);
        }


    }

    @Override
    protected void init(Context context) {
        super.init(context);
        coverView = new FrescoThumbnailView(context);
        setThumbImageView(coverView);
        setThumbPlay(true);
        setNeedShowWifiTip(false);

        /*有关全屏按钮的动画*/
        setShowFullAnimation(true);

        setLooping(true);

        /*
        * 播放前显示封面
        * */
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1
                        || mCurrentState == CURRENT_STATE_NORMAL
                        || mCurrentState == CURRENT_STATE_ERROR)) {
            // The cover is shown while the state is -1, normal or error, that is before playback
            // starts or after a failure.
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }

        /*隐藏标题、返回和全屏按钮*/
        if (getTitleTextView() != null) {
            getTitleTextView().setVisibility(View.GONE);
        }
        if (getBackButton() != null) {
            getBackButton().setVisibility(View.GONE);
        }
        if (getFullscreenButton() != null) {
        	 getFullscreenButton().setVisibility(View.GONE);
        }

        /*通过回调获取播放器的准备，播放，停止等状态*/
        setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {

            }

            @Override
            public void onPrepared(String url, Object... objects) {
                // Applies the position stored by setPos once the source is ready; e.g.
                // setPos(15000) leads to seekTo(15000) on the next prepare, while 0 starts from
                // the beginning.
                if(seekPosition > 0){
                    seekTo(seekPosition);
                }
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {

            }

            @Override
            public void onClickStartError(String url, Object... objects) {

            }

            @Override
            public void onClickStop(String url, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickResume(String url, Object... objects) {

            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {

            }

            @Override
            public void onAutoComplete(String url, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {

            }

            @Override
            public void onPlayError(String url, Object... objects) {

            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {

            }

            @Override
            public void onClickBlank(String url, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {

            }
        });
    }

    /*
    * 设置所播放的视频URL地址和fid
    * */
    public void setUrl(String url, String fid) {
        // The fid is stored before setUp so that getFid already returns the new id while the new
        // source is being set up.
        this.fid = fid;
        this.setUp(url, true, "");
    }

    /**
     * 获取播放视频fid
     */
    @Override
    public String getFid(){
        return fid;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v,event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.player_cover_video_view;
    }

    public void setCornerRadius(float radiusTopLeft, float radiusTopRight, float radiusBottomRight, float radiusBottomLeft) {
        // Radii are passed unchanged in the order top-left, top-right, bottom-right, bottom-left.
        coverView.setCornerRadius(radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft);
    }
    /**
     * 本地封面设置
     */
    public void loadLocalCoverImage(String path, Drawable drawable) {
        // The placeholder is stretched with FIT_XY; this path does not update mCoverOriginUrl, so
        // startWindowFullscreen will not carry a local cover over.
        coverView.getHierarchy().setPlaceholderImage(drawable, ScalingUtils.ScaleType.FIT_XY);
        coverView.setVisibility(VISIBLE);
        coverView.loadLocalPath(path, 0, FrescoSizes.FrescoDefaults.DEFAULT_SIZE, FrescoSizes.FrescoDefaults.DEFAULT_SIZE);
    }

    /**
     * 设置封面图，drawable 为占位图
     */
    public void loadCoverImage(String url, Drawable drawable) {
        // The placeholder is set first and the load then goes through the URL overload with res 0,
        // which also records the URL for full-screen use.
        coverView.getHierarchy().setPlaceholderImage(drawable, ScalingUtils.ScaleType.FIT_XY);
        loadCoverImage(url, 0);
    }
    /**
     * 设置封面图
     * @param url 封面地址
     * @param res 默认图片
     */
    public void loadCoverImage(String url, int res) {
        this.mCoverOriginUrl = url;
        this.mDefaultRes = res;
        coverView.setVisibility(VISIBLE);
        coverView.loadViewIfNecessary(url, res, FrescoSizes.FrescoDefaults.DEFAULT_SIZE, FrescoSizes.FrescoDefaults.DEFAULT_SIZE);
    }

    public GSYBaseVideoPlayer startWindowFullscreen() {
        // Returns null when no context was stored, although every constructor stores one.
        if(context == null) return null;
        return startWindowFullscreen(context, true, true);
    }

    /**
     * 全屏时将封面图赋给全屏播放器
     */
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) super.startWindowFullscreen(context, actionBar, statusBar);

        /*
        * 设置封面图
        * */
        sampleCoverVideo.loadCoverImage(mCoverOriginUrl, mDefaultRes);

        return sampleCoverVideo;
    }

    /*小窗播放器去掉start按键*/
    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) super.showSmallVideo(size, actionBar, statusBar);
        // The button is hidden and the field is nulled, so the null check in updateStartImage
        // stops icon updates on the small player.
        sampleCoverVideo.mStartButton.setVisibility(GONE);
        sampleCoverVideo.mStartButton = null;
        return sampleCoverVideo;
    }

    /**
     * Set by screen toggles and seekbar drags and cleared in changeUiToNormal; while false, the
     * playing and buffering states keep the bottom bar and start button hidden.
     */
    protected boolean byStartedClick;//true: appear by clicking

    /**
     * 画面更新后隐藏封面
     */
    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            // Sets visibility on the view directly, because setViewShowState ignores any
            // non-VISIBLE value for the cover.
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置控件显示或隐藏逻辑，封面只允许被设为显示
     *
      */
    @Override
    protected void setViewShowState(View view, int visibility) {
        // The parent's state changes can therefore never hide the cover; only onSurfaceUpdated
        // hides it.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    protected void initFullUI(StandardGSYVideoPlayer gsyVideoPlayer) {
        super.initFullUI(gsyVideoPlayer);
    }

    /*点击屏幕切换控件显示，全屏锁屏时只显示锁屏按钮*/
    @Override
    protected void onClickUiToggle() {
        // With a locked full screen and locking enabled, only the lock button is shown; the parent
        // toggle is skipped and byStartedClick stays unchanged.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        byStartedClick = true;

        super.onClickUiToggle();
    }

    /*恢复常态时重置点击标记*/
    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        // Cleared so that the next playback reverts to auto-hiding the controls.
        byStartedClick = false;
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        Debuger.printfLog("Sample changeUiToPreparingShow");
        setViewShowState(mBottomContainer, INVISIBLE);
        /*全屏时隐藏start按键，半屏时显示*/
        if (isIfCurrentIsFullscreen()) {
            // The start button is hidden in full screen and kept visible in the inline player.
            setViewShowState(mStartButton, INVISIBLE);
        } else {
            setViewShowState(mStartButton, VISIBLE);
        }
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        Debuger.printfLog("Sample changeUiToPlayingBufferingShow");
        // If no toggle or drag happened, buffering keeps the controls hidden.
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        Debuger.printfLog("Sample changeUiToPlayingShow");
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
        /*全屏时隐藏start按键，半屏时显示*/
        if (isIfCurrentIsFullscreen()) {
            // This check runs after the byStartedClick block, so inline the start button ends up
            // VISIBLE even when byStartedClick is false; only the bottom bar stays hidden.
            setViewShowState(mStartButton, INVISIBLE);
        } else {
            setViewShowState(mStartButton, VISIBLE);
        }
    }

    /*暂停时隐藏底部控件*/
    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    /*准备完成开始播放时，隐藏底部控件并显示底部进度条*/
    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        Debuger.printfLog("Sample startAfterPrepared");
        setViewShowState(mBottomContainer, INVISIBLE);

        /*全屏时隐藏start按键，半屏时显示*/
        if (isIfCurrentIsFullscreen()) {
            setViewShowState(mStartButton, INVISIBLE);
        } else {
            setViewShowState(mStartButton, VISIBLE);
        }

        // After start, the thin bottom progress bar takes the place of the hidden bottom controls.
        setViewShowState(mBottomProgressBar, VISIBLE);
    }

    /*拖动进度条时标记为用户操作*/
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A drag counts as user interaction, so the playing states stop auto-hiding the controls
        // until changeUiToNormal.
        byStartedClick = true;
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();
    }

    @Override
    protected void updateStartImage() {
        if (mStartButton != null &&
                mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            // Playing shows no icon in list mode inline and the pause selector otherwise; error
            // shows the restart icon, state 3 the loading icon and every other state the play
            // selector.
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                if (viewMode == 1 && !isIfCurrentIsFullscreen()) {
                    imageView.setImageResource(0);
                }else {
                    imageView.setImageResource(R.drawable.player_pause_selector_home_video);
                }
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.player_play_restart_home_video);
            } else if (mCurrentState == 3) {
                imageView.setImageResource(R.drawable.player_play_loading_home_video);
            } else {
                imageView.setImageResource(R.drawable.player_play_selector_home_video);
            }

        }
    }
    /**
     *
     * 处理返回事件
     * @return true 为不走默认逻辑，false 为不处理走返回逻辑
     */
    public boolean dealBackKey() {
        //全屏
        if (isIfCurrentIsFullscreen()) {
            try{
                // The pause call is wrapped so that a failure still lets clearFullscreenLayout run
                // and the method return true.
                onVideoPause();
            }catch (Exception e){
                e.printStackTrace();
            }
            clearFullscreenLayout();
            // true tells the caller that the back press was consumed by leaving full screen.
            return true;
        }
        return false;
    }
    /**
     * seek到的位置
     */
    @Override
    public void setPos(int pos) {
        // Only stored here; it takes effect at the next onPrepared callback.
        this.seekPosition = pos;

    }
    /**
     * 重置状态
     */
    public void resetData() {
        // Resets fid, the player source, the stored cover URL and the default resource through the
        // same setters used for normal loads.
        setUrl("","");
        loadCoverImage("", 0);
    }
}
