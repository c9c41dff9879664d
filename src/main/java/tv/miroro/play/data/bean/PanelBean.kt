/*
 * Carries a panel's style, name, CommonBean navigation items and one moreNav entry; serializing it
 * also needs CommonBean to be Serializable.
 */
package tv.miroro.play.data.bean

import java.io.Serializable

data class PanelBean(
        var style: String? = "",
        var name: String? = "",
        var navItemList: List<CommonBean>?,
        var moreNav: CommonBean?
) : Serializable
