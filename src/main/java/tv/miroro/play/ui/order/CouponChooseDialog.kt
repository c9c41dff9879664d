/*
 * Shows a bottom-anchored dialog that lists coupons for an order and reports the user's choice to
 * an OnChooseCouponListener. newInstance puts the inputs into the arguments, and onCreate turns
 * them into a CouponPresenter. onViewCreated then binds an adapter to the presenter's couponList,
 * attaches itself to the presenter and asks it to refresh. The presenter changes that list and
 * calls back setViewState, updateListState and onCouponChecked, which redraw the rows and the
 * no-coupon checkbox. Picking a coupon reports (true, coupon), tapping the no-coupon row or its
 * checkbox reports (false, null), and both then dismiss; the back button dismisses without
 * reporting.
 */
package tv.miroro.play.ui.order

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseDialogFragment
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import kotlinx.android.synthetic.main.play_dialog_choose_coupon.*
import tv.miroro.play.R
import tv.miroro.play.data.bean.CouponBean
import tv.miroro.zues.utils.NumberFormatter
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import tv.miroro.zues.widget.text.SpannableBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CouponChooseDialog : BaseDialogFragment(), View.OnClickListener {

    private var presenter: CouponPresenter? = null
    private val yellowColor = ResourceHelper.getColor(R.color.cdc_yellow)
    private val blackColor = ResourceHelper.getColor(R.color.cdc_black)
    private val thirdBlackColor = ResourceHelper.getColor(R.color.cdc_third_black)
    private val disabledColor = ResourceHelper.getColor(R.color.play_coupon_disabled)
    /**
     * formatDateRange uses this for both ends of a validity range; the pattern gives
     * year.month.day, and the time zone is the device default.
     */
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
    private var couponAdapter: BaseRecyclerAdapter<CouponBean>? = null
    private var listener: OnChooseCouponListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments are missing, the presenter gets a null id, an amount of 0 and no list, so
        // refreshSelection will load coupons over the network.
        val list: List<CouponBean>? = arguments?.getParcelableArrayList("list")
        presenter = CouponPresenter(arguments?.getString("gameMateId"),
                arguments?.getLong("amount", 0L) ?: 0L, arguments?.getString("lastSelected"), list)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        if (window != null) {
            val lp = window.attributes
            lp.gravity = Gravity.BOTTOM//底部

            // Full width plus bottom gravity pins the dialog to the bottom edge; onStart applies
            // the same sizing again through resizeDialog.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = lp
            window.setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_choose_coupon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The adapter is handed presenter.couponList; a row tap goes to presenter.toggleCoupon by
        // position, and the presenter answers through onCouponChecked.
        couponAdapter = object : BaseRecyclerAdapter<CouponBean>(presenter?.couponList, R.layout.play_coupon_item,
                object : OnItemClickListener {
                    override fun onChildClick(view: View, position: Int) {
                        presenter?.toggleCoupon(position)
                    }
                }) {
            override fun convert(holder: BaseViewHolder, item: CouponBean) {
                val tvTitle = holder.findView<View>(R.id.tvTitle) as TextView
                tvTitle.text = item.name
                // Unusable coupons draw every text in disabledColor, except that unusableReason
                // can turn either the amount description or the game description yellow.
                tvTitle.setTextColor(if (item.usable) blackColor else disabledColor)


                val tvTime = holder.findView<View>(R.id.tvTime) as TextView
                tvTime.text = formatDateRange(item.startTime, item.expiredTime)
                tvTime.setTextColor(if (item.usable) thirdBlackColor else disabledColor)

                val tvAmount = holder.findView<View>(R.id.tvAmount) as TextView
                tvAmount.setText(SpannableBuilder().appendSpan(NumberFormatter.format(item.amount.toString()),
                        AbsoluteSizeSpan(ResourceHelper.spToPx(30f).toInt())
                ).appendSpan(ResourceHelper.getString2(R.string.play_coupon_amount),
                        AbsoluteSizeSpan(ResourceHelper.spToPx(12f).toInt())
                ))
                tvAmount.setTextColor(if (item.usable) yellowColor else disabledColor)

                val tvAmountDesc = holder.findView<View>(R.id.tvAmountDesc) as TextView
                tvAmountDesc.text = item.usableAmountDesc
                if (item.usable) {
                    tvAmountDesc.setTextColor(thirdBlackColor)
                } else {
                    // unusableReason 1 turns this line yellow; any other value greys it.
                    tvAmountDesc.setTextColor(if (item.unusableReason == 1) yellowColor else disabledColor)
                }

                val tvGame = holder.findView<View>(R.id.tvGame) as TextView
                tvGame.text = item.usableGameDesc
                if (item.usable) {
                    tvGame.setTextColor(thirdBlackColor)
                } else {
                    // unusableReason 2 turns the game line yellow instead; for example, reason 1
                    // gives a yellow amount description and a grey game line.
                    tvGame.setTextColor(if (item.unusableReason == 2) yellowColor else disabledColor)
                }

                val ivCouponState = holder.findView<View>(R.id.ivCouponState) as ImageView
                // Only state 1 shows the expired stamp; every other state hides the icon, because
                // a recycled row could otherwise keep the previous row's image.
                if (item.state == 1) {
                    ivCouponState.visibility = View.VISIBLE
                    ivCouponState.setImageResource(R.drawable.play_coupon_expired)
                } else {
                    ivCouponState.visibility = View.GONE
                }
                val cb = holder.findView<View>(R.id.checkbox) as ImageView
                val params = tvGame.layoutParams as RelativeLayout.LayoutParams

                // Usable rows show a checkbox that mirrors item.selected and give tvGame a 10dp
                // right margin; unusable rows hide the checkbox and use 30dp. The margin is set on
                // every bind because row views are recycled.
                if (item.usable) {
                    cb.visibility = View.VISIBLE
                    if (item.selected) {
                        cb.setImageResource(R.drawable.play_cb_coupon_checked)
                    } else {
                        cb.setImageResource(R.drawable.play_cb_coupo_normal)
                    }

                    params.rightMargin = ResourceHelper.dpToPx(10f)

                } else {
                    cb.visibility = View.GONE
                    params.rightMargin = ResourceHelper.dpToPx(30f)
                }
                tvGame.layoutParams = params
            }
        }

        // With no previously used coupon, the no-coupon checkbox starts checked; updateListState
        // and onCouponChecked later overwrite this image.
        val lastUsedCouponId = presenter?.lastSelected
        if (lastUsedCouponId.isNullOrEmpty()) {
            checkbox?.setImageResource(R.drawable.play_cb_coupon_checked)
        }

        ivBack.setOnClickListener(this)
        rlUseConpon.setOnClickListener(this)
        checkbox.setOnClickListener(this)
        recyclerView.adapter = couponAdapter
        // The presenter must hold this dialog before refreshSelection, because refreshSelection
        // reports back through value; the adapter is already attached, so the following
        // notifyDataSetChanged has rows to refresh.
        presenter?.setValue(this)
        presenter?.refreshSelection()
    }

    override fun onStart() {
        super.onStart()
        // Same full width, bottom gravity and animation as onCreateDialog, with the height
        // wrapping the content.
        resizeDialog(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM,
                R.style.im_share_alert_dialog_animation)
    }


    override fun onDestroyView() {
        // Detached while the views still exist; the presenter's success and failure callbacks
        // check hasValue() before touching the dialog.
        presenter?.clearValue()
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                // Closes without calling the listener.
                dismissAllowingStateLoss()
            }
            // Both the no-coupon row and its checkbox report (false, null), whatever coupon is
            // currently selected in the list.
            R.id.rlUseConpon, R.id.checkbox -> {
                listener?.onChooseCoupon(false, null)
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * 设置view状态
     *
     * @param state 某个状态常量
     */
    fun setViewState(state: Int) {
        // The presenter passes 1 when the request starts, 2 on a successful response, 6 when the
        // response has no items, and the result of StatusMapper.toPageStatus on failure.
        when (state) {
            1 -> {
                rlUseConpon?.visibility = View.GONE
                // INVISIBLE rather than GONE, so the list keeps its laid-out space while loading.
                recyclerView?.visibility = View.INVISIBLE
                emptyView?.visibility = View.GONE
                tv_desc?.visibility = View.GONE
            }

            // rlUseConpon is left unchanged here; updateListState decides whether it shows.
            2 -> {
                recyclerView?.visibility = View.VISIBLE
                emptyView?.visibility = View.GONE
                tv_desc?.visibility = View.GONE
            }
            3, 4, 5, 6 -> {
                rlUseConpon?.visibility = View.GONE
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                emptyView.setImageResource(EmptyLoadingView.getImageRes(state))

                // The description text appears only for state 6, matching the empty case in
                // updateListState.
                tv_desc?.visibility = if (state == 6) View.VISIBLE else View.GONE
            }
        }
    }


    /**
     * count is the size of the presenter's list; notCanUseCouponSelected true means a coupon is
     * already selected, so the no-coupon checkbox is drawn unchecked.
     */
    fun updateListState(count: Int, notCanUseCouponSelected: Boolean) {
        // An empty list gets the same layout as setViewState(6), but with a fixed empty-page
        // drawable.
        if (count == 0) {
            rlUseConpon?.visibility = View.GONE
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
            emptyView.setImageResource(R.drawable.cdc_pagestatus_empty)
            tv_desc?.visibility = View.VISIBLE
        } else {
            rlUseConpon?.visibility = View.VISIBLE
            checkbox?.setImageResource(if (notCanUseCouponSelected) R.drawable.play_cb_coupo_normal else R.drawable.play_cb_coupon_checked)
            couponAdapter?.notifyDataSetChanged()

            // One coupon gets a 130dp list and two or more get 270dp; for example, five coupons
            // still get 270dp and scroll inside it.
            val recyclerViewHeight: Int
            if (count == 1) {
                recyclerViewHeight = ResourceHelper.dpToPx(130f)
            } else {
                recyclerViewHeight = ResourceHelper.dpToPx(270f)
            }
            val recyclerViewLayoutParams = recyclerView?.layoutParams as? RelativeLayout.LayoutParams
            if (recyclerViewLayoutParams != null) {
                recyclerViewLayoutParams.height = recyclerViewHeight
            }
            recyclerView?.layoutParams = recyclerViewLayoutParams
        }
    }


    /**
     * toggleCoupon calls this after updating the flags, so couponSelected is the clicked coupon's
     * new state. Selecting reports the coupon and dismisses. Unselecting only redraws, with the
     * no-coupon box checked, and leaves the dialog open.
     */
    fun onCouponChecked(coupon: CouponBean, couponSelected: Boolean) {
        checkbox?.setImageResource(if (!couponSelected) R.drawable.play_cb_coupon_checked else R.drawable.play_cb_coupo_normal)
        couponAdapter?.notifyDataSetChanged()

        if (couponSelected) {
            listener?.onChooseCoupon(true, coupon)
            dismissAllowingStateLoss()
        }

    }


    /**
     * e.g. yyyy.MM.dd-yyyy.MM.dd
     */
    fun formatDateRange(startDate: Long, endDate: Long): String {
        // Both values are epoch milliseconds, formatted with dateFormat and joined by a hyphen.
        return "${dateFormat.format(Date(startDate))}-${dateFormat.format(Date(endDate))}"
    }

    /**
     * 选中状态改变的监听
     */
    interface OnChooseCouponListener {
        fun onChooseCoupon(useCoupon: Boolean, coupon: CouponBean?)
    }

    companion object {

        /**
         * The listener is stored on the instance, not in the bundle, so it is not rebuilt from the
         * arguments. The bundle keys must match the ones onCreate reads.
         */
        fun newInstance(gameMateId: String?, amount: Long, lastUsedCouponId: String?,
                        list: ArrayList<CouponBean>?, listener: OnChooseCouponListener?): CouponChooseDialog {
            val dialog = CouponChooseDialog()
            val bundle = Bundle()
            bundle.putString("gameMateId", gameMateId)
            bundle.putLong("amount", amount)
            bundle.putString("lastSelected", lastUsedCouponId)
            bundle.putParcelableArrayList("list", list)
            dialog.listener = listener
            dialog.arguments = bundle
            return dialog
        }
    }
}
