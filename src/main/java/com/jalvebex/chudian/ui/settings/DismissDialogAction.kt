/*
 * Stateless SweetAlertDialog click listener that only dismisses the dialog it belongs to.
 */
package com.jalvebex.chudian.ui.settings

import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

object DismissDialogAction: SweetAlertDialog.SweetAlertClickListener {
    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
        sweetAlertDialog.dismiss()
    }

}
