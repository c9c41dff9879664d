/*
 * Splits the gap between grid cells so that every cell loses the same total width, which keeps the
 * columns equal. The offsets are worked out from the cell's span index and span size.
 */
package tv.miroro.play.widget

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps of `spacing` px between the cells of a grid (none at the outer edges); a cell that
 * spans the whole row gets no side gaps.
 */
class GridSpacingDecoration(private val layoutManager: GridLayoutManager, private val spacing: Int)
    : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as one being removed, keeps the offsets it was
        // given.
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = layoutManager.spanCount
        val lookup = layoutManager.spanSizeLookup
        val spanSize = lookup.getSpanSize(position)
        if (spanSize >= spanCount) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val column = lookup.getSpanIndex(position, spanCount)
        // Example with spanCount 3 and spacing 12: column 0 gets left 0 and right 8, column 1 gets
        // 4 and 4, column 2 gets 8 and 0. Each cell loses 8 px, and the gap between two neighbours
        // is 8 + 4 = 12.
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + spanSize) * spacing / spanCount
        outRect.bottom = spacing
    }
}
