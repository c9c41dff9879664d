/*
 * Runs a two-page booking flow for a ProductBean passed in the intent: an edit page where the user
 * picks product, time, count, coupon and memo, and a confirm page that mirrors those values before
 * submitting. onCreate builds a BookOrderPresenter, hands it this activity through setValue, then
 * asks it to load skills. The public and internal update methods refresh views with values
 * supplied by the presenter, and clearValue is called in onDestroy. The chosen time lives in
 * dayIndex, hour and minute; these seed the picker dialog and go to submitOrder. switchPage swaps
 * the two pages with an animation and copies edit values onto the confirm page.
 */
package tv.miroro.play.ui.order

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.common.service.H5Service
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import tv.miroro.basis.router.Router
import tv.miroro.play.R
import tv.miroro.play.data.bean.CouponBean
import tv.miroro.play.data.bean.ProductBean
import tv.miroro.play.data.bean.UserBean
import tv.miroro.widget.wheelview.common.WheelItem
import tv.miroro.zues.toolkit.listener.AnimationListenerAdapter as AnimationAdapter
import tv.miroro.zues.toolkit.listener.TextWatcherAdapter
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.text.SpannableBuilder

/**
 * Acts as its own click handler and as the result listener for the product, coupon and time picker
 * dialogs it opens.
 */
class BookOrderActivity : BaseActivity(), View.OnClickListener, ProductChangeDialog.OnProductChosenListener, CouponChooseDialog.OnChooseCouponListener, OrderTimePickerDialog.OnPickedListener {
    private var presenter: BookOrderPresenter? = null

    /**
     * Indexes into dayLabels, hourValues and minuteValues; onPicked and showServerTimeStamp set
     * them, and the time picker gets them as its starting selection.
     */
    private var dayIndex: Int = 0
    private var hour: Int = 0
    private var minute: Int = 0 //用于保存当前配置的时间
    private var blackColor: Int = ResourceHelper.getColor(R.color.cdc_black)
    private var yellowColor: Int = ResourceHelper.getColor(R.color.cdc_yellow)
    /**
     * Holds exactly two labels, so dayIndex must be 0 or 1, and the picker opens only when the
     * presenter's weekDays also has two entries.
     */
    private var dayLabels: ArrayList<String> = arrayListOf(ResourceHelper.getString2(R.string.play_str_today), ResourceHelper.getString2(R.string.play_str_tomorrow))
    // two-digit labels "00".."23" for the time picker
    private var hourValues: ArrayList<String> = ArrayList<String>().apply {
        for (i in 0..23) {
            if (i <= 9) {
                add("0$i")
            } else {
                add(i.toString())
            }
        }
    }
    // two-digit labels "00".."59" for the time picker
    private val minuteValues: ArrayList<String> = ArrayList<String>().apply {
        for (i in 0..59) {
            if (i <= 9) {
                add("0$i")
            } else {
                add(i.toString())
            }
        }
    }
    /**
     * Read by the back button and the back key to decide between returning to the edit page and
     * closing.
     */
    private var pageIndex: Int = PAGE_EDIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bean = intent.getParcelableExtra<ProductBean>("bean")
        val dynaicsBean = intent.getStringExtra("dataInfo")
        // The activity closes before setContentView when no bean is passed, so presenter stays
        // null and the null-safe calls in onDestroy do nothing.
        if (bean == null) {
            this.finish()
            return
        }
        presenter = BookOrderPresenter(bean, dynaicsBean)
        setContentView(R.layout.play_activity_book_order)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<FrescoThumbnailView>(R.id.ivAvatar).setOnClickListener(this)
        findViewById<ImageView>(R.id.tvContact).setOnClickListener(this)
        findViewById<ImageView>(R.id.tvContact2).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl01).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl02).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnPlus).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnMinus).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llCoupon).setOnClickListener(this)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tvConfirm2).setOnClickListener(this)
        findViewById<EditText>(R.id.etCount).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                // Empty or unparsable text counts as 1, and the value is clamped to
                // 1..MAX_ORDER_SIZE; for example "250" becomes 100.
                var count: Int = AppContext.toIntOrDefault(s.toString(), 1)
                if (count < 1) {
                    count = 1
                } else if (count > MAX_ORDER_SIZE) {
                    count = MAX_ORDER_SIZE
                }

                // Rewriting the text fires this watcher again, but the second pass finds the text
                // already matches, so it stops there; the cursor is moved to the end.
                if (count.toString() != s.toString()) {
                    findViewById<EditText>(R.id.etCount).setText(count.toString())
                    findViewById<EditText>(R.id.etCount).setSelection(count.toString().length)
                }
                if (count > 1) {
                    findViewById<ImageButton>(R.id.btnMinus).setImageResource(R.drawable.play_icon_minus_enable)
                } else {
                    findViewById<ImageButton>(R.id.btnMinus).setImageResource(R.drawable.play_icon_minus_disable)
                }
                // The presenter receives the clamped count on every edit, including the edits made
                // by the plus and minus buttons.
                presenter?.setProductCount(count)
            }
        })
        findViewById<EditText>(R.id.etMemo).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                var memo: String = s.toString()
                // Trims characters with codes up to 32 from both ends: st moves over leading ones
                // until a visible char is found, then end moves back from the tail; for example "
                // ab " gives st=2, end=3, so "ab".
                var st: Int = 0
                var end: Int = memo.length - 1
                var beginCheck: Boolean = false
                // The loop runs at most the original length times; empty text never enters it and
                // gives "", and all-blank text pushes st past every char, which also gives "".
                for (i: Int in 0..end) {
                    val c: Char = if (beginCheck) memo[end] else memo[st]
                    if (c.toInt() <= 32) {
                        if (beginCheck) {
                            end--
                        } else {
                            st++
                        }

                    } else {
                        if (!beginCheck) {
                            beginCheck = true
                        } else {
                            break
                        }
                    }
                }
                // Only this trimmed copy is measured and counted; the field text itself is left
                // unchanged.
                memo = memo.subSequence(st, end + 1).toString()
                val paint = findViewById<EditText>(R.id.etMemo).paint
                if (paint != null) {
                    // Text wider than the field's measured width is start-aligned so its beginning
                    // stays visible; shorter text is end-aligned.
                    if (paint.measureText(memo) > findViewById<EditText>(R.id.etMemo).measuredWidth) {
                        findViewById<EditText>(R.id.etMemo).gravity = Gravity.START
                    } else {
                        findViewById<EditText>(R.id.etMemo).gravity = Gravity.END
                    }
                }
                // At 50 chars or more a notice is shown on each change; the text is not cut.
                if (memo.length >= 50) {
                    ToastUtils.show(getString(R.string.play_str_memo_notify))
                }
            }
        })
        // setValue must come before loadSkills and updateProduct, since updateProduct calls back
        // into the presenter for server time and count.
        presenter?.setValue(this)
        presenter?.loadSkills()
        updateProduct(presenter?.product)
    }

    override fun onDestroy() {
        // The presenter is cleared before the activity is torn down.
        presenter?.clearValue()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                // On the confirm page this button goes back to the edit page instead of closing.
                if (pageIndex == PAGE_CONFIRM) {
                    switchPage(PAGE_EDIT)
                } else {
                    finish()
                }
            }
            R.id.ivAvatar -> {
                val contactBean: UserBean? = presenter?.product?.gamemate
                if (contactBean != null) {
                    val params: HashMap<String, Any> = HashMap()
                    params["_fromView"] = "2"
                    Router.getInstance().get(H5Service::class.java)?.openUserPage(this, contactBean.uid, params)
                }
            }
            R.id.tvContact, R.id.tvContact2 -> {
                val contact: UserBean? = presenter?.product?.gamemate
                if (contact != null) {
                    Router.getInstance().get(MineRouteService::class.java)?.startConversation(this, contact.uid, contact.nickname, contact.avatar, contact.gender, presenter?.product?.gamemateId, null)
                }
            }
            R.id.rl01 -> {
                val contact: UserBean? = presenter?.product?.gamemate
                if (contact != null) {
                    // The product list comes from the presenter, and the choice returns through
                    // onChooseProduct.
                    ProductChangeDialog.newInstance(contact.uid, presenter?.products, this).show(supportFragmentManager, "ChangeProductDialog")
                }
            }
            R.id.rl02 -> {
                val serverTime: ArrayList<String>? = presenter?.weekDays
                // Each wheel item pairs a day label with the matching weekDays entry by index.
                if (serverTime != null && serverTime.size == dayLabels.size) {
                    val timeItems: ArrayList<WheelItem> = ArrayList<WheelItem>(2)
                    timeItems.add(WheelItem(dayLabels[0], serverTime[0]))
                    timeItems.add(WheelItem(dayLabels[1], serverTime[1]))
                    val dialog = OrderTimePickerDialog.newInstance(timeItems, dayIndex, hour, minute, this)
                    dialog.show(supportFragmentManager, "picker")
                }
            }
            R.id.btnMinus -> {
                // Unparsable text counts as 0, so nothing changes; only counts of 2 or more go
                // down, which keeps the count at 1 or above.
                var count: Int = AppContext.toIntOrDefault(findViewById<EditText>(R.id.etCount).text.toString(), 0)
                if (count >= 2) {
                    count--
                    findViewById<EditText>(R.id.etCount).setText(count.toString())
                    findViewById<EditText>(R.id.etCount).setSelection(count.toString().length)
                }
            }
            R.id.btnPlus -> {
                // No upper bound here; the text watcher clamps the result, so 100 plus one is
                // shown again as 100.
                var count: Int = AppContext.toIntOrDefault(findViewById<EditText>(R.id.etCount).text.toString(), 0)
                count++
                findViewById<EditText>(R.id.etCount).setText(count.toString())
                findViewById<EditText>(R.id.etCount).setSelection(count.toString().length)
            }
            R.id.llCoupon -> {
                val product: ProductBean? = presenter?.product
                if (product != null) {
                    // Total before discount is unit price times count, for example 30 times 3
                    // gives 90, passed with the current coupon id so the dialog can mark it.
                    val price: Long = product.price * AppContext.toIntOrDefault(findViewById<EditText>(R.id.etCount)?.text?.toString(), 1)
                    CouponChooseDialog.newInstance(product.gamemateId, price, presenter?.coupon?.id, presenter?.coupons, this).show(supportFragmentManager, "ChooseCouponDialog")
                }
            }
            // The first confirm button only moves to the confirm page; only tvConfirm2 submits.
            R.id.tvConfirm -> switchPage(PAGE_CONFIRM)
            R.id.tvConfirm2 -> {
                // The day goes as its label text, not the index, and the memo is trimmed with
                // String.trim.
                presenter?.submitOrder(getProductCount(), dayLabels[dayIndex], hour, minute, findViewById<EditText>(R.id.etMemo).text.toString().trim())
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed on the confirm page so it steps back to editing rather than
        // leaving.
        return if (keyCode == KeyEvent.KEYCODE_BACK && pageIndex == PAGE_CONFIRM) {
            switchPage(PAGE_EDIT)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onPicked(dayIndex: Int, hour: Int, minute: Int) {
        // Formats label plus zero-padded time; for example dayIndex 1, hour 9, minute 5 gives the
        // tomorrow label followed by " 09:05".
        val time: String = dayLabels[dayIndex] + " " + hourValues[hour] + ":" + minuteValues[minute]
        findViewById<TextView>(R.id.tvTime)?.text = time
        this.dayIndex = dayIndex
        this.hour = hour
        this.minute = minute
    }

    override fun onChooseProduct(bean: ProductBean?) {
        // A null choice from the dialog is ignored.
        if (bean != null) {
            presenter?.setProduct(bean)
        }
    }

    override fun onChooseCoupon(useCoupon: Boolean, coupon: CouponBean?) {
        // Declining clears the coupon in the presenter and shows the not-used label; useCoupon
        // true with a null coupon does nothing.
        if (!useCoupon) {
            presenter?.applyCoupon(AppContext.toIntOrDefault(findViewById<EditText>(R.id.etCount)?.text?.toString(), 1), null, false)
            findViewById<TextView>(R.id.tvCoupon)?.setText(R.string.play_coupon_not_use)
        } else if (coupon != null) {
            presenter?.applyCoupon(AppContext.toIntOrDefault(findViewById<EditText>(R.id.etCount)?.text?.toString(), 1), coupon)
        }
    }

    /**
     * Fills both pages' contact views, price text and skill name, then resets the coupon label and
     * count for the new product.
     */
    fun updateProduct(productBean: ProductBean?) {
        if (productBean != null) {
            val contact: UserBean? = productBean.gamemate
            if (contact != null) {
                findViewById<FrescoThumbnailView>(R.id.ivAvatar)?.loadView(contact.avatar, AvatarPlaceholder.forGender(contact.gender), FrescoSizes.FrescoDefaults.DEFAULT_SIZE, FrescoSizes.FrescoDefaults.DEFAULT_SIZE)
                findViewById<TextView>(R.id.tvContactName)?.text = contact.nickname
                findViewById<TextView>(R.id.tvContactDesc)?.text = Router.application().getString(R.string.play_str_book_price_with_unit, productBean.price, productBean.unit)

                findViewById<FrescoThumbnailView>(R.id.ivAvatar2)?.loadView(contact.avatar, AvatarPlaceholder.forGender(contact.gender), FrescoSizes.FrescoDefaults.DEFAULT_SIZE, FrescoSizes.FrescoDefaults.DEFAULT_SIZE)
                findViewById<TextView>(R.id.tvContactName2)?.text = contact.nickname
            }
            findViewById<TextView>(R.id.tvSkillName)?.text = productBean.gameName
            presenter?.updateServerTime()
            findViewById<TextView>(R.id.tvCoupon)?.text = ResourceHelper.getString2(R.string.play_coupon_not_available)
            // Setting "1" fires the count watcher, which already pushes 1 to the presenter before
            // the explicit setProductCount below.
            findViewById<EditText>(R.id.etCount).setText("1")
            presenter?.setProductCount(getProductCount())
        }
    }

    fun updateSkillsCount(count: Int) {
        // With one or no skill the product row is disabled and its arrow removed, so the change
        // dialog cannot open.
        if (count <= 1) {
            findViewById<RelativeLayout>(R.id.rl01)?.isEnabled = false
            findViewById<TextView>(R.id.tvSkillName)?.setCompoundDrawables(null, null, null, null)
            findViewById<TextView>(R.id.tvSkillName)?.compoundDrawablePadding = 0
        } else {
            findViewById<RelativeLayout>(R.id.rl01)?.isEnabled = true
            val drawable = ResourceHelper.getDrawable(R.drawable.play_icon_book_order_more)
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its
            // intrinsic size first.
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            findViewById<TextView>(R.id.tvSkillName)?.setCompoundDrawables(null, null, drawable, null)
            findViewById<TextView>(R.id.tvSkillName)?.compoundDrawablePadding = ResourceHelper.dpToPx(12f)
        }
    }

    internal fun showServerTimeStamp(time: String?, hour: Int, minute: Int) {
        findViewById<TextView>(R.id.tvTime).text = time
        // dayIndex becomes 1 only when the text contains the tomorrow label; null, empty or any
        // other text gives 0.
        this.dayIndex = if (time.isNullOrEmpty() == true || !(time?.contains(ResourceHelper.getString2(R.string.play_str_tomorrow)) == true)) {
            0
        } else {
            1
        }
        this.hour = hour
        this.minute = minute
    }

    /**
     * Empty or unparsable count text counts as 1.
     */
    internal fun getProductCount(): Int = AppContext.toIntOrDefault(findViewById<EditText>(R.id.etCount)?.text?.toString(), 1)

    fun updateCouponDesc(coupon: String) {
        // Black is kept only for the exact not-available text; any other text, such as a discount,
        // turns yellow.
        if (coupon == ResourceHelper.getString2(R.string.play_coupon_not_available)) {
            findViewById<TextView>(R.id.tvCoupon)?.setTextColor(ResourceHelper.getColor(R.color.cdc_black))
        } else {
            findViewById<TextView>(R.id.tvCoupon)?.setTextColor(ResourceHelper.getColor(R.color.cdc_yellow))
        }
        findViewById<TextView>(R.id.tvCoupon)?.text = coupon
    }

    fun updateTotalDesc(coin: Long) {
        // Label at 14sp black, two spaces, the amount at 21sp bold yellow, one space, then the
        // coin unit at 10sp bold yellow.
        val spanBuilder = SpannableBuilder()
                .appendSpans(ResourceHelper.getString2(R.string.play_str_total_price), ForegroundColorSpan(blackColor), AbsoluteSizeSpan(ResourceHelper.spToPx(14f).toInt()))
                .append("  ")
                .appendSpans(coin.toString(), ForegroundColorSpan(yellowColor), AbsoluteSizeSpan(ResourceHelper.spToPx(21f).toInt()), StyleSpan(Typeface.BOLD))
                .append(" ")
                .appendSpans(ResourceHelper.getString2(R.string.play_coin), ForegroundColorSpan(yellowColor), AbsoluteSizeSpan(ResourceHelper.spToPx(10f).toInt()), StyleSpan(Typeface.BOLD))
        findViewById<TextView>(R.id.tvTotalPrice)?.text = spanBuilder
    }

    fun createOrderFailure(code: Int, msg: String?) {
        // Code 5700 opens the login page instead of a message; other codes show msg, with
        // play_str_book_failure given as the default.
        if (code == 5700) {
            Router.getInstance().get(H5Service::class.java)?.openLogin(this)
        } else {
            ToastUtils.show(ResourceHelper.getStringOrDefault(msg, R.string.play_str_book_failure))
        }
    }

    private fun switchPage(page: Int) {
        // pageIndex changes at once, before the animation runs, so back handling follows the
        // target page immediately.
        pageIndex = page
        val animHide: Animation? = AnimationUtils.loadAnimation(Router.application(), R.anim.cdc_activity_exit_left)
        val animShow: Animation? = AnimationUtils.loadAnimation(Router.application(), R.anim.cdc_activity_exit_right)
        // The outgoing page stays visible while it plays its exit animation, and the pages are
        // swapped only in onAnimationEnd.
        if (page == PAGE_EDIT) {
            findViewById<LinearLayout>(R.id.orderEditPage)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.orderConfirmPage)?.visibility = View.VISIBLE
            animShow?.setAnimationListener(object : AnimationAdapter() {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    findViewById<LinearLayout>(R.id.orderConfirmPage)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.orderEditPage)?.visibility = View.VISIBLE
                }
            })
            findViewById<LinearLayout>(R.id.orderConfirmPage)?.startAnimation(animShow)
        } else if (page == PAGE_CONFIRM) {
            findViewById<LinearLayout>(R.id.orderEditPage)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.orderConfirmPage)?.visibility = View.GONE
            animHide?.setAnimationListener(object : AnimationAdapter() {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    findViewById<LinearLayout>(R.id.orderEditPage)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.orderConfirmPage)?.visibility = View.VISIBLE
                }
            })
            findViewById<LinearLayout>(R.id.orderEditPage)?.startAnimation(animHide)
            // Confirm values are copied as the switch starts, so they match the edit page at the
            // moment of the tap.
            syncConfirmPage()
        }
    }

    /**
     * Copies view text rather than reading the presenter, so the confirm page shows exactly what
     * the edit page shows.
     */
    private fun syncConfirmPage() {
        findViewById<TextView>(R.id.tvContactDesc2)?.text = findViewById<TextView>(R.id.tvContactDesc)?.text
        findViewById<TextView>(R.id.tvSkillName2)?.text = findViewById<TextView>(R.id.tvSkillName)?.text
        findViewById<TextView>(R.id.tvTime2)?.text = findViewById<TextView>(R.id.tvTime)?.text
        findViewById<TextView>(R.id.tvCount2)?.text = findViewById<EditText>(R.id.etCount)?.text
        // The coupon row and its divider are hidden when the presenter has no coupon.
        if (presenter?.coupon == null) {
            findViewById<RelativeLayout>(R.id.llCoupon2)?.visibility = View.GONE
            findViewById<View>(R.id.line2)?.visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.llCoupon2)?.visibility = View.VISIBLE
            findViewById<View>(R.id.line2)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCoupon2)?.text = findViewById<TextView>(R.id.tvCoupon)?.text
        }
        // This check uses the untrimmed memo, so a memo of only spaces still shows the extra row.
        if (findViewById<EditText>(R.id.etMemo)?.text?.toString().isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.rlExtra2)?.visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rlExtra2)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.etMemo2)?.text = findViewById<EditText>(R.id.etMemo)?.text
        }
        findViewById<TextView>(R.id.tvTotalPrice2)?.text = findViewById<TextView>(R.id.tvTotalPrice)?.text
    }

    companion object {
        const val PAGE_EDIT: Int = 1
        const val PAGE_CONFIRM: Int = 2
        /**
         * Upper clamp for the count in the text watcher; the plus button relies on that clamp.
         */
        const val MAX_ORDER_SIZE = 100
    }
}
