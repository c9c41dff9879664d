/*
 * Base dialog fragment that subclasses extend for a titleless style with the cdc_dialog theme,
 * outside-touch cancel, window animations, a reusable progress dialog and API error display. The
 * show and dismiss overrides commit allowing state loss, and onDestroy dismisses the progress
 * dialog before passing the fragment to Sink.accept. resizeDialog changes the window attributes
 * once the dialog exists.
 */
package com.jalvebex.chudian.common.base

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.Window
import com.chudian.common.R
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.Sink
import com.jalvebex.chudian.common.widget.StatusMapper
import tv.miroro.zues.utils.ToastUtils

//Dialog 逻辑实现
abstract class BaseDialogFragment : DialogFragment() {
    private var progressDialog: ProgressDialog? = null

    /**
     * False only when the fragment has both a dialog and a context and the dialog is showing; no
     * dialog, no context or a hidden dialog all give true.
     */
    val isDialogShowing: Boolean
        get() {
            val dialog = dialog ?: return true
            return if (context == null || !dialog.isShowing) {
                true
            } else false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.cdc_dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A touch outside the dialog window cancels it, for every subclass unless it changes this.
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window?.setWindowAnimations(R.style.cdc_dialog_animation)
        return dialog
    }

    override fun onDestroy() {
        // Dismissed before destruction so a visible progress dialog does not leak its window.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
        Sink.accept(this)
        super.onDestroy()
    }

    // Commits allowing state loss, so showing and dismissing do not fail after the state was saved
    override fun show(manager: FragmentManager, tag: String) {
        val transaction: FragmentTransaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }

    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }

    /**
     * Does nothing while the dialog or its window is null, such as before onCreateDialog. Width
     * and height are used as given, so values like MATCH_PARENT or WRAP_CONTENT work directly.
     * JvmOverloads creates the shorter overloads for Java callers.
     */
    @JvmOverloads
    fun resizeDialog(width: Int, height: Int, gravity: Int = -1, animations: Int = -1) {
        val dialog = this.dialog
        if (dialog != null) {
            val window = dialog.getWindow();
            if (window != null) {
                val params = window.getAttributes()
                params.width = width
                params.height = height
                // Gravity and animations apply only when positive, so the default of -1 keeps the
                // window's current values.
                if (gravity > 0) {
                    params.gravity = gravity
                }
                window.setAttributes(params)

                if (animations > 0) {
                    window.setWindowAnimations(animations)
                }
            }
        }
    }

    /**
     * As in BaseFragment: a dialog without a host activity counts as finishing.
     */
    fun isActivityFinishing(): Boolean {
        return activity?.isFinishing ?: true
    }

    fun showProgressDialog(show: Boolean) {
        showProgressDialog(show, ResourceHelper.getString(R.string.cdc_updating))
    }

    /**
     * The first show creates a cancelable spinner dialog; later calls reuse it and only replace
     * the message.
     */
    fun showProgressDialog(show: Boolean, msg: String) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(context)
                progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                progressDialog?.setCancelable(true)
            }
            progressDialog?.setMessage(msg)
            if (!progressDialog!!.isShowing) {
                progressDialog?.show()
            }
        } else if (progressDialog != null && progressDialog!!.isShowing) {
            // Hiding keeps the instance, so the next show reuses the same dialog with a new
            // message.
            progressDialog!!.dismiss()
        }
    }

    open fun showStatus(pageStatus: Int) {}

    /**
     * With showView, the code is mapped through StatusMapper for showStatus, which does nothing by
     * default; otherwise the message, resolved with cdc_http_error_toast as fallback, is shown as
     * a toast.
     */
    open fun showApiError(showView: Boolean, code: Int, error: String?) {
        if (showView) {
            showStatus(StatusMapper.toPageStatus(code))
        } else {
            ToastUtils.show(error?.let {
                ResourceHelper.getStringOrDefault(it, R.string.cdc_http_error_toast)
            })
        }
    }
}
