/*
 * Shows a bottom-anchored, full-width dialog where the user rates an order and sends the rating
 * through PlayApi. onCreate reads orderId and evaluation from the arguments set by newInstance.
 * onViewCreated fills in the star rating, sets up the 100-character comment field, and builds a
 * three-column tag grid. The shared tagList behind that grid is filled in the background by
 * getCustomTagList. Tapping a tag flips CustomTagBean.selected in place, and submit later reads
 * those flags to build a comma-separated id string. A successful evaluateOrder posts the parsed
 * Evaluation on RxBus and closes the dialog, while a failure shows a toast and leaves the dialog
 * open.
 */
package tv.miroro.play.ui.order

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.AppCompatCheckedTextView
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.InputFilter
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseDialogFragment
import kotlinx.android.synthetic.main.play_dialog_order_rating.*
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.play.R
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CustomTagBean
import tv.miroro.play.data.bean.Evaluation
import tv.miroro.play.data.event.Event
import tv.miroro.play.widget.GridSpacingDecoration
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.toolkit.listener.TextWatcherAdapter as SimpleTextWatcher
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import kotlin.math.floor

/**
 * Bottom dialog for rating an order: star rating, comment text, anonymous flag and up to three tags.
 */
class OrderRatingDialog : BaseDialogFragment(), View.OnClickListener {
    private var type = 1
    private var orderId = ""
    private var evaluation: Evaluation? = null
    /**
     * The tagAdapter holds this same list, so it is changed in place and never reassigned; refills
     * and selection flips then reach the adapter without rebuilding it.
     */
    private var tagList: MutableList<CustomTagBean> = mutableListOf()
    private var tagAdapter: BaseRecyclerAdapter<CustomTagBean>? = null

    companion object {
        /**
         * Stores the values in the fragment arguments so they survive recreation. A null orderId
         * is stored as null and read back as an empty string in onCreate.
         */
        fun newInstance(type: Int, orderId: String?, evaluation: Evaluation?): OrderRatingDialog {
            return OrderRatingDialog().apply {
                val bundle = Bundle()
                bundle.putInt("type", type)
                bundle.putString("orderId", orderId)
                bundle.putParcelable("evaluation", evaluation)
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These fallbacks match the newInstance defaults, so a missing arguments Bundle still
        // gives type 1 and an empty orderId.
        this.type = arguments?.getInt("type", 1) ?: 1
        this.orderId = arguments?.getString("orderId", "") ?: ""
        this.evaluation = arguments?.getParcelable("evaluation")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        if (window != null) {
            val attributes = window.attributes
            attributes.gravity = Gravity.BOTTOM
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = attributes
            window.setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_order_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivBack.setOnClickListener(this)
        tvTitle.setText(R.string.play_order_rating)
        // With no earlier evaluation the bar starts at five stars; otherwise it restores the saved
        // star count.
        val star = evaluation?.star ?: 5

        ratingBar.rating = star.toFloat()

        with(etInput) {
            hint = Router.application().getString(R.string.play_order_rating_hint, 100)
            setVisibility(View.VISIBLE)
            // LengthFilter caps the text at 100 characters, the same limit shown in the hint and
            // in the toast below.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    val text = s.toString()
                    val content = text.trim()
                    // Submit is enabled only when the trimmed text is non-empty, so text made only
                    // of spaces keeps it disabled.
                    tvSubmit?.isEnabled = content.isNotEmpty()
                    // Once the trimmed length reaches 100, each further edit shows the limit
                    // toast. Deleting one character (99) stops it.
                    if (content.length >= 100) {
                        ToastUtils.show(Router.application().getString(R.string.play_order_rating_max_size, 100))
                    }
                }
            })
        }

        llAnonymous.setVisibility(View.VISIBLE)
        tvSubmit.let {
            it.setVisibility(View.VISIBLE)
            it.setOnClickListener(this)
        }

        val layoutManager = GridLayoutManager(this.context, 3)
        rvTags.apply {
            this.layoutManager = layoutManager
            this.addItemDecoration(GridSpacingDecoration(layoutManager, ResourceHelper.dpToPx(10f)))
            tagAdapter = object : BaseRecyclerAdapter<CustomTagBean>(tagList, R.layout.play_item_order_tag, object : OnItemClickListener {
                override fun onChildClick(view: View?, position: Int) {
                    // at most three distinct tags may be selected
                    val selectSet = tagList.filter { it.selected }
                            .map { it.id }
                            .toSet()
                    // Ids are compared, not positions. With A, B and C selected, tapping D shows
                    // the limit toast, while tapping B passes the check and deselects it, leaving
                    // two.
                    if (selectSet.size >= 3 && !selectSet.contains(tagList[position].id)) {
                        ToastUtils.show(R.string.play_str_tag_select_too_much)
                    } else {
                        tagList[position].let {
                            // Flips the flag on the shared bean and redraws only that row.
                            it.selected = !it.selected
                            tagAdapter?.notifyItemChanged(position)
                        }
                    }
                }
            }) {
                // The checked state comes only from the bean's selected flag, so recycled rows
                // always show the current selection.
                override fun convert(holder: BaseViewHolder, item: CustomTagBean?) {
                    val tvTag = holder.findView<AppCompatCheckedTextView>(R.id.tvTag)
                    item?.let {
                        tvTag.isChecked = it.selected
                        tvTag.text = it.name
                    }
                }
            }
            this.adapter = tagAdapter
        }
        // Tags load after the grid is built. A non-empty result replaces the list and shows the
        // grid, an empty one hides it, and null data or a failure leaves the grid as inflated.
        PlayApi.getCustomTagList(object : HttpCallback() {
            override fun onSuccess(jsonString: String?, jsonObject: JSONObject?) {
                if (isDialogShowing) return
                // Generic type arguments are erased at runtime, so TagListTypeToken supplies the
                // full Response<List<CustomTagBean>> type to the parser.
                JsonUtils.fromJson<Response<List<CustomTagBean>>>(jsonString, TagListTypeToken().type)?.let {
                    val data = it.data
                    if (data != null) {
                        if (data.isNotEmpty()) {
                            // Clearing and then adding keeps the same list object the adapter was
                            // built with.
                            tagList.clear()
                            tagList.addAll(data)
                            tagAdapter?.notifyDataSetChanged()
                            rvTags.visibility = View.VISIBLE
                        } else {
                            rvTags.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onStart() {
            }

            override fun onFailure(errorCode: Int, message: String?, jsonString: String?) {
            }
        })
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        // Sets the window width to the screen width in pixels and keeps the layout height.
        // Activity and dialog must be non-null here, or the !! operators throw.
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        if (dialog!!.window != null) {
            dialog!!.window!!.setLayout(dm.widthPixels, dialog!!.window!!.attributes.height)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // dismissAllowingStateLoss does not throw if the fragment state has already been
            // saved.
            R.id.ivBack -> dismissAllowingStateLoss()
            R.id.tvSubmit -> {
                submit()
            }
        }
    }

    private fun submit() {
        // Rounds the bar value down: 3.5 sends 3, and any value below 1 is rejected with the title
        // prompt.
        val star = floor(ratingBar.rating.toDouble()).toInt()
        if (star <= 0) {
            ToastUtils.show(R.string.play_order_rating_title)
            return
        }
        // A null field or null text becomes an empty string, which stops submission with the
        // empty-text toast.
        val input = etInput?.text?.toString() ?: ""
        if (input.isEmpty()) {
            ToastUtils.show(R.string.play_order_rating_empty)
            return
        }
        val isAnonymous = cbAnonymous.isChecked
        // Sends only selected tags that have a non-empty id, joined as for example "3,7,12". With
        // nothing selected the string is empty.
        val tags = tagList.filter { it.selected && !it.id.isNullOrEmpty() }
                .joinToString(separator = ",") { it.id ?: "" }
        PlayApi.evaluateOrder(orderId, star, input, isAnonymous, tags, object : HttpCallback() {
            override fun onStart() {
            }

            override fun onSuccess(jsonString: String?, jsonObject: JSONObject?) {
                if (isDialogShowing) return

                ToastUtils.show(R.string.play_order_rating_success)
                // Parses the reply with EvaluationTypeToken and posts it to RxBus subscribers
                // paired with orderId. If parsing fails or data is null, nothing is posted, but
                // the dialog still closes.
                JsonUtils.fromJson<Response<Evaluation>>(jsonString, EvaluationTypeToken().type)?.data?.run {
                    RxBus.post(Event(6, Pair(orderId, this)))
                }

                dismissAllowingStateLoss()
            }

            override fun onFailure(code: Int, message: String?, jsonString: String?) {
                if (isDialogShowing) return
                // Passes the server message to getStringOrDefault, with the failure string as the
                // default. The dialog is not dismissed here.
                ToastUtils.show(ResourceHelper.getStringOrDefault(message, R.string.play_order_rating_failure))
            }
        })
    }
}
