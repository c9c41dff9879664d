/*
 * Stand-in for GSYVideoPlayer's base player view (com.shuyu.gsyvideoplayer), which is not served: a video player is a
 * renderer and a device. It inflates the layout the subclass names and finds its controls by the library's id names
 * (start, thumb, surface_container, layout_bottom, bottom_progressbar, progress, title, back, fullscreen, lock_screen),
 * walks the states NORMAL -> PREPAREING -> PLAYING <-> PAUSE -> AUTO_COMPLETE (or ERROR) over the media player that
 * GSYVideoManager opens, and moves to and from a full-screen copy of itself in the activity's content.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;
import com.shuyu.gsyvideoplayer.render.glrender.GSYVideoGLViewBaseRender;
import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public abstract class GSYBaseVideoPlayer extends FrameLayout implements GSYMediaPlayerListener, View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, IGSYSurfaceListener,
        MeasureHelper.MeasureFormVideoParamsListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1;
    protected String mUrl;
    protected boolean mLooping;
    protected boolean mThumbPlay;
    protected boolean mNeedShowWifiTip;
    protected boolean mShowFullAnimation;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;
    protected int viewMode;
    protected int mRotate;
    protected int mMode;
    protected float[] mMatrixGL;
    protected GSYVideoGLView.ShaderInterface mEffectFilter;
    protected GSYVideoGLViewBaseRender mRenderer;
    protected GSYRenderView mTextureView;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYBaseVideoPlayer mOriginPlayer;

    protected View mStartButton;
    protected View mThumbImageView;
    protected ViewGroup mThumbImageViewLayout;
    protected ViewGroup mTextureViewContainer;
    protected ViewGroup mBottomContainer;
    protected View mBottomProgressBar;
    protected SeekBar mProgressBar;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected View mLockScreen;
    protected View mCircleCoverButton;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The layout of the player's controls; 0 for none. */
    public int getLayoutId() {
        // Returns 0 in this stub, so nothing is inflated and every control looked up by id name
        // below stays null unless a subclass overrides it; in the library this method is abstract
        // and each player supplies its own layout.
        return 0;
    }

    protected void init(Context context) {
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this);
        }
        mStartButton = find("start");
        mThumbImageViewLayout = find("thumb");
        mTextureViewContainer = find("surface_container");
        mBottomContainer = find("layout_bottom");
        mBottomProgressBar = find("bottom_progressbar");
        mProgressBar = find("progress");
        mTitleTextView = find("title");
        mBackButton = find("back");
        mFullscreenButton = find("fullscreen");
        mLockScreen = find("lock_screen");
        for (View v : new View[]{mStartButton, mThumbImageViewLayout, mTextureViewContainer}) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        if (mProgressBar != null) {
            mProgressBar.setOnSeekBarChangeListener(this);
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    public void setThumbImageView(View view) {
        mThumbImageView = view;
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.removeAllViews();
            mThumbImageViewLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    public void setThumbPlay(boolean thumbPlay) {
        mThumbPlay = thumbPlay;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        // In this stub the flag is only stored and nothing reads it, so no mobile-network
        // confirmation is shown before playback, unlike the library.
        mNeedShowWifiTip = needShowWifiTip;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        // In this stub the flag is only stored, so entering and leaving full screen is never
        // animated, unlike the library, which animates the change when it is set.
        mShowFullAnimation = showFullAnimation;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** The fork's video id; a subclass keeps it. */
    public String getFid() {
        return null;
    }

    /** The fork's position to seek to once prepared; a subclass keeps it. */
    public void setPos(int pos) {
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /** The full-screen copy while one shows, else this player. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        View full = fullscreenView();
        return full instanceof GSYBaseVideoPlayer && full != this ? (GSYBaseVideoPlayer) full : this;
    }

    public void startPlayLogic() {
        GSYMediaPlayerListener before = getGSYVideoManager().listener();
        if (before != null && before != this) {
            before.onCompletion();
        }
        getGSYVideoManager().setListener(this);
        addTextureView();
        setStateAndUi(CURRENT_STATE_PREPAREING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl);
        }
        getGSYVideoManager().prepare(mUrl, this, this, this);
    }

    protected void addTextureView() {
        if (mTextureViewContainer == null) {
            return;
        }
        mTextureView = new GSYRenderView();
        mTextureView.addView(getContext(), mTextureViewContainer, mRotate, this, this, mEffectFilter, mMatrixGL,
                mRenderer, mMode);
    }

    private boolean playing() {
        return getGSYVideoManager().listener() == this && getGSYVideoManager().getPlayer() != null;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (mCurrentState == CURRENT_STATE_PREPAREING && playing()) {
            startAfterPrepared();
        }
    }

    public void startAfterPrepared() {
        getGSYVideoManager().getPlayer().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl);
        }
        onSurfaceUpdated(null);
    }

    public void seekTo(long position) {
        if (playing()) {
            getGSYVideoManager().getPlayer().seekTo(position);
        }
    }

    public int getCurrentPositionWhenPlaying() {
        boolean started = mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE;
        return started && playing() ? (int) getGSYVideoManager().getPlayer().getCurrentPosition() : 0;
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING && playing()) {
            getGSYVideoManager().getPlayer().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE && playing()) {
            getGSYVideoManager().getPlayer().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mLooping && playing()) {
            mp.seekTo(0);
            mp.start();
            return;
        }
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl);
        }
        return true;
    }

    /** Playback was released by the manager: back to the idle state. */
    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** The full-screen copy was closed: the player it came from takes over its state. */
    @Override
    public void onBackFullscreen() {
        if (mOriginPlayer != null) {
            getGSYVideoManager().setListener(mOriginPlayer);
            mOriginPlayer.setStateAndUi(mCurrentState);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onQuitFullscreen(mUrl);
            }
        }
    }

    public void release() {
        if (getGSYVideoManager().listener() == this) {
            GSYVideoManager.releaseAllVideos();
        } else {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            default:
                changeUiToNormal();
        }
        updateStartImage();
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void changeUiToNormal() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    protected void changeUiToPreparingShow() {
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    protected void changeUiToPlayingShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    protected void changeUiToPlayingBufferingShow() {
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    protected void changeUiToPauseShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    protected void changeUiToCompleteShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    protected void changeUiToCompleteClear() {
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    protected void changeUiToError() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    protected void updateStartImage() {
    }

    protected void onClickUiToggle() {
        if (mBottomContainer != null) {
            setViewShowState(mBottomContainer, mBottomContainer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
        }
    }

    /** Hook for the full-screen copy's own setup, run when it is shown. */
    protected void dealSon() {
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                onVideoPause();
            } else if (mCurrentState == CURRENT_STATE_PAUSE) {
                onVideoResume();
            } else {
                startPlayLogic();
            }
        } else if (v == mThumbImageViewLayout && mThumbPlay && mCurrentState != CURRENT_STATE_PLAYING) {
            startPlayLogic();
        } else if (v == mTextureViewContainer) {
            onClickUiToggle();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false in this stub, so no swipe gestures are handled, unlike the
        // library's control view, which seeks and changes volume and brightness from touch moves.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (playing()) {
            seekTo(getGSYVideoManager().getPlayer().getDuration() * seekBar.getProgress() / 100);
        }
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        return true;
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
    }

    @Override
    public int getCurrentVideoWidth() {
        return getGSYVideoManager().getPlayer() != null ? getGSYVideoManager().getPlayer().getVideoWidth() : 0;
    }

    @Override
    public int getCurrentVideoHeight() {
        return getGSYVideoManager().getPlayer() != null ? getGSYVideoManager().getPlayer().getVideoHeight() : 0;
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private View fullscreenView() {
        ViewGroup content = activity(getContext()).findViewById(Window.ID_ANDROID_CONTENT);
        return content.findViewById(GSYVideoManager.FULLSCREEN_ID);
    }

    private GSYBaseVideoPlayer copy(Context context, boolean full) {
        try {
            GSYBaseVideoPlayer copy = full
                    ? getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true)
                    : getClass().getConstructor(Context.class).newInstance(context);
            copy.mOriginPlayer = this;
            copy.mUrl = mUrl;
            copy.mLooping = mLooping;
            copy.mVideoAllCallBack = mVideoAllCallBack;
            if (getGSYVideoManager().listener() == this) {
                getGSYVideoManager().setListener(copy);
            }
            copy.setStateAndUi(mCurrentState);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows a full-screen copy of this player over the activity's content and hands it the playback. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // In this stub actionBar and statusBar are ignored, unlike the library, which hides the
        // action bar and the status bar as these flags say.
        ViewGroup content = activity(context).findViewById(Window.ID_ANDROID_CONTENT);
        clearFullscreenLayout();
        GSYBaseVideoPlayer full = copy(context, true);
        full.setId(GSYVideoManager.FULLSCREEN_ID);
        content.addView(full, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        full.dealSon();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl);
        }
        return full;
    }

    /** Shows a small copy of this player of the given size over the activity's content. */
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        ViewGroup content = activity(getContext()).findViewById(Window.ID_ANDROID_CONTENT);
        GSYBaseVideoPlayer small = copy(getContext(), false);
        // In this stub actionBar and statusBar are ignored here as well, unlike the library, which
        // takes them into account when placing the small window.
        content.addView(small, size.x, size.y);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterSmallWidget(mUrl);
        }
        return small;
    }

    /** Closes the full-screen copy, if one shows; the player it came from takes the playback back. */
    public void clearFullscreenLayout() {
        View full = fullscreenView();
        if (full != null) {
            ((ViewGroup) full.getParent()).removeView(full);
            ((GSYBaseVideoPlayer) full).onBackFullscreen();
        }
    }
}
