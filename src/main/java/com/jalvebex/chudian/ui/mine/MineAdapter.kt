/*
 * Displays the rows of the "mine" menu through BaseRecyclerAdapter, using main_item_mine as the
 * default row layout. getItemViewType turns each item's type string into an int. getLayoutId uses
 * that int to give divider rows their own layout. The item-based bindItem then fills the red dot,
 * description, title and right-hand icon of every row that is not a divider.
 */
package com.jalvebex.chudian.ui.mine

import android.support.v7.widget.RecyclerView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.MineItemBean
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter.BaseViewHolder

class MineAdapter(list: List<MineItemBean?>, clickListener: OnItemClickListener) : BaseRecyclerAdapter<MineItemBean?>(list, R.layout.main_item_mine, clickListener) {
    override fun convert(holder: BaseViewHolder?, item: MineItemBean?) {
        bindItem(holder, item)
    }

    /**
     * The cast assumes every holder is a BaseViewHolder, and any other holder type throws
     * ClassCastException. Binding then goes to the position-based bindItem, which passes straight
     * to the base class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseViewHolder, position)
    }

    /**
     * Null beans and divider rows return before any view is touched, so a divider never gets a red
     * dot, text or icon. Every later step checks the holder for null.
     */
    open fun bindItem(holder: BaseViewHolder?, bean: MineItemBean?) {
        if (bean == null) {
            return
        }
        val type = bean!!.type
        if (type == MineItemBean.Type.TYPE_DIVIDER) {
            return
        }
        if (bean!!.showRed) {
            if (holder != null) {
                holder.setVisible(true, R.id.tvRedDot)
            }
        } else {
            if (holder != null) {
                holder.setVisible(false, R.id.tvRedDot)
            }
        }
        // Both branches set the visibility of tvDesc, so a recycled row that showed a description
        // earlier hides it when the new item's description is empty.
        if (AppContext.isEmpty(bean!!.desc)) {
            if (holder != null) {
                holder.setVisible(false, R.id.tvDesc)
            }
        } else {
            if (holder != null) {
                holder.setVisible(true, R.id.tvDesc)
            }
            if (holder != null) {
                holder.setText(R.id.tvDesc, bean!!.desc)
            }
        }
        if (holder != null) {
            holder.setText(R.id.tv_name, bean!!.title)
        }
        // The icon is picked by type. Only these six types set ivRightIcon, and any other type
        // leaves the view as it was.
        if (type == MineItemBean.Type.TYPE_APPLY_PLAY) {
            if (holder != null) {
                holder.setImageRes(R.id.ivRightIcon, R.drawable.mian_ic_mine_apply)
            }
        } else if (type == MineItemBean.Type.TYPE_COIN) {
            if (holder != null) {
                holder.setImageRes(R.id.ivRightIcon, R.drawable.main_ic_mine_coin)
            }
        } else if (type == MineItemBean.Type.TYPE_HELP) {
            if (holder != null) {
                holder.setImageRes(R.id.ivRightIcon, R.drawable.main_ic_mine_help)
            }
        } else if (type == MineItemBean.Type.TYPE_RULE) {
            if (holder != null) {
                holder.setImageRes(R.id.ivRightIcon, R.drawable.main_ic_mine_rule)
            }
        } else if (type == MineItemBean.Type.TYPE_ORDER) {
            if (holder != null) {
                holder.setImageRes(R.id.ivRightIcon, R.drawable.main_ic_mine_order)
            }
        } else if (type == MineItemBean.Type.TYPE_SETTING) {
            if (holder != null) {
                holder.setImageRes(R.id.ivRightIcon, R.drawable.main_ic_mine_set)
            }
        }
    }

    // Divider rows use their own layout
    override fun getLayoutId(viewType: Int): Int {
        // This works only if parsing TYPE_DIVIDER here gives the same int that getItemViewType
        // returns for a divider item.
        if (viewType == AppContext.parseInt(MineItemBean.Type.TYPE_DIVIDER)) {
            return R.layout.main_item_line
        }
        return super.getLayoutId(viewType)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        super.bindItem(holder, position)
    }

    // The item's type string doubles as its view type
    override fun getItemViewType(position: Int): Int {
        val bean: MineItemBean? = getItem(position)
        // A non-null item's view type is its parsed type string, and a null item falls back to the
        // base class's view type.
        return if (bean != null) AppContext.parseInt(bean!!.type) else super.getItemViewType(position)
    }
}
