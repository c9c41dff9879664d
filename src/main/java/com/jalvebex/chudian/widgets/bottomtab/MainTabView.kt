/*
 * Draws one bottom-bar tab as two stacked icons plus a red dot, all inflated from one layout into
 * this RelativeLayout. setStateDrawable loads both icon images, setSelected swaps which icon is
 * visible, and showDot, from DotBadge, toggles the dot.
 */
package com.jalvebex.chudian.widgets.bottomtab

import android.content.Context
import android.graphics.Color
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.ResourceHelper

class MainTabView : RelativeLayout, DotBadge {
    private val normalIcon: ImageView
    private val selectedIcon: ImageView
    private val redDot: ImageView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The shorter constructors pass null attributes and style 0 down to this one, which does all
     * of the setup.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.main_widget_tab_view, this, true)
        normalIcon = findViewById(R.id.iv_icon)
        selectedIcon = findViewById(R.id.iv_icon_selected)
        redDot = findViewById(R.id.iv_red_dot)
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun setStateDrawable(@DrawableRes selected: Int, @DrawableRes unSelected: Int) {
        normalIcon.setImageDrawable(ResourceHelper.getDrawable(unSelected))
        selectedIcon.setImageDrawable(ResourceHelper.getDrawable(selected))
    }

    override fun setSelected(selected: Boolean) {
        // This is read before super.setSelected updates isSelected, so only a real change swaps
        // the icons and repeated calls with the same value leave visibility alone.
        val changed = isSelected != selected
        super.setSelected(selected)
        if (changed)
            if (selected) {
                // INVISIBLE rather than GONE keeps each icon's space, so the tab's layout does not
                // shift.
                normalIcon.visibility = View.INVISIBLE
                selectedIcon.visibility = View.VISIBLE
            } else {
                normalIcon.visibility = View.VISIBLE
                selectedIcon.visibility = View.INVISIBLE
            }
    }

    override fun showDot(show: Boolean) {
        redDot.visibility = if (show) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }
}
