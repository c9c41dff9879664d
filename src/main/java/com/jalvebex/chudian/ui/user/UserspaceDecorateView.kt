/*
 * Callbacks through which a presenter drives the user-space decoration screen: the info, request
 * results, applying state, review status and upload failure.
 */
package com.jalvebex.chudian.ui.user

import tv.miroro.play.data.bean.UserPaceDecorateInfo

/**
 * The view UserPaceDecoratePresenter drives (UserspaceDecorateFragment).
 */
interface UserspaceDecorateView {
    fun onEmptyEvent(reverse: Int)
    fun updateInfo(info: UserPaceDecorateInfo)
    fun handleResult(success: Boolean, code: Int, msg: String?)
    fun setApplying(applying: Boolean)
    fun showCheckStatus(fail: Boolean, rejectReason: String?)
    fun onUploadFailed()
}
