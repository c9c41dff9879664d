package tv.miroro.play.data.bean

/** A filter group with its options. */
class FilterBean(
        var name: String? = null,
        var targetKey: String? = null,
        var items: List<TargetBean>? = null
)
