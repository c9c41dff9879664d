/*
 * Shows filter groups in a three-column grid and lets the user pick at most one option per group
 * key. The constructor flattens the filter list into rows, so each group gives one full-width
 * title row followed by its option rows. Clicks change only the pending selectedValues and redraw
 * the grid. Every call to dismiss, including the calls the two buttons make, copies the pending
 * choices into appliedValues. It then reports them to the FilterCallback set through setListener,
 * with whether anything changed and how many keys hold a choice.
 */
package tv.miroro.play.ui.popup

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import tv.miroro.play.R
import tv.miroro.play.data.bean.FilterBean
import tv.miroro.play.data.bean.TargetBean
import tv.miroro.play.widget.GridSpacingDecoration
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter

/**
 * 筛选界面
 */
@Suppress("NAME_SHADOWING")
class FilterPopup(context: Context, filterList: ArrayList<FilterBean>?) : PopupWindow(context), View.OnClickListener {

    /** 选中的筛选类型和筛选项  */
    private val selectedValues = LinkedHashMap<String, String?>()
    /** 应用到外层的筛选类型和筛选项  */
    private val appliedValues = LinkedHashMap<String, String?>()

    /**
     * Nullable because the click listener built in init refers to it before the assignment
     * finishes.
     */
    private var adapter: SelectAdapter? = null
    private var listener: FilterCallback? = null

    private var confirmButton: TextView? = null
    private var resetButton: TextView? = null
    /**
     * Cached by updateConfirmButton and passed to the callback as the number of non-null pending
     * choices.
     */
    private var selectedCount: Int = 0
    private val context: Context

    init {
        this.context = context
        val list = ArrayList<SelectBean>()
        if (filterList != null) {
            for (filterBean in filterList) {
                // A title row is added for every group, even one whose name is null.
                list.add(SelectBean(TYPE_TITLE, filterBean.name, null))
                val name = filterBean.name
                if (name != null) {
                    // Seeding both maps with a null value for each group name keeps the names in
                    // insertion order and lets reset and dispatch walk every group.
                    appliedValues[name] = null
                    selectedValues[name] = null
                }
                val items = filterBean.items
                if (items != null) {
                    for (bean in items) {
                        // Stamps each option with its group's targetKey, which the click handler
                        // uses as the map key. This changes the caller's TargetBean objects.
                        bean.type = filterBean.targetKey
                        list.add(SelectBean(TYPE_ITEM, null, bean))
                    }
                }
            }
        }
        val view = LayoutInflater.from(context).inflate(R.layout.play_popup_play_home_select, null, false)
        setContentView(view)
        val rv = view.findViewById<RecyclerView>(R.id.rv)
        val layoutManager = GridLayoutManager(context, 3)
        // Titles span all 3 columns so each group starts on a new row, and options take one cell
        // each.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                when (list[position].type) {
                    TYPE_TITLE -> return 3
                    TYPE_ITEM -> return 1
                    else -> return 1
                }
            }
        }
        rv.layoutManager = layoutManager
        rv.addItemDecoration(GridSpacingDecoration(layoutManager, ResourceHelper.dpToPx(16f)))
        adapter = SelectAdapter(list, object : OnItemClickListener {
            override fun onChildClick(itemView: View?, position: Int) {
                val bean = list[position]
                if (bean.type == TYPE_ITEM) {
                    val target = bean.target
                    if (target != null) {
                        val type = target.type
                        if (type != null) {
                            // Clicking the option already stored under its key clears that key.
                            // Any other option replaces the previous choice, so a key never holds
                            // two options.
                            if (selectedValues[type] == target.targetKey) {
                                selectedValues[type] = null
                            } else {
                                selectedValues[type] = target.targetKey
                            }
                        }
                    }
                    updateConfirmButton()
                    // The whole list is redrawn because the option this click replaced, elsewhere
                    // in the group, must lose its highlight too.
                    adapter?.notifyDataSetChanged()
                }
            }
        })
        rv.adapter = adapter
        confirmButton = view.findViewById(R.id.tvConfirm)
        resetButton = view.findViewById(R.id.tvReset)
        confirmButton?.setOnClickListener(this)
        resetButton?.setOnClickListener(this)
        // Sets the initial label before any click. With all values null it shows no count.
        updateConfirmButton()
        setWidth(ResourceHelper.getScreenSize().x)
        // Upper limit on the popup height.
        var height = ResourceHelper.dpToPx(388f)
        // Estimates the content height. For two groups of 4 and 3 options the estimate is 20dp +
        // 2px, plus 2 × 40dp of titles, plus ceil(4/3) = 2 rows and 1 row at 52dp each, plus 48dp
        // below. That makes 304dp + 2px, which is under the 388dp cap and is used as is.
        var itemHeight = ResourceHelper.dpToPx(20f) + 2
        val itemItemHeight = ResourceHelper.dpToPx(52f)
        val titleHeight = ResourceHelper.dpToPx(40f)
        if (filterList != null) {
            for (filterBean in filterList) {
                itemHeight += titleHeight
                val items = filterBean.items
                if (items != null) {
                    itemHeight += Math.ceil(1.0 * items.size / 3).toInt() * itemItemHeight
                }
            }
        }
        itemHeight += ResourceHelper.dpToPx(48f)
        setHeight(if (itemHeight > height) height else itemHeight)
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0x0))
        setAnimationStyle(R.style.play_popup_vertical_animation)
    }

    fun getContext(): Context {
        return context
    }

    fun getAdapter(): SelectAdapter? {
        return adapter
    }

    fun setListener(listener: FilterCallback) {
        this.listener = listener
    }

    /**
     * 更新确认按钮
     *
     * @return 选中的筛选项个数
     */
    private fun updateConfirmButton(): Int {
        var selectedSize = 0
        // Keys that are present but null do not count, so the keys seeded at construction add
        // nothing.
        for ((_, value) in selectedValues) {
            if (value != null) {
                selectedSize++
            }
        }
        if (selectedSize == 0) {
            confirmButton?.setText(context.getString(R.string.play_str_confirm_x, ""))
        } else {
            // For example, 2 chosen keys make the label argument "(2)".
            confirmButton?.setText(context.getString(R.string.play_str_confirm_x, "(" + selectedSize + ")"))
        }
        selectedCount = selectedSize
        return selectedSize
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Confirm only closes the popup; applying the choices happens in dismiss.
            R.id.tvConfirm -> dismiss()
            R.id.tvReset -> {
                // Values are cleared but keys are kept, so the dispatch that follows sees each
                // previously applied key change to null.
                for (entry in selectedValues.entries) {
                    entry.setValue(null)
                }
                adapter?.notifyDataSetChanged()
                updateConfirmButton()
                dismiss()
            }
        }
    }

    /**
     * Dispatching here rather than in the button handlers means every way of closing the popup
     * applies the pending choices.
     */
    override fun dismiss() {
        super.dismiss()
        dispatchFilterChange()
    }

    /**
     * 生效筛选
     */
    private fun dispatchFilterChange() {
        // Only keys whose value differs are copied. Keys in appliedValues that are absent from
        // selectedValues keep their old values.
        var changed = false
        for ((key, value) in selectedValues) {
            if (appliedValues[key] != value) {
                appliedValues[key] = value
                changed = true
            }
        }
        if (listener != null) {
            // The callback receives appliedValues itself, not a copy, so later dispatches change
            // the map it was given.
            listener!!.onFilterChanged(appliedValues, changed, selectedCount)
        }
    }

    /**
     * 列表条目
     *
     */
    data class SelectBean(//类型
            val type: Int, //标题字段
            val titleName: String?, //目标字段
            val target: TargetBean?)

    /**
     * Inner class so that binding can read the popup's selectedValues.
     */
    inner class SelectAdapter(data: List<SelectBean>, listener: OnItemClickListener) :
            BaseRecyclerAdapter<SelectBean>(data, R.layout.play_item_select_item, listener) {

        override fun convert(holder: BaseRecyclerAdapter.BaseViewHolder, item: SelectBean) {
            when (item.type) {
                TYPE_TITLE -> holder.setText(R.id.tvTitle, item.titleName)
                TYPE_ITEM -> {
                    val target = item.target
                    if (target != null) {
                        val tvName = holder.findView<TextView>(R.id.tvName)
                        tvName.setText(target.name)
                        // The check matches the option's targetKey against the values under every
                        // key, not only its own group's key.
                        if (selectedValues.containsValue(target.targetKey)) {
                            tvName.setTextColor(ContextCompat.getColor(this@FilterPopup.getContext(), R.color.cdc_yellow))
                            tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                        } else {
                            tvName.setTextColor(ContextCompat.getColor(this@FilterPopup.getContext(), R.color.cdc_second_black))
                            tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                        }
                    }
                }
            }
        }

        /**
         * Title rows use their own layout; option rows fall back to the layout passed to the base
         * adapter.
         */
        override fun getLayoutId(viewType: Int): Int {
            if (viewType == TYPE_TITLE) {
                return R.layout.play_item_select_title
            }
            return super.getLayoutId(viewType)
        }

        /**
         * The row type doubles as the view type, which is what lets getLayoutId tell titles from
         * options.
         */
        override fun getItemViewType(position: Int): Int {
            val item = getItem(position)
            if (item != null) {
                return item.type
            }
            return super.getItemViewType(position)
        }
    }

    companion object {
        /**
         * Row kinds stored in SelectBean.type; they also drive the span size and the layout
         * choice.
         */
        private const val TYPE_TITLE = 0
        private const val TYPE_ITEM = 1
    }
}
