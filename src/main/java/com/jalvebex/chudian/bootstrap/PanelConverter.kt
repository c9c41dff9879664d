/*
 * Flattens the server's panel list in one pass; group remembers the previous panel's moreNav and
 * decides when a header row starts. For example, panels A (style "1", three cards, moreNav M) and
 * B (style "1", one card, moreNav M), then C (style "2", no moreNav), give: header M, three
 * one-card rows from A, B unchanged, then C.
 */
package com.jalvebex.chudian.bootstrap

import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean

/**
 * Turns the panels the server sends into the rows PanelAdapter draws. Banners (styles 2 and 3)
 * and headers (100004) stay whole; a card panel holding several cards becomes one row per card,
 * and a card panel without cards is left out (its holder shows the first card). Consecutive panels
 * that share a "more" link get one header row (100004) with that link in front of them.
 */
object PanelConverter {
    private const val STYLE_HEADER = "100004"

    fun convert(panels: List<PanelBean>?): List<PanelBean>? {
        panels ?: return null
        val rows = ArrayList<PanelBean>()
        var group: CommonBean? = null
        for (panel in panels) {
            val more = panel.moreNav
            // A header is added only when moreNav differs, by equals, from the previous panel's. A
            // header panel never gets an extra header in front of it.
            if (more != null && more != group && panel.style != STYLE_HEADER) {
                rows.add(PanelBean(STYLE_HEADER, more.name, null, more))
            }
            // group is updated before the when, so an empty card panel that is skipped still
            // counts toward a shared link.
            group = more
            when (panel.style) {
                "2", "3", STYLE_HEADER -> rows.add(panel)
                else -> {
                    val items = panel.navItemList
                    if (items == null || items.isEmpty()) continue
                    if (items.size == 1) {
                        rows.add(panel)
                    } else {
                        items.forEach { rows.add(PanelBean(panel.style, panel.name, listOf(it), null)) }
                    }
                }
            }
        }
        return rows
    }
}
