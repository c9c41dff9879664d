/*
 * A row holder whose bind ignores its data, so the row shows only its static layout.
 */
package tv.miroro.play.ui.panel

import android.support.v7.widget.RecyclerView
import android.view.View
import tv.miroro.play.data.bean.CommonBean

class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindData(data: CommonBean?) {
    }
}
