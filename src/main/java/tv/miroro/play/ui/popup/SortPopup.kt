/*
 * Shows a single-choice list of TargetBean entries in a popup as wide as the screen. Tapping a row
 * stores its index and redraws the list. It then tells the ItemSelectListener the position and
 * entry, and closes the popup. The stored index decides which row is drawn bold and highlighted.
 */
package tv.miroro.play.ui.popup

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import tv.miroro.play.R
import tv.miroro.play.data.bean.TargetBean
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter

/**
 * PopupWindow选择界面
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
class SortPopup(context: Context, data: ArrayList<TargetBean>) : PopupWindow(context) {
    /**
     * Starts at 0, so the first row is highlighted until a tap or setSelectedIndex changes it.
     */
    private var selectedIndex = 0
    private var listener: ItemSelectListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.play_popup_play_home_sort, null, false)
        setContentView(view)
        val rv = view.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = object : BaseRecyclerAdapter<TargetBean>(data, R.layout.play_item_sort_item, object : OnItemClickListener {
            override fun onChildClick(v: View?, position: Int) {
                // The index is set before the redraw so bindItem highlights the tapped row.
                setSelectedIndex(position)
                rv.adapter?.notifyDataSetChanged()
                if (listener != null) {
                    listener!!.onItemSelected(position, data[position])
                }
                // The popup closes on every tap, even when the listener is not set.
                dismiss()
            }
        }) {
            // Left empty because the binding needs the row position, which bindItem receives.
            override fun convert(holder: BaseRecyclerAdapter.BaseViewHolder?, data: TargetBean?) {
            }

            override fun bindItem(holder: BaseRecyclerAdapter.BaseViewHolder?, data: TargetBean?, position: Int) {
                val tvName = holder?.findView<TextView>(R.id.tvName)
                if (getSelectedIndex() == position) {
                    tvName?.setTextColor(ContextCompat.getColor(context, R.color.cdc_yellow))
                    tvName?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                } else {
                    tvName?.setTextColor(ContextCompat.getColor(context, R.color.cdc_second_black))
                    tvName?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                }
                tvName?.setText(data?.name)
            }
        }
        setWidth(ResourceHelper.getScreenSize().x)
        // More than 6 entries caps the height at 6 rows of 44dp plus 6px, and the rest scroll.
        // With 8 entries the height is 264dp + 6px; otherwise the height wraps the content.
        setHeight(if (data.size > 6) ResourceHelper.dpToPx(44f) * 6 + 6 else ViewGroup.LayoutParams.WRAP_CONTENT)
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0x0))
        setAnimationStyle(R.style.play_popup_vertical_animation)
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    /**
     * Only stores the index and does not redraw, so a change made while the popup is showing
     * appears after the next rebind.
     */
    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }

    fun setListener(listener: ItemSelectListener) {
        this.listener = listener
    }
}
