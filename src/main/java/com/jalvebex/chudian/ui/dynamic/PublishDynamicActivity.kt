/*
 * Lets the user compose a timeline post from a text description plus either a set of images or one
 * video, then uploads the media and submits the post. Picked images live in imageList, which feeds
 * both the thumbnail grid adapter and the full-screen pager; dealImageList keeps the add
 * placeholder at the end and chooses which of the add buttons, image grid or video panel is shown.
 * Publishing images runs compressImage on a background executor, then uploadImage walks imageList
 * one upload at a time, then uploadDy submits the post. Publishing a video runs uploadVideoCover,
 * which may first extract a cover frame through loadVideoCover, then uploadVideo, then uploadDy.
 * The fid fields and each image's url record finished uploads, so a retry skips work that already
 * succeeded.
 */
package com.jalvebex.chudian.ui.dynamic

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.finalteam.rxgalleryfinal.bean.MediaBean

import com.jalvebex.basic.player.video.SampleCoverVideo
import com.jalvebex.chudian.bean.event.MessageEvent
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.common.service.Uploader
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import com.jalvebex.chudian.common.ResourceHelper
import android.support.v4.content.ContextCompat
import com.jalvebex.chudian.R

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.main_fragment_publishdy.*

import org.json.JSONObject

import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.internal.core.executor.TaskExecutor
import tv.miroro.internal.core.file.FileUtils
import tv.miroro.play.data.bean.ImageBean
import tv.miroro.play.data.bean.UploadDyFileBean
import tv.miroro.play.ui.apply.ChooseImageDialog
import tv.miroro.rxgalleryfinal.GalleryLauncher
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.toolkit.image.CompressOptions
import tv.miroro.zues.toolkit.image.ImageCompressor
import tv.miroro.zues.toolkit.listener.AnimationListenerAdapter
import tv.miroro.zues.toolkit.listener.TextWatcherAdapter
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.photoview.MiroRoPhotoView
import tv.miroro.zues.widget.photoview.ImageZoomAnimator
import tv.miroro.zues.widget.photoview.PhotoViewPager
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

class PublishDynamicActivity : BaseActivity(), View.OnClickListener {
    private var imageAdapter: ImageAdapter? = null
    /**
     * Built anew on every tap of a grid image; it zooms from the tapped cell into expand_image,
     * and the pager's pages call zoomOut on it to animate back.
     */
    private var photoViewer: ImageZoomAnimator? = null

    /**
     * Local path of the chosen video. Null or empty means no video; the publish branch, the back
     * prompt, the panel switch and the done button all test it.
     */
    private var videoPath: String? = null
    /**
     * Holds only the latest loadVideoCover subscription, because each call overwrites it;
     * onDestroy disposes that one.
     */
    private var disposable: Disposable? = null


    /**
     * Index into imageList of the entry uploadImage is working on. It moves forward after each
     * skipped or uploaded entry and goes back to 0 only when an upload fails.
     */
    private var uploadIndex = 0
    // Trailing grid cell that opens the image picker
    private val addPlaceholder = ImageBean("", null)
    /**
     * Ordered picked images, with addPlaceholder kept as the last entry whenever fewer than
     * MAX_IMAGE_SIZE entries are present. Both adapters read it directly, so every change must be
     * followed by dealImageList to refresh the grid.
     */
    private val imageList = ArrayList<ImageBean>()

    /**
     * Set from the uploader's result url once the video upload succeeds; a non-empty value makes
     * uploadVideo go straight to uploadDy.
     */
    private var videoFid: String? = ""
    private var videoHeight: Int? = 0
    private var videoWidth: Int? = 0
    /**
     * Set from the uploader's result url once the cover upload succeeds; a non-empty value makes
     * uploadVideoCover skip cover extraction and upload.
     */
    private var coverFid: String? = ""
    private var coverHeight: Int? = 0
    private var coverWidth: Int? = 0
    /**
     * Absolute path of the extracted cover PNG. loadVideoCover fills it only while it is empty, so
     * a cover is made once per chosen video until resetVideo clears it.
     */
    private var coverPath: String = ""
    /**
     * Shared compression settings for picked images and the video cover, capping output at 5 *
     * 1024 * 1024 = 5,242,880 bytes.
     */
    private val cacheConfig = CompressOptions.CompressOptionsBuilder().withMaxFileSize((5 * 1024 * 1024).toLong()).build()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_fragment_publishdy)
        // View setup is passed to the base class's startDefaultAction as a Runnable instead of
        // being called directly here.
        startDefaultAction(Runnable { initView() })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the stored subscription when it is still active, so a cover extraction still
        // running cannot update this activity after it is destroyed.
        if (disposable == null || !disposable!!.isDisposed) {
            disposable?.dispose()
        }
    }

    /**
     * Wires the click handlers, the description length counter and the image grid. The grid starts
     * hidden, holding only the add placeholder, until dealImageList shows it.
     */
    fun initView() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.llAddPic).setOnClickListener(this)
        findViewById<ImageView>(R.id.llAddVideo).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPuhlish).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener(this)
        findViewById<EditText>(R.id.edtDesc).requestFocus()
        findViewById<EditText>(R.id.edtDesc).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable?) {
                // The counter is shown only while the description has text; each change redraws it
                // against a limit of 200.
                if (findViewById<EditText>(R.id.edtDesc).length() > 0) {
                    findViewById<TextView>(R.id.mTvMaxContentWatch).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.mTvMaxContentWatch).visibility = View.GONE
                }
                updateMaxContentWatch(findViewById<EditText>(R.id.edtDesc).length(), 200)
            }
        })
        // Seeds the list with the placeholder so the first grid cell opens the picker.
        imageList.add(addPlaceholder)
        findViewById<RecyclerView>(R.id.rvPicture).visibility = View.GONE
        // Three columns per row.
        findViewById<RecyclerView>(R.id.rvPicture).layoutManager = GridLayoutManager(this, 3)
        imageAdapter = ImageAdapter(object : ItemClickListener {
            override fun onItemClick(view: View, id: Int, position: Int) {
                when (id) {
                    // Removes by the position captured when the cell was bound; dealImageList then
                    // rebinds every cell, so the captured positions stay current.
                    R.id.ivDelete -> {
                        imageList.removeAt(position)
                        dealImageList()
                    }
                    R.id.ivImage -> {
                        // A tap on a real image opens the full-screen viewer; a tap on the
                        // placeholder opens the picker.
                        if (imageList[position] != addPlaceholder) {
                            expand_image?.let {
                                if (!it.isInited) {
                                    it.initView(context)
                                }
                                it.setDownloadShow(false)
                                // A fresh pager adapter on each open, so the pages reflect the
                                // current imageList.
                                it.adapter = MyPhotoAdapter()
                                it.setBackClickListner(object : PhotoViewPager.OnBackClickListener {
                                    override fun onBack() {
                                        // The back arrow acts like tapping the visible photo,
                                        // which zooms the viewer back out.
                                        val myPhotoAdapter = expand_image.adapter as MyPhotoAdapter
                                        val currentPhotoView = myPhotoAdapter.currentView
                                        currentPhotoView?.performViewClick()
                                    }
                                })
                                photoViewer = ImageZoomAnimator(findViewById<RelativeLayout>(R.id.allContent), expand_image)
                                photoViewer?.zoomIn(view)

                                // The picture list skips the placeholder and turns local paths
                                // into file URIs, so it lines up one to one with MyPhotoAdapter's
                                // pages.
                                val piclist = ArrayList<String>()
                                for (i in 0 until imageList.size) {
                                    if (imageList[i] != addPlaceholder) {
                                        if (imageList[i].fromLocal) {
                                            piclist.add(Uri.parse(FileUtils.toFileUri(imageList[i].fullUrl)).toString())
                                        } else {
                                            piclist.add(imageList[i].fullUrl.toString())
                                        }
                                    }
                                }
                                it.setPicList(piclist)
                                // The grid position can serve as the pager position because the
                                // placeholder, when present, is always last, so every real image
                                // keeps the same index in both.
                                it.setCurrentItem(position)
                            }
                        } else {
                            showChooseDialog()
                        }
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.rvPicture).adapter = imageAdapter
    }

    /**
     * Publish prefers images: more than one entry means at least one real image besides the
     * placeholder. Only with no images does a non-empty videoPath start the video path. With
     * neither, nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> dealBack()
            R.id.llAddPic -> showChooseDialog()
            R.id.llAddVideo -> dealChooseVideo()
            R.id.tvPuhlish -> if (imageList.size > 1) {
                showProgressDialog(true, R.string.main_publish_ing)
                compressImage()
            } else {
                if (!AppContext.isEmpty(videoPath)) {
                    showProgressDialog(true, R.string.main_publish_ing)
                    uploadVideoCover()
                }
            }
            // The ivDelete on the activity layout removes the chosen video; the grid's per-image
            // delete goes through the adapter listener.
            R.id.ivDelete -> {
                resetVideo()
                dealImageList()
            }
        }
    }

    /**
     * Runs on TaskExecutor because compression does file I/O. Only entries with a path and no
     * uploaded url are compressed, so images that already uploaded in an earlier attempt are left
     * alone. uploadImage is started from this background task once the loop ends.
     */
    fun compressImage() {
        TaskExecutor.getInstance().execute(
                Runnable {
                    if (imageList.size - 1 >= 0) {
                        for (i in 0 until imageList.size) {

                            // When compressToFile returns null, the original file is uploaded as
                            // is.
                            if (!AppContext.isEmpty(imageList[i].fullUrl) && (imageList[i].url.isNullOrEmpty())) {
                                val result = ImageCompressor.getInstance().compressToFile(imageList[i].fullUrl ?: "", cacheConfig)
                                if (result != null) {
                                    imageList[i].file = result.data
                                } else {
                                    imageList[i].file = File(imageList[i].fullUrl ?: "")
                                }
                            }
                        }
                    }
                    Router.logger().debug(TAG, imageList.toString())
                    uploadImage()
                })
    }

    //获取图片长宽
    fun getImgOut(file: File?, uploadDyFileBean: UploadDyFileBean?) {
        // With inJustDecodeBounds only the image header is read and no pixels are allocated. If
        // decoding fails, outWidth and outHeight come back as -1 and are copied as they are.
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file?.absolutePath, opts)
        uploadDyFileBean?.width = opts.outWidth
        uploadDyFileBean?.height = opts.outHeight
    }

    /**
     * Builds the media JSON and submits the post. With images, postType is 1 and each uploaded
     * image becomes a type 1 entry; otherwise postType is 2 with a single type 2 entry for the
     * video. The cover fid and size are passed in both cases.
     */
    fun uploadDy() {
        var postType = 0
        var content = ""
        val len = imageList.size
        val list = ArrayList<UploadDyFileBean>()
        if (len > 1) {
            postType = 1
            //准备图片/视频数据
            val size = imageList.size - 1
            if (0 <= size) {
                for (i in 0..size) {
                    // Only entries with an uploaded url and a file are sent, so entries without a
                    // file are left out of the post.
                    if (!AppContext.isEmpty(imageList[i].url) && imageList[i].file != null) {
                        val uploadDyFileBean = UploadDyFileBean()
                        uploadDyFileBean.type = 1
                        uploadDyFileBean.fid = imageList[i].url
                        // The index is the grid position, so positions skipped above leave gaps;
                        // with [a, b, placeholder] the entries carry indexes 0 and 1.
                        uploadDyFileBean.index = i
                        getImgOut(imageList[i].file, uploadDyFileBean)
                        list.add(uploadDyFileBean)
                    }
                }
            }
            content = JsonUtils.toJson(list)
        } else {
            postType = 2
            val uploadDyFileBean = UploadDyFileBean()
            uploadDyFileBean.type = 2
            uploadDyFileBean.fid = videoFid
            // The video size comes from the metadata read in dealChooseVideo, not from the
            // uploaded file.
            uploadDyFileBean.width = videoWidth
            uploadDyFileBean.height = videoHeight
            list.add(uploadDyFileBean)
            content = JsonUtils.toJson(list)
        }

        val s: String? = edtDesc?.text?.toString()
        // On success the progress dialog closes, an event goes out on RxBus and the activity
        // finishes. On failure only the dialog closes, so the uploaded fids stay for a retry.
        GameMateApi.addTimeline(s, postType, content, coverFid, coverHeight, coverWidth, object : HttpCallback() {
            override fun onStart() {

            }

            override fun onSuccess(json: String?, result: JSONObject?) {
                showProgressDialog(false)
                ToastUtils.show(R.string.main_publish_success)
                RxBus.post(MessageEvent(7, null))
                finish()
            }

            override fun onFailure(start: Int, errCode: String?, errDesc: String?) {
                ToastUtils.show(R.string.main_publish_failed)
                showProgressDialog(false)
            }

        })

    }

    /**
     * Extracts a cover frame from the chosen video on the io scheduler, saves it as a PNG in the
     * cache directory, compresses it, and records its path and size in coverPath, coverWidth and
     * coverHeight. onDone runs on the main thread only when coverPath ends up non-empty. When
     * videoPath is empty or the file is missing, the method returns at once and nothing runs,
     * onDone included.
     */
    fun loadVideoCover(onDone: Runnable?) {
        if (AppContext.isEmpty(videoPath) || !(File(videoPath).exists())) return
        val observable = Flowable.just<String>(videoPath).subscribeOn(Schedulers.io()).map { s ->
            val media = MediaMetadataRetriever()
            try {
                media.setDataSource(s)
                //获取视频时长
                val value = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val cacheDir = AppContext.get().cacheDir
                // The cache file name is the video's base name plus its path hash, so a path like
                // /x/clip.mp4 gives clip_<hash>.png. A path without a '.' makes substring throw,
                // and that exception reaches onError.
                val body = s.substring(s.lastIndexOf("/") + 1, s.lastIndexOf("."))
                var thumbnailFile = File(cacheDir, body + "_" + s.hashCode() + ".png")
                // While no cover is recorded, a leftover file with the same name is deleted first,
                // so the cover is always taken from a fresh frame.
                if (AppContext.isEmpty(coverPath) && thumbnailFile.exists()) {
                    thumbnailFile.delete()
                }
                if (AppContext.isEmpty(coverPath)) {
                    // value is the duration string. For "8000", 8000 * 0.5 * 1E06 is 4E9, and min
                    // caps it at 1,000,000 microseconds, which is one second into the video. The
                    // cap decides the result for any duration of 2 or more.
                    var time = Math.min(1000000, (value.toDouble() * 0.5 * 1E06).toLong())
                    // A zero duration gives time 0, which becomes -1. Given a negative time,
                    // MediaMetadataRetriever returns whatever frame it treats as representative.
                    if (time == 0L) {
                        time = -1
                    }
                    var frame: Bitmap? = media.getFrameAtTime(time)

                    // Falls back to the MINI_KIND thumbnail when no frame can be extracted at that
                    // time.
                    if (frame == null) {
                        frame = ThumbnailUtils.createVideoThumbnail(s, MediaStore.Video.Thumbnails.MINI_KIND)
                    }
                    var ops: FileOutputStream?
                    if (frame != null) {
                        // These fields are written from the io thread. They first hold the raw
                        // frame size and are replaced by the compressed size when compression
                        // succeeds.
                        coverWidth = frame.width
                        coverHeight = frame.height
                        try {
                            ops = FileOutputStream(thumbnailFile)
                            ops.use { fileOutputStream ->
                                frame.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                        // When compression returns null, the uncompressed PNG is kept as the
                        // cover.
                        if (thumbnailFile.exists()) {
                            val result = ImageCompressor.getInstance().compressToFile(thumbnailFile.absolutePath ?: "", cacheConfig)
                            if (result != null) {
                                thumbnailFile = result.data
                                coverWidth = result.width
                                coverHeight = result.height
                            }
                        }
                    }

                }
                // Records the path only when none was set; when coverPath was already set, all the
                // extraction above is skipped and the existing value is passed on.
                if (AppContext.isEmpty(coverPath))
                    if (thumbnailFile.exists()) {
                        coverPath = thumbnailFile.absolutePath
                    }
            } finally {
                media.release()
            }
            coverPath
        }.observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : DisposableSubscriber<String>() {
            override fun onNext(s: String) {
                // onNext receives coverPath, so onDone is skipped when no cover file was produced.
                if (!AppContext.isEmpty(coverPath)) {
                    onDone?.run()
                }
            }

            override fun onError(t: Throwable) {
                ToastUtils.show(R.string.main_publish_pic_failed)
                showProgressDialog(false)
            }

            override fun onComplete() {}
        })
        // Kept so onDestroy can dispose it.
        disposable = observable
    }

    /**
     * Video publish, step one. When a cover fid exists from an earlier attempt, it goes straight
     * to the video upload; otherwise it builds the cover first, uploads it with the image type
     * code, stores the returned url as coverFid and then calls uploadVideo.
     */
    fun uploadVideoCover() {
        if (!AppContext.isEmpty(coverFid)) {
            uploadVideo()
        } else {
            loadVideoCover(Runnable {
                val uploader = Router.getInstance().get(Uploader::class.java)
                uploader?.upload("200", File(coverPath), object : Uploader.Callback {
                    override fun onStart() {}

                    override fun onProgress(progress: Int) {}

                    override fun onSuccess(result: Uploader.UploadResult?) {
                        if (result != null) {
                            val url = result.url
                            // A null or empty url is treated as neither success nor failure:
                            // nothing else happens and the progress dialog stays open.
                            if (url != null && !AppContext.isEmpty(url)) {
                                coverFid = url
                                uploadVideo()
                            }
                        }
                    }

                    override fun onFailure(code: String?, msg: String?, e: Throwable?) {
                        ToastUtils.show(R.string.main_publish_video_failed)
                        showProgressDialog(false)
                    }
                })
            })
        }
    }

    /**
     * Video publish, step two. It reuses videoFid when already set; otherwise it uploads the file
     * at videoPath, stores the returned url and calls uploadDy. When no Uploader is registered,
     * the call does nothing.
     */
    fun uploadVideo() {
        if (!AppContext.isEmpty(videoFid)) {
            uploadDy()
            return
        }
        Router.getInstance().get(Uploader::class.java)?.let {
            it.upload("201", File(videoPath), object : Uploader.Callback {
                override fun onStart() {}

                override fun onProgress(progress: Int) {}

                override fun onSuccess(result: Uploader.UploadResult?) {
                    result?.let {
                        val url = it.url
                        if (url != null && !AppContext.isEmpty(url)) {
                            videoFid = url
                            uploadDy()
                        }
                    }
                }

                override fun onFailure(code: String?, msg: String?, e: Throwable?) {
                    ToastUtils.show(R.string.main_publish_video_failed)
                    showProgressDialog(false)
                }
            })
        }
    }

    /**
     * Walks imageList from uploadIndex. It skips entries without a path or file, and entries that
     * already have a url; otherwise it uploads one file and continues from that upload's success
     * callback. Reaching the last index calls uploadDy, so the post is sent only after every entry
     * has been handled in order.
     */
    fun uploadImage() {
        // Steps over entries that have no path or no compressed file; when this is the last index,
        // the post is sent from here.
        if (AppContext.isEmpty(imageList[uploadIndex].fullUrl) || imageList[uploadIndex].file == null) {
            if (uploadIndex == imageList.size - 1) {
                uploadDy()
            } else {
                uploadIndex++
                uploadImage()
            }
            return
        }
        // Steps over entries uploaded in an earlier attempt, so a retry after a failure uploads
        // only what is still missing.
        if (!AppContext.isEmpty(imageList[uploadIndex].url)) {
            if (uploadIndex == imageList.size - 1) {
                uploadDy()
            } else {
                uploadIndex++
                uploadImage()
            }
            return
        }
        Router.getInstance().get(Uploader::class.java)?.let {
            it.upload("200", imageList[uploadIndex].file!!, object : Uploader.Callback {
                override fun onStart() {}

                override fun onProgress(progress: Int) {}

                override fun onSuccess(result: Uploader.UploadResult?) {
                    result?.let {
                        val url = it.url
                        if (url != null) {
                            // Storing the url marks the entry as uploaded for uploadDy and for any
                            // later retry.
                            imageList[uploadIndex].url = url
                            if (uploadIndex == imageList.size - 1) {
                                uploadDy()
                            } else {
                                uploadIndex++
                                uploadImage()
                            }
                        } else {
                            // A null url or a null result goes through the same failure path as an
                            // upload error.
                            onFailure("-1", "", null)
                        }
                    } ?: onFailure("-1", "", null)
                }

                override fun onFailure(code: String?, msg: String?, e: Throwable?) {
                    // Resetting to 0 lets the next publish walk the list again from the start;
                    // entries that already have a url are skipped.
                    uploadIndex = 0
                    ToastUtils.show(R.string.main_publish_pic_failed)
                    showProgressDialog(false)
                }
            })
        }
    }

    /**
     * Clears every video and cover field, including the fids, so a newly chosen video is uploaded
     * and given a cover from scratch.
     */
    fun resetVideo() {
        videoPath = ""
        videoWidth = 0
        videoHeight = 0
        videoFid = ""
        coverFid = ""
        coverPath = ""
        coverHeight = 0
        coverWidth = 0
    }

    //选择视频
    fun dealChooseVideo() {
        // Picks a single video. Its duration is checked, its size is read, and it is loaded into
        // the player before a cover is generated and the panels are refreshed.
        GalleryLauncher.openDefaultGallery(this, object : cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable<cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent>() {
            override fun onEvent(t: cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent?) {
                videoPath = t?.result?.originalPath
                Router.logger().debug("jdoe", "video path = " + t?.result?.originalPath);
                val media = MediaMetadataRetriever()
                media.setDataSource(videoPath)
                // The duration metadata is in milliseconds and integer division turns it into
                // whole seconds; missing or unparsable metadata counts as 0.
                val duration =(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L)/1000
                Router.logger().debug("jdoe", "duration = " + duration);
                // Accepts 5 to 30 whole seconds. For example 31,500 ms becomes 31 and is rejected,
                // and 4,999 ms becomes 4 and is rejected. On rejection videoPath is cleared so
                // nothing else treats the pick as a video.
                if (duration>30 || duration<5){
                    ToastUtils.showText(getString(R.string.main_str_video_duration_error, MIN_TIMELINE_VIDOE_DURATION, MAX_TIMELINE_VIDOE_DURATION));
                    videoPath = null
                    return;
                }
                val h = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                val w = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                // toInt throws when the metadata is present but not numeric; when it is absent the
                // size stays null.
                videoWidth = w?.toInt()
                videoHeight = h?.toInt()
                Router.logger().debug("jdoe", "h = " + h +", w = " + w)

                videoView?.setUrl(videoPath, "")
                // The cover made here is reused at publish time, because loadVideoCover keeps a
                // coverPath that is already set.
                loadVideoCover(Runnable { videoView?.loadLocalCoverImage(coverPath, ContextCompat.getDrawable(this@PublishDynamicActivity, AvatarPlaceholder.coverPlaceholder())) })

                dealImageList()
            }
        })
    }

    /**
     * Sizes the video view from the screen width minus padding (in dp). Landscape: with a usable
     * width of 1050 px and a 1920x1080 video, the width is 1050 and the height 1050 * 1080 / 1920
     * = 590. Portrait: with 1080x1920, the width is 0.8 * 1050 = 840 and the raw height 840 * 1920
     * / 1080 = 1493, which is capped at 840 * 4 / 3 = 1120. A zero videoW makes the division
     * throw.
     */
    fun dealVideoLp(videoW: Int/*实际长*/, videoH: Int/*实际宽*/, video: SampleCoverVideo?, padding: Float, context: Context?) {
        var newH = 0
        var newW = 0
        val size = IntentUtils.getScreenSize(context)
        if (videoW >= videoH) {//横向
            newW = size.x - IntentUtils.dpToPx(context, padding)
            newH = newW * videoH / videoW
        } else//纵向
        {
            newW = ((size.x - IntentUtils.dpToPx(context, padding)) * 0.8).toInt()
            newH = newW * videoH / videoW
            val max = newW * 4 / 3
            newH = if (newH > max) max else newH
        }
        val lp = video?.layoutParams
        lp?.width = newW
        lp?.height = newH
        video?.layoutParams = lp
    }


    fun dealBack() {
        back()
    }

    /**
     * The done button is enabled when a video is chosen or the list holds anything beyond the lone
     * placeholder; a dimmed color marks the disabled state.
     */
    fun checkDoneEnable() {
        if (AppContext.isEmpty(videoPath) && imageList.size < 2) {
            tvPuhlish?.isEnabled = false
            tvPuhlish?.setTextColor(Color.parseColor("#66FF9B00"))
        } else {
            tvPuhlish?.isEnabled = true
            tvPuhlish?.setTextColor(Color.parseColor("#FF9B00"))
        }
    }
    /**
     * Shows "current/max" and turns red with a shake once the length reaches the limit. At 199 of
     * 200 it is still the normal color; at 200 it turns red.
     */
    fun updateMaxContentWatch(currentLength: Int, maxCurrentLength: Int) {
        val maxcontent = "$currentLength/$maxCurrentLength"
        val commontxtcolor = resources.getColor(R.color.cdc_third_black)
        val errortxtcolor = resources.getColor(R.color.cdc_red)
        mTvMaxContentWatch.text = maxcontent
        if (currentLength < maxCurrentLength) {
            findViewById<TextView>(R.id.mTvMaxContentWatch).setTextColor(commontxtcolor)
        } else {
            findViewById<TextView>(R.id.mTvMaxContentWatch).setTextColor(errortxtcolor)
            val set = AnimationUtils.loadAnimation(context, R.anim.main_text_translate) as AnimationSet
            // Calls start again each time the set ends, so the shake repeats.
            set.setAnimationListener(object : AnimationListenerAdapter() {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    set.start()
                }
            })
            findViewById<TextView>(R.id.mTvMaxContentWatch).startAnimation(set)
        }
    }

    fun showChooseDialog() {
        // Offers the number of free slots, given that the placeholder is in the list: with only
        // the placeholder (size 1) it allows 6, and with three images plus the placeholder (size
        // 4) it allows 3.
        val imageDialog = ChooseImageDialog.create(6 - imageList.size + 1, false)
        imageDialog.show(supportFragmentManager, "chooseImageDialog")
        imageDialog.setListener(object : ChooseImageDialog.PhotoCallback {
            override fun onPhotoPicked(uri: Uri?) {
                // Single-photo results are turned into a file path; when the path cannot be
                // resolved, the pick is dropped.
                imageDialog.dismissAllowingStateLoss()
                uri?.let {
                    val result = FileUtils.getPath(context, uri)
                    if (!AppContext.isEmpty(result)) {
                        val imageBean = ImageBean(result, null, fromLocal = true)
                        imageList.add(imageBean)
                        dealImageList()
                    }

                }
            }
        })

        imageDialog.setSelectListener(object : ChooseImageDialog.MediaSelectListener {
            override fun onMediaSelected(lsit: List<MediaBean>) {
                imageDialog.dismissAllowingStateLoss()
                if (lsit.isNotEmpty()) {
                    // Multi-select results are all appended before one refresh.
                    lsit.indices.forEach {i->
                        val imageBean = ImageBean(lsit[i].originalPath, null, fromLocal = true)
                        imageList.add(imageBean)
                    }
                    dealImageList()
                }
            }
        })
    }

    /**
     * Re-establishes the list invariant after any change. The placeholder is removed and appended
     * again only while fewer than MAX_IMAGE_SIZE entries remain: 5 images yield 6 entries with the
     * placeholder, while 6 images yield no placeholder. It then shows the grid when images exist,
     * the video panel when only a video exists, and the add buttons otherwise.
     */
    fun dealImageList() {
        imageList.remove(addPlaceholder)
        if (imageList.size < MAX_IMAGE_SIZE) {
            imageList.add(addPlaceholder)
        }
        // Images take precedence over a video when both could be shown.
        if (imageList.size > 1) {
            findViewById<LinearLayout>(R.id.llAdd).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlVideoView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvPicture).visibility = View.VISIBLE
        } else {
            if (!AppContext.isEmpty(videoPath)) {
                findViewById<LinearLayout>(R.id.llAdd).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlVideoView).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvPicture).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llAdd).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvPicture).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlVideoView).visibility = View.GONE
            }
        }
        imageAdapter?.notifyDataSetChanged()
        checkDoneEnable()
    }

    /**
     * The permissions this screen reports to its base class.
     */
    override fun needPermissions(): Array<String> {
        return arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * The back key is offered first to the full-screen image viewer, then to the video view, and
     * only then goes to back(). The key is always consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (expand_image != null && expand_image.onBackPressed()) {
                return true
            }
            if (videoView?.dealBackKey() == true) {
                return true
            }
            back()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Leaves at once when nothing was picked; otherwise it asks for confirmation, so picked media
     * is not lost silently.
     */
    fun back() {
        if (imageList.size <= 1 && AppContext.isEmpty(videoPath)) {
            finish()
        } else {
            val sweetAlertDialog = SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setCancelClickListener(SweetAlertDialog.SweetAlertClickListener { dialog -> dialog.dismiss() }).setConfirmClickListener(SweetAlertDialog.SweetAlertClickListener { dialog ->
                dialog.dismiss()
                finish()
            })
            sweetAlertDialog.setCancelText(getString(R.string.play_str_cancel)).setConfirmText(getString(R.string.play_str_exit)).setContentText(getString(R.string.main_publich_quit))
            sweetAlertDialog.show()
        }
    }

    /**
     * Reports a tap in a grid cell: the view to zoom from, which child was tapped (image or
     * delete), and the cell position.
     */
    interface ItemClickListener {
        fun onItemClick(view: View, id: Int, pos: Int)
    }

    /**
     * Reads imageList directly instead of holding a copy, so its item count always matches the
     * list at the time of the last notify.
     */
    inner class ImageAdapter(private val listener: ItemClickListener) : RecyclerView.Adapter<ImageViewHolder>() {

        override fun getItemCount(): Int {
            return imageList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            return ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.play_publishdy_iamge, parent, false), listener)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            if (imageList[position] != null) {
                holder.bind(imageList[position], position)
            }
        }
    }

    /**
     * The inner class gives bind access to addPlaceholder for identity checks.
     */
    inner class ImageViewHolder(private val view: View, val listener: ItemClickListener) : RecyclerView.ViewHolder(view) {
        private var deleteButton: ImageView? = view.findViewById(R.id.ivDelete)
        private var imageView: FrescoThumbnailView? = view.findViewById(R.id.ivImage)
        private var hintView: TextView? = view.findViewById(R.id.tvHint)
        private var zoomLayout: RelativeLayout? = view.findViewById(R.id.zoomRl)

        fun bind(baseImageBean: ImageBean, pos: Int) {
            hintView!!.visibility = View.GONE
            deleteButton!!.visibility = View.VISIBLE

            // Passes zoomLayout instead of the image view, so the zoom animation starts from the
            // whole cell.
            imageView!!.setOnClickListener { listener.onItemClick(zoomLayout!!, R.id.ivImage, pos) }
            // The placeholder shows the add icon with no delete button; local images load from
            // their path and remote ones through ResourceHelper, both at thumbnail size.
            if (baseImageBean == addPlaceholder) {
                imageView!!.loadResource(R.drawable.main_ic_add_photo)
                deleteButton!!.visibility = View.GONE
            } else {
                if (baseImageBean.fromLocal) {
                    imageView!!.loadLocalPath(baseImageBean.fullUrl, AvatarPlaceholder.coverPlaceholder(), FrescoSizes.FrescoDefaults.THUMB_SIZE, FrescoSizes.FrescoDefaults.THUMB_SIZE)
                } else {
                    ResourceHelper.displayUrl(imageView!!, baseImageBean.fullUrl, FrescoSizes.FrescoDefaults.THUMB_SIZE, FrescoSizes.FrescoDefaults.THUMB_SIZE)
                }
            }
            deleteButton!!.setOnClickListener { listener.onItemClick(zoomLayout!!, R.id.ivDelete, pos) }
        }
    }

    /**
     * Pages over imageList for the full-screen viewer and tracks the primary page so the back
     * arrow can act on it.
     */
    private inner class MyPhotoAdapter : PagerAdapter() {
        var currentView: MiroRoPhotoView? = null
            private set

        /**
         * Each page's key object is the page view itself, as instantiateItem returns.
         */
        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 == arg1
        }


        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            currentView = `object` as MiroRoPhotoView
        }

        override fun getCount(): Int {
            // Leaves out the trailing placeholder, so a list of [a, b, placeholder] gives 2 pages
            // and a full list of 6 images gives 6.
            return if (imageList.get(imageList.size - 1) == addPlaceholder) imageList.size - 1 else imageList.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }

        /**
         * Local images are loaded through a file URI and remote ones by their URL. Tapping a page
         * zooms the viewer back out to that position.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = MiroRoPhotoView(context)

            if (imageList[position].fromLocal) {
                val uri = Uri.parse(FileUtils.toFileUri(imageList[position].fullUrl))
                photoView.bindView(context, uri.toString())
            } else {
                photoView.bindView(context, imageList[position].fullUrl)
            }
            container.addView(photoView)
            photoView.setViewClickListener { photoViewer?.zoomOut(position) }
            return photoView
        }
    }

    /**
     * The duration bounds in seconds are the values quoted in the duration error message;
     * dealChooseVideo checks the same values as literals. MAX_IMAGE_SIZE caps the list length at
     * which the placeholder is still appended.
     */
    companion object {
        const val MIN_TIMELINE_VIDOE_DURATION = 5;
        const val MAX_TIMELINE_VIDOE_DURATION = 30;
        const val MAX_IMAGE_SIZE = 6
    }
}
