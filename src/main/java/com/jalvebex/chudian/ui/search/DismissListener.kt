/*
 * Stateless dialog click listener whose only action is dismissing the clicked SweetAlertDialog.
 */
package com.jalvebex.chudian.ui.search

import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

internal object DismissListener : SweetAlertDialog.SweetAlertClickListener {
    override fun onClick(dialog: SweetAlertDialog?) {
        dialog!!.dismiss()
    }
}
