/*
 * Shared cancel handler for SweetAlertDialog that closes the dialog at once, without animation.
 */
package tv.miroro.play.ui.im

import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

internal object DismissClickListener : SweetAlertDialog.SweetAlertClickListener {
    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
        sweetAlertDialog.dismiss()
    }
}
