package tv.miroro.play.ui.popup

import tv.miroro.play.data.bean.TargetBean

/**
 * PopupWindow的条目选中回调
 *
 */
interface ItemSelectListener {
    /**
     * 切换条目选中回调
     *
     * @param position 选中的位置
     * @param bean     切换的选项
     */
    fun onItemSelected(position: Int, bean: TargetBean)
}
