package tv.miroro.play.data.bean

/** A page of items with the cursor of the next page and the total count. */
class DataFlow<T>(
        var items: List<T>? = null,
        var breakpoint: String? = null,
        var count: Int = 0
)
