/*
 * Chooses and starts the first fully visible video player in a RecyclerView once scrolling comes
 * to rest. The caller must keep the visible range current through setVisibleRange and pass scroll
 * state changes to onScrollStateChanged. When the list goes idle, updatePlayback first releases
 * the current player if its item has left the range or is partly hidden, saving its position in
 * VideoCacheManager. It then scans the visible items for a candidate. If that candidate needs
 * starting, it posts a delayed PlayRunnable on the shared Handler, which checks visibility again
 * and resumes from the cached position. currentPlayer and currentPlayPosition always change
 * together and record which player this helper owns.
 */
package com.jalvebex.chudian.widgets.timeline;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.chudian.R;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import tv.miroro.play.api.VideoCacheManager;

public class VideoAutoPlayHelper
{
    /**
     * When viewMode equals directMode (1), the view found by containerId is treated as the player
     * itself. Any other value looks for R.id.dyVideo inside a TimeLineBottomBar found by
     * containerId.
     */
    private static int directMode = 1;
    private static int groupedMode = 0;
    private GSYBaseVideoPlayer currentPlayer;
    /**
     * -1 means no player is owned; it is reset together with currentPlayer whenever that player is
     * released.
     */
    private int currentPlayPosition = -1;
    private PlayRunnable playRunnable;
    /**
     * Gives the list time to settle before starting, and PlayRunnable checks visibility again when
     * the delay ends.
     */
    private final long playDelayMillis = 400l;
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 0;
    private int visibleCount = 0;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the helper must
     * be built on a looper thread, normally the main thread; posted runnables run there.
     */
    private Handler handler = new Handler();
    private int containerId;
    private int bottomBarId;
    private int videoId;
    private int viewMode;

    public VideoAutoPlayHelper(int containerId, int bottomBarId, int videoId, int viewMode)
    {
        this.containerId = containerId;
        this.bottomBarId = bottomBarId;
        this.videoId = videoId;
        this.viewMode = viewMode;
    }

    /**
     * Only removes a start that is still queued; a player that has already started keeps playing.
     */
    public void cancelPendingPlay()
    {
        if (playRunnable != null && handler != null)
        {
            handler.removeCallbacks(playRunnable);
        }
    }

    /**
     * Only SCROLL_STATE_IDLE triggers a check, so dragging and flinging never switch players
     * midway.
     */
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        switch (newState)
        {
            case RecyclerView.SCROLL_STATE_IDLE:
            {
                updatePlayback(recyclerView);
            }
            break;
        }
    }

    /**
     * These values drive both the release test and the scan, which covers positions
     * firstVisiblePosition through firstVisiblePosition + visibleCount - 1; stale values make idle
     * checks use the wrong items.
     */
    public void setVisibleRange(RecyclerView recyclerView, int firstVisiblePosition, int lastVisiblePosition, int visibleCount)
    {
        this.firstVisiblePosition = firstVisiblePosition;
        this.lastVisiblePosition = lastVisiblePosition;
        this.visibleCount = visibleCount;

    }

    /**
     * Counts as fully visible only when the local visible rect starts at 0,0 and matches the
     * view's width and height. For example, a 300 px tall player with 100 px clipped at the top
     * gets rect.top 100 and returns false.
     */
    private boolean isPlayerFullyVisible(GSYBaseVideoPlayer player)
    {
        if (player.getVisibility() != View.VISIBLE) return false;
        Rect rect = new Rect();
        if (!player.getLocalVisibleRect(rect))
            return false;
        if (rect.left != 0 || rect.top != 0)
            return false;
        if (player.getWidth() != rect.right)
            return false;
        if (player.getHeight() != rect.bottom)
            return false;
        return true;
    }

    private void updatePlayback(RecyclerView recyclerView)
    {
        if (recyclerView != null && recyclerView != null)
        {
            TimelineItemFinder itemFinder = null;
            // Only a LinearLayoutManager provides positions for lookup, so other layout managers
            // leave itemFinder null.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
            {
                itemFinder = new TimelineItemFinder((LinearLayoutManager) recyclerView.getLayoutManager(), recyclerView);
            }
            //之前播放的视频已经....不可见状态了
            if (currentPlayPosition >= 0 && currentPlayer != null &&//当前有要播放的视频
                    (currentPlayPosition < firstVisiblePosition
                            || currentPlayPosition > lastVisiblePosition
                            || !isPlayerFullyVisible(currentPlayer)))
            {
                //保存播放进度并释放播放器
                VideoCacheManager.INSTANCE.savePosition(currentPlayer.getFid(),currentPlayer.getCurrentPositionWhenPlaying());
                // The position is saved before release so that PlayRunnable can later resume this
                // video through getPosition.
                currentPlayer.release();
                currentPlayer = null;
                currentPlayPosition = -1;

            }

            GSYBaseVideoPlayer itemToPlay = null;
            boolean needPlay = false;
            // The scan stops at the first item that yields a suitable player, so the topmost fully
            // visible video wins.
            for (int i = 0; i < this.visibleCount; i++)//存在可见的itemview
            {
                if (itemFinder.getItemView(this.firstVisiblePosition + i) != null)//这个view存在
                {
                    GSYBaseVideoPlayer player;
                    View needPlayView;
                    if (directMode == viewMode)
                    {
                        needPlayView = itemFinder.getItemView(this.firstVisiblePosition + i).findViewById(containerId);//找到视频container
                    } else
                    {
                        ViewGroup group = (ViewGroup) itemFinder.getItemView(this.firstVisiblePosition + i).findViewById(containerId);
                        if (group != null && group instanceof TimeLineBottomBar)
                        {
                            TimeLineBottomBar bottomBar = (TimeLineBottomBar) group;
                            needPlayView = bottomBar.findViewById(R.id.dyVideo);
                        } else
                        {
                            continue;
                        }
                    }
                    if (needPlayView == null || needPlayView.getVisibility() != View.VISIBLE || !(needPlayView instanceof GSYBaseVideoPlayer))
                        continue;//视频container不存在  或者不可见
                    player = (GSYBaseVideoPlayer) needPlayView;
                    Rect rect = new Rect();
                    player.getLocalVisibleRect(rect);
                    int height = player.getHeight();
                    // This checks only vertical clipping, so a player clipped at the side can
                    // still be picked; the full check runs in PlayRunnable.
                    if (rect.top != 0 || rect.bottom != height) continue;
                    //找到正在...播放的视频的视图
                    itemToPlay = player;
                    // Keeps the same player when it is found again, and only releases a different
                    // old one after saving its progress.
                    if (currentPlayer != null && currentPlayer != player)
                    {
                        VideoCacheManager.INSTANCE.savePosition(currentPlayer.getFid(),currentPlayer.getCurrentPositionWhenPlaying());
                        currentPlayer.release();
                    }
                    currentPlayer = player;
                    currentPlayPosition = firstVisiblePosition + i;
                    //状态0(普通)或7(出错)时需要开始播放
                    if (player.getCurrentPlayer().getCurrentState() == 0
                            || player.getCurrentPlayer().getCurrentState() == 7)
                    {
                        needPlay = true;
                    }

                    break;
                }
            }
            // When the chosen player is in any state other than 0 or 7, nothing is posted and it
            // carries on as it is.
            if (itemToPlay != null && needPlay)
            {
                // Cancels an earlier queued start so that only the latest candidate begins after
                // the delay.
                if (playRunnable != null)
                {
                    handler.removeCallbacks(playRunnable);
                }

                playRunnable = new PlayRunnable(itemToPlay);
                handler.postDelayed(playRunnable, this.playDelayMillis);
            }
        }
    }

    private class PlayRunnable implements Runnable
    {
        GSYBaseVideoPlayer player;

        public PlayRunnable(GSYBaseVideoPlayer player)
        {
            this.player = player;
        }

        @Override
        public void run()
        {
            // The list may have moved during the delay, so visibility is tested again; the player
            // then starts from the saved position for its fid.
            if (player != null && player != null && isPlayerFullyVisible(player))
            {
                player.setPos(VideoCacheManager.INSTANCE.getPosition(player.getFid()));
                startPlay(player, player.getContext());
            }
        }
    }

    private void startPlay(GSYBaseVideoPlayer videoItemView, Context context)
    {
        videoItemView.startPlayLogic();
    }
}
