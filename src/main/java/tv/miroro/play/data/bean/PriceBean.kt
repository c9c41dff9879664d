package tv.miroro.play.data.bean

/** The prices and units a gamemate may choose from. */
class PriceBean(
        var allowPriceList: List<String>? = null,
        var allowUnitList: List<String>? = null
)
