/*
 * Shows one timeline entry's attachments as either a photo grid or a single inline video, and
 * hides the whole bar when the list is null or empty. The constructor inflates the layout and
 * finds both children once, so bindView can be called again for each new entry. bindView clears
 * the previous choice and collects attachments by type. It then shows the grid if any picture
 * survived, otherwise the video if one has play URLs, and otherwise hides both children while the
 * bar stays visible. dealVideoLp sizes the video view from the screen width minus a dp gap and the
 * video's aspect ratio.
 */
package com.jalvebex.chudian.widgets.timeline

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.jalvebex.basic.player.video.SampleCoverVideo
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.TimeLine
import com.jalvebex.chudian.bean.TimeLineAttachment
import com.jalvebex.chudian.common.widget.AvatarPlaceholder

import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.IntentUtils

class TimeLineBottomBar : LinearLayout {

    /**
     * The first attachment with play URLs; only the first entry of its playUrls is used.
     */
    private var selectedVideoAttachment: TimeLineAttachment? = null
    private var photoWall: PhotoWall? = null
    private var videoView: SampleCoverVideo? = null
    /**
     * Reused across binds and cleared at the start of each bindView, so a reused bar never shows
     * the previous entry's pictures.
     */
    private val imageAttachments = ArrayList<TimeLineAttachment>()
    private var hostContext: Context? = null

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        hostContext = context
        LayoutInflater.from(hostContext).inflate(R.layout.main_widget_timeline_bottom_bar, this, true)
        photoWall = findViewById(R.id.photoWall)
        videoView = findViewById(R.id.dyVideo)
        photoWall?.setDisplayType(PhotoWall.DISPLAY_TYPE_NORMAL)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    fun bindView(list: List<TimeLineAttachment>?, type: String?, dataInfo: String, timeLine: TimeLine,
                 jsonInfo: String, isFullScreen: Boolean, autoPlay: Boolean, fromView: Int) {
        imageAttachments.clear()
        selectedVideoAttachment = null
        // The children are left as they were; only the bar itself is hidden.
        if (list == null || list.isEmpty()) {
            visibility = View.GONE
        } else {
            // Gap in dp that dealVideoLp takes off the screen width; fromView 2 uses the smaller
            // gap, which gives a wider video.
            val horizontalGap = if (fromView == 2) 40f else 68f
            visibility = View.VISIBLE
            // type "1": pictures, type "2": video
            if ("1" == type) {
                var size = list.size
                for (attach in 0 until size) {
                    // Attachments missing either the full or the thumbnail URL are skipped. If
                    // none remain, the hide branch runs instead.
                    if (list[attach].imageUrl.isNullOrEmpty() || list[attach].thumbImageUrl.isNullOrEmpty()) {
                        continue
                    }
                    imageAttachments.add(list[attach])
                }
            } else if ("2" == type) {
                val size = list.size
                // Only the first attachment with play URLs is chosen, and later ones are ignored.
                for (attach in 0 until size) {
                    if (!AppContext.isEmpty(list[attach].playUrls)) {
                        selectedVideoAttachment = list[attach]
                        break
                    }
                }
            }
            // Becomes 0 if there is no host context.
            val spacing = hostContext?.resources?.getDimensionPixelSize(R.dimen.main_photo_gallery_space) ?: 0
            if (!AppContext.isEmpty(imageAttachments)) {
                photoWall?.visibility = VISIBLE
                videoView?.visibility = GONE
                // The video is reset whenever pictures are shown, so a reused bar does not keep
                // the previous entry's video.
                videoView?.resetData()
                photoWall?.setShownFullScreen(isFullScreen)
                photoWall?.bindView(this, imageAttachments, spacing,
                        timeLine, jsonInfo)
            } else if (selectedVideoAttachment != null) {
                val videoW = selectedVideoAttachment?.playUrls?.get(0)?.width ?: 0
                val videoH = selectedVideoAttachment?.playUrls?.get(0)?.height ?: 0
                // Returning here skips the division by zero in dealVideoLp but also every
                // visibility change below, so both children keep their state from the previous
                // bind.
                if(videoH == 0 || videoW == 0) return
                dealVideoLp(videoW, videoH, videoView, horizontalGap, hostContext)
                // 视频
                videoView?.visibility = VISIBLE
                photoWall?.visibility = GONE
                val vurl = selectedVideoAttachment?.playUrls?.get(0)?.playUrl
                videoView?.setUrl(vurl, selectedVideoAttachment?.fid)
                videoView?.loadCoverImage(selectedVideoAttachment?.coverUrl, AvatarPlaceholder.coverPlaceholder())
                if (autoPlay) {
                    // Auto-play starts with sound on.
                    videoView?.setNeedMute(false)
                    videoView?.startPlayLogic()
                }
            } else {
                photoWall?.visibility = View.GONE
                videoView?.visibility = View.GONE
                videoView?.resetData()
            }
        }
    }

    /**
     * Example: screen 1080 px wide and a 68 dp gap that dp2px turns into 204 px gives 876 px of
     * width. A 1920x1080 video gets 876x492. A 720x1280 video gets a width of 700, and its height
     * of 1244 is capped to 933.
     */
    fun dealVideoLp(videoW: Int, videoH: Int, video: SampleCoverVideo?, padding: Float, context: Context?) {
        val displaySize = IntentUtils.getScreenSize(context)
        val showWidth: Int
        var showHeight: Int
        // Square videos take this branch and use the full width.
        if (videoW >= videoH) {
            showWidth = displaySize.x - IntentUtils.dp2px(context, padding)
            showHeight = (showWidth * videoH) / videoW
        } else {
            showWidth = ((displaySize.x - IntentUtils.dp2px(context, padding)) * 0.8).toInt()
            showHeight = (showWidth * videoH) / videoW
            // portrait video is capped at a 3:4 ratio
            val maxHeight = (showWidth * 4) / 3
            if (showHeight > maxHeight) {
                showHeight = maxHeight
            }
        }
        val lp = video?.layoutParams
        lp?.width = showWidth
        lp?.height = showHeight
        // Assigning the params back makes the view lay out again at the new size.
        video?.layoutParams = lp
    }
}
