package tv.miroro.play.ui.popup

/**
 * 筛选回调
 */
interface FilterCallback {
    /**
     * @param values        选中的筛选类型和筛选项 Map<String, String>
     * @param changed       条件是否有改变
     * @param selectedCount 选中的筛选项的个数
     */
    fun onFilterChanged(values: Map<String, String?>, changed: Boolean, selectedCount: Int)
}
