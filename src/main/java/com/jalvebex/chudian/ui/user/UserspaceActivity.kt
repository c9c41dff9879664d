/*
 * Shows a user's profile page: a media gallery, profile details, skill cards, recent posts and
 * reviews, all in one review list whose header holds everything except the review rows. onCreate
 * builds a UserspacePresenter from the intent extras, wires the views and calls refresh. The
 * presenter then calls back into the public update methods (updateUsespaceUI, updateDynamicsUI,
 * updateCommonetUI, commentLoadMoreFailed, subscribeResult, showStatus), which read lists the
 * presenter owns. Bus events received between register in onCreate and unregister in onDestroy
 * patch the header in place or trigger a refresh. galleryMode, selectedSkill and scrollOffset are
 * shared between the gallery, skill pager and scroll handling.
 */
package com.jalvebex.chudian.ui.user

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.jalvebex.chudian.DeepLinkManager
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.GalleryImageItem
import com.jalvebex.chudian.bean.GalleryVideoItem
import com.jalvebex.chudian.bean.UserspaceBean
import com.jalvebex.chudian.bean.event.MessageEvent
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.StoragePaths
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.common.message.Message2
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import com.jalvebex.chudian.widgets.userspace.Gallery
import com.jalvebex.chudian.widgets.userspace.UserSkillView
import com.jalvebex.chudian.widgets.userspace.VoiceView

import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.basis.router.Router
import tv.miroro.play.api.VoiceManager
import tv.miroro.play.data.bean.OrderEvaluation
import tv.miroro.play.data.bean.ProductBean
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.AppContext as CollectionUtils
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.NumberFormatter
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.utils.systemBar.StatusBarUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.NonScrollableLayoutManager
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.photoview.ImageZoomAnimator
import tv.miroro.zues.widget.photoview.PhotoPagerAdapter
import tv.miroro.zues.widget.photoview.PhotoViewPager
import tv.miroro.zues.widget.sticky.PagerSlidingTabStrip
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog
import tv.miroro.zues.widget.text.SpannableBuilder

class UserspaceActivity : BaseActivity(), View.OnClickListener {
    companion object {

        const val REQUEST_SCREEN_CHANGE = 100
        /**
         * Marker string the dynamics adapter compares each item against; a matching item is drawn
         * as a "more" tile instead of an image.
         */
        const val DYNAMICS_MORE = "dynamics_more"
    }

    //comment header
    private var ratingTextView: TextView? = null
    private var tagsLayout: FlexboxLayout? = null
    private var gallery: Gallery? = null

    //comment
    private var commentAdapter: BaseRecyclerAdapter<OrderEvaluation>? = null
    private var layoutManager: NonScrollableLayoutManager? = null
    /**
     * Running sum of vertical scroll deltas. It decides whether the top title bar shows, and
     * setGalleryMode resets it to 0 when it jumps the list back to the top.
     */
    private var scrollOffset: Int = 0
    /**
     * Width and height of the separator dot drawn between fields of a review's top line.
     */
    private var dotSize: Int = ResourceHelper.dpToPx(4f)

    //skills
    private var skillAdapter: SkillPagerAdapter? = null
    /**
     * Index into presenter.productList of the skill page the user is on. It picks the product to
     * book, the feedback data sent with chat or booking, and the fallback gallery cover.
     */
    private var selectedSkill = 0
    private var photoViewer: ImageZoomAnimator? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    private var presenter: UserspacePresenter? = null
    private val params: MutableMap<String, Any> = HashMap()
    /**
     * Set by setStatusBar. When true, content draws under a transparent status bar, so the gallery
     * top margin and the expanded gallery height must allow for the status bar themselves.
     */
    private var isFullScreen = false
    /**
     * Takes 2 or 1. In mode 2 the gallery is a square the width of the display and the list
     * scrolls. In mode 1 it fills the screen and list scrolling is off. Back and gallery taps
     * switch between the two.
     */
    private var galleryMode = 2


    init {
        // These params go to every checkLoginAndRedirect call on this screen.
        params["_fromView"] = "6"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing uid extra becomes an empty string, so only the emptiness check below has to
        // handle it.
        val uid = intent.getStringExtra("uid") ?: ""
        if (uid.isEmpty()) {
            finish()
        }
        val gameMateId = intent.getStringExtra("gameMateId")
        val dataInfo = intent.getStringExtra("dataInfo")

        // The presenter has to exist before setupCommentList, because the comment adapter is built
        // over presenter.orderEvaluations.
        presenter = UserspacePresenter(uid, gameMateId, dataInfo)
        setContentView(R.layout.main_activity_user_space)

        // Links the presenter to this activity; clearValue in onDestroy undoes this.
        presenter?.setValue(this)
        findViewById<ImageView>(R.id.ivTopBack)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivTopEditUserInfo)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvTopSubscribe)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvChat).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBookOrder).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivPostDynamics).setOnClickListener(this)
        // The comment list must be set up before setupHeader, which adds its header and footer
        // views to that list.
        setupCommentList()
        setupHeader()
        findViewById<EmptyLoadingView>(R.id.emptyLoadView).setReloadListener(View.OnClickListener { presenter?.refresh() })

        // Subscribing here lets onChudianEvent and onMessageEvent receive bus events until
        // onDestroy unregisters.
        RxBus.register(this)

        // The first load runs only after every view and listener exists, so presenter callbacks
        // always find the views they update.
        presenter?.refresh()
    }

    @SuppressLint("NewApi")
    override fun setStatusBar(): Int {
        // On API 21+ and when DeepLinkManager.isNetworkReady is false, the window draws behind a
        // transparent status bar. In every other case the normal status bar stays and isFullScreen
        // is false.
        if (Build.VERSION.SDK_INT >= 21 && !DeepLinkManager.isNetworkReady) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
            isFullScreen = true
        } else {
            isFullScreen = false
        }
        return 0
    }

    override fun onResume() {
        super.onResume()
        // Resumes gallery video that onPause stopped.
        gallery?.resumePlayVideo()
    }

    override fun onPause() {
        gallery?.stopPlayVideo()
        // Stops any playing voice clip so it doesn't keep sounding while the screen is hidden.
        VoiceManager.instance.release()
        super.onPause()
    }

    override fun onDestroy() {
        VoiceManager.instance.release()
        gallery?.stopPlayVideo()
        RxBus.unregister(this)
        presenter?.clearValue()
        super.onDestroy()
    }

    /**
     * Status 1 and statuses 3 to 6 hide the list, the bottom action bar and the post button.
     * Status 2 only makes the list visible again and leaves the bottom controls as they were. Each
     * status is also passed on to the empty/loading view.
     */
    override fun showStatus(pageStatus: Int) {
        when (pageStatus) {
            1 -> {
                findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.visibility = View.GONE
                findViewById<EmptyLoadingView>(R.id.emptyLoadView)?.showView(pageStatus)
                findViewById<RelativeLayout>(R.id.llBottomBtn)?.visibility = View.GONE
                findViewById<ImageView>(R.id.ivPostDynamics)?.visibility = View.GONE
            }
            2 -> {
                findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.visibility = View.VISIBLE
                findViewById<EmptyLoadingView>(R.id.emptyLoadView)?.showView(pageStatus)
            }
            3, 4, 5, 6 -> {
                findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.visibility = View.GONE
                findViewById<EmptyLoadingView>(R.id.emptyLoadView)?.showView(pageStatus)
                findViewById<RelativeLayout>(R.id.llBottomBtn)?.visibility = View.GONE
                findViewById<ImageView>(R.id.ivPostDynamics)?.visibility = View.GONE
            }
        }
    }

    /**
     * The photo pager gets the first chance at any key, not only Back. Then Back in gallery mode 1
     * drops to mode 2 instead of leaving. Anything else falls through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var handled = false
        if (findViewById<PhotoViewPager>(R.id.expand_image)?.onBackPressed() ?: false) {
            handled = true
        } else if (keyCode == KeyEvent.KEYCODE_BACK && galleryMode == 1) {
            setGalleryMode(2)
            handled = true
        } else {
            handled = super.onKeyDown(keyCode, event)
        }
        return handled
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivTopBack -> finish()
            R.id.tvTopSubscribe, R.id.tvSubscribe -> {
                // Every action in this branch first requires login; the params carry this screen's
                // origin value.
                if (AppInitializer.checkLoginAndRedirect(this, params)) {
                    val user = presenter?.userspaceBean
                    if (null != user) {
                        // Unsubscribing asks for confirmation first, and toggleSubscribe runs only
                        // on confirm. Subscribing toggles at once. If userspaceBean hasn't loaded
                        // yet, the tap does nothing.
                        if (user.isSubscriber) {
                            SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setCancelClickListener(DismissDialogListener).setConfirmClickListener(SweetAlertDialog.SweetAlertClickListener { sweetAlertDialog ->
                                presenter?.toggleSubscribe()
                                sweetAlertDialog.dismiss()
                            }).setCancelText(getString(R.string.main_alert_cancel)).setConfirmText(getString(R.string.main_alert_confirm)).setTitleText(getString(R.string.main_unsubscribe_hint)).show()
                        } else {
                            presenter?.toggleSubscribe()
                        }
                    }
                }
            }
            R.id.ivPostDynamics -> Navigator.openPublishDynamic(this)
            R.id.ivTopEditUserInfo -> Navigator.openUserProfile(this)
            tv.miroro.play.R.id.tvChat -> {
                if (AppInitializer.checkLoginAndRedirect(this, params)) {
                    val user = presenter?.userspaceBean?.user
                    val loginService = Router.getInstance().get(MineRouteService::class.java)
                    // Opens a chat with the viewed user through the router's MineRouteService,
                    // then tells the presenter which skill was selected when the chat began.
                    loginService?.startChat(this@UserspaceActivity, presenter?.uid, user?.nickname, user?.avatar,
                            user?.gender, null, null)
                    presenter?.submitImFeedback(selectedSkill)
                }
            }
            R.id.tvManageSkill -> if (AppInitializer.checkLoginAndRedirect(this, params)) {
                val loginService = Router.getInstance().get(MineRouteService::class.java)
                loginService?.openSkillManage(this)
            }
            R.id.tvBookOrder -> {
                val skills = presenter?.productList
                // The bounds check guards against a stale selectedSkill after the product list
                // changes. For example, with 2 products and selectedSkill 2 the tap is ignored.
                if (skills != null && selectedSkill >= 0 && selectedSkill < skills.size) {
                    val product = skills[selectedSkill]
                    // The product gets the viewed user attached as its gamemate before it is
                    // handed to the booking screen.
                    product.gamemate = presenter?.userspaceBean?.user
                    Navigator.openBookOrder(this, product, presenter?.buildFeedbackOrderJson(selectedSkill))
                }
            }
        }
    }

    @Subscribe
    fun onChudianEvent(event: Message2) {
        // Events that arrive while the activity is closing are dropped so no views are touched.
        if (isFinishing) {
            return
        }
        when (event.what) {
            // Events 1 and 2 rebuild the whole page and keep the current skill page.
            1, 2 -> presenter?.refreshUserspaceUI(selectedSkill)
            else -> {
            }
        }
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        if (isFinishing) {
            return
        }
        when (event.what) {
            1 -> {
                // This test passes only when isSelf is true. True becomes false, so the check
                // fails and the code goes on. False becomes true and null stays null, and both
                // differ from false, so the method returns. The same guard keeps cases 2 to 4 to
                // the user's own page.
                if (presenter?.isSelf?.not() != false) {
                    return
                }
                val userspace = presenter?.userspaceBean ?: return
                val user = userspace.user
                if (user != null) {
                    // A non-String payload clears the stored avatar to null.
                    user.avatar = if (event.obj is String) event.obj as String else null
                }
                val skills = presenter?.productList
                // The gallery is rebuilt only when there are no skills, because only then can its
                // fallback image be the avatar.
                if (skills.isNullOrEmpty()) {
                    updateGallery(userspace, selectedSkill)
                }
                avatarView?.let {
                    it.loadViewIfNecessary(userspace.user?.avatar,
                            AvatarPlaceholder.forGender(userspace.user?.gender), -1, -1)
                }
            }
            2 -> {
                if (presenter?.isSelf?.not() != false) {
                    return
                }
                val user = presenter?.userspaceBean ?: return
                val nickname = (if (event.obj is String) event.obj as String else null)
                user.user?.nickname = nickname
                nicknameView?.text = nickname
            }
            3 -> {
                if (presenter?.isSelf?.not() != false) {
                    return
                }

                val user = presenter?.userspaceBean ?: return
                // The label is rebuilt from the new gender icon plus the age already stored.
                val gender = if (event.obj is String) event.obj as String else null
                user.user?.gender = gender
                val age = SpannableBuilder()
                        .appendDrawable(this, AvatarPlaceholder.getGenderIcon(user.user?.gender),
                                ResourceHelper.dpToPx(16f), ResourceHelper.dpToPx(16f))
                        .append(user.user?.age.toString())
                ageGenderView?.text = age
            }
            4 -> {
                if (presenter?.isSelf?.not() != false) {
                    return
                }
                val user = presenter?.userspaceBean ?: return
                val birthday = if (event.obj is String) event.obj as String else null
                user.user?.birthday = birthday
                // Birthdays are parsed as year-month-day. For example, "1995-03-08" goes through
                // AppInitializer.getAge to the stored age.
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                try {
                    val ageDate = format.parse(birthday)
                    user.user?.age = AppInitializer.getAge(ageDate)
                    val age = SpannableBuilder()
                            .appendDrawable(this, AvatarPlaceholder.getGenderIcon(user.user?.gender),
                                    ResourceHelper.dpToPx(16f), ResourceHelper.dpToPx(16f))
                            .append(user.user?.age.toString())
                    ageGenderView?.text = age
                } catch (e: Exception) {
                }

            }
            // Event 6 stops gallery video, events 7 and 9 reload the page, and event 8 stops voice
            // playback.
            6 -> gallery?.stopPlayVideo()
            7, 9 -> presenter?.refresh()
            8 -> VoiceManager.instance.release()
            else -> {
            }
        }
    }

    /**
     * Header views, bound once in setupHeader from the inflated header layout and updated by the
     * update methods below.
     */
    private var avatarContainer: LinearLayout? = null
    private var avatarView: FrescoThumbnailView? = null
    private var subscribeView: TextView? = null
    private var nicknameView: TextView? = null
    private var ageGenderView: TextView? = null
    private var userIdView: TextView? = null
    private var signatureView: TextView? = null
    private var voiceView: VoiceView? = null

    private var skillLayout: View? = null
    private var skillTitleView: TextView? = null
    private var skillCountView: TextView? = null
    private var manageSkillView: TextView? = null
    private var skillTabStrip: PagerSlidingTabStrip? = null
    private var skillViewPager: ViewPager? = null
    private var skillEmptyView: ConstraintLayout? = null

    private var dynamicsLayout: View? = null
    private var dynamicsTitleView: TextView? = null
    private var dynamicsCountView: TextView? = null
    private var dynamicsRecycler: RecyclerView? = null
    private var dynamicsEmptyView: ConstraintLayout? = null

    private var commentLayout: View? = null
    private var commentCountView: TextView? = null
    private var commentEmptyView: View? = null
    private var ratingLayout: View? = null
    private var ratingBar: RatingBar? = null

    private fun setupCommentList() {
        // A layout manager whose scrolling can be switched off. setGalleryMode disables it while
        // the gallery fills the screen.
        layoutManager = NonScrollableLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.layoutManager = layoutManager
        // Pull-to-refresh is off. More reviews load only through the load-more callback below.
        findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.setPullToRefreshEnabled(false)
        // The adapter shares the presenter's review list, so the presenter fills that list and the
        // activity only has to notify the adapter.
        commentAdapter = object : BaseRecyclerAdapter<OrderEvaluation>(presenter?.orderEvaluations,
                R.layout.main_item_userspace_comment, NoOpItemClickListener) {
            override fun convert(holder: BaseRecyclerAdapter.BaseViewHolder, model: OrderEvaluation) {
                val userBuilder = SpannableBuilder()
                val imgAvatarView = holder.findView(R.id.ivAvatar) as FrescoThumbnailView
                // Evaluation state -1 hides the reviewer: an anonymous label and the anonymous
                // avatar replace the name and photo.
                if (model.evaluation?.state == -1) {
                    userBuilder.append(ResourceHelper.getString(R.string.main_userspace_anonymous)).append(" ")
                            .appendDrawable(this@UserspaceActivity, R.drawable.main_userspace_dot, dotSize, dotSize).append(" ")
                    imgAvatarView.loadResource(R.drawable.main_avatar_anonymous)
                } else {
                    val userName = model?.user?.nickname
                    val userAvatar = model?.user?.avatar
                    // A reviewer with a blank nickname gets no name segment and no leading dot, so
                    // the top line starts with the time.
                    if (!userName.isNullOrEmpty()) {
                        userBuilder.append(model?.user?.nickname)
                                .append(" ")
                                .appendDrawable(this@UserspaceActivity, R.drawable.main_userspace_dot, dotSize, dotSize).append(" ")
                    }
                    imgAvatarView.loadViewIfNecessary(userAvatar, AvatarPlaceholder.forGender(model?.user?.gender),
                            FrescoSizes.FrescoDefaults.DEFAULT_SIZE,
                            FrescoSizes.FrescoDefaults.DEFAULT_SIZE)
                }
                val evaluation = model.evaluation
                if (null != evaluation) {
                    // The top line ends up as, for example, "name • time • game name", with
                    // dotSize-square dots between the parts.
                    userBuilder.append(NumberFormatter.formatTime(evaluation.createdTime))
                            .append(" ")
                            .appendDrawable(this@UserspaceActivity, R.drawable.main_userspace_dot, dotSize, dotSize).append(" ")
                    userBuilder.append(evaluation.gameName)
                }
                holder.setText(R.id.tvTop, userBuilder)
                // The star rating falls back to 5 when the evaluation or its star value is
                // missing.
                val rating = model.evaluation?.star ?: 5
                (holder.findView(R.id.ratingBar) as RatingBar).rating = rating.toFloat()
                holder.setText(R.id.tvContent, model.evaluation?.content ?: "")
            }
        }
        findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.adapter = commentAdapter
        findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.setLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // The presenter reports the result through updateCommonetUI on success or
                // commentLoadMoreFailed on failure.
                presenter?.loadComments()
            }
        })
    }

    private fun setupHeader() {
        // The header is inflated against the list with attachToRoot false: it takes the list's
        // layout params but is attached only through addHeaderView.
        val header = LayoutInflater.from(this).inflate(R.layout.main_header_userspace, findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler), false)
        gallery = header.findViewById(R.id.gallery) as Gallery
        val point = IntentUtils.getDisplaySize(this)
        val params = gallery?.layoutParams
        gallery?.isFocusableInTouchMode = false
        // The gallery starts square, as wide and as tall as the display, which is the mode 2 size.
        params?.width = point.x
        params?.height = point.x
        gallery?.layoutParams = params
        avatarContainer = header.findViewById(R.id.llRightAvatar) as LinearLayout
        avatarView = header.findViewById(R.id.ivAvatar) as FrescoThumbnailView
        subscribeView = header.findViewById(R.id.tvSubscribe) as TextView
        subscribeView?.setOnClickListener(this)
        nicknameView = header.findViewById(R.id.tvNickName) as TextView
        ageGenderView = header.findViewById(R.id.tvAgeGender) as TextView
        userIdView = header.findViewById(R.id.tvUserId) as TextView
        signatureView = header.findViewById(R.id.tvSignature) as TextView
        voiceView = header.findViewById(R.id.userspaceVoice) as VoiceView

        skillLayout = header.findViewById(R.id.llSkill)
        skillTitleView = header.findViewById(R.id.tvSkillTitle) as TextView
        skillCountView = header.findViewById(R.id.tvSkillCount) as TextView
        manageSkillView = header.findViewById(R.id.tvManageSkill) as TextView
        manageSkillView?.setOnClickListener(this)
        skillViewPager = header.findViewById(R.id.viewPagerSkill) as ViewPager
        skillViewPager?.isFocusableInTouchMode = false
        // The side padding leaves a 300dp-wide page in the middle. For example, if dpToPx(300f) is
        // 900 on a 1080-pixel-wide screen, each side gets (1080 − 900) / 2 = 90 pixels, and
        // neighbouring skill cards peek in at the edges.
        val horizontal = (ResourceHelper.getScreenSize().x - ResourceHelper.dpToPx(300f)) / 2
        skillViewPager?.setPadding(horizontal, 0, horizontal, 0)
        skillTabStrip = header.findViewById(R.id.tabStripSkill) as PagerSlidingTabStrip
        skillTabStrip?.isFocusableInTouchMode = false
        skillEmptyView = header.findViewById(R.id.skillEmptyView) as ConstraintLayout

        dynamicsLayout = header.findViewById(R.id.llDynamics)
        dynamicsTitleView = header.findViewById(R.id.tvDynamicsTitle) as TextView
        dynamicsCountView = header.findViewById(R.id.tvDynamicsCount) as TextView
        dynamicsRecycler = header.findViewById(R.id.dynamicsRecyclerView) as RecyclerView

        dynamicsRecycler?.isFocusableInTouchMode = false
        dynamicsEmptyView = header.findViewById(R.id.dynamicsEmptyView) as ConstraintLayout

        commentLayout = header.findViewById(R.id.llComment)
        commentCountView = header.findViewById(R.id.tvCommentCount) as TextView
        commentEmptyView = header.findViewById(R.id.commentEmptyView)

        ratingLayout = header.findViewById(R.id.llRating)
        ratingBar = header.findViewById(R.id.ratingBar) as RatingBar
        ratingTextView = header.findViewById(R.id.tvRatingBar) as TextView
        tagsLayout = header.findViewById(R.id.flexBoxTags) as FlexboxLayout

        findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler).addHeaderView(header)
        findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollOffset += dy
                // The top title bar shows once the total scroll passes 60dp and hides again when
                // the list comes back above that point.
                if (scrollOffset > ResourceHelper.dpToPx(60f)) {
                    findViewById<RelativeLayout>(R.id.rlTopTitle)?.visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.rlTopTitle)?.visibility = View.GONE
                }
            }
        })

        // A fixed footer goes after the review rows; it gets no data binding here.
        val footer = LayoutInflater.from(this).inflate(R.layout.main_footer_userspace, findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler), false)
        findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.addFooterView(footer)
    }

    /**
     * Main presenter callback after a load. It redraws the header top to bottom and ends with the
     * skill pager, whose selection comes from selectSkill.
     */
    fun updateUsespaceUI(isMyself: Boolean, data: UserspaceBean, selectSkill: Int) {
        //top and bottom
        updateOwnerControls(isMyself, data)
        updateGallery(data, selectedSkill)
        nicknameView?.text = data.user?.nickname ?: ""

        val age = SpannableBuilder()
                .appendDrawable(this, AvatarPlaceholder.getGenderIcon(data.user?.gender),
                        ResourceHelper.dpToPx(16f), ResourceHelper.dpToPx(16f))
                .append(data.user?.age.toString())
        ageGenderView?.text = age
        val userId = SpannableBuilder()
                .append(Router.application().getString(R.string.main_userspace_id, data.user?.uid))
        // The fans count is appended after four spaces, and only when it is positive.
        if (data.fansCount > 0) {
            userId.append("    ").append(Router.application().getString(R.string.main_userspace_fans, data.fansCount))
        }
        userIdView?.text = userId
        if (data.user?.signature.isNullOrEmpty()) {
            signatureView?.visibility = View.GONE
        } else {
            signatureView?.visibility = View.VISIBLE
            signatureView?.text = data.user?.signature
        }

        // Only role 2 shows the voice clip, and only when the attachment has a voice URL; the
        // null-safe check above is what makes the non-null assertion safe to reach.
        if (data.role == 2) {
            val attachment = data.spaceAttachment
            if (attachment?.voiceUrl.isNullOrEmpty()) {
                voiceView?.visibility = View.GONE
            } else {
                voiceView?.visibility = View.VISIBLE
                voiceView?.setUpView(attachment!!.voiceUrl, attachment.voiceLength)
            }
        } else {
            voiceView?.visibility = View.GONE
        }

        avatarView?.loadView(data.user?.avatar, AvatarPlaceholder.forGender(data.user?.gender))
        updateSubscribeUI(isMyself, data.isSubscriber)

        // Role 2 also gets the review block. Rating and tags show only when the presenter holds at
        // least one review; otherwise the empty review view shows.
        if (data.role == 2) {
            commentLayout?.visibility = View.VISIBLE
            val commentCount = data.orderEvaluation?.count ?: 0L
            // With 0 reviews the count label is left blank instead of showing zero.
            commentCountView?.text = if (commentCount > 0) getString(R.string.main_userspace_count, commentCount) else ""
            if (presenter?.orderEvaluations.isNullOrEmpty()) {
                ratingLayout?.visibility = View.GONE
                tagsLayout?.visibility = View.GONE
                commentEmptyView?.visibility = View.VISIBLE
            } else {
                commentEmptyView?.visibility = View.GONE
                ratingLayout?.visibility = View.VISIBLE
                ratingBar?.rating = data.startCount
                // One decimal place with a leading digit: 4.0 shows as "4.0" and 0.5 as "0.5".
                ratingTextView?.text = (DecimalFormat("#0.0").format(data.startCount))
                val tags = data.customTags
                if (tags == null || tags.isEmpty()) {
                    tagsLayout?.visibility = View.GONE
                } else {
                    tagsLayout?.visibility = View.VISIBLE
                    // Old tag views are removed first so that repeated updates don't pile up
                    // duplicate tags.
                    tagsLayout?.removeAllViews()
                    for (tag in tags) {
                        val tagView = layoutInflater.inflate(R.layout.play_item_detail_tag,
                                tagsLayout, false) as TextView
                        tagView.text = tag.name
                        tagsLayout?.addView(tagView)
                    }
                }
            }
        } else {
            commentLayout?.visibility = View.GONE
            commentEmptyView?.visibility = View.GONE
            ratingLayout?.visibility = View.GONE
            tagsLayout?.visibility = View.GONE
        }
        // Notifying here picks up any reviews the presenter loaded into the shared list with this
        // data.
        commentAdapter?.notifyDataSetChanged()
        updateSkills(isMyself, data, selectSkill)
    }

    /**
     * Switches the top and bottom controls between the owner's view and a visitor's view.
     * setGalleryMode also calls it to restore them after leaving mode 1.
     */
    private fun updateOwnerControls(isMyself: Boolean, userspaceBean: UserspaceBean?) {
        if (userspaceBean == null) {
            return
        }
        findViewById<ImageView>(R.id.ivTopEditUserInfo)?.visibility = if (isMyself) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvTopNickName)?.text = userspaceBean.user?.nickname
        if (isMyself) {
            findViewById<RelativeLayout>(R.id.llBottomBtn)?.visibility = View.GONE
            val layoutParams = findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.layoutParams as? RelativeLayout.LayoutParams
            // The owner has no bottom action bar, so the list keeps no bottom margin.
            layoutParams?.bottomMargin = 0
            findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.layoutParams = layoutParams
            findViewById<ImageView>(R.id.ivPostDynamics)?.visibility = View.VISIBLE
            manageSkillView?.visibility = View.VISIBLE
        } else {

            findViewById<RelativeLayout>(R.id.llBottomBtn)?.visibility = View.VISIBLE
            val layoutParams = findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.layoutParams as? RelativeLayout.LayoutParams
            // For visitors the list gets a negative bottom margin of 36dp, so it reaches under the
            // bottom action bar.
            layoutParams?.bottomMargin = -ResourceHelper.dpToPx(36f)
            findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.layoutParams = layoutParams
            findViewById<TextView>(R.id.tvChat)?.visibility = View.VISIBLE
            val skills = userspaceBean.gamemateInfoList
            // The booking button shows only when the user has skill entries to book.
            if (skills == null || skills.isEmpty()) {
                findViewById<TextView>(R.id.tvBookOrder)?.visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvBookOrder)?.visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.ivPostDynamics)?.visibility = View.GONE
            manageSkillView?.visibility = View.GONE
        }
    }

    /**
     * Builds the gallery contents. Uploaded images and videos are used when there are any.
     * Otherwise one image is used: the avatar with a gender placeholder if there are no skills, or
     * else a skill cover.
     */
    private fun updateGallery(userspaceBean: UserspaceBean, selectSkill: Int) {
        val videos = ArrayList<GalleryVideoItem>()
        val images = ArrayList<GalleryImageItem>()
        // Under a transparent status bar the gallery controls are pushed down by the status bar
        // height; otherwise they get a fixed 8dp.
        val topMargin = if (isFullScreen) StatusBarUtils.getStatusBarHeight(this) else ResourceHelper.dpToPx(8f)
        gallery?.visibility = View.VISIBLE
        val attachment = userspaceBean.spaceAttachment
        if (null == attachment || (CollectionUtils.isEmpty(attachment.images) && CollectionUtils.isEmpty(attachment.videos))) {
            val skills = userspaceBean.gamemateInfoList
            if (skills.isNullOrEmpty()) {
                val image = GalleryImageItem()
                image.url = userspaceBean.user?.avatar
                image.placeHolder = AvatarPlaceholder.forGender(userspaceBean.user?.gender)
                images.add(image)
            } else {
                val image = GalleryImageItem()
                // An out-of-range index falls back to the first skill. For example, index 3 with 2
                // skills uses skills[0].cover.
                if (selectSkill >= 0 && selectSkill < skills.size) {
                    image.url = skills[selectSkill].cover
                } else {
                    image.url = skills[0].cover
                }
                images.add(image)
            }
        } else {
            gallery?.visibility = View.VISIBLE
            attachment.images?.forEach {
                val image = GalleryImageItem()
                image.url = it
                images.add(image)
            }
            attachment.videos?.forEach {
                val video = GalleryVideoItem()
                video.fid = it.videoKey
                video.playUrl = it.videoUrl
                // Videos are sized to a square of the screen width, to match the mode 2 gallery,
                // and start muted.
                video.targetWidth = ResourceHelper.getScreenSize().x
                video.targetHeight = ResourceHelper.getScreenSize().x
                video.scaleType = 1
                video.mute = true
                videos.add(video)
            }
        }

        // Gallery starts in mode 2. The click handler closes the screen or leaves mode 1 on back,
        // opens the profile editor on the avatar, and toggles between modes 1 and 2 on the
        // background or the screen-change control.
        gallery?.bindData(videos, images, 2, View.OnClickListener { v ->
            when (v?.id) {
                R.id.backBtn -> if (galleryMode == 2) {
                    finish()
                } else {
                    setGalleryMode(2)
                }
                R.id.llRightAvatar -> Navigator.openUserProfile(this@UserspaceActivity)
                R.id.ivBackground -> if (galleryMode == 2) {
                    setGalleryMode(1)
                } else {
                    setGalleryMode(2)
                }
                R.id.videoScreenChange -> if (galleryMode == 2) {
                    setGalleryMode(1)
                } else {
                    setGalleryMode(2)
                }
            }
        }, topMargin, presenter?.isSelf == true)
    }

    /**
     * Jumps the list to the top before resizing, so the gallery is fully in view. The title bar is
     * then hidden and scrollOffset reset, because the scroll position starts again from zero.
     */
    private fun setGalleryMode(mode: Int) {
        galleryMode = mode
        layoutManager?.scrollToPositionWithOffset(0, 0)
        findViewById<RelativeLayout>(R.id.rlTopTitle)?.visibility = View.GONE
        scrollOffset = 0
        if (mode == 2) {
            // Mode 2 goes back to the square gallery, turns list scrolling on again and restores
            // the owner or visitor controls that mode 1 hid.
            val point = IntentUtils.getDisplaySize(this)
            val imgWidth = point.x
            val imgHeight = point.x
            val layoutParams = gallery?.layoutParams
            layoutParams?.width = imgWidth
            layoutParams?.height = imgHeight
            gallery?.layoutParams = layoutParams
            gallery?.changeMode(mode, imgWidth, imgHeight, 1, presenter?.isSelf ?: false)
            layoutManager?.setScrollEnabled(true)

            updateOwnerControls(presenter?.isSelf ?: false, presenter?.userspaceBean)
        } else {
            // Mode 1 uses the real display size minus the bars that still take up space. For
            // example, on 1080×2340 with a 72-pixel status bar (not full screen) and a 126-pixel
            // navigation bar, the gallery becomes 1080×2142.
            val point = IntentUtils.getRealDisplaySize(this)
            val bottomHeight = StatusBarUtils.getNavigationBarHeight(this)
            val imgWidth = point.x
            var imgHeight = point.y
            if (!isFullScreen) {
                imgHeight -= StatusBarUtils.getStatusBarHeight(this)
            }
            if (bottomHeight > 0 && StatusBarUtils.hasNavigationBar(this)) {
                imgHeight -= bottomHeight
            }
            val layoutParams = gallery?.layoutParams
            layoutParams?.width = imgWidth
            layoutParams?.height = imgHeight
            gallery?.layoutParams = layoutParams
            gallery?.changeMode(mode, imgWidth, imgHeight, 2, false)
            // Scrolling is locked so the full-screen gallery can't be dragged out of view.
            layoutManager?.setScrollEnabled(false)

            findViewById<RelativeLayout>(R.id.llBottomBtn)?.visibility = View.GONE
            findViewById<ImageView>(R.id.ivPostDynamics)?.visibility = View.GONE
        }
    }

    /**
     * Keeps the header subscribe view and the top-bar subscribe view the same: both get identical
     * text and color, and both are hidden on one's own page.
     */
    fun updateSubscribeUI(isMyself: Boolean, subscribed: Boolean) {
        if (isMyself) {
            subscribeView?.visibility = View.GONE
            findViewById<TextView>(R.id.tvTopSubscribe)?.visibility = View.GONE
        } else {
            subscribeView?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTopSubscribe)?.visibility = View.VISIBLE
            val subscribe = SpannableBuilder()
            // Subscribed shows the subscribed text in the dark color with no icon. Not subscribed
            // uses yellow with a 10dp icon before the text.
            if (subscribed) {
                findViewById<TextView>(R.id.tvTopSubscribe)?.setTextColor(ResourceHelper.getColor(R.color.cdc_third_black))
                subscribeView?.setTextColor(ResourceHelper.getColor(R.color.cdc_third_black))
            } else {
                findViewById<TextView>(R.id.tvTopSubscribe)?.setTextColor(ResourceHelper.getColor(R.color.cdc_yellow))
                subscribeView?.setTextColor(ResourceHelper.getColor(R.color.cdc_yellow))
                subscribe.appendDrawable(this, R.drawable.main_subscribe, ResourceHelper.dpToPx(10f), ResourceHelper.dpToPx(10f))
            }
            subscribe.append(if (subscribed) ResourceHelper.getString(R.string.main_subscribed) else ResourceHelper.getString(R.string.main_subscribe))
            subscribeView?.text = subscribe
            findViewById<TextView>(R.id.tvTopSubscribe)?.text = subscribe
        }
    }

    /**
     * Role 2 gets the skill section: manage controls for the owner, then either the pager over
     * presenter.productList or the empty view. Other roles hide the whole section.
     */
    private fun updateSkills(isMyself: Boolean, userspaceBean: UserspaceBean, selectSkill: Int) {
        if (userspaceBean.role == 2) {
            skillTitleView?.text = if (isMyself) ResourceHelper.getString(R.string.main_userspace_my_skill_title) else ResourceHelper.getString(R.string.main_userspace_skill_title)
            if (isMyself) {
                manageSkillView?.visibility = View.VISIBLE
                val builder = SpannableBuilder()
                        .appendDrawable(this, R.drawable.main_user_space_skill_manage,
                                ResourceHelper.dpToPx(14f), ResourceHelper.dpToPx(14f))
                        .append(" ").append(ResourceHelper.getString(R.string.main_userspace_manage))
                manageSkillView?.text = builder
            } else {
                manageSkillView?.visibility = View.GONE
            }

            val skillCount = presenter?.productList?.size ?: 0
            if (skillCount > 0) {
                skillLayout?.visibility = View.VISIBLE
                skillCountView?.text = getString(R.string.main_userspace_count, skillCount)
                skillEmptyView?.visibility = View.GONE
                skillViewPager?.visibility = View.VISIBLE

                // A new adapter is made on every update, so each page is rebuilt from the current
                // product list.
                this.skillAdapter = SkillPagerAdapter(object : ItemClickListener<ProductBean> {
                    override fun onItemClick(view: View?, o: ProductBean?) {
                        // Only taps on a card's image views open the photo viewer, and only when
                        // the product has image URLs.
                        if (view?.id == R.id.ivPlayImage || view?.id == R.id.ivMutiImage) {
                            var photos = o?.imageUrls
                            if (photos != null && photos.isNotEmpty()) {
                                val viewpager = findViewById<View>(R.id.expand_image) as PhotoViewPager
                                viewpager.run {
                                    // The photo pager is set up the first time it is needed and
                                    // reused after that.
                                    if (!isInited()) {
                                        initView(this@UserspaceActivity)
                                    }
                                }
                                viewpager.setBackClickListner(object : PhotoViewPager.OnBackClickListener {
                                    override fun onBack() {
                                        val adapter = viewpager.adapter
                                        if (adapter is PhotoPagerAdapter) {
                                            val zoom = adapter.getCurrentView()
                                            zoom?.run {
                                                performViewClick()
                                            }
                                        }
                                    }
                                })
                                var decorView = findViewById<View>(R.id.rlUserspaceRoot)
                                // The zoom animator works on the page root and the photo pager,
                                // and zooms in from the tapped card image.
                                photoViewer = ImageZoomAnimator(decorView, viewpager)
                                photoViewer?.setFullScreen(isFullScreen)
                                photoViewer?.zoomIn(view)
                                viewpager.adapter = PhotoPagerAdapter(photoViewer, this@UserspaceActivity,
                                        photos, photos, File(StoragePaths.imagePath))
                                viewpager.run {
                                    setPicList(photos)
                                    setCurrentItem(0)
                                }
                            }
                        }
                    }
                })

                skillViewPager?.adapter = skillAdapter
                selectedSkill = selectSkill
                // The tab strip shows only with two or more skills; with one skill the pager is
                // set to the selected index with no tabs.
                if (skillCount > 1) {
                    skillTabStrip?.visibility = View.VISIBLE
                    skillTabStrip?.setViewPager(skillViewPager)
                    skillViewPager?.currentItem = selectedSkill
                    skillTabStrip?.setSelectItem(selectedSkill)
                } else {
                    skillViewPager?.currentItem = selectedSkill
                    skillTabStrip?.visibility = View.GONE
                }
                // The listener is added only once, even though updates repeat. It reads the
                // skillAdapter field, so it always works with the newest adapter.
                if (pageChangeListener == null) {
                    pageChangeListener = object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        }
                        override fun onPageSelected(position: Int) {
                            // Stops the card being left while selectedSkill still holds its index,
                            // and only then records the new page.
                            skillAdapter?.getSkillView(selectedSkill)?.stopPlay()
                            selectedSkill = position
                        }
                        override fun onPageScrollStateChanged(state: Int) {
                        }
                    }
                    skillViewPager?.addOnPageChangeListener(pageChangeListener!!)
                }
            } else {
                // A role 2 user with no skills still gets the section, with a blank count and the
                // empty view.
                skillLayout?.visibility = View.VISIBLE
                skillCountView?.text = ""
                skillTabStrip?.visibility = View.GONE
                skillViewPager?.visibility = View.GONE
                skillEmptyView?.visibility = View.VISIBLE
            }
        } else {
            skillLayout?.visibility = View.GONE
            skillTabStrip?.visibility = View.GONE
            skillViewPager?.visibility = View.GONE
            skillEmptyView?.visibility = View.GONE
        }
    }

    fun commentLoadMoreFailed() {
        // Ends the load-more spinner after a failed fetch without marking the list as finished, so
        // loading can be tried again.
        findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.hideLoadMore()
    }

    fun updateCommonetUI(count: Int) {
        findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.onFinishLoadMore()
        commentAdapter?.notifyDataSetChanged()
        // A page of zero or fewer new reviews ends loading: load-more turns off and a "no more
        // data" toast shows.
        if (count <= 0) {
            findViewById<SwipRefreshRecyclerView>(R.id.commentRecycler)?.setHasMoreItems(false)
            ToastUtils.show(R.string.play_no_more_data)
        }
    }

    /**
     * Called by the presenter with the number of recent posts. The section always shows, with the
     * list or the empty view depending on count.
     */
    fun updateDynamicsUI(isMyself: Boolean, count: Int) {
        dynamicsLayout?.visibility = View.VISIBLE
        dynamicsTitleView?.text = if (isMyself) ResourceHelper.getString(R.string.main_userspace_my_dynamics_title) else ResourceHelper.getString(R.string.main_userspace_dynamics_title)
        dynamicsCountView?.text = if (count > 0) Router.application().getString(R.string.main_userspace_count, count) else ""
        if (count <= 0) {
            dynamicsRecycler?.visibility = View.GONE
            dynamicsEmptyView?.visibility = View.VISIBLE
        } else {
            dynamicsRecycler?.visibility = View.VISIBLE
            // The adapter is made only once, over presenter.dynamicsImages. Later calls only
            // notify it, so the presenter has to update that same list in place.
            if (null == dynamicsRecycler?.adapter) {
                dynamicsRecycler?.layoutManager = (LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
                dynamicsRecycler?.adapter = object : BaseRecyclerAdapter<String>(presenter?.dynamicsImages,
                        R.layout.main_item_userspace_dynamics, object : OnItemClickListener {
                    override fun onChildClick(view: View, position: Int) {
                        // A tap on any item, the "more" tile included, opens the user's post list
                        // for this uid.
                        Navigator.openUserSingle(this@UserspaceActivity, presenter?.uid)
                    }
                }) {
                    override fun convert(holder: BaseRecyclerAdapter.BaseViewHolder, item: String?) {
                        if (item == DYNAMICS_MORE) {
                            holder.setVisible(true, R.id.ivDynamicsMore, R.id.tvMore).setVisible(false, R.id.ivDynamicImage)
                        } else {
                            holder.setVisible(false, R.id.ivDynamicsMore, R.id.tvMore).setVisible(true, R.id.ivDynamicImage)
                            holder.loadImage(R.id.ivDynamicImage, item, AvatarPlaceholder.placeholderRes(), FrescoSizes.FrescoDefaults.THUMB_SIZE, FrescoSizes.FrescoDefaults.THUMB_SIZE)
                        }
                    }
                }
            }
            dynamicsRecycler?.adapter?.notifyDataSetChanged()
            dynamicsEmptyView?.visibility = View.GONE
        }
    }

    /**
     * tryToSubscribe picks subscribe or unsubscribe wording. On failure, msg goes to
     * getStringOrDefault with the matching failure string as the fallback.
     */
    fun subscribeResult(tryToSubscribe: Boolean, success: Boolean, msg: String?) {
        if (tryToSubscribe) {
            if (success) {
                ToastUtils.show(R.string.main_subscribe_success)
            } else {
                ToastUtils.show(ResourceHelper.getStringOrDefault(msg, R.string.main_subscribe_failure))
            }
        } else {
            if (success) {
                ToastUtils.show(R.string.main_unsubscribe_success)
            } else {
                ToastUtils.show(ResourceHelper.getStringOrDefault(msg, R.string.main_unsubscribe_failure))
            }
        }
    }

    /**
     * Builds one UserSkillView per visible page from presenter.productList. Pages are tracked by
     * position so the page-change listener can stop playback on the page being left.
     */
    private inner class SkillPagerAdapter constructor(private val listener: ItemClickListener<ProductBean>?) : PagerAdapter() {
        private val skillViews = android.support.v4.util.SparseArrayCompat<UserSkillView>()

        fun getSkillView(index: Int): UserSkillView? {
            // Returns null for any position that has no live page right now.
            return skillViews.get(index)
        }

        override fun getCount(): Int {
            // The count is read live from the presenter, so it follows changes to the product
            // list.
            return presenter?.productList?.size ?: 0
        }

        override fun isViewFromObject(view: View, other: Any): Boolean {
            return view === other
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A new view is built for each page. It is added to the container and recorded under
            // its position before being returned as the page key.
            val skillView = UserSkillView(this@UserspaceActivity)
            val skill = presenter?.productList?.get(position)
            skillView.bindData(skill, listener)
            container.addView(skillView)
            skillViews.put(position, skillView)
            return skillView
        }

        override fun destroyItem(container: ViewGroup, position: Int, other: Any) {
            (other as? UserSkillView)?.stopPlay()
            container.removeView(other as? UserSkillView)
            skillViews.remove(position)
        }

        override fun getPageTitle(position: Int): CharSequence? {

            // Tab titles are the game names; a missing product or name gives an empty title.
            return presenter?.productList?.get(position)?.gameName ?: ""
        }

    }

    /**
     * Shared cancel action for the unsubscribe dialog; it only closes the dialog.
     */
    private object DismissDialogListener : SweetAlertDialog.SweetAlertClickListener {
        override fun onClick(sweetAlertDialog: SweetAlertDialog) {
            sweetAlertDialog.dismiss()
        }
    }

    /**
     * Review rows ignore taps.
     */
    private object NoOpItemClickListener : OnItemClickListener {
        override fun onChildClick(view: View, position: Int) {}
    }
}
