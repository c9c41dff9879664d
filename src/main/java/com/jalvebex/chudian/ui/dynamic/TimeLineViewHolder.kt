/*
 * Shows one TimeLine post in a list row and passes taps on its parts to a single listener. The
 * constructor looks up the child views once and registers this holder as the click handler for the
 * like, comment, content, avatar and subscribe views and the row container. bindData fills every
 * view from a TimeLine and stores it, so later taps report the item last bound, or null before the
 * first bind. updateLike and updateSubscribe change the like and subscribe views in place after an
 * action, without a full rebind.
 */
package com.jalvebex.chudian.ui.dynamic

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.TimeLine
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import com.jalvebex.chudian.common.widget.SubscribeButton
import com.jalvebex.chudian.widgets.timeline.TimeLineBottomBar
import tv.miroro.zues.utils.NumberFormatter
import tv.miroro.zues.widget.adapterview.OnViewClickListener
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.text.SpannableBuilder

class TimeLineViewHolder(private var context: Context?, view: View, itemClickListener: OnViewClickListener<TimeLine>?, private var showBottomBar: Boolean) : RecyclerView.ViewHolder(view), View.OnClickListener  {
    private var avatarView: FrescoThumbnailView? = null
    private var nicknameView: TextView? = null
    private var timeView: TextView? = null
    private var locationView: TextView? = null
    private var subscribeButton : SubscribeButton? = null
    private var contentView: TextView? = null
    private var likeView: TextView? = null
    private var commentView: TextView? = null
    private var bottomBar: TimeLineBottomBar? = null
    /**
     * One listener serves every registered view; onClick passes the tapped view so the receiver
     * can tell which part was hit.
     */
    private var itemClickListener: OnViewClickListener<TimeLine>? = null
    private var timeLine: TimeLine? = null
    init {
        avatarView = view.findViewById(R.id.ftvAvatar)
        nicknameView = view.findViewById(R.id.tvNickname)
        timeView = view.findViewById(R.id.tvTime)
        locationView = view.findViewById(R.id.tvLocation)
        subscribeButton = view.findViewById(R.id.subscribe)
        contentView = view.findViewById(R.id.tvContent)
        likeView = view.findViewById(R.id.tvLike)
        commentView = view.findViewById(R.id.tvComment)
        bottomBar = view.findViewById(R.id.rlTimeBar)

        likeView?.setOnClickListener(this)
        commentView?.setOnClickListener(this)
        contentView?.setOnClickListener(this)
        avatarView?.setOnClickListener(this)
        subscribeButton?.setOnClickListener(this)
        // The layout must contain llDyItem, because this lookup result is used without a null
        // check.
        view.findViewById<View>(R.id.llDyItem).setOnClickListener(this)
        this.itemClickListener = itemClickListener
    }

    fun bindData(timeLine: TimeLine) {
        this.timeLine = timeLine
        bottomBar?.bindView(timeLine.element?.elements, timeLine.type, "", timeLine, "", showBottomBar, false, 1)

        avatarView?.loadViewIfNecessary(timeLine.creator?.avatar, AvatarPlaceholder.forGender(timeLine.creator?.gender), ResourceHelper.dpToPx(45f), ResourceHelper.dpToPx(45f))
        // A missing createdTime falls back to 0L before formatting.
        timeView?.text = NumberFormatter.formatTime(timeLine.createdTime?.toLong() ?: 0L)
        val builder = SpannableBuilder()
        // The trailing space separates the name from the gender icon appended next.
        builder.append(timeLine.creator?.nickname + " ")
        // Any value other than "male", including null, gets the female icon.
        if(timeLine.creator?.gender == "male"){
            builder.appendDrawable(context, R.drawable.cdc_male_color, ResourceHelper.dpToPx(16f), ResourceHelper.dpToPx(16f))
        }else{
            builder.appendDrawable(context, R.drawable.cdc_female_color, ResourceHelper.dpToPx(16f), ResourceHelper.dpToPx(16f))
        }
        nicknameView?.text = builder
        // The else branches set VISIBLE explicitly because a recycled holder may still be hidden
        // from an earlier bind.
        if (timeLine.distance.isNullOrEmpty()){
            locationView?.visibility = View.GONE
        }else{
            locationView?.visibility = View.VISIBLE
            locationView?.text = timeLine.distance
        }
        if (timeLine.element?.content.isNullOrEmpty()){
            contentView?.visibility = View.GONE
        }else{
            contentView?.visibility = View.VISIBLE
            contentView?.text = timeLine.element?.content
        }
        // No subscribe button on the current user's own posts
        if (LoginManager.currentUser?.user?.uid == timeLine.creator?.uid) {
            // When the current user and the creator both have null uids, the comparison is also
            // true, so the button is hidden.
            subscribeButton?.visibility = View.GONE
        }else {
            subscribeButton?.visibility = View.VISIBLE
        }
        // Only 0 shows SUBSCRIBE; any other value, such as 1 or -1, shows SUBSCRIBED.
        if(timeLine.isSubscribe == 0){
            subscribeButton?.showType(SubscribeButton.SUBSCRIBE)
        }else{
            subscribeButton?.showType(SubscribeButton.SUBSCRIBED)
        }
        // A count of zero or less shows the localized label instead of a number; with a null
        // context the text is set to null.
        if (timeLine.upCount > 0)
            likeView?.text = NumberFormatter.format(timeLine.upCount.toString())
        else
            likeView?.text = context?.getString(R.string.main_str_like)
        // isUp sets both the text colour and the icon, so the two always change together on each
        // bind.
        if (timeLine.isUp == 0) {
            likeView?.setTextColor(Color.parseColor("#999999"))
            likeView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_bg_like, 0, 0, 0)
        } else {
            likeView?.setTextColor(Color.parseColor("#FF9B00"))
            likeView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_ic_liked, 0, 0, 0)
        }
        if (timeLine.replyCount > 0)
            commentView?.text = NumberFormatter.format(timeLine.replyCount.toString())
        else
            commentView?.text = context?.getString(R.string.main_str_comment)
    }

    override fun onClick(v: View?) {
        itemClickListener?.onItemClick(v, timeLine)
    }

    /**
     * Only the icon and the count change. The text colour and the stored TimeLine are left as they
     * are, so the next bindData shows whatever that TimeLine holds.
     */
    fun updateLike(count: Int) {
        likeView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_ic_liked, 0, 0, 0)
        likeView?.text = NumberFormatter.format(count.toString())
    }
    /**
     * Follows the same rule as bindData: 0 means not subscribed, and any other status means
     * subscribed.
     */
    fun updateSubscribe(status: Int) {
        if(status == 0){
            subscribeButton?.showType(SubscribeButton.SUBSCRIBE)
        }else{
            subscribeButton?.showType(SubscribeButton.SUBSCRIBED)
        }
    }
}
