/*
 * Stateless dialog button listener that only dismisses the dialog it belongs to.
 */
package com.jalvebex.chudian.ui.login

import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

object DismissListener : SweetAlertDialog.SweetAlertClickListener {
    override fun onClick(dialog: SweetAlertDialog) {
        dialog.dismiss()
    }
}
