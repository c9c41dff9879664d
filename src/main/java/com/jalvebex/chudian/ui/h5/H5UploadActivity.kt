/*
 * The flow runs from the picker to onActivityResult, then through the upload chain to answer. The
 * system chooser returns URIs, these become files, and upload sends the files one after another.
 * answer posts a single H5UploadEvent with param.uuid and a copy of the collected pictures, then
 * finishes. A failure part way answers with the pictures uploaded before it, and the answered flag
 * makes every path, onDestroy included, end in at most one event.
 */
package com.jalvebex.chudian.ui.h5

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.H5UploadBean
import com.jalvebex.chudian.bean.ImageInfo
import com.jalvebex.chudian.bean.event.H5UploadEvent
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.common.service.Uploader
import tv.miroro.basis.router.Router
import tv.miroro.internal.core.file.FileUtils
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.ToastUtils
import java.io.File

/**
 * Picture upload for an H5 page (the bridge's "upload" handler → Navigator.openH5Upload): picks up
 * to param.count pictures, uploads each into bucket param.type and answers the page with an
 * H5UploadEvent carrying param.uuid and the uploaded pictures (empty when cancelled or failed).
 */
class H5UploadActivity : BaseActivity() {
    private var param: H5UploadBean? = null
    private val uploaded = ArrayList<ImageInfo>()
    private var answered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        param = intent.getParcelableExtra("param")
        if (param == null) {
            finish()
            return
        }
        // The chooser opens only on first creation, so re-creation does not open a second one.
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "image/*"
                addCategory(Intent.CATEGORY_OPENABLE)
                // Multiple selection is offered only when more than one picture is wanted; a null
                // param.count counts as 1.
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, (param?.count ?: 1) > 1)
            }
            startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        if (resultCode != Activity.RESULT_OK || data == null) {
            answer()
            return
        }
        val uris = ArrayList<android.net.Uri>()
        // Multiple picks arrive as clipData; a single pick may arrive only as data, hence the
        // fallback when clipData gave nothing.
        data.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        if (uris.isEmpty()) data.data?.let { uris.add(it) }
        // Caps the picks at param.count and drops URIs without a file path, e.g. with count 3 and
        // five picks the first three are kept, then any of those without a path are dropped.
        val files = uris.take(param?.count ?: 1).mapNotNull { FileUtils.getPath(this, it) }.map { File(it) }
        val uploader = Router.getInstance().get(Uploader::class.java)
        // With nothing to send, or no Uploader in the Router, the page is answered at once with an
        // empty list.
        if (files.isEmpty() || uploader == null) {
            answer()
            return
        }
        showProgressDialog(true)
        upload(uploader, files, 0)
    }

    private fun upload(uploader: Uploader, files: List<File>, index: Int) {
        // All files are done: the list holds one ImageInfo per file, in pick order.
        if (index >= files.size) {
            showProgressDialog(false)
            answer()
            return
        }
        val file = files[index]
        uploader.upload(param?.type ?: "", file, object : Uploader.Callback {
            override fun onStart() {}

            override fun onProgress(percent: Int) {}

            override fun onSuccess(result: Uploader.UploadResult?) {
                // inJustDecodeBounds reads only the size and MIME type, without loading pixels. A
                // MIME type of image/png gives type png, and a file the decoder cannot read falls
                // back to jpeg.
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.absolutePath, options)
                uploaded.add(ImageInfo(type = options.outMimeType?.substringAfter('/') ?: "jpeg",
                        width = options.outWidth, height = options.outHeight, url = result?.url,
                        size = file.length(), fid = result?.key))
                // The next upload starts only from this callback, so uploads run one at a time.
                upload(uploader, files, index + 1)
            }

            override fun onFailure(code: String?, message: String?, throwable: Throwable?) {
                showProgressDialog(false)
                ToastUtils.show(R.string.main_publish_pic_failed)
                answer()
            }
        }, null)
    }

    private fun answer() {
        if (answered) return
        answered = true
        // A copy is posted, so the event's list no longer changes with this activity's list.
        RxBus.post(H5UploadEvent(param?.uuid, ArrayList(uploaded)))
        finish()
    }

    override fun onDestroy() {
        // A page waiting for pictures always gets an answer, also when the screen is closed.
        if (isFinishing) answer()
        super.onDestroy()
    }

    companion object {
        const val REQUEST_PICK = 1001
    }
}
