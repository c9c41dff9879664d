/*
 * Keeps dialogs per Context in a WeakHashMap, so repeated show calls for one screen reuse a single
 * dialog, and a screen that is garbage collected drops its entry. Hiding removes the entry, so the
 * next show builds a fresh dialog.
 */
package com.jalvebex.chudian.common.widget

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.view.Window
import com.chudian.common.R
import java.util.WeakHashMap

/**
 * One modal "loading" spinner per screen: show(context, true) puts it up over the screen,
 * show(context, false) takes it down.
 */
object LoadingDialog {
    private val dialogs = WeakHashMap<Context, ProgressDialog>()

    fun show(context: Context?, showing: Boolean) {
        context ?: return
        if (showing) {
            // A finishing activity gets neither a dialog nor a map entry.
            if (context is Activity && context.isFinishing) {
                return
            }
            val dialog = dialogs[context] ?: ProgressDialog(context).apply {
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setMessage(context.getString(R.string.cdc_updating))
                // Cancelling with back only dismisses; the entry stays in the map, so the next
                // show(true) reuses and re-shows the same dialog.
                setCancelable(true)
                dialogs[context] = this
            }
            if (!dialog.isShowing) {
                dialog.show()
            }
        } else {
            dialogs.remove(context)?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
    }
}
