package com.jalvebex.chudian.widgets.webview

import android.annotation.TargetApi
import android.net.Uri
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import tv.miroro.internal.core.file.FileUtils
import tv.miroro.play.ui.apply.ChooseImageDialog
import tv.miroro.zues.utils.AppContext
import java.io.File

/**
 * WebChromeClient实现上传文件
 */
open class FileChooserChromeClient(private val activity: FragmentActivity?) : WebChromeClient() {

    private var pickerDialog: ChooseImageDialog? = null

    private var fileCallback: ValueCallback<Uri>? = null

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    @TargetApi(21)
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams?): Boolean {
        if (activity == null) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }
        if (fileChooserParams != null) {
            val acceptTypes = fileChooserParams.acceptTypes
            if (acceptTypes != null && acceptTypes.isNotEmpty() && "image/*" == acceptTypes[0]) {
                this.filePathCallback = filePathCallback
                showPicker()
                return true
            }
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    private fun showPicker() {
        if (pickerDialog == null) {
            // The dialog is created once and reused while it is kept, but the listener is replaced
            // on each show so that it acts on the current callback.
            pickerDialog = ChooseImageDialog.create(1, false, -1, -1)
        }
        pickerDialog!!.setListener(object : ChooseImageDialog.CancelCallback {
            override fun onPhotoPicked(uri: Uri?) {
                if (uri == null) {
                    cancelFileChooser()
                } else {
                    handleChosenUri(uri)
                }
            }

            override fun onCancel() {
                cancelFileChooser()
            }

        })
        // Showing a fragment that is already added would fail, so a second request while the
        // dialog is up only swaps the listener.
        if (!pickerDialog!!.isAdded) {
            // activity is non-null here because the only path to showPicker goes through the null
            // check in onShowFileChooser.
            pickerDialog!!.show(activity!!.supportFragmentManager, "choose")
        }
    }

    private fun handleChosenUri(uri: Uri) {
        // The content URI is turned into a file path; if that yields an empty path, the request is
        // cancelled.
        val path = FileUtils.getPath(activity!!, uri)
        if (AppContext.isEmpty(path)) {
            cancelFileChooser()
            return
        }
        deliverFile(File(path))
        pickerDialog?.dismissAllowingStateLoss()
        // Dropping the reference makes the next chooser request build a fresh dialog.
        pickerDialog = null
    }

    private fun deliverFile(file: File) {
        if (file.exists() && file.isFile) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (filePathCallback != null) {
                    filePathCallback!!.onReceiveValue(arrayOf(Uri.fromFile(file)))
                    // The callback is cleared after one use so a later result cannot be sent to a
                    // request that is already finished.
                    filePathCallback = null
                }
            } else {
                if (fileCallback != null) {
                    fileCallback!!.onReceiveValue(Uri.fromFile(file))
                    fileCallback = null
                }
            }
        } else {
            cancelFileChooser()
        }
    }

    private fun cancelFileChooser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passing null tells the WebView the selection was cancelled, which closes the pending
            // file input so the page can open a chooser again.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        } else {
            fileCallback?.onReceiveValue(null)
            fileCallback = null
        }
        if (pickerDialog != null) {
            pickerDialog!!.dismissAllowingStateLoss()
            pickerDialog = null
        }
    }
}
