/*
 * Runs a form for applying a play order. The host ApplyPlayOrderActivity holds the chosen game,
 * area and rank, and this fragment keeps up to four images, one voice recording and the submit
 * flow. When fewer than four images are chosen, the images list ends with a shared placeholder
 * entry. The grid adapter and the full-screen pager both read that list, and the submit chain
 * removes the placeholder and puts it back on each failure. Submitting runs in a fixed order:
 * compress images on a TaskExecutor thread, upload them one by one, upload or reuse the voice,
 * then call PlayApi.applyForGamemate. In edit mode the form stays hidden until the presenter
 * returns data to bindOrderInfo.
 */
package tv.miroro.play.ui.apply

import android.net.Uri
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.finalteam.rxgalleryfinal.bean.MediaBean
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.displayUrl
import com.jalvebex.chudian.common.service.DataProvider
import com.jalvebex.chudian.common.service.H5Service
import com.jalvebex.chudian.common.service.Uploader
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import kotlinx.android.synthetic.main.play_fragment_apply_play_order.*
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.internal.core.executor.TaskExecutor
import tv.miroro.internal.core.file.FileUtils
import tv.miroro.play.R
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.bean.ImageBean
import tv.miroro.play.data.bean.OrderEditInfo
import tv.miroro.play.data.event.MyPlayListEvent
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.toolkit.image.CompressOptions
import tv.miroro.zues.toolkit.image.ImageCompressor
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.fresco.FrescoSizes.FrescoDefaults
import tv.miroro.zues.widget.photoview.MiroRoPhotoView
import tv.miroro.zues.widget.photoview.ImageZoomAnimator
import tv.miroro.zues.widget.photoview.PhotoViewPager
import tv.miroro.zues.widget.text.SpannableBuilder
import java.io.File

/**
 * 约单
 */
class ApplyPlayOrderFragment : BaseFragment(), View.OnClickListener {


    companion object {
        /**
         * Stores the mode flag and id in the arguments bundle, and onCreate reads them back under
         * the same keys. When fromEdit is true, onViewCreated loads the existing order data for
         * gamemateId.
         */
        fun newInstance(fromEdit: Boolean, gamemateId: String): ApplyPlayOrderFragment {
            val applyPlayOrderFragment = ApplyPlayOrderFragment()
            val mArgs = Bundle()
            mArgs.putBoolean("fromEdit", fromEdit)
            mArgs.putString("gamemateId", gamemateId)
            applyPlayOrderFragment.arguments = mArgs
            return applyPlayOrderFragment
        }
    }

    /**
     * 宿主 acticity
     */
    private var activity: ApplyPlayOrderActivity? = null
    private var imageAdapter: ImageAdapter? = null
    /**
     * Recording length from the voice view or from loaded order data; zero together with an empty
     * voiceFilePath means there is no new recording.
     */
    private var voiceLength = 0
    private var fromEdit = false
    /**
     * Created each time an image is opened; PhotoPagerAdapter uses it to zoom back out when a page
     * is clicked.
     */
    private var photoController: ImageZoomAnimator? = null
    /**
     * Index of the image being uploaded; uploadImage advances it across upload callbacks, and
     * uploadVoice and image failures reset it to 0.
     */
    private var currentIndex = 0
    /**
     * Sentinel entry shown as the add-image cell. It is kept at the end of images, so the grid
     * positions of real images match their pager positions.
     */
    private val placeholderImage = ImageBean("", null)
    private val images = arrayListOf<ImageBean>()
    private var voiceFilePath = ""
    /**
     * Key of an already uploaded voice, set only by bindOrderInfo; when it is non-empty,
     * uploadVoice sends it instead of uploading voiceFilePath.
     */
    private var voiceKey = ""
    private var voiceUrl = ""
    private var gamemateId = ""
    private val presenter by lazy { GamemateEditPresenter() }
    /**
     * Compression options with a max file size of 5 * 1024 * 1024 = 5,242,880 bytes, used for each
     * image without a remote url before upload.
     */
    private val cache = CompressOptions.CompressOptionsBuilder().withMaxFileSize(5 * 1024 * 1024L).build()

    //=================================声明周期方法===============================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both keys are written by newInstance; a missing gamemateId falls back to an empty
        // string.
        arguments?.let {
            fromEdit = it.getBoolean("fromEdit")
            gamemateId = it.getString("gamemateId", "")
        }
        // The cast requires the host to be ApplyPlayOrderActivity, because the game, area and rank
        // selections live on that activity.
        activity = getActivity() as ApplyPlayOrderActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_apply_play_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // In edit mode the form stays hidden until bindOrderInfo shows it with the loaded data.
        if (fromEdit) {
            scrollView.visibility = View.GONE
            presenter.setValue(this)
            presenter.requestOrderEdit(gamemateId)
        } else {
            scrollView.visibility = View.VISIBLE
        }
        llGame.setOnClickListener(this)
        llArea.setOnClickListener(this)
        // Area and rank rows start hidden; refreshOrderInfo shows them only when the host activity
        // holds a selection.
        llArea.visibility = View.GONE
        llRank.setOnClickListener(this)
        llRank.visibility = View.GONE
        tvComplete.setOnClickListener(this)
        tvSubmitOrder.setOnClickListener(this)
        // Initial count text; refreshImageList later rewrites it with the real image count against
        // the same limit of four.
        tvImageNum.text = String.format(getString(R.string.play_order_solgan_num), "0", 4)
        backicon.setOnClickListener(this)
        tvNext.setVisibility(View.GONE)
        tittlename.text = getString(R.string.play_my_play_list)
        // Starts with only the add cell, so the grid shows a single tile.
        images.add(placeholderImage)
        recycle.layoutManager = GridLayoutManager(context!!, 4)
        imageAdapter = ImageAdapter(object : OnImageActionListener {
            override fun onItemAction(view: View, id: Int, position: Int) {
                // A tap on a real image opens the full-screen pager, and a tap on the placeholder
                // opens the image chooser.
                if (id == R.id.ivImage) {
                    if (images[position] != placeholderImage) {
                        val act = context as ApplyPlayOrderActivity
                        val photoPager: PhotoViewPager = act.findViewById(R.id.expand_image)
                        if (photoPager != null) {
                            if (!photoPager.isInited) {
                                photoPager.initView(context)
                            }
                            photoPager.setDownloadShow(false)
                            photoPager.adapter = PhotoPagerAdapter()
                            photoPager.setBackClickListner(object : PhotoViewPager.OnBackClickListener {
                                override fun onBack() {
                                    (photoPager.adapter as PhotoPagerAdapter).getCurrentView()?.performViewClick()
                                }
                            })
                            photoController = ImageZoomAnimator(allContent, photoPager)
                            photoController?.zoomIn(view)
                            // Builds the pager list from real images only. Local paths are turned
                            // into file URIs, and remote entries use fullUrl as it is.
                            images?.let {
                                val list = arrayListOf<String>()
                                for (i in 0 until images.size) {
                                    if (images[i] != placeholderImage) {
                                        if (images[i].fromLocal) {
                                            list.add(Uri.parse(FileUtils.toFileUri(images[i].fullUrl)).toString())
                                        } else {
                                            list.add(images[i].fullUrl.toString())
                                        }
                                    }
                                }
                                photoPager.setPicList(list)
                            }
                            // Because the placeholder is always last, the grid position of a real
                            // image equals its index in the pager list.
                            photoPager.currentItem = position
                        }
                    } else {
                        // Requests the remaining free slots: with two real images plus the
                        // placeholder, size is 3, so 4 - 3 + 1 = 2.
                        val dialog = ChooseImageDialog.create(4 - images.size + 1, false)
                        dialog.show(childFragmentManager, "chooseImageDialog")
                        dialog.setListener(object : ChooseImageDialog.PhotoCallback {
                            override fun onPhotoPicked(uri: Uri?) {
                                dialog.dismissAllowingStateLoss()
                                uri?.let {
                                    // The picked photo's uri is converted to a file path and
                                    // appended. refreshImageList then moves the placeholder back
                                    // to the end, or drops it once there are four images.
                                    val path = FileUtils.getPathFromUri(context!!, uri)!!
                                    val bean = ImageBean(path, null, fromLocal = true)
                                    images.add(bean)
                                    refreshImageList()
                                }
                            }
                        })
                        dialog.setSelectListener(object : ChooseImageDialog.MediaSelectListener {
                            override fun onMediaSelected(lsit: List<MediaBean>) {
                                dialog.dismissAllowingStateLoss()
                                if (lsit.isNotEmpty()) {
                                    // Each selected media item is appended by its original path,
                                    // and the list is refreshed once afterwards.
                                    lsit.forEach {
                                        val bean = ImageBean(it.originalPath, null, fromLocal = true)
                                        images.add(bean)
                                    }
                                    refreshImageList()
                                }
                            }
                        })
                    }
                } else if (id == R.id.ivDelete) {
                    // Removing an item and refreshing brings the placeholder back when the count
                    // falls below four.
                    images.removeAt(position)
                    refreshImageList()
                }
            }
        })
        recycle.adapter = imageAdapter
        applyOrderVoice.setVoiceListener(object : ApplyOrderVoiceView.VoiceListener {
            // Only the file path and length change here. voiceKey keeps any value loaded by
            // bindOrderInfo, and uploadVoice checks voiceKey first.
            override fun onVoiceRecorded(filePath: String, length: Int) {
                voiceFilePath = filePath
                voiceLength = length
            }

            // Clearing all four fields makes submitOrder treat the order as having no voice.
            override fun onVoiceDeleted() {
                voiceFilePath = ""
                voiceLength = 0
                voiceUrl = ""
                voiceKey = ""
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Stops any recording or playback when the fragment leaves the foreground.
        applyOrderVoice.toPauseStopRecord()
    }

    //==================================点击事件======================================

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llGame -> {
                // Recording is stopped before the host activity moves to its selection screen.
                activity?.let {
                    applyOrderVoice.toPauseStopRecord()
                    it.goToSelectGame()
                }
            }
            R.id.llArea -> {
                activity?.let {
                    applyOrderVoice.toPauseStopRecord()
                    it.goToSelectArea()
                }
            }
            R.id.llRank -> {
                activity?.let {
                    applyOrderVoice.toPauseStopRecord()
                    it.goToSelectRank()
                }
            }
            R.id.tvSubmitOrder -> {
                submitOrder()
            }
            R.id.tvComplete -> {
                getActivity()!!.finish()
            }
            R.id.backicon -> {
                activity?.back()
            }
        }
    }

    /**
     * 刷新订单信息
     */
    fun refreshOrderInfo() {
        // Reads the selections held by the host activity; the area and rank rows are shown only
        // when those values are set.
        activity?.let {
            it.bean?.let {
                tvGame.text = it.name
            }
            if (it.beanArea != null) {
                llArea.setVisibility(View.VISIBLE)
                tvArea.text = it.beanArea?.name
            } else {
                llArea.setVisibility(View.GONE)
            }
            if (it.beanRank != null) {
                llRank.setVisibility(View.VISIBLE)
                tvRank.text = it.beanRank?.name
            } else {
                llRank.setVisibility(View.GONE)
            }
        }
    }

    /**
     * 提交订单
     */
    fun submitOrder() {
        // Blocks submission while the voice view is recording or playing.
        if (applyOrderVoice.isRecordingOrPlay()) {
            ToastUtils.show("正在播放或录制音频")
            return
        }
        val h5 = Router.getInstance().get(H5Service::class.java)
        // The !! throws if there is no H5Service or the check returns null. Submission continues
        // only for a logged-in user with an attached host.
        val isLogin = h5?.checkLogin(context, null)!!
        if (isLogin && activity != null) {
            if (activity!!.bean == null) {
                ToastUtils.show(getString(R.string.play_no_select_game))
            } else {
                // The placeholder is taken out before validation and upload, so images then holds
                // only real entries. Each failing branch below, and each upload failure, puts it
                // back.
                images.remove(placeholderImage)
                if (images.isNullOrEmpty()) {
                    ToastUtils.show(getString(R.string.play_no_select_image))
                    images.add(placeholderImage)
                } else if (voiceKey.isNotEmpty() || (!voiceFilePath.isEmpty() && voiceLength != 0)) {
                    val dataProvider = Router.getInstance().get(DataProvider::class.java)
                    // uid defaults to an empty string when there is no DataProvider or no stored
                    // value.
                    val uid = dataProvider?.getString("uid", "") ?: ""
                    uploadImages(uid)
                } else {
                    ToastUtils.show(getString(R.string.play_no_select_voice))
                    refreshImageList()
                }
            }
        }
    }

    /**
     * 订单信息是否为空
     */
    fun isOrderEmpty(): Boolean {
        // While the form is hidden (edit data not yet shown, or after a successful submit), the
        // order counts as empty. Otherwise, size <= 1 means the list holds at most the
        // placeholder.
        if (activity != null && scrollView.visibility != View.GONE) {
            return activity!!.bean == null && images.size <= 1 && voiceFilePath.isEmpty() && voiceLength == 0
        }
        return true
    }

    //=================================上传图片和录音相关==========================

    /**
     * 上传发布信息
     */
    fun uploadImages(uid: String) {
        // Shows progress, then compresses on a TaskExecutor thread; the upload chain is started
        // from that same thread after the last item.
        val hintText = getString(R.string.im_update_userinfo_ing)
        showProgress(true, hintText, false)
        var counter = 1
        TaskExecutor.getInstance().execute(Runnable {
            // Only entries without a remote url are compressed. Images loaded from an existing
            // order keep their url and are skipped here and in uploadImage.
            for (i in 0 until images.size) {
                if (images[i].url.isNullOrEmpty()) {
                    val result = ImageCompressor.getInstance().compressToFile(images[i].fullUrl ?: "", cache)
                    if (result != null) {
                        // If compression returns nothing, the original file at fullUrl is uploaded
                        // instead.
                        images[i].file = result.data
                    } else {
                        images[i].file = File(images[i].fullUrl ?: "")
                    }
                }
                // counter starts at 1 and rises once for each earlier item, so it equals
                // images.size on the last iteration. With three images, uploadImage runs after the
                // third one.
                if (counter == images.size) {
                    Router.logger().log(logTag, images.toString())
                    uploadImage(uid)
                } else {
                    counter++
                }
            }
        })
    }

    /**
     * 上传图片
     */
    fun uploadImage(uid: String) {
        // Uploads images[currentIndex] only when it has no url yet. Entries that already have a
        // url are passed over, so a retry after a failure skips images that were already uploaded.
        if (images[currentIndex].url.isNullOrEmpty()) {
            val uploader = Router.getInstance().get(Uploader::class.java)
            uploader?.apply {
                // On each success the returned url is stored on the entry and the method recurses
                // to the next index, so uploads run one at a time. After the last index the chain
                // continues with uploadVoice.
                upload("103", images[currentIndex].file!!, object : Uploader.Callback {
                    override fun onStart() {
                    }

                    override fun onProgress(progress: Int) {
                    }

                    override fun onSuccess(result: Uploader.UploadResult?) {
                        // A success result without a url is handled as a failure with code -1.
                        result?.url?.let {
                            images[currentIndex].url = it
                            if (currentIndex == images.lastIndex) {
                                uploadVoice(uid)
                            } else {
                                currentIndex++
                                uploadImage(uid)
                            }
                        } ?: onFailure((-1).toString(), "", null)
                    }

                    override fun onFailure(s: String?, message: String?, t: Throwable?) {
                        // Resetting the index and re-adding the placeholder leaves the form ready
                        // for another submit, and entries that already got a url keep it.
                        currentIndex = 0
                        addPlaceholder()
                        ToastUtils.show("图片上传失败，请重试")
                    }

                })
            }
        } else {
            if (currentIndex == images.lastIndex) {
                uploadVoice(uid)
            } else {
                currentIndex++
                uploadImage(uid)
            }
        }
    }


    /**
     * 上传语音
     */
    fun uploadVoice(uid: String) {
        // The image chain has finished, so the index is reset for the next submission.
        currentIndex = 0
        // A key from loaded order data is sent without uploading anything. Otherwise the recorded
        // file is uploaded and its returned url is sent as the key.
        if (voiceKey.isNotEmpty()) {
            submitOrderInfo(voiceKey)
        } else if (voiceFilePath.isNullOrEmpty()) {
            // With neither a key nor a file there is nothing to send, so the chain stops and the
            // placeholder is restored.
            ToastUtils.show("录音上传失败，请重试")
            addPlaceholder()
        } else {
            val file = File(voiceFilePath)
            val uploader = Router.getInstance().get(Uploader::class.java)
            uploader?.apply {
                upload("102", file, object : Uploader.Callback {
                    override fun onStart() {
                    }

                    override fun onProgress(progress: Int) {
                    }

                    override fun onSuccess(result: Uploader.UploadResult?) {
                        // The !! throws if the result or its url is null.
                        submitOrderInfo(result?.url!!)
                    }

                    override fun onFailure(s: String?, message: String?, t: Throwable?) {
                        ToastUtils.show("录音上传失败，请重试")
                        addPlaceholder()
                    }
                })
            }
        }
    }

    /**
     * 提交订单信息
     * @param key 录音的 key
     */
    fun submitOrderInfo(key: String) {
        Router.logger().log(logTag, "uploadAllMsg  VOICE->$key")
        val imageUrlBuilder = SpannableBuilder()
        imageUrlBuilder.append("")
        // Joins the image urls with commas in list order; urls a, b and c give "a,b,c".
        for (i in 0 until images.size) {
            imageUrlBuilder.append(images[i].url)
            if (i != images.lastIndex) {
                imageUrlBuilder.append(",")
            }
        }
        Router.logger().log(logTag, "uploadAllMsg  image->" + imageUrlBuilder.toString())
        // The game is required here and was checked in submitOrder; the area and rank ids may be
        // null.
        val gameId = activity!!.bean!!.id
        val areaId = activity?.beanArea?.id
        val rankId = activity?.beanRank?.id
        PlayApi.applyForGamemate(gameId, areaId, rankId, imageUrlBuilder.toString(),
                key, voiceLength, gamemateId, object : HttpCallback() {
            override fun onSuccess(msg: String?, result: JSONObject?) {
                // Callbacks that arrive after the host starts finishing are ignored, so no views
                // are touched.
                if (isActivityFinishing()) {
                    return
                }
                showLoading(false)
                // Replaces the form with the completion layout and posts MyPlayListEvent(1, null)
                // on RxBus.
                scrollView.visibility = View.GONE
                llComplete.visibility = View.VISIBLE
                RxBus.post(MyPlayListEvent(1, null))
            }

            override fun onFailure(code: Int, type: String?, msg: String?) {
                if (isActivityFinishing()) {
                    return
                }
                // Restores the placeholder and hides loading so the user can submit again; the
                // message comes from type, or falls back to the default failure string.
                addPlaceholder()
                ToastUtils.show(ResourceHelper.getStringOrDefault(type, R.string.play_str_apply_order_failed))
            }

            override fun onStart() {

            }
        })
    }

    /**
     * Shared failure path that restores the add cell and hides the loading indicator.
     */
    private fun addPlaceholder() {
        images.add(placeholderImage)
        showLoading(false)
    }

    /**
     * 刷新图片列表
     */
    fun refreshImageList() {
        // Keeps the placeholder last: it is removed, the count is written, and it is appended
        // again only when there are fewer than four images. With four images the grid shows no add
        // cell.
        images.remove(placeholderImage)
        tvImageNum.text = String.format(ResourceHelper.getString(R.string.play_order_solgan_num), images.size, 4)
        if (images.size < 4) {
            images.add(placeholderImage)
        }
        imageAdapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with presenter.setValue(this) in onViewCreated.
        presenter.clearValue()
    }


    //==================================适配器=======================================

    inner class ImageAdapter(private val listener: OnImageActionListener) :
            RecyclerView.Adapter<ImageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.play_item_order_apply_iamge,
                    parent, false)
            return ImageViewHolder(view, listener)
        }

        override fun getItemCount(): Int {
            return images.size
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            if (images[position] != null) {
                holder.bind(images[position], position)
            }
        }
    }

    /**
     * holder
     */
    inner class ImageViewHolder(view: View, val listener: OnImageActionListener) :
            RecyclerView.ViewHolder(view) {
        private val deleteButton= view.findViewById<ImageView?>(R.id.ivDelete)
        private val imageView = view.findViewById<FrescoThumbnailView?>(R.id.ivImage)
        private val faceText = view.findViewById<TextView?>(R.id.tvFace)
        private val zoomLayout = view.findViewById<RelativeLayout?>(R.id.zoomRl)

        /**
         * Every bind resets the face label and delete button, because holders are reused for
         * different entries.
         */
        fun bind(bean: ImageBean, position: Int) {
            faceText?.visibility = View.GONE
            deleteButton?.visibility = View.VISIBLE
            imageView?.setOnClickListener {
                // zoomLayout is passed as the view the zoom animation starts from.
                listener.onItemAction(zoomLayout!!, R.id.ivImage, position)
            }
            when {
                // The placeholder shows the add icon and no delete button.
                bean.equals(placeholderImage) -> {
                    imageView?.loadResource(R.drawable.play_ic_order_image_add)
                    deleteButton?.visibility = View.GONE
                }
                else -> {
                    // Position 0 holds the first real image, which gets the extra tvFace label.
                    if (position == 0) {
                        faceText?.visibility = View.VISIBLE
                    }
                    // Local files and remote urls are loaded through different Fresco calls, both
                    // at thumbnail size.
                    if (bean.fromLocal) {
                        imageView?.loadLocalPath(bean.fullUrl, AvatarPlaceholder.placeholderRes(), FrescoDefaults.THUMB_SIZE, FrescoDefaults.THUMB_SIZE)
                    } else {
                        imageView?.displayUrl(bean.fullUrl, FrescoDefaults.THUMB_SIZE, FrescoDefaults.THUMB_SIZE)
                    }
                }
            }
            deleteButton?.setOnClickListener {
                listener.onItemAction(zoomLayout!!, R.id.ivDelete, position)
            }
        }

    }

    /**
     * 照片相关回调
     */
    interface OnImageActionListener {

        fun onItemAction(view: View, id: Int, position: Int)
    }

    /**
     * Event 2 hides the empty view, and 1 shows it and hides the form. Events 3 to 6 show it with
     * a reload action that repeats the edit request.
     */
    override fun onEmptyEvent(event: Int) {
        super.onEmptyEvent(event)
        when (event) {
            2 -> {
                emptyView.visibility = View.GONE
            }
            1 -> {
                emptyView.visibility = View.VISIBLE
                scrollView.visibility = View.GONE
                emptyView.showView(event)
            }
            3, 4, 5, 6 -> {
                emptyView.showView(event)
                emptyView.setReloadListener(View.OnClickListener {
                    presenter.requestOrderEdit(gamemateId)
                })
            }
        }
    }


    /**
     * 预览大图适配器
     */
    private inner class PhotoPagerAdapter : PagerAdapter() {
        /**
         * The page the pager reports as primary; the back listener set in onViewCreated clicks it
         * to start the zoom-out.
         */
        private var primaryView: MiroRoPhotoView? = null

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            primaryView = obj as MiroRoPhotoView
        }

        fun getCurrentView(): MiroRoPhotoView? {
            return primaryView
        }

        /**
         * Excludes a trailing placeholder. With three images plus the placeholder the pager shows
         * 3 pages, and with four images and no placeholder it shows 4.
         */
        override fun getCount(): Int {
            return if (images[images.size - 1] == placeholderImage) {
                images.size - 1
            } else {
                images.size
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * Creates one photo view per page, using a file URI for local images. A click on the page
         * zooms back out to the grid cell at the same position.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = MiroRoPhotoView(context)
            if (images[position].fromLocal) {
                val uri = Uri.parse(FileUtils.toFileUri(images[position].fullUrl))
                view.bindView(context, uri.toString())
            } else {
                view.bindView(context, images[position].fullUrl)
            }
            container.addView(view)
            view.setViewClickListener(View.OnClickListener {
                photoController?.zoomOut(position)
            })
            return view
        }
    }

    /**
     * 订单信息数据绑定
     */
    fun bindOrderInfo(info: OrderEditInfo) {
        // Fills the form from loaded order data and shows it. The first area and the first rank of
        // the game become the selections on the host activity.
        gamemateId = info.gamemateId ?: ""
        emptyView.visibility = View.GONE
        scrollView.visibility = View.VISIBLE
        activity!!.bean = info.game
        if (!info.game?.gameAreas.isNullOrEmpty()) {
            activity!!.beanArea = info.game?.gameAreas?.get(0)
        }
        if (!info.game?.gameRanks.isNullOrEmpty()) {
            activity!!.beanRank = info.game?.gameRanks?.get(0)
        }
        voiceLength = info.voiceLength
        voiceKey = info.voiceKey ?: ""
        voiceUrl = info.voiceUrl ?: ""
        refreshOrderInfo()
        // Playback is prepared only when both a key and a url came with the data.
        if (!voiceKey.isNullOrEmpty() && !voiceUrl.isNullOrEmpty()) {
            applyOrderVoice.goToPlay(voiceUrl, voiceLength, true)
        }
        scrollView.smoothScrollTo(0, 0)
        // Replaces the image list with the loaded images; refreshImageList then adds the
        // placeholder if there are fewer than four.
        images.clear()
        info.images?.let {
            images.addAll(it)
        }
        refreshImageList()
    }
}
