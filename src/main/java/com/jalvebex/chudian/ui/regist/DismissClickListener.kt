/*
 * A stateless click listener that only dismisses the dialog it is given, used as a shared cancel
 * action.
 */
package com.jalvebex.chudian.ui.regist

import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

internal object DismissClickListener : SweetAlertDialog.SweetAlertClickListener {
    override fun onClick(dialog: SweetAlertDialog?) {
        dialog?.dismiss()
    }
}
