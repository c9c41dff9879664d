package com.jalvebex.chudian.ui.search

import com.jalvebex.chudian.common.base.ValueHolder

/**
 * Has no state of its own; it is handed to CardNavigator.navigate while the view exists.
 */
class ResultPresenter : ValueHolder<SearchResultFragment2>()
