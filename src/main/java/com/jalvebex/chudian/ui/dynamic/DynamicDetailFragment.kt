/*
 * Shows one timeline post with its comments and lets the user like it, follow its creator, reply,
 * delete and copy comments, and open the owner's operation dialog. onCreate copies the arguments
 * into the presenter and into flags. onViewCreated builds the screen through setupViews, which
 * ends by handing the fragment to the presenter, then loads the first page of comments. The
 * presenter's comments list is shared with the adapter, so changes to it show only after a notify
 * call. The public bind, result and state methods take results from outside; refreshing,
 * firstLoad, creatorHeaderShown and pendingKeyboardHide carry view state between callbacks.
 */
package com.jalvebex.chudian.ui.dynamic

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputFilter
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.LoginChecker
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.bean.TimeLine
import com.jalvebex.chudian.bean.TimeLineComment
import com.jalvebex.chudian.bean.event.MessageEvent
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import com.jalvebex.chudian.common.widget.SubscribeButton
import com.jalvebex.chudian.widgets.timeline.TimeLineBottomBar

import kotlinx.android.synthetic.main.main_fragment_dynamics_detail.*

import tv.miroro.athena.ui.dialog.WordsCopyDialog
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.hermes.EmojiManager
import tv.miroro.hermes.view.CSEmojiTextView
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.toolkit.listener.TextWatcherAdapter
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.OnItemLongClickListener
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.OnRetryListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import tv.miroro.zues.widget.edittext.PastedEditText
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.kpswitch.util.KeyboardPanelHandler
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog
import tv.miroro.zues.widget.text.SpanMovementMethod
import tv.miroro.zues.widget.text.SpannableBuilder
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.NumberFormatter
import tv.miroro.zues.utils.ToastUtils

/**
 * Also acts as the click listener for the header, title bar, bottom bar and footer views, sending
 * each click on by view id in onClick.
 */
class DynamicDetailFragment : BaseFragment(), View.OnClickListener {

    /**
     * Built lazily on first use, which is in onCreate; its comments list is the same list the
     * comment adapter shows.
     */
    val presenter by lazy { DynamicDetailPresenter() }
    /**
     * Stays null until setupViews runs, so notifyCommentsChanged and onDeleteResult do nothing
     * before then.
     */
    private var commentAdapter: BaseRecyclerAdapter<TimeLineComment>? = null

    private var layoutManager: LinearLayoutManager? = null
    /**
     * Empty when no user is logged in; set only in onCreate, so the row delete icons and creator
     * checks use the user as of creation.
     */
    private var currentUserId = ""
    /**
     * True only from a pull-to-refresh until state 2 arrives in onEmptyEvent, which then ends the
     * refresh animation.
     */
    private var refreshing = false
    /**
     * While true, state 1 may blank the screen; the first state 2 clears it and the empty view's
     * reload listener sets it again.
     */
    private var firstLoad = true
    private var showKeyboardOnStart = false
    /**
     * Mirrors whether the small creator avatar, nickname and follow button in the title bar are
     * visible, so updateCreatorSection acts only on a change.
     */
    private var creatorHeaderShown = false
    /**
     * Set by the keyboard panel listener to whether the soft keyboard is showing; hidePanels hides
     * the keyboard only when it is true.
     */
    private var pendingKeyboardHide = false
    private var statusBarSetting = false

    private var subscribeButton: SubscribeButton? = null
    private var avatarView: FrescoThumbnailView? = null
    private var nicknameView: TextView? = null
    private var timeView: TextView? = null
    private var contentView: TextView? = null
    private var commentCountView: TextView? = null
    private var timeLineBottomBar: TimeLineBottomBar? = null

    private var footerView: View? = null

    /**
     * 9sp converted to pixels once, then passed to setEmojiText for every comment row.
     */
    private var avatarMargin: Int = 0

    /**
     * Attached in setupViews but detached in onDestroy, not onDestroyView.
     */
    private var keyboardLayoutListener: KeyboardPanelHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        val timeLineId = bundle?.getString(ARG_TIMELINE_ID)
        // The same id is passed for both targets.
        presenter.setTarget(timeLineId, timeLineId)
        showKeyboardOnStart = bundle?.getBoolean(ARG_SHOW_KEYBOARD) ?: false
        // A missing argument and a missing bundle both give false.
        statusBarSetting = bundle?.getBoolean(ARG_STATUS_BAR_SETTING, false) ?: false
        currentUserId = LoginManager.currentUser?.user?.uid ?: ""
        avatarMargin = IntentUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9f, activity).toInt()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_dynamics_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Offline, no request is made and the empty view shows state 3 at once.
        if (IntentUtils.isNetworkConnected()) {
            presenter.loadComments(true)
        } else {
            onEmptyEvent(3)
        }
        // Registered after setupViews so that onMessageEvent never runs before the views exist;
        // unregistered in onDestroyView.
        RxBus.register(this)
    }

    override fun onDestroyView() {
        RxBus.unregister(this)
        // Pairs with presenter.setValue(this) at the end of setupViews.
        presenter.clearValue()
        super.onDestroyView()
    }

    override fun onDestroy() {
        AppContext.release()
        KeyboardUtil.detachKeyboardListener(activity, keyboardLayoutListener)
        keyboardLayoutListener = null
        super.onDestroy()
    }

    /**
     * Maps load states to views: 1 blanks the screen on a first plain load, 2 shows the loaded
     * list with the collapsed bottom bar, 3 to 6 show the empty view in that state, 7 shows a
     * no-more-data toast and turns off load-more, 8 turns it back on. Any other value does
     * nothing.
     */
    override fun onEmptyEvent(state: Int) {
        when (state) {
            1 -> {
                // Skipped during a pull-to-refresh or after the first success, so a list already
                // on screen is never blanked.
                if (!refreshing && firstLoad) {
                    mRecyclerView.visibility = View.GONE
                    mBottom.visibility = View.GONE
                    mEmptyView.showView(1)
                    mIvMoreOperation.visibility = View.GONE
                }
            }
            2 -> {
                if (refreshing) {
                    // Ends the pull-to-refresh animation only if this load came from a
                    // pull-to-refresh.
                    mRecyclerView.completeRefresh()
                    refreshing = false
                }
                firstLoad = false
                mEmptyView.visibility = View.GONE
                mRecyclerView.visibility = View.VISIBLE
                mBottom.visibility = View.VISIBLE
                mLlBottomBar.visibility = View.VISIBLE
                // Also closes the reply editor, so every successful load leaves the like/comment
                // bar showing.
                mEditBar.visibility = View.GONE
                // Called on every success, whichever kind of load it was.
                mRecyclerView.onFinishLoadMore()
            }
            3, 4, 5, 6 -> {
                mRecyclerView.visibility = View.GONE
                mEmptyView.visibility = View.VISIBLE
                mBottom.visibility = View.GONE
                mEmptyView.showView(state)
            }
            7 -> {
                ToastUtils.showToast(activity, R.string.main_str_nomoredata)
                mRecyclerView.setHasMoreItems(false)
            }
            8 -> mRecyclerView.setHasMoreItems(true)
        }
    }

    /**
     * Extra work happens only for load-more results, which hide the load-more footer.
     */
    override fun handleResult(refresh: Boolean, errorCode: Int, message: String?) {
        super.handleResult(refresh, errorCode, message)
        if (!refresh) {
            mRecyclerView?.hideLoadMore()
        }
    }

    /**
     * Uses the synthetic view fields, so it must run after the layout is inflated; it is called
     * from onViewCreated.
     */
    fun setupViews() {
        back_icon.setOnClickListener(this)
        subscribe_btn_creator.setOnClickListener(this)
        mIvMoreOperation.setOnClickListener(this)

        mRecyclerView.setUpDefault()
        // A safe cast: with any other layout manager this is null, and the scroll listener then
        // reads position 0 and never finds a header view.
        layoutManager = mRecyclerView.innerRecyclerView.layoutManager as? LinearLayoutManager

        // The adapter is given presenter.comments directly, so presenter changes to that list only
        // appear after notifyCommentsChanged or onDeleteResult.
        commentAdapter = object : BaseRecyclerAdapter<TimeLineComment>(
            presenter.comments, R.layout.main_item_dynamics_comments,
            object : OnItemClickListener {
                override fun onChildClick(v: View?, position: Int) {
                    // Adapter positions count the header views; with one header, position 3 maps
                    // to comment index 2.
                    val commentPosition = position - mRecyclerView.headerViewCount
                    if (commentPosition >= 0 && commentPosition >= presenter.comments.size) {
                    }
                    val comment = presenter.comments[commentPosition]
                    when (v?.id) {
                        R.id.iv_avatar -> Navigator.openUserspace(context, comment.creator?.uid, null, null)
                        R.id.iv_delete -> {
                            // A logged-out user is sent to login and the click ends here.
                            if (!LoginChecker.checkLoginAndRedirect(activity, null)) return
                            val currentUser = LoginManager.currentUser
                            val timeLine = presenter.timeline
                            // Deleting is allowed to the post's creator or the comment's author;
                            // unlike the row's delete icon, this checks the user logged in now.
                            if (currentUser?.user?.uid == timeLine?.creator?.uid || comment.creator?.uid == currentUser?.user?.uid) {
                                SweetAlertDialog(activity)
                                    .setCancelClickListener(SweetAlertDialog.SweetAlertClickListener { popup ->
                                        popup.dismiss()
                                    })
                                    .setConfirmClickListener(SweetAlertDialog.SweetAlertClickListener { sweetAlert ->
                                        sweetAlert.dismissWithAnimation()
                                        // The captured index is handed to the presenter; the
                                        // adapter is updated later through onDeleteResult.
                                        presenter.deleteComment(commentPosition)
                                    })
                                    .setCancelText(getString(R.string.main_alert_cancel))
                                    .setConfirmText(getString(R.string.main_alert_confirm))
                                    .setContentText(getString(R.string.main_dynamics_comment_delete_alert))
                                    .apply {
                                        // The dialog is as wide as the screen minus the horizontal
                                        // alert margin on both sides, e.g. 1080 - 2 * 40 = 1000
                                        // px; with no activity the margin counts as 0.
                                        window?.setLayout(
                                            IntentUtils.getScreenSize(activity).x -
                                                2 * (activity?.resources?.getDimensionPixelSize(R.dimen.zues_alert_margin_h) ?: 0),
                                            ViewGroup.LayoutParams.WRAP_CONTENT)
                                        show()
                                    }
                            }
                        }
                        else -> {
                            // Any other registered child (the content text) makes that comment the
                            // reply target and opens the editor.
                            presenter.selectComment(commentPosition)
                            showEditBar()
                        }
                    }
                }
            },
            object : OnItemLongClickListener {
                // Only tv_content is registered for long clicks in convert, so v is that TextView;
                // returning true stops a plain click from firing too.
                override fun onItemLongClick(v: View?, position: Int): Boolean {
                    val commentPosition = position - mRecyclerView.headerViewCount
                    if (commentPosition >= presenter.comments.size) {
                    }
                    presenter.comments[commentPosition]
                    WordsCopyDialog.show(v as TextView, fragmentManager, resources, false, -1)
                    return true
                }
            }
        ) {
            // Binds one row: avatar, nickname with gender icon, time, emoji content, click targets
            // and the delete icon.
            override fun convert(holder: BaseRecyclerAdapter.BaseViewHolder, comment: TimeLineComment) {
                holder.loadImage(R.id.iv_avatar,
                    comment.creator?.avatar,
                    AvatarPlaceholder.placeholderRes(),
                    FrescoSizes.FrescoDefaults.DEFAULT_SIZE,
                    FrescoSizes.FrescoDefaults.DEFAULT_SIZE)
                    .setText(R.id.tv_nickname, comment.creator?.nickname)
                    .setText(R.id.tv_time, NumberFormatter.format(comment.createdTime ?: 0L))
                    .setClickListeners(R.id.iv_avatar, R.id.iv_delete, R.id.tv_content)
                    .setLongClickListeners(R.id.tv_content)

                (holder.findView(R.id.tv_nickname) as TextView)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        AvatarPlaceholder.forGender(comment.creator?.gender), 0)

                (holder.findView(R.id.tv_content) as CSEmojiTextView)
                    .setEmojiText(comment.comment, avatarMargin)

                val isFromCurrentUser = (currentUserId == comment.creator?.uid)
                // The same rule as the delete click: the post's creator or the comment's author,
                // but using the id taken in onCreate.
                holder.setVisible(currentUserId == presenter.timeline?.creator?.uid || isFromCurrentUser, R.id.iv_delete)
            }
        }.also { mRecyclerView.setAdapter(it) }

        mRecyclerView.setLoadMoreListener(object : OnLoadMoreListener {
            // false asks the presenter for the next page instead of a reload.
            override fun onLoadMore() = presenter.loadComments(false)
        })

        mRecyclerView.setPullToRefreshListener(object : OnRetryListener {
            override fun onRetry() {
                // Set before loading so that the following state 2 ends the refresh animation.
                refreshing = true
                presenter.loadComments(true)
            }
        })

        mEmptyView.setReloadListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Lets state 1 take over the screen again if the retry also finds nothing.
                firstLoad = true
                presenter.loadComments(true)
            }
        })

        // Inflated with the list as parent only for layout params; it is attached as a header
        // further below.
        val headerView = LayoutInflater.from(activity)
            .inflate(R.layout.main_header_dynamics_detail, mRecyclerView, false)

        // Header avatar clicks go to this fragment's onClick; row avatars use the same id but go
        // through the adapter's own listener.
        avatarView = headerView.findViewById<FrescoThumbnailView>(R.id.iv_avatar)?.apply { setOnClickListener(this@DynamicDetailFragment) }
        nicknameView = headerView.findViewById(R.id.tv_nickname)
        timeView = headerView.findViewById(R.id.tv_time)

        subscribeButton = headerView.findViewById<SubscribeButton>(R.id.subscribe_btn)?.apply { setOnClickListener(this@DynamicDetailFragment) }

        contentView = headerView.findViewById(R.id.tv_content)

        timeLineBottomBar = headerView.findViewById(R.id.rlTimeBar)

        // Long-pressing the post text opens the copy dialog and consumes the event.
        contentView?.setOnLongClickListener {
            WordsCopyDialog.show(contentView, fragmentManager, resources, false, -1)
            true
        }

        // How far the header must scroll off the top before the compact creator bar appears.
        val creatorTopOffset = IntentUtils.dp2px(activity, 65)
        mRecyclerView.innerRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // True once the header (position 0) is off screen, or its top is at least 65dp
                // above the list; at density 3 the limit is 195 px, so a top of -200 counts and
                // -100 does not.
                val willExceedTop = (layoutManager?.findFirstVisibleItemPosition() ?: 0) > 0 ||
                    (layoutManager?.findViewByPosition(0)?.let { view ->
                        Math.abs(view.top) >= creatorTopOffset && view.top < 0
                    } ?: false)
                // Called on every scroll; updateCreatorSection ignores repeats of the current
                // state.
                updateCreatorSection(willExceedTop)
            }
        })

        commentCountView = headerView.findViewById(R.id.tv_comment_count)

        // Added after all lookups, so the fields above point into the attached header.
        mRecyclerView.addHeaderView(headerView)

        // Shown below the list only while the post has no comments; see updateCommentFooter.
        footerView = LayoutInflater.from(activity)
            .inflate(R.layout.main_footer_dynamics_comment_empty, mRecyclerView, false)
        // Clicking it opens the reply editor through the footer_dynamics_empty branch in onClick.
        footerView?.setOnClickListener(this)

        // After a paste, the whole text is trimmed of characters at or below a space and parsed
        // again into emoji spans at the input's text size; setTextKeepState keeps the cursor and
        // selection.
        mEtInput.setListener(object : PastedEditText.PasteListener {
            override fun onPaste() {
                mEtInput.text!!.toString()
                    .trim { it <= ' ' }
                    .let { content ->
                        val spanned = EmojiManager.getInstance()
                            .parse(activity, content, mEtInput.textSize.toInt(), null)
                        mEtInput.setTextKeepState(spanned)
                    }
            }
        })

        // Caps input at 60 characters, the same limit the watcher below warns about.
        mEtInput.filters = arrayOf(InputFilter.LengthFilter(60))
        // Editor action 0x4 presses the send button; every action returns true, so all of them are
        // consumed.
        mEtInput.setOnEditorActionListener { _, actionId, _ ->
            if (0x4 == actionId) {
                mBtnSend.performClick()
            }
            true
        }
        mEtInput.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                // Send is enabled only for text that is not blank after trimming; with the
                // 60-character filter the warning fires only when the trimmed text is exactly 60
                // long.
                s.toString().trim { it <= ' ' }.let { content ->
                    if (AppContext.isEmpty(content)) {
                        mBtnSend.isEnabled = false
                    } else {
                        mBtnSend.isEnabled = true
                        if (content.length >= 60) {
                            ToastUtils.showToast(activity, getString(R.string.main_dynamics_comment_max_length_hint, 60))
                        }
                    }
                }
            }
        })

        // Ties the emoji panel to the keyboard; the callback keeps pendingKeyboardHide equal to
        // the keyboard's showing state.
        keyboardLayoutListener = KeyboardUtil.attachPanel(activity, mPannel, object : KeyboardUtil.KeyboardShowingListener {
            override fun onKeyboardShowing(isShowing: Boolean) {
                pendingKeyboardHide = isShowing
            }
        }, statusBarSetting)

        tv_comment.setOnClickListener(this)
        mLLLike.setOnClickListener(this)
        mBtnSend.setOnClickListener(this)

        // Done last so the presenter gets the fragment only once every view and listener is set.
        presenter.setValue(this)
    }

    /**
     * The more-operation icon shows only to the post's creator; for others it is hidden even
     * though its image is swapped.
     */
    private fun updateMoreOperation(timeLine: TimeLine?) {
        if (timeLine != null) {
            if (currentUserId == timeLine.creator?.uid) {
                mIvMoreOperation.visibility = View.VISIBLE
                mIvMoreOperation.setImageResource(R.drawable.main_title_view_more_operation)
            } else {
                mIvMoreOperation.visibility = View.GONE
                mIvMoreOperation.setImageResource(R.drawable.main_title_view_dynamics_report)
            }
        }
    }

    /**
     * A post with no creator, or no post at all, shows empty state 4 and binds nothing else.
     */
    fun bindTimeLine(timeLine: TimeLine?) {
        if (timeLine?.creator == null) {
            onEmptyEvent(4)
            return
        }
        updateMoreOperation(timeLine)

        avatarView?.loadViewIfNecessary(
            timeLine.creator?.avatar,
            AvatarPlaceholder.placeholderRes(),
            FrescoSizes.FrescoDefaults.DEFAULT_SIZE,
            FrescoSizes.FrescoDefaults.DEFAULT_SIZE)

        nicknameView?.text = timeLine.creator?.nickname
        nicknameView?.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            AvatarPlaceholder.forGender(timeLine?.creator?.gender), 0)

        // Formatted creation time, followed, when there is a distance, by a dot drawable and the
        // distance between single spaces.
        timeView?.text = SpannableBuilder().apply {
            append(NumberFormatter.format(timeLine.createdTime?.toLong() ?: 0L))
            if (!timeLine.distance.isNullOrEmpty()) {
                append(" ")
                appendDrawable(context, R.drawable.main_bg_grey_cicle_4dp)
                append(" ")
                append(timeLine.distance)
            }
        }

        // The header follow button is hidden on the viewer's own post.
        if (currentUserId == timeLine.creator?.uid) {
            subscribeButton?.visibility = View.GONE
        } else {
            updateSubscribeButtons(timeLine.isSubscribe)
        }

        // lines = 0 makes buildContentText return the full text with no truncation or more-text
        // link.
        if (!AppContext.isEmpty(timeLine.element?.content)) {
            contentView?.visibility = View.VISIBLE
            val contentText = SpannableBuilder().apply {
                append(buildContentText(
                    context = activity as Context,
                    dynamic = timeLine,
                    lines = 0,
                    emojiSize = IntentUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, activity).toInt()))
            }
            contentView?.text = contentText
            // Needed so clickable spans in the text respond to taps.
            contentView?.movementMethod = SpanMovementMethod.getInstance()
        } else {
            contentView?.visibility = View.GONE
        }

        timeLineBottomBar?.bindView(timeLine.element?.elements, timeLine.type, "", timeLine, "", false, true, 2)

        mBottom.visibility = View.VISIBLE
        mLlBottomBar.visibility = View.VISIBLE
        // Resets to the collapsed bar before the like and comment count are bound.
        mEditBar.visibility = View.GONE
        bindLikeState(timeLine)
        bindCommentCount(timeLine)

        // One-shot: posted so it runs after the layout pass, and the flag is cleared so later
        // rebinds do not reopen the keyboard.
        if (showKeyboardOnStart) {
            mEtInput.post {
                showEditBar()
                showKeyboardOnStart = false
            }
        }
    }

    /**
     * A positive reply count shows the formatted count and removes the empty-list footer; zero or
     * less shows the empty text and adds the footer.
     */
    fun bindCommentCount(timeLine: TimeLine?) {
        timeLine?.let {
            val replyCount = it.replyCount
            val countText = SpannableBuilder()
            if (replyCount > 0) {
                countText.append(getString(R.string.main_dynamics_header_comments, NumberFormatter.format(it.replyCount.toString())))
                updateCommentFooter(false)
            } else {
                countText.append(getString(R.string.main_dynamics_header_comments_empty))
                updateCommentFooter(true)
            }
            commentCountView?.text = countText
        }
    }

    // 添加/删除评论为空时的列表底部提示
    private fun updateCommentFooter(add: Boolean) {
        when (add) {
            // isFooterView guards stop the footer from being added twice or removed when absent;
            // if footerView is null an empty View is added in its place.
            true -> if (!mRecyclerView.isFooterView(footerView)) mRecyclerView.addFooterView(footerView ?: View(activity))
            else -> if (mRecyclerView.isFooterView(footerView)) mRecyclerView.removeFooterView(footerView)
        }
    }

    /**
     * Once liked (isUp not 0), the like button stops being clickable and shows the count;
     * otherwise it shows the plain like label.
     */
    fun bindLikeState(timeLine: TimeLine?) {
        timeLine?.let {
            when {
                it.isUp != 0 -> {
                    mIvLike.setImageResource(R.drawable.main_ic_liked)
                    mLLLike.isClickable = false
                    mTvLike.text = NumberFormatter.format(it.upCount.toString())
                }
                else -> {
                    mLLLike.isClickable = true
                    mIvLike.setImageResource(R.drawable.main_bg_like)
                    mTvLike.setText(R.string.main_str_like)
                }
            }
        }
    }

    fun notifyCommentsChanged() {
        commentAdapter?.notifyDataSetChanged()
    }

    /**
     * Sends clicks from all views that use this fragment as their listener, by view id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_icon -> activity?.finish()
            R.id.iv_avatar -> Navigator.openUserspace(context,
                presenter.timeline?.creator?.uid, null, null)
            R.id.footer_dynamics_empty -> showEditBar()
            R.id.tv_comment -> {
                // Passes -1 instead of a comment index, unlike a row click, then opens the editor.
                presenter.selectComment(-1)
                showEditBar()
            }
            R.id.subscribe_btn_creator, R.id.subscribe_btn -> {
                // isSubscribe == 0 follows the creator; any other value, null included, unfollows.
                if (presenter.timeline?.isSubscribe == 0) {
                    presenter.subscribe(presenter.timeline?.creator?.uid)
                } else {
                    presenter.unsubscribe(presenter.timeline?.creator?.uid)
                }
            }
            R.id.mLLLike -> {
                val timeLine = presenter.timeline
                // Likes only a post not yet liked; bindLikeState also makes the button unclickable
                // once liked.
                if (timeLine?.isUp == 0) {
                    presenter.like(presenter.timeline?.id)
                }
            }
            R.id.mBtnSend -> {
                // The text is sent untrimmed; whitespace-only input is stopped earlier by the
                // disabled send button.
                val content = mEtInput.text?.toString() ?: ""
                if (AppContext.isEmpty(content)) {
                    ToastUtils.showToast(activity, R.string.main_content_no_null)
                } else {
                    // A logged-out user is sent to login and nothing is sent.
                    if (LoginChecker.checkLoginAndRedirect(activity, null)) {
                        presenter.sendComment(content)
                    }
                }
            }
            R.id.mIvMoreOperation -> {
                val timeLine = presenter.timeline
                // Resets the presenter's operation state before a dialog is shown.
                presenter.resetOperation()
                timeLine?.let {
                    // Only the post's creator gets the operation dialog; for others the click does
                    // nothing.
                    if (currentUserId == it.creator?.uid) {
                        OperationDialogFragment.newInstance(OperationDialogFragment.defaultType, presenter.getTimelineId())
                            .show(childFragmentManager, "DynamicOperationDialog")
                    }
                }
            }
            R.id.ll_share -> {
            }
            else -> {}
        }
    }

    /**
     * An empty reply target gives the default comment hint; otherwise the hint names the reply
     * target.
     */
    fun setReplyHint(replyContent: String?) {
        if (AppContext.isEmpty(replyContent)) {
            mEtInput.setHint(R.string.main_str_send_comment_hint)
        } else {
            mEtInput.hint = getString(R.string.main_reply_hint, replyContent)
        }
    }

    /**
     * Shows the compact creator bar (avatar, nickname, follow button) when the header scrolls away
     * and hides all three when it returns; it does nothing when the state is unchanged or no post
     * is loaded.
     */
    private fun updateCreatorSection(show: Boolean) {
        if (show != creatorHeaderShown) {
            val timeLine = presenter.timeline
            if (show && timeLine != null) {
                creatorHeaderShown = true
                iv_creator_avator?.let {
                    it.visibility = View.VISIBLE
                    // Unlike the header avatar, this one uses the gender drawable as its
                    // placeholder.
                    it.loadViewIfNecessary(
                        timeLine.creator?.avatar,
                        AvatarPlaceholder.forGender(timeLine.creator?.gender),
                        FrescoSizes.FrescoDefaults.DEFAULT_SIZE,
                        FrescoSizes.FrescoDefaults.DEFAULT_SIZE)
                }
                if (LoginManager.currentUser?.user?.uid == timeLine.creator?.uid) {
                    subscribe_btn_creator?.visibility = View.GONE
                } else {
                    // Runs after creatorHeaderShown is set, so updateSubscribeButtons leaves the
                    // title-bar button visible.
                    updateSubscribeButtons(timeLine.isSubscribe)
                }

                tv_creator_nickname?.apply {
                    visibility = View.VISIBLE
                    text = timeLine.creator?.nickname
                }
            } else {
                creatorHeaderShown = false
                iv_creator_avator?.visibility = View.GONE
                tv_creator_nickname?.visibility = View.GONE
                subscribe_btn_creator?.visibility = View.GONE
            }
        }
    }

    /**
     * Swaps the like/comment bar for the input bar and raises the keyboard on the input.
     */
    private fun showEditBar() {
        mEditBar.visibility = View.VISIBLE
        mLlBottomBar.visibility = View.GONE
        KeyboardUtil.showKeyboard(mEtInput)
    }

    /**
     * With lines of 0 or less, or Integer.MAX_VALUE, the full content is used. Otherwise text over
     * 4 lines is cut to its first 4 and marked expandable, and text longer than lines characters
     * is cut to lines characters. Either cut adds the more text in yellow after the black body.
     * For "a\nb\nc\nd\ne" and lines = 3 the result is "a\nb" plus more.
     */
    private fun buildContentText(context: Context, dynamic: TimeLine?, lines: Int, emojiSize: Int): SpannableBuilder {
        return when (AppContext.isEmpty(dynamic?.element?.content)) {
            true -> SpannableBuilder()
            else -> {
                val expandedLines = if (lines <= 0 || lines >= Integer.MAX_VALUE) 0 else lines
                var expandable = false
                val content = when (expandedLines > 0) {
                    // dropLastWhile removes trailing empty pieces, so trailing newlines do not
                    // count toward the 4-line limit.
                    true -> dynamic?.element?.content?.split("\n".toRegex())
                        ?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                        ?.let {
                            if (it.size > 4) {
                                expandable = true
                                (0..3).fold(StringBuilder("")) { first, i ->
                                    when (i) {
                                        3 -> first.append(it[i])
                                        else -> first.append(it[i]).append("\n")
                                    }
                                }
                            } else {
                                StringBuilder(dynamic.element?.content ?: "")
                            }
                        } ?: StringBuilder(dynamic?.element?.content ?: "")
                    else -> StringBuilder(dynamic?.element?.content ?: "")
                }
                val expand = context.getString(R.string.main_str_more_text)
                val yellowColor = ContextCompat.getColor(context, R.color.cdc_yellow)
                val blackColor = ContextCompat.getColor(context, R.color.cdc_first_black)
                // True only when the limit is positive and shorter than the kept text; with 10
                // against the 7-char "a\nb\nc\nd" it is false, and the more text comes from
                // expandable.
                val needExpand = expandedLines in 1..(content.length - 1)
                SpannableBuilder().apply {
                    when (needExpand) {
                        true -> appendSpan(EmojiManager.getInstance()
                            .parse(context, content.substring(0, expandedLines), emojiSize, null),
                            ForegroundColorSpan(blackColor))
                            .appendSpan(expand, ForegroundColorSpan(yellowColor))
                        else -> {
                            appendSpan(EmojiManager.getInstance()
                                .parse(context, content.toString(), emojiSize, null),
                                ForegroundColorSpan(blackColor))
                            if (expandable) {
                                appendSpan(expand, ForegroundColorSpan(yellowColor))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * true clears the input and hides the panel and keyboard; false shows the given message, or
     * the default reply-failed text when it is missing.
     */
    fun setRefreshingState(refreshing: Boolean, message: String?) {
        when (refreshing) {
            true -> {
                mEtInput.setText("")
                mPannel.visibility = View.GONE
                KeyboardUtil.hideKeyboard(mEtInput)
            }
            else -> ToastUtils.showToast(activity, ResourceHelper.getStringOrDefault(message, R.string.main_str_reply_failed))
        }
    }

    /**
     * On success shows a toast and animates the removal at the given adapter position; on failure
     * shows the message or the default delete-failed text.
     */
    fun onDeleteResult(refresh: Boolean, position: Int, message: String?) {
        when (refresh) {
            true -> {
                ToastUtils.showToast(activity, R.string.main_dynamics_comment_delete_success)
                commentAdapter?.notifyItemRemoved(position)
            }
            else -> ToastUtils.showToast(activity, ResourceHelper.getStringOrDefault(message, R.string.main_dynamics_comment_delete_failture))
        }
    }

    /**
     * Back is consumed only when hidePanels closed something.
     */
    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return hidePanels()
        }
        return false
    }

    /**
     * Only a touch-down outside the input area, by isTouchInsideEdit's test, closes the panels.
     */
    override fun onMotionEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN && isTouchInsideEdit(ev)) {
            return hidePanels()
        }
        return false
    }

    /**
     * Returns false only when the input is visible and the touch is below the input's top in
     * window coordinates; in every other case, including a hidden input, it returns true.
     */
    private fun isTouchInsideEdit(event: MotionEvent): Boolean {
        if (mEtInput != null) {
            if (mEtInput.visibility == View.VISIBLE) {
                IntArray(2).let {
                    mEtInput.getLocationInWindow(it)
                    if (event.y > it[1]) return false
                }
            }
        }
        return true
    }

    /**
     * Closes the emoji panel and keyboard and reports whether any panel, the keyboard or the
     * editor was open. The swap back to the like/comment bar is always posted: 300 ms later when
     * the keyboard was hidden here, otherwise with no delay.
     */
    private fun hidePanels(): Boolean {
        var handled = false
        if (mPannel != null && mPannel.visibility == View.VISIBLE) {
            mPannel.visibility = View.GONE
            handled = true
        }
        var delayMills = 0L
        if (pendingKeyboardHide) {
            KeyboardUtil.hideKeyboard(mEtInput)
            delayMills = 300
            handled = true
        }
        if (mEditBar != null && mEditBar.visibility == View.VISIBLE) {
            handled = true
        }
        mLlBottomBar.postDelayed({
            mEditBar.visibility = View.GONE
            mLlBottomBar.visibility = View.VISIBLE
        }, delayMills)

        return handled
    }

    /**
     * Shows a toast and sets both follow buttons to the new state.
     */
    fun onSubscribeChanged(subscribed: Boolean) {
        when (subscribed) {
            true -> {
                ToastUtils.showToast(R.string.main_subscribe_success)
                updateSubscribeButtons(SubscribeButton.SUBSCRIBED)
            }
            else -> {
                ToastUtils.showToast(R.string.main_unsubscribe_success)
                updateSubscribeButtons(SubscribeButton.SUBSCRIBE)
            }
        }
    }

    /**
     * Updates the header and title-bar follow buttons together; the title-bar one stays hidden
     * unless the compact creator bar is showing.
     */
    private fun updateSubscribeButtons(type: Int) {
        subscribeButton?.showType(type)
        subscribe_btn_creator?.showType(type)
        if (!creatorHeaderShown) {
            subscribe_btn_creator.visibility = View.GONE
        }
    }

    /**
     * Closes the screen on a bus event whose what is 9 and whose payload is this post's id, unless
     * the activity is already finishing.
     */
    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        if (!isActivityFinishing() && event.what == 9) {
            val dynamicId = event.obj
            // Only a non-empty String equal to the presenter's timeline id counts, so events for
            // other posts are ignored.
            if (dynamicId is String && !dynamicId.isNullOrEmpty() && dynamicId == presenter.getTimelineId()) {
                activity?.finish()
            }
        }
    }

    companion object {
        private const val ARG_SHOW_KEYBOARD = "showKeyboard"
        private const val ARG_DATA_INFO = "dataInfo"
        /**
         * Read in onCreate and passed to the presenter as both targets.
         */
        private const val ARG_TIMELINE_ID = "timelineid"
        private const val ARG_STATUS_BAR_SETTING = "statusBarSetting"

        /**
         * param1 is stored as the timeline id. isFullscreen becomes the status-bar flag passed to
         * KeyboardUtil.attachPanel.
         */
        fun newInstance(param1: String?, dataInfo: String?, showKeyboard: Boolean, isFullscreen: Boolean): DynamicDetailFragment {
            val fragment = DynamicDetailFragment()
            val args = Bundle().apply {
                putString(ARG_TIMELINE_ID, param1)
                putString(ARG_DATA_INFO, dataInfo)
                putBoolean(ARG_SHOW_KEYBOARD, showKeyboard)
                putBoolean(ARG_STATUS_BAR_SETTING, isFullscreen)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
