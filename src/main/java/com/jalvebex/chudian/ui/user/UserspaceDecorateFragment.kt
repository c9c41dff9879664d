/*
 * Lets the user edit a profile showcase of up to six photos, one voice recording and an optional
 * video with a generated cover, then submits it for a check. onViewCreated wires the views and
 * asks the presenter to load saved content. The overridden view methods (updateInfo,
 * showCheckStatus, onEmptyEvent, setApplying, onUploadFailed) take the results and fill the editor
 * or the status panel. Submitting runs a callback chain: onSubmit, uploadImages, uploadNextImage
 * once per photo, then uploadVideo and uploadCover when a video exists, then uploadVoice and
 * submitAll, which passes the keys to mPresenter.applyOrder. The images list, with a trailing
 * placeholder "add" tile, plus the path and key fields, form the state that the grid, the photo
 * pager and the upload chain all share.
 */
package com.jalvebex.chudian.ui.user

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import cn.finalteam.rxgalleryfinal.bean.MediaBean

import com.jalvebex.basic.player.video.SampleCoverVideo
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.service.Uploader
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import com.jalvebex.chudian.ui.single.SingleWithTitleActivity
import com.jalvebex.chudian.widgets.photoview.DynamicPhotoViewPager

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import tv.miroro.basis.router.Router
import tv.miroro.internal.core.executor.TaskExecutor
import tv.miroro.internal.core.file.FileUtils
import tv.miroro.play.data.bean.ImageBean
import tv.miroro.play.data.bean.UserPaceDecorateInfo
import tv.miroro.play.ui.apply.ApplyOrderVoiceView
import tv.miroro.play.ui.apply.ChooseImageDialog
import tv.miroro.rxgalleryfinal.GalleryLauncher
import tv.miroro.zues.toolkit.image.CompressOptions
import tv.miroro.zues.toolkit.image.ImageCompressor
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.photoview.MiroRoPhotoView
import tv.miroro.zues.widget.photoview.ImageZoomAnimator
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog
import tv.miroro.zues.widget.text.SpannableBuilder

/**
 * Serves as its own click listener for the fixed buttons and as the view side of
 * UserPaceDecoratePresenter; almost every helper reaches the layout through view!!, so they may
 * only run while the fragment has a view.
 */
class UserspaceDecorateFragment : BaseFragment(), View.OnClickListener, UserspaceDecorateView
{
    companion object
    {
        fun newInstance(): UserspaceDecorateFragment
        {
            return UserspaceDecorateFragment()
        }
    }

    // Caps the photo grid. refreshImageList adds the placeholder only below this count, and the
    // picker asks for maxImageCount - images.size + 1, where the +1 offsets the placeholder
    // counted in images.size. For example, two photos plus the placeholder give size 3, so 6 - 3 +
    // 1 = 4 more may be picked.
    val maxImageCount = 6
    // Set by showCheckStatus. It decides whether tvComplete reopens the editor (true) or finishes
    // the activity (false).
    var checkFailed = false
        private set
    private var imageAdapter: ImageAdapter? = null
    // Cursor into images for the one-at-a-time upload chain. It is reset to 0 when an image upload
    // fails and when the chain moves on to video or voice, so the next submit starts from the
    // first photo.
    private var currentIndex: Int = 0
    // Compression options shared by photo uploads and by the generated video cover, with a size
    // limit of 5242880 (5 × 1024 × 1024).
    private val imageCache = CompressOptions.CompressOptionsBuilder()
            .withMaxFileSize(5242880L)
            .build()

    // The one object that marks the "add photo" tile. While room remains it is kept as the last
    // entry, and it must be removed before any code treats entries as real photos: onSubmit drops
    // it before uploading, and onUploadFailed puts it back.
    private val placeholderImage = ImageBean("", null)
    val mPresenter by lazy { UserPaceDecoratePresenter() }
    // Backs the grid adapter, the photo pager and the upload chain. It is changed on the main
    // thread and read on the TaskExecutor thread in uploadImages.
    private val images = ArrayList<ImageBean>()
    // Rebuilt each time a photo is opened. Pager pages call its zoomOut to animate back to their
    // grid tile.
    private var photoViewHelper: ImageZoomAnimator? = null
    // Holds either a local file chosen in pickVideo or the remote videoUrl from updateInfo. A
    // non-empty value means a video is present; the play button, the add-video tile, the upload
    // chain, the exit dialog and the first grid tile's hint all check it.
    private var videoPath: String = ""
    // Server key for the video. When it is non-empty, uploadVideo skips the upload; the delete
    // dialog clears it along with the paths.
    private var videoKey: String = ""
    // Server key for the cover. When it is non-empty, uploadCover skips the upload.
    private var coverKey: String = ""
    // Local cover file written by generateThumbnail, which fills it only while it is empty.
    // pickVideo resets it so each new video gets a fresh cover.
    private var coverPath: String = ""
    // voicePath and voiceLength come from the voice recorder. voiceKey is set by updateInfo or
    // after a voice upload, and a non-empty voiceKey lets the chain skip uploading voice.
    private var voicePath: String = ""
    private var voiceLength = 0
    private var voiceKey = ""
    // Used only in updateInfo, to replay saved audio in the voice view.
    private var voiceUrl = ""
    // The running thumbnail job. It is disposed before a new one starts and in onDestroyView, so a
    // late result never reaches a destroyed view.
    private var thumbnailDisposable: io.reactivex.disposables.Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.main_fragment_userspace_decorate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // This pairs with clearValue in onDestroyView.
        mPresenter.setValue(this)

        view.findViewById<TextView>(R.id.tvActivityTitle).text = getString(R.string.main_str_userspace_decorate)
        view.findViewById<ImageView>(R.id.backIcon).setOnClickListener { showExitDialog() }
        // The editor stays hidden until onEmptyEvent(2) shows it, or until tvComplete is pressed
        // after a failed check.
        view.findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvVideoInfo).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvPhotoInto).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvVideoNum).text = String.format(getString(R.string.main_str_vodeo_count), 0)
        view.findViewById<TextView>(R.id.tvImageNum).text = String.format(getString(R.string.play_order_solgan_num), 0, maxImageCount)

        // The fragment's view is already set when onViewCreated runs, so the view!! calls inside
        // showVideoState are non-null here; this draws the empty add-video tile.
        showVideoState(false, "")
        view.findViewById<ImageView>(R.id.ivDelete).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivPlay).setOnClickListener(this)
        view.findViewById<FrescoThumbnailView>(R.id.ivVideoPhoto).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this)


        // Seeds the grid with one add tile before any data arrives.
        images.add(placeholderImage)
        var imageRecyclerView = view.findViewById<RecyclerView>(R.id.recycle)
        imageRecyclerView.layoutManager = GridLayoutManager(context, 4)
        // Every grid tile reports delete and tap here, with the position captured at bind time.
        imageAdapter = ImageAdapter(object : OnImageActionListener
        {
            override fun onItemAction(view: View, id: Int, position: Int)
            {
                when (id)
                {
                    R.id.ivDelete ->
                    {
                        // refreshImageList re-adds the placeholder if the count drops below the
                        // cap, for example from 6 real photos to 5 plus an add tile.
                        images.removeAt(position)
                        refreshImageList()
                    }
                    R.id.ivImage ->
                    {
                        // A tap on a real photo opens the full-screen pager. A tap on the
                        // placeholder opens the image picker.
                        if (images[position] != placeholderImage)
                        {
                            // The pager lives in the host activity's layout, so this cast requires
                            // a SingleWithTitleActivity host. initView runs only once per pager.
                            var viewPager = (context as SingleWithTitleActivity).findViewById<DynamicPhotoViewPager>(R.id.expanded_image)
                            if (viewPager != null)
                            {
                                if (!viewPager.isInited())
                                {
                                    viewPager.initView(context)
                                }
                                // A fresh adapter is set on each open. The back listener forwards
                                // to the click of the page currently shown, which runs zoomOut for
                                // that position.
                                viewPager.setAdapter(PhotoPagerAdapter())
                                viewPager.setBackClickListner(object : DynamicPhotoViewPager.OnBackClickListener
                                {
                                    override fun onBackClicked()
                                    {
                                        val adapter = viewPager.getAdapter()
                                        val primaryView = if (adapter is PhotoPagerAdapter)
                                            adapter
                                        else
                                            null
                                        if (primaryView != null)
                                        {
                                            primaryView.primaryView?.performViewClick()
                                        }
                                    }
                                })
                                // Zooms in from the tapped tile's zoomRl view, which the view
                                // holder passes as the action's view.
                                photoViewHelper = ImageZoomAnimator(this@UserspaceDecorateFragment.view?.findViewById<RelativeLayout>(R.id.content), viewPager)
                                photoViewHelper?.zoomIn(view)
                                // Lists only real photos. Local paths become URI strings and
                                // remote entries use fullUrl. Because the placeholder can only be
                                // last, grid positions of real photos equal pager indices, so
                                // setCurrentItem(position) lands on the tapped photo.
                                var picList = ArrayList<String>()
                                for (i in 0 until images.size)
                                {
                                    if (images[i] != placeholderImage)
                                    {
                                        if (images[i].fromLocal!!)
                                        {
                                            picList!!.add(Uri.parse(FileUtils.toUriString(images[i].fullUrl)).toString())
                                        } else
                                        {
                                            picList!!.add(images[i].fullUrl.toString())
                                        }
                                    }
                                }
                                viewPager.setPicList(picList)
                                viewPager.setCurrentItem(position)
                            }
                        } else
                        {
                            val dialog = ChooseImageDialog.create(maxImageCount - images.size + 1, false)
                            dialog.show(childFragmentManager, "chooseImageDialog")
                            dialog.setListener(object :ChooseImageDialog.PhotoCallback
                            {
                                // Single-photo result. getPath must return a path here, because
                                // the !! throws on null. The new bean is flagged local so it will
                                // be compressed and uploaded.
                                override fun onPhotoPicked(uri: Uri?)
                                {
                                    dialog.dismissAllowingStateLoss()
                                    if (uri != null)
                                    {
                                        val path = FileUtils.getPath(context!!,uri)!!
                                        var imageBean = ImageBean(path, null, fromLocal = true)
                                        images.add(imageBean)
                                        refreshImageList()
                                    }
                                }

                            })
                            dialog.setSelectListener(object :ChooseImageDialog.MediaSelectListener
                            {
                                // Multi-select result. Every selected item is appended; the count
                                // limit comes only from the number passed to
                                // ChooseImageDialog.create.
                                override fun onMediaSelected(lsit: List<MediaBean>)
                                {
                                    dialog.dismissAllowingStateLoss()
                                    if (lsit.isNotEmpty())
                                    {
                                        for (media in lsit)
                                        {
                                            images.add(ImageBean(media.originalPath, null, fromLocal = true))
                                        }
                                        refreshImageList()
                                    }
                                }

                            })
                        }
                    }
                }
            }
        })
        view.findViewById<RecyclerView>(R.id.recycle).adapter = imageAdapter


        var applyOrderVoice = view.findViewById<ApplyOrderVoiceView>(R.id.applyOrderVoice)
        // The recorder reports its file and length here. Deleting also clears the saved server key
        // and URL, so onSubmit then requires a new recording.
        applyOrderVoice!!.setVoiceListener(object : ApplyOrderVoiceView.VoiceListener
        {
            override fun onVoiceRecorded(voiceFilePath: String, voiceLength: Int)
            {
                this@UserspaceDecorateFragment.voicePath = voiceFilePath
                this@UserspaceDecorateFragment.voiceLength = voiceLength
            }

            override fun onVoiceDeleted()
            {
                voicePath = ""
                voiceLength = 0
                voiceUrl = ""
                voiceKey = ""
            }

        })

        // After a failed check this returns to the editor, which already holds the rejected
        // content from updateInfo; otherwise it closes the activity.
        view.findViewById<TextView>(R.id.tvComplete).setOnClickListener {
            if (checkFailed)
            {
                view.findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.llStatus).visibility = View.GONE

            } else
            {
                activity?.finish()
            }
        }

        // The results come back through updateInfo, showCheckStatus or onEmptyEvent.
        requestDecorateInfo()
    }

    private fun requestDecorateInfo()
    {
        mPresenter.loadDecorateInfo()
    }

    override fun onPause()
    {
        super.onPause()
        // Stops any recording or playback when the fragment pauses; view!! relies on onPause
        // running only while the view exists.
        view!!.findViewById<ApplyOrderVoiceView>(R.id.applyOrderVoice).toPauseStopRecord()
    }

    // With displayPlayer true, this shows the delete and play icons, sets the count to 1 and loads
    // videoPhoto as the 76dp cover. It is passed "" right after a pick, and generateThumbnail then
    // draws the local cover. With false, it resets the tile to the add-video drawable and a count
    // of 0.
    private fun showVideoState(displayPlayer: Boolean, videoPhoto: String?)
    {
        if (displayPlayer)
        {
            view!!.findViewById<TextView>(R.id.tvFace).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvVideoNum).text = String.format(getString(R.string.main_str_vodeo_count), 1)

            view!!.findViewById<FrescoThumbnailView>(R.id.ivVideoPhoto).loadViewIfNecessary(videoPhoto, AvatarPlaceholder.placeholderRes(), ResourceHelper.dp2px(76f), ResourceHelper.dp2px(76f))
        } else
        {
            view!!.findViewById<TextView>(R.id.tvFace).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvVideoNum).text = String.format(getString(R.string.main_str_vodeo_count), 0)

            view!!.findViewById<FrescoThumbnailView>(R.id.ivVideoPhoto).loadResource(R.drawable.main_ic_add_video)
        }
    }

    override fun onClick(v: View?)
    {
        when (v?.id)
        {
            // Both info links open web pages from GameMateApi.getPageUrl with fixed ids.
            R.id.tvVideoInfo ->
            {
                Navigator.openH5(activity, GameMateApi.getPageUrl(7), "");
            }
            R.id.tvPhotoInto ->
            {
                Navigator.openH5(activity, GameMateApi.getPageUrl(8), "");

            }
            // After confirmation, this clears the video paths and keys so the next submit skips
            // uploadVideo. The grid is rebound because bind shows the hint on position 0 only when
            // videoPath is empty.
            R.id.ivDelete ->
            {
                var dialog = SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).setCancelClickListener { it.dismiss() }.setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener
                {
                    override fun onClick(sweetAlertDialog: SweetAlertDialog)
                    {
                        sweetAlertDialog.dismiss()
                        videoPath = ""
                        coverKey = ""
                        videoKey = ""
                        coverPath = ""
                        showVideoState(false, "")
                        imageAdapter?.notifyDataSetChanged()
                    }
                })
                dialog.setCancelText(getString(R.string.play_str_cancel)).setConfirmText(getString(R.string.play_str_delete)).setContentText(getString(R.string.main_str_delete_video_content))
                dialog.show()
            }
            // Plays the local file or remote URL given to videoView in fullscreen, only when a
            // video exists.
            R.id.ivPlay ->
            {
                if (videoPath.isNotEmpty())
                {
                    view!!.findViewById<SampleCoverVideo>(R.id.videoView).visibility = View.VISIBLE
                    view!!.findViewById<SampleCoverVideo>(R.id.videoView).startWindowFullscreen().startPlayLogic()
                }
            }
            // Picks a video only when none is set. With a video present, the tile does nothing and
            // the delete button must be used first.
            R.id.ivVideoPhoto ->
            {
                if (videoPath.isEmpty())
                {
                    pickVideo()
                }
            }
            R.id.tvSubmit ->
            {
                onSubmit()
            }
        }
    }

    // Checks run in order: voice view busy, then login, then voice present, then at least one
    // photo, and only then the upload. Voice counts as present if it already has a server key, or
    // if it has a local path with a non-zero length. For example, an empty voiceKey with a set
    // voicePath but voiceLength 0 is refused.
    private fun onSubmit()
    {
        if (view!!.findViewById<ApplyOrderVoiceView>(R.id.applyOrderVoice).isRecordingOrPlay())
        {
            ToastUtils.show("正在播放或录制音频")
        } else if (AppInitializer.checkLoginAndRedirect(context, null))
        {
            if (voiceKey.isEmpty() && (voicePath.isNullOrEmpty() || voiceLength == 0))
            {
                ToastUtils.show(getString(R.string.play_no_select_voice))
            } else
            {
                // Drops the add tile so the upload chain sees only real photos. If nothing is
                // left, it is restored at once.
                images.remove(placeholderImage)
                if (images.isEmpty())
                {
                    images.add(placeholderImage)
                    ToastUtils.show(getString(R.string.main_upload_photo_content))
                } else
                {
                    showProgress(true, getString(R.string.main_apply_checking), true)
                    uploadImages()
                }
            }
        }
    }

    // Runs on TaskExecutor. Each entry without a server url is compressed into its file field,
    // falling back to the original file when compression returns null. On the last iteration it
    // starts uploadNextImage from that background thread. onSubmit guarantees the list is
    // non-empty, so the start is reached.
    private fun uploadImages()
    {
        TaskExecutor.getInstance().execute(Runnable {
            for (i in 0 until images.size)
            {
                if (images[i].url.isNullOrEmpty())
                {
                    var compressResult = ImageCompressor.getInstance().compressToFile(images[i].fullUrl
                            ?: "", imageCache)
                    if (compressResult != null)
                    {
                        images[i].file = compressResult.data
                    } else
                    {
                        images[i].file = File(images[i].fullUrl ?: "")
                    }
                }
                if (i + 1 == images.size)
                {
                    Router.logger().info(logTag, images.toString())
                    uploadNextImage()
                }
            }
        })
    }

    // Walks images recursively from currentIndex. Entries that already have a url, whether from
    // the server or from an earlier attempt, are skipped, and the rest are uploaded one by one.
    // After the last index it moves to uploadVideo if videoPath is set, else to uploadVoice. For
    // example, [remote A, local B] skips 0, uploads 1, then moves on. If no Uploader is
    // registered, the safe call skips the upload and no callback follows.
    fun uploadNextImage()
    {
        if (images[currentIndex].url.isNullOrEmpty())
        {
            val uploader = Router.getInstance().get(Uploader::class.java)
            uploader?.upload("106", images[currentIndex].file!!, object : Uploader.Callback
            {
                override fun onStart()
                {

                }

                override fun onProgress(progress: Int)
                {

                }

                override fun onSuccess(result: Uploader.UploadResult?)
                {
                    // A success without a url is treated as a failure.
                    if (result?.url != null)
                    {
                        images[currentIndex].url = result.url
                        Router.logger().info(logTag, "uploadImage  $currentIndex=${result?.url}")
                        if (currentIndex == images.lastIndex)
                        {
                            if (videoPath.isEmpty())
                            {
                                uploadVoice()
                            } else
                            {
                                uploadVideo()
                            }
                        } else
                        {
                            currentIndex++
                            uploadNextImage()
                        }
                    } else
                    {
                        onFailure("-1", "", null)
                    }
                }

                override fun onFailure(errCode: String?, errMsg: String?, tr: Throwable?)
                {
                    // Restarting from 0 is cheap, because photos uploaded so far keep their url
                    // and are skipped on retry.
                    currentIndex = 0
                    onUploadFailed()
                    ToastUtils.show("图片上传失败，请重试")
                }
            })
        } else
        {
            if (currentIndex == images.lastIndex)
            {
                if (videoPath.isEmpty())
                {
                    uploadVoice()
                } else
                {
                    uploadVideo()
                }
            } else
            {
                currentIndex++
                uploadNextImage()
            }
        }
    }

    // Last upload stage. A voiceKey from updateInfo or from an earlier attempt skips the upload.
    // Otherwise the recording is uploaded and its returned url is stored as voiceKey before
    // submitAll runs.
    private fun uploadVoice()
    {
        Router.logger().info(logTag, "uploadVoice")
        currentIndex = 0
        if (voiceKey.isNotEmpty())
        {
            submitAll()
        } else
        {
            if (voicePath.isEmpty())
            {
                ToastUtils.show("录音上传失败，请重试")
                onUploadFailed()
            } else
            {
                val voiceFile = File(voicePath)
                val uploader = Router.getInstance().get(Uploader::class.java)
                uploader?.upload("104", voiceFile, object : Uploader.Callback
                {
                    override fun onStart()
                    {

                    }

                    override fun onProgress(progress: Int)
                    {

                    }

                    override fun onSuccess(result: Uploader.UploadResult?)
                    {
                        if (result?.url != null)
                        {
                            Router.logger().info(logTag, "uploadVoice=${result?.url}")
                            voiceKey = result!!.url!!
                            submitAll()
                        } else
                        {
                            onFailure("-1", "", null)
                        }
                    }

                    override fun onFailure(errCode: String?, errMsg: String?, tr: Throwable?)
                    {
                        ToastUtils.show("录音上传失败，请重试")
                        onUploadFailed()
                    }
                })
            }
        }
    }

    // Joins the photo urls with commas in list order, so urls a, b and c become "a,b,c"; the
    // leading append("") adds nothing. videoKey and coverKey stay empty when no video was set.
    private fun submitAll()
    {

        val builder = SpannableBuilder()
        builder.append("")
        for (i in 0 until images.size)
        {
            builder.append(images[i].url)
            if (i != images.lastIndex)
            {
                builder.append(",")
            }
        }
        Router.logger().info(logTag, "uploadAllMsg)")
        mPresenter.applyOrder(builder.toString(), voiceKey, videoKey, coverKey, voiceLength)
    }

    // Reached only when videoPath is non-empty. If updateInfo supplied a videoKey, the remote
    // videoPath is never opened as a File. The order is video, then cover, then voice.
    private fun uploadVideo()
    {
        Router.logger().info(logTag, "uploadVideoPath")
        currentIndex = 0
        if (videoKey.isNotEmpty())
        {
            uploadCover()
        } else
        {
            var videofile: File? = null
            if (videoPath.isEmpty())
            {
                ToastUtils.show(getString(R.string.main_upload_video_failed))
                onUploadFailed()
            } else
            {
                videofile = File(videoPath)
                val uploader = Router.getInstance().get(Uploader::class.java)
                uploader?.upload("105", videofile!!, object : Uploader.Callback
                {
                    override fun onStart()
                    {

                    }

                    override fun onProgress(progress: Int)
                    {

                    }

                    override fun onSuccess(result: Uploader.UploadResult?)
                    {
                        if (result?.url != null)
                        {
                            Router.logger().info(logTag, "uploadVideoPath->videokey=${result?.url}")
                            videoKey = result!!.url!!
                            uploadCover()
                        } else
                        {
                            onFailure("-1", "", null)
                        }
                    }

                    override fun onFailure(errCode: String?, errMsg: String?, tr: Throwable?)
                    {
                        ToastUtils.show(getString(R.string.main_upload_video_failed))
                        onUploadFailed()
                    }
                })
            }
        }
    }

    // Needs the coverPath written by generateThumbnail. If that job has not finished or produced
    // nothing, the submit fails here with the video-failure toast.
    private fun uploadCover()
    {
        Router.logger().info(logTag, "uploadVideoCover")
        if (coverKey.isNotEmpty())
        {
            uploadVoice()
        } else
        {
            var coverfile: File? = null
            if (coverPath.isEmpty())
            {
                ToastUtils.show(getString(R.string.main_upload_video_failed))
                onUploadFailed()
            } else
            {
                coverfile = File(coverPath)
                val uploader = Router.getInstance().get(Uploader::class.java)
                uploader?.upload("106", coverfile!!, object : Uploader.Callback
                {
                    override fun onStart()
                    {

                    }

                    override fun onProgress(progress: Int)
                    {

                    }

                    override fun onSuccess(result: Uploader.UploadResult?)
                    {
                        if (result?.url != null)
                        {
                            Router.logger().info(logTag, "uploadVideoCover=${result?.url}")
                            coverKey = result!!.url!!
                            uploadVoice()

                        } else
                        {
                            onFailure("-1", "", null)
                        }
                    }

                    override fun onFailure(errCode: String?, errMsg: String?, tr: Throwable?)
                    {
                        ToastUtils.show(getString(R.string.main_upload_video_failed))
                        onUploadFailed()
                    }
                })
            }
        }
    }

    // Puts the add tile back, since onSubmit removed it, and hides the progress shown in onSubmit.
    // images is not re-checked against the cap here.
    override fun onUploadFailed()
    {
        images.add(placeholderImage)
        showLoading(false)
    }

    // The presenter clears the applying state when the submit answer arrives.
    override fun setApplying(applying: Boolean)
    {
        // Only the false case acts; the progress itself is shown by onSubmit.
        if (!applying) showLoading(false)
    }

    // Leaves without asking when nothing was entered: at most the placeholder in images, no video
    // and no voice length. One real photo already makes the size 2 and brings up the confirmation
    // dialog.
    private fun showExitDialog()
    {
        if (images.size <= 1 && videoPath.isEmpty() && voiceLength == 0)
        {
            activity?.finish()
        } else
        {
            val dialog = SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).setCancelClickListener { it.dismiss() }.setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener
            {
                override fun onClick(sweetAlertDialog: SweetAlertDialog)
                {
                    sweetAlertDialog.dismiss()
                    activity?.finish()
                }

            })
            dialog.setCancelText(getString(R.string.play_str_cancel)).setCancelBold(false).setConfirmText(getString(R.string.play_str_exit)).setConfirmBold(false).setContentText(getString(R.string.main_str_exit_userspace_decorate))
            dialog.show()
        }
    }

    // Codes 1, 3, 4 and 5 hide the editor and pass the code to EmptyLoadingView. Code 2 shows the
    // editor. Any other value changes nothing.
    override fun onEmptyEvent(reverse: Int)
    {
        when (reverse)
        {
            1, 3, 4, 5 ->
            {
                view!!.findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
                view!!.findViewById<EmptyLoadingView>(R.id.empty).visibility = View.VISIBLE

                view!!.findViewById<EmptyLoadingView>(R.id.empty).showView(reverse)
            }
            2 ->
            {
                view!!.findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE
                view!!.findViewById<EmptyLoadingView>(R.id.empty).visibility = View.GONE
            }
        }
    }

    // Recomputes the grid after any change. It removes the placeholder, shows the count of real
    // photos against the cap, re-adds the placeholder only below the cap, and rebinds every tile,
    // which also refreshes the positions captured in click listeners.
    fun refreshImageList()
    {
        images.remove(placeholderImage)
        view!!.findViewById<TextView>(R.id.tvImageNum).text = String.format(ResourceHelper.getString(R.string.play_order_solgan_num), images.size, maxImageCount)
        if (images.size < maxImageCount)
        {
            images.add(placeholderImage)
        }
        imageAdapter?.notifyDataSetChanged()
    }

    // Reads the fragment's images list directly, so the item count includes the placeholder.
    inner class ImageAdapter(private val listener: OnImageActionListener) : RecyclerView.Adapter<ImageViewHolder>()
    {
        override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ImageViewHolder
        {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.play_item_order_apply_iamge, p0, false)
            return ImageViewHolder(view, listener)
        }

        override fun getItemCount(): Int
        {
            return images.size
        }

        override fun onBindViewHolder(p0: ImageViewHolder, p1: Int)
        {
            if (images[p1] != null)
            {
                p0.bind(images[p1], p1)
            }
        }
    }

    // Both actions pass zoomRl as the view, which the tap path uses as the zoom origin.
    inner class ImageViewHolder(view: View, val listener: OnImageActionListener) : RecyclerView.ViewHolder(view)
    {
        private val deleteButton: ImageView? = itemView.findViewById(R.id.ivDelete)
        private val imageView: FrescoThumbnailView? = itemView.findViewById(R.id.ivImage)
        private val hintText: TextView? = itemView.findViewById(R.id.videoHintTv)
        private val zoomLayout: RelativeLayout? = itemView.findViewById(R.id.zoomRl)

        /**
         * b is the adapter position at bind time and is captured by both click listeners. The list
         * must be rebound after any change, as refreshImageList does, or taps report stale
         * positions.
         */
        fun bind(bean: ImageBean, b: Int)
        {
            hintText?.visibility = View.GONE
            deleteButton?.visibility = View.VISIBLE

            imageView?.setOnClickListener({
                listener.onItemAction(zoomLayout!!, R.id.ivImage, b)
            })
            if (bean == placeholderImage)
            {
                imageView?.loadResource(R.drawable.main_ic_add_photo)
                deleteButton?.visibility = View.GONE
            } else
            {
                // The hint appears only on the first real photo, and only while no video is set.
                if (b == 0)
                {
                    if (videoPath.isEmpty())
                    {
                        hintText?.visibility = View.VISIBLE
                    }
                }
                // fromLocal must be non-null. Local beans load from the file path, and remote ones
                // load fullUrl through ResourceHelper.
                if (bean.fromLocal!!)
                {
                    imageView?.loadLocalPath(bean.fullUrl, AvatarPlaceholder.placeholderRes(), FrescoSizes.FrescoDefaults.DEFAULT_SIZE, FrescoSizes.FrescoDefaults.DEFAULT_SIZE)
                } else
                {
                    imageView?.let { ResourceHelper.loadImage(it, bean.fullUrl, FrescoSizes.FrescoDefaults.DEFAULT_SIZE, FrescoSizes.FrescoDefaults.DEFAULT_SIZE) }
                }
            }
            deleteButton?.setOnClickListener({
                listener.onItemAction(zoomLayout!!, R.id.ivDelete, b)
            })
        }
    }

    interface OnImageActionListener
    {
        fun onItemAction(view: View, id: Int, position: Int)
    }


    // Disposing the thumbnail job stops its main-thread callback from calling view!! after the
    // view is gone. The presenter is detached last.
    override fun onDestroyView()
    {
        super.onDestroyView()
        thumbnailDisposable?.dispose()
        thumbnailDisposable = null
        mPresenter.clearValue()
    }

    // State "-2" shows the failure panel with rejectReason and still fills the editor, so "check
    // again" starts from the previous content. State "-1" shows the pending panel and returns
    // before filling anything. Other states only fill the editor. Only the first video is used.
    // Its remote URL becomes videoPath, so play works and the tile will not open the picker. Saved
    // voice is replayed only when both key and URL exist. The photos replace the list, and
    // refreshImageList then appends the add tile.
    override fun updateInfo(info: UserPaceDecorateInfo)
    {
        if (info.state == "-2")
        {
            showCheckStatus(true, info.rejectReason)
        } else if (info.state == "-1")
        {
            showCheckStatus(false, "")
            return
        }
        if (!info.videos.isNullOrEmpty())
        {
            var videoInfo = info.videos[0]
            if (videoInfo != null)
            {
                showVideoState(true, videoInfo.coverUrl)
                videoKey = videoInfo.videoKey ?: ""
                coverKey = videoInfo.coverKey ?: ""
                view!!.findViewById<TextView>(R.id.tvVideoNum).text = String.format(getString(R.string.main_str_vodeo_count), 1)
                videoPath = videoInfo.videoUrl ?: ""
                view!!.findViewById<SampleCoverVideo>(R.id.videoView).setUrl(videoPath, "")
            }
        }
        voiceLength = info.voiceLength
        voiceKey = info.voiceKey ?: ""
        voiceUrl = info.voiceUrl ?: ""
        if (voiceKey.isNotEmpty() && voiceUrl.isNotEmpty())
        {
            view!!.findViewById<ApplyOrderVoiceView>(R.id.applyOrderVoice).goToPlay(voiceUrl, voiceLength, true)
        }

        images.clear()
        info.images?.let { images.addAll(it) }

        refreshImageList()
    }

    // The duration metadata is in milliseconds and is divided down to whole seconds, and 5 to 60
    // inclusive is accepted. For example, 4500 ms gives 4 and is refused, while 60999 ms gives 60
    // and is accepted. Missing metadata gives 0 and is refused. Clearing coverPath lets
    // generateThumbnail make a new cover, and the grid rebind hides the first-photo hint.
    fun pickVideo()
    {
        GalleryLauncher.openDefaultGallery(activity, object : cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable<cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent>()
        {
            override fun onEvent(t: cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent?)
            {
                var retriever = MediaMetadataRetriever()
                retriever.setDataSource(t?.result?.originalPath ?: "")
                val duration = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) / 1000
                //视频不能超长
                if (duration > 60 || duration < 5)
                {
                    ToastUtils.show(getString(R.string.main_str_video_duration_error, 5, 60))
                } else
                {
                    videoPath = t?.result?.originalPath ?: ""
                    coverPath = ""
                    Router.logger().info("jsmith", "video path = $videoPath")
                    view!!.findViewById<SampleCoverVideo>(R.id.videoView).setUrl(videoPath, "")
                    showVideoState(true, "")

                    generateThumbnail()
                    imageAdapter?.notifyDataSetChanged()
                }
            }

        })
    }

    /**
     * 生成视频缩略图
     */
    private fun generateThumbnail()
    {
        // Only local files that exist get a cover. A remote videoPath from updateInfo is skipped.
        if (!AppContext.isEmpty(videoPath) && File(videoPath).exists())
        {
            thumbnailDisposable?.dispose()
            // The frame is extracted off the main thread on the io scheduler, and the resulting
            // path is delivered on the main thread.
            thumbnailDisposable = Flowable.just(videoPath)
                    .subscribeOn(Schedulers.io())
                    .map(Function<String, String> { filePath: String ->
                        val retriever = MediaMetadataRetriever()
                        try
                        {
                            retriever.setDataSource(filePath)
                            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

                            val cacheDir = AppContext.getContext().cacheDir
                            var videoName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."))
                            // The cache file name is the video's base name plus the hash of the
                            // full path. Deleting an existing file first makes sure the frame
                            // written next is fresh.
                            val imageName = "${videoName}_${filePath.hashCode()}.png"

                            var outfile = File(cacheDir, imageName)
                            if (outfile.exists())
                            {
                                outfile.delete()
                            }
                            if (AppContext.isEmpty(coverPath))
                            {
                                // The duration string is scaled by 0.5 × 1000000 and capped at
                                // 1000000 µs. For example, "30000" gives 1.5e10, so the frame at
                                // 1000000 µs is taken. A result of 0 is replaced by -1. If no
                                // frame comes back, ThumbnailUtils is tried.
                                val frameTime = Math.min(1000000L, (duration.toDouble() * 0.5 * 1000000).toLong())
                                var bitmap: Bitmap? = retriever.getFrameAtTime(if (frameTime == 0L) -1L else frameTime)
                                if (bitmap == null)
                                {
                                    bitmap = ThumbnailUtils.createVideoThumbnail(filePath, 1)
                                }
                                if (bitmap != null)
                                {
                                    var fos: FileOutputStream? = null
                                    try
                                    {
                                        fos = FileOutputStream(outfile)
                                        bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fos)
                                    } catch (e: FileNotFoundException)
                                    {
                                        e.printStackTrace()
                                    } finally
                                    {
                                        try
                                        {
                                            if (fos != null)
                                            {
                                                fos!!.close()
                                            }
                                        } catch (e: IOException)
                                        {
                                            e.printStackTrace()
                                        }
                                    }

                                    // The PNG is recompressed with imageCache options, and the
                                    // compressed file is used when compression succeeds.
                                    if (outfile.exists())
                                    {
                                        val compressResult = ImageCompressor.getInstance().compressToFile(outfile.absolutePath ?: "", imageCache)
                                        if (compressResult != null)
                                        {
                                            outfile = compressResult.data
                                        }
                                    }
                                }
                            }
                            // coverPath is written from the io thread, and only if still empty.
                            // The mapped value is coverPath, which can be "" when no frame could
                            // be saved.
                            if (AppContext.isEmpty(coverPath))
                            {
                                if (outfile.exists())
                                {
                                    coverPath = outfile.absolutePath
                                }
                            }
                        } finally
                        {
                            retriever.release()
                        }
                        coverPath
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : io.reactivex.subscribers.DisposableSubscriber<String>()
                    {
                        override fun onNext(s: String)
                        {
                            showThumbnail(s)
                        }

                        override fun onComplete()
                        {

                        }

                        override fun onError(t: Throwable?)
                        {

                        }

                        private fun showThumbnail(path: String)
                        {
                            // Ignores its argument and reads coverPath. It draws only while the
                            // play icon is visible, so a cover finishing after the video was
                            // deleted does not replace the add-video tile.
                            if (!AppContext.isEmpty(coverPath))
                            {
                                if (view!!.findViewById<ImageView>(R.id.ivPlay).visibility == View.VISIBLE)
                                {
                                    view!!.findViewById<FrescoThumbnailView>(R.id.ivVideoPhoto).loadLocalPath(coverPath, AvatarPlaceholder.placeholderRes(), ResourceHelper.dp2px(76f), ResourceHelper.dp2px(76f))
                                }
                            }
                        }
                    })
        }
    }

    // Replaces the editor with the status panel. A failure sets checkFailed, shows the reject
    // reason and relabels tvComplete as "check again". Otherwise it shows the pending text and a
    // plain complete label.
    override fun showCheckStatus(fail: Boolean, rejectReason: String?)
    {
        view!!.findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.llStatus).visibility = View.VISIBLE
        if (fail)
        {
            checkFailed = true
            view!!.findViewById<ImageView>(R.id.ivComplete).setImageResource(R.drawable.main_ic_check_failed)
            view!!.findViewById<TextView>(R.id.tvCheckFailed).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvCheck).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvCheckContent).text = rejectReason
            view!!.findViewById<TextView>(R.id.tvComplete).text = getString(R.string.main_str_check_again)
        } else
        {
            checkFailed = false
            view!!.findViewById<ImageView>(R.id.ivComplete).setImageResource(R.drawable.main_ic_checking)
            view!!.findViewById<TextView>(R.id.tvCheckFailed).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvCheck).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvCheckContent).text = getString(R.string.main_str_checking_content)
            view!!.findViewById<TextView>(R.id.tvComplete).text = getString(R.string.play_str_complete)
        }
    }

    // primaryView follows the page that ViewPager reports as current, and the back listener clicks
    // it to zoom out.
    private inner class PhotoPagerAdapter : PagerAdapter()
    {
        var primaryView: MiroRoPhotoView? = null
            private set

        override fun isViewFromObject(view: View, `object`: Any): Boolean
        {
            return view == `object`
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any)
        {
            primaryView = `object` as MiroRoPhotoView
        }

        /**
         * Leaves out a trailing placeholder, so [A, B, placeholder] gives 2 pages and a full list
         * of six gives 6. The pager is opened only from a real photo, so the list is non-empty.
         */
        override fun getCount(): Int
        {
            return if (images!![images!!.size - 1] == placeholderImage) images!!.size - 1 else images!!.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any)
        {
            container.removeView(`object` as View)
        }

        /**
         * Builds one photo view per position, converting local paths to URI strings. Clicking a
         * page zooms out to tile b, so the animation returns to the matching grid cell.
         */
        override fun instantiateItem(container: ViewGroup, b: Int): Any
        {
            val photoView = MiroRoPhotoView(context)
            if (images!![b].fromLocal!!)
            {
                val uri = Uri.parse(FileUtils.toUriString(images!![b].fullUrl))
                photoView.bindView(context, uri.toString())
            } else
            {
                photoView.bindView(context, images!![b].fullUrl)
            }
            container.addView(photoView)
            photoView.setViewClickListener(object : View.OnClickListener
            {
                override fun onClick(v: View)
                {
                    photoViewHelper?.zoomOut(b)
                }

            })
            return photoView
        }
    }

    // Back first leaves fullscreen video through GSYVideoManager. Otherwise it goes through the
    // exit check, and the key is always consumed, so the activity never handles back itself.
    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(activity))
            {
                return true
            }
            showExitDialog()
            return true
        } else
        {
            return super.onKeyEvent(keyCode, event)
        }
    }
}
