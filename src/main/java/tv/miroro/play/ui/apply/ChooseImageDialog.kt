/*
 * Bottom-sheet dialog that lets the user take a photo with the camera or pick from the gallery,
 * then hands the result to a listener the caller sets. Callers build it through create, which
 * packs the selection size, the crop flag and the minimum dimensions into arguments that onCreate
 * reads back. setListener or setSelectListener must be called before a pick completes, or the
 * result goes nowhere. Camera and cropped-gallery results are checked against the minimum width
 * and height by reading only the image bounds. An undersized or missing image shows a toast and
 * goes to notifyCancel instead of the listener, while the non-crop gallery path passes its list
 * straight to the selection listener.
 */
package tv.miroro.play.ui.apply

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import cn.finalteam.rxgalleryfinal.bean.MediaBean
import com.jalvebex.chudian.common.base.BaseDialogFragment
import tv.miroro.basis.router.Router
import tv.miroro.internal.core.file.FileUtils
import tv.miroro.play.R
import tv.miroro.rxgalleryfinal.GalleryLauncher
import tv.miroro.rxgalleryfinal.callback.GalleryCallback
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.Logger as LogUtils
import tv.miroro.zues.utils.ToastUtils
import java.io.File

class ChooseImageDialog : BaseDialogFragment() {
    /**
     * Forwarded to openImagePreview in the non-crop path; it stays 0 unless the arguments set it.
     */
    private var size: Int = 0
    /**
     * Picks between the crop path and the multi-image path for the album button, and is also
     * forwarded to the camera launcher.
     */
    private var crop: Boolean = false
    /**
     * Minimum accepted image width in pixels; 0 or below turns the width check off.
     */
    private var width = 512
    /**
     * Minimum accepted image height in pixels; 0 or below turns the height check off.
     */
    private var height = 512
    /**
     * Receives accepted camera and crop results; it also gets onCancel on rejection if it
     * implements CancelCallback.
     */
    private var listener: PhotoCallback? = null
    /**
     * Receives only the list results of the non-crop gallery path.
     */
    private var selectListener: MediaSelectListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            size = args.getInt("size")
            crop = args.getBoolean("crop")
            // These fallbacks match create's defaults, so a bundle without width or height keys
            // still enforces 512x512.
            width = args.getInt("width", 512)
            height = args.getInt("height", 512)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.apply {
            // The attributes are edited and then assigned back, so the window picks up the bottom
            // gravity and full width.
            val attributes = attributes
            attributes.gravity = Gravity.BOTTOM
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            this.attributes = attributes
            setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_choose_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss lets a tap close the dialog even after the host has saved its
        // state, without throwing.
        view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener { dismissAllowingStateLoss() }
        view!!.findViewById<TextView>(R.id.takephoto).setOnClickListener {
            GalleryLauncher.takePhotoWithPermission(activity, crop, object : GalleryCallback {
                override fun getActivity(): Activity {
                    // The !! assumes the fragment is still attached to an activity when the
                    // gallery calls back.
                    return this@ChooseImageDialog.activity!!
                }

                override fun onPhotoPicked(uri: Uri?) {
                    if (uri != null) {
                        val activity = getActivity()
                        val path = FileUtils.getPath(activity, uri)
                        val decodeImageSize = decodeImageSize(path)
                        Router.logger().debug("ChooseImageDialog", "path: $uri")
                        // && binds tighter than ||, so each side is tested only when its limit is
                        // positive. With the default 512x512, a 600x400 photo fails on height (400
                        // < 512) and is rejected. A file whose bounds can't be read reports a size
                        // of 0 or -1, so any positive limit rejects it.
                        if (width > 0 && decodeImageSize[0] < width || height > 0 && decodeImageSize[1] < height) {
                            ToastUtils.showText(activity, String.format(activity.getString(R.string.im_minsize_notify), width, height))
                            notifyCancel()
                        } else {
                            // The listener gets the uri as delivered, not the resolved file path.
                            listener?.onPhotoPicked(uri)
                        }
                    } else {
                        ToastUtils.showRes(getActivity(), R.string.im_get_photo_failure)
                        notifyCancel()
                    }

                }

                // Runs the same size check on the uri after cropping, and an accepted crop still
                // reaches the listener through onPhotoPicked.
                override fun onCropped(uri: Uri?) {
                    if (uri != null) {
                        val activity = getActivity()
                        val path = FileUtils.getPath(activity, uri)
                        val decodeImageSize = decodeImageSize(path)
                        Router.logger().debug("ChooseImageDialog", "path: $uri")
                        if (width > 0 && decodeImageSize[0] < width || height > 0 && decodeImageSize[1] < height) {
                            ToastUtils.showText(activity, String.format(activity.getString(R.string.im_minsize_notify), width, height))
                            notifyCancel()
                        } else {
                            listener?.onPhotoPicked(uri)
                        }
                    } else {
                        ToastUtils.showRes(getActivity(), R.string.im_get_photo_failure)
                        notifyCancel()
                    }

                }

                override fun onCancel() {
                }

                override fun onError(errorMessage: String) {
                }
            })

        }

        // Created once per view and handed to openImagePreview on every album click.
        val selected = ArrayList<MediaBean>()
        val photoalbum = view!!.findViewById<TextView>(R.id.photoalbum)
        photoalbum.setOnClickListener({
            if (crop) {
                // In crop mode the picked image is handled in cropAfter below, and onEvent does
                // nothing with the radio result.
                GalleryLauncher.openGalleryByMode(activity, 1, crop, object : cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable<cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent>() {
                    override fun onEvent(imageRadioResultEvent: cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent) {
                    }
                }, object : cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener {
                    override fun cropAfter(`object`: Any?) {
                        // The crop result arrives as Any; only a File is accepted, and anything
                        // else counts as a failed pick.
                        if (`object` is File) {
                            val file = `object`
                            val filePath = file.absolutePath
                            LogUtils.debug("ChooseImageDialog", "file: $filePath")
                            val decodeImageSize = decodeImageSize(filePath)
                            if (width > 0 && decodeImageSize[0] < width || height > 0 && decodeImageSize[1] < height) {
                                // The application context is used here, so the toast does not
                                // depend on the fragment still having an activity.
                                ToastUtils.showText(AppContext.application(), String.format(AppContext.application().getString(R.string.im_minsize_notify), width, height))
                                notifyCancel()
                            } else {
                                // Building a file uri lets gallery results reach the same
                                // PhotoCallback as camera results.
                                val uri = Uri.parse("file:///$filePath")
                                listener?.onPhotoPicked(uri)
                            }
                        } else {
                            ToastUtils.showRes(activity, R.string.im_get_photo_failure)
                            notifyCancel()
                        }
                    }

                    override fun isActivityFinish(): Boolean {
                        return true
                    }
                })
            } else {
                // Without crop, results arrive as a list in onEvent and skip the size check.
                GalleryLauncher.openImagePreview(activity, selected, size, object : cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable<cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent>() {
                    override fun onEvent(event: cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent?) {
                        if (event != null) {
                            val data = event.result
                            // A missing listener, a null list and an empty list are all treated as
                            // failure, while a null event is ignored with no toast.
                            if (selectListener != null && data != null && !data.isEmpty()) {
                                selectListener!!.onMediaSelected(data)
                            } else {
                                ToastUtils.showRes(activity, R.string.im_get_photo_failure)
                                notifyCancel()
                            }
                        }
                    }
                })
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Passes the same bottom gravity, full width and animation as onCreateDialog, with
        // wrap-content height, to resizeDialog on every start.
        resizeDialog(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.im_share_alert_dialog_animation)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The launcher is released only when the fragment itself is destroyed, not when its view
        // goes away.
        GalleryLauncher.release()
    }

    fun setListener(listener: PhotoCallback) {
        this.listener = listener
    }

    fun setSelectListener(listener: MediaSelectListener) {
        selectListener = listener
    }

    // Only listeners that also implement CancelCallback are told about a failed pick.
    private fun notifyCancel() {
        val l = listener
        if (l is CancelCallback) {
            l.onCancel()
        }
    }

    /**
     * Receives a single picked or cropped image.
     */
    interface PhotoCallback {

        fun onPhotoPicked(uri: Uri?)
    }

    /**
     * Implement this in place of PhotoCallback to also hear about rejected or failed picks.
     */
    interface CancelCallback : PhotoCallback {

        fun onCancel()
    }

    /**
     * Receives the list of media chosen in the non-crop gallery path.
     */
    interface MediaSelectListener {

        fun onMediaSelected(path: List<MediaBean>)
    }

    // Reads the image bounds only, without decoding the pixels.
    private fun decodeImageSize(path: String?): IntArray {
        // Index 0 holds the width and index 1 the height.
        val size = IntArray(2)
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight and returns no
        // bitmap.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        size[0] = options.outWidth
        size[1] = options.outHeight
        return size
    }

    companion object {
        /**
         * The 512 defaults match onCreate's fallbacks; pass 0 for width or height to skip that
         * check.
         */
        fun create(size: Int, crop: Boolean, width: Int = 512, height: Int = 512): ChooseImageDialog {
            val dialog = ChooseImageDialog()
            val args = Bundle()
            args.putInt("size", size)
            args.putBoolean("crop", crop)
            args.putInt("width", width)
            args.putInt("height", height)
            dialog.arguments = args
            return dialog
        }
    }
}
