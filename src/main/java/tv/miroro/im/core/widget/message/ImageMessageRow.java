/*
 * Shows an image message as a bubble-shaped thumbnail, tracks upload progress for sent images, and
 * opens a full-screen swipeable viewer over every image in the conversation. setupCustomView sizes
 * the thumbnail from the body's width and height and installs a bubble placeholder for retry and
 * failure. It then loads the local file or the thumbnail URL. For sent messages it attaches a
 * StatusListener that toggles the progress and resend views. The bubble resources and size limits
 * are static, filled on first use and shared by all rows. Clicking the image gathers image URLs
 * through the adapter and hands them to a pager in the hosting Activity.
 */
package tv.miroro.im.core.widget.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.chudian.common.StoragePaths;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.model.StatusListener;
import tv.miroro.athena.model.body.ImageBody;
import tv.miroro.athena.model.message.ChatMessage;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.util.BubbleDrawable;
import tv.miroro.internal.core.file.FileUtils;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.IntentUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.bubble.BubbleResources;
import tv.miroro.zues.widget.photoview.ImageZoomAnimator;
import tv.miroro.zues.widget.photoview.PhotoPagerAdapter;
import tv.miroro.zues.widget.photoview.PhotoViewPager;

public class ImageMessageRow extends BaseMessageRow implements View.OnClickListener {

    /**
     * Thumbnail size limits in pixels. They stay 0 until computeSize first converts 140dp and 45dp
     * using the first row's context.
     */
    private static int maxSize = 0;

    private static int minSize = 0;

    /**
     * Weak caches of the decoded bubble drawable, one per direction. Once the cached drawable is
     * collected, createBubbleDrawable decodes the bitmaps again.
     */
    private static WeakReference<BubbleDrawable> receiveDrawableCache;

    private static WeakReference<BubbleDrawable> sendDrawableCache;

    /**
     * Nine-slice bubble resources for each direction, built by the constructor and handed to the
     * image view by loadImage.
     */
    private static BubbleResources receiveBubbleRes;

    private static BubbleResources sendBubbleRes;

    private FrescoThumbnailView imageView;

    private TextView progressText;

    private ProgressBar progressBar;

    private ImageView resendView;

    private StatusListener statusListener;

    private boolean isReceive;

    private ImageZoomAnimator photoHelper;

    /**
     * Display size from computeSize for the current bind. collectPicUrls also reads it to choose
     * which URL to open.
     */
    private int imageWidth;

    private int imageHeight;

    /**
     * picUrls gets one entry per image message and previewUrls one per message of any kind. Both
     * are rebuilt on every click.
     */
    private List<String> picUrls = new ArrayList<>();

    private List<String> previewUrls = new ArrayList<>();

    /**
     * Position of this row's image within picUrls, set by collectPicUrls.
     */
    private int currentIndex = 0;

    public ImageMessageRow(Context context, int layoutId) {
        super(context, layoutId);
        // The bubble resources are filled only after super() returns, so initView cannot use them.
        // They are first needed in setupCustomView through loadImage.
        initReceiveBubbles();
        initSendBubbles();
    }

    @Override
    public void initView(int layoutId) {
        int view = -1;
        // Any other layoutId inflates nothing and leaves the views null.
        if (layoutId == TYPE_IMAGE_RECEIVE) {
            view = R.layout.im_item_message_image_from;
            isReceive = true;
        } else if (layoutId == TYPE_IMAGE_SENT) {
            view = R.layout.im_item_message_image_to;
            isReceive = false;
        }

        if (view != -1) {
            LayoutInflater.from(mContext).inflate(view, this, true);

            mTime = (TextView) findViewById(R.id.tv_time);
            mAvatar = (FrescoThumbnailView) findViewById(R.id.msg_image);
            mNickName = (TextView) findViewById(R.id.tv_nickname);
            progressText = (TextView) findViewById(R.id.tv_progress);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            resendView = (ImageView) findViewById(R.id.iv_resend);

            imageView = (FrescoThumbnailView) findViewById(R.id.msg_content);
            imageView.setAnim(true);
            imageView.setAutoRotated(true);
            // The image and the resend icon both route to onClick, which tells them apart by view
            // id.
            findViewById(R.id.msg_content).setOnClickListener(this);
            resendView.setOnClickListener(this);
        }
    }

    @Override
    public void setupCustomView() {
        if (mMessage != null) {
            // The row must only be bound to image messages, since the body is cast directly.
            ImageBody body = (ImageBody) mMessage.mMessageBody;
            // Size is computed first, because the layout params and the bubble drawable both use
            // imageWidth and imageHeight.
            computeSize(body.mWidth, body.mHeight);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth,
                    imageHeight);

            imageView.setLayoutParams(params);
            imageView.setProgressBarDrawable(ContextCompat.getDrawable(mContext, R.drawable
                    .im_fresco_loading_progress));
            // One bubble drawable serves as both retry and failure image, so a failed load still
            // shows a bubble of the thumbnail's size.
            Drawable bubbleDrawable = createBubbleDrawable(imageWidth, imageHeight,
                    isReceive);
            imageView.setRetryImage(bubbleDrawable);
            imageView.setFailureImage(bubbleDrawable);
            // Received images never show progress or resend controls.
            if (isReceive) {
                loadImage(body.mLocalPath, body.mThumbnailUrl, imageWidth,
                        imageHeight, isReceive);
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                resendView.setVisibility(View.GONE);
            } else {
                // This listener drives this row's progress text, progress bar and resend icon
                // while the send advances. The null checks cover layouts that lack one of these
                // views.
                mMessage.setListener(new StatusListener() {

                    @Override
                    public void onStart() {
                        if (progressText != null) {
                            progressText.setVisibility(View.VISIBLE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        if (resendView != null) {
                            resendView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (progressText != null) {
                            progressText.setVisibility(View.VISIBLE);
                            progressText.setText(progress + "%");
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        if (resendView != null) {
                            resendView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onStop() {
                        if (progressText != null) {
                            progressText.setVisibility(View.GONE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (resendView != null) {
                            resendView.setVisibility(View.GONE);
                        }
                    }

                    // onBuffer is the callback that hides progress and shows the resend icon.
                    @Override
                    public void onBuffer(int progress) {
                        if (progressText != null) {
                            progressText.setVisibility(View.GONE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        if (resendView != null) {
                            resendView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // The message holds its listener weakly; the row keeps it while it shows the message.
                statusListener = mMessage.getListener();
                loadImage(body.mLocalPath, body.mThumbnailUrl, imageWidth,
                        imageHeight, isReceive);
                // The body's stored state sets the controls before any callback arrives. State 1
                // shows progress, 2 hides everything and 3 shows only the resend icon. Other
                // values leave the views as they were.
                if (body.mState == 1) {
                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    resendView.setVisibility(View.GONE);
                } else if (body.mState == 2) {
                    progressText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    resendView.setVisibility(View.GONE);
                } else if (body.mState == 3) {
                    progressText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    resendView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 加载图片
     */
    private void loadImage(String localPath, String url, int width, int height,
            boolean isReceive) {
        // The bubble resources are set before loading, so the image is drawn with the matching
        // left or right shape.
        imageView.setBubbleBgRes(isReceive ? receiveBubbleRes : sendBubbleRes);
        try {
            // A local copy that is still on disk is preferred over the thumbnail URL. A null path
            // makes the File constructor throw, and the empty catch then leaves the image
            // unloaded.
            File file = new File(localPath);
            if (file.exists()) {
                imageView.loadViewIfNecessary(FileUtils.toFileUri(localPath), android.R.color.transparent,
                        width, height);
            } else {
                imageView.loadViewIfNecessary(url, android.R.color.transparent, width, height);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.msg_content) {
            // URLs are gathered again on each click, so images added since the last click are
            // included.
            collectPicUrls();
            if (!picUrls.isEmpty()) {
                // mContext must be an Activity whose layout holds the expand_image pager. The
                // pager is initialised only once and reused on later clicks.
                final PhotoViewPager viewPager = (PhotoViewPager) ((Activity) mContext)
                        .findViewById(R.id.expand_image);
                if (!viewPager.isInited()) {
                    viewPager.initView(mContext);
                }
                // A back press becomes a click on the current page's view.
                viewPager.setBackClickListner(new PhotoViewPager.OnBackClickListener() {
                    @Override
                    public void onBack() {
                        ((PhotoPagerAdapter) viewPager.getAdapter()).getCurrentView()
                                .performViewClick();
                    }
                });

                View rlRoot = ((Activity) mContext).findViewById(R.id.rlRoot);
                // Nothing opens when the layout has no rlRoot view.
                if (rlRoot != null && viewPager != null) {
                    // The animator zooms from this row into the pager. The adapter receives both
                    // URL lists and the image storage folder.
                    photoHelper = new ImageZoomAnimator(rlRoot, viewPager);
                    photoHelper.zoomIn(this);
                    PhotoPagerAdapter adapter = new PhotoPagerAdapter(photoHelper,
                            mContext, picUrls, previewUrls, new File(StoragePaths
                            .imagePath));
                    viewPager.setAdapter(adapter);
                    viewPager.setPicList(picUrls);
                    // currentIndex counts image messages only, matching picUrls, so the pager
                    // opens on the clicked image.
                    viewPager.setCurrentItem(currentIndex);
                }
            }
        } else if (v.getId() == R.id.iv_resend) {
            resendView.setVisibility(View.GONE);
            // The icon is hidden at once, and the same message object is handed to ChatManager to
            // send again.
            ChatManager.getInstance().sendMessage(mMessage);
        }
    }

    /**
     * 收集本会话中展示的所有图片 URl 以及当前图片的位置
     */
    private void collectPicUrls() {
        picUrls.clear();
        previewUrls.clear();

        // i counts image messages only. Example: messages text, image A, text, image B, with B
        // clicked, give picUrls [A, B], previewUrls ["", A, "", B] and currentIndex 1.
        int i = -1;
        // The cast assumes the adapter's getMessages holds ChatMessage items.
        for (ChatMessage bean : (List<ChatMessage>) mAdapter.getMessages()) {
            if (bean.mMessageBody instanceof ImageBody) {
                i++;

                ImageBody imageBody = (ImageBody) bean.mMessageBody;
                // The clicked message is matched by reference to this row's body, not by content.
                if (imageBody == mMessage.mMessageBody) {
                    currentIndex = i;
                }
                // A local file that still exists wins and goes into both lists as a file URI.
                if (!AppContext.isEmpty(imageBody.mLocalPath) && new File
                        (imageBody.mLocalPath)
                        .exists()) {
                    picUrls.add(FileUtils.toFileUri(imageBody.mLocalPath));
                    previewUrls.add(FileUtils.toFileUri(imageBody.mLocalPath));
                } else {
                    // This row's display size decides the preference, not each image's own size.
                    // If either side equals minSize, the original URL is tried first, then the
                    // normal URL, then the thumbnail; otherwise the normal URL, then the
                    // thumbnail.
                    if (imageHeight == minSize || imageWidth == minSize) {
                        if (!AppContext.isEmpty(imageBody.mOriginUrl)) {
                            picUrls.add(imageBody.mOriginUrl);
                            previewUrls.add(imageBody.mOriginUrl);
                        } else if (!AppContext.isEmpty(imageBody.mNormalUrl)) {
                            picUrls.add(imageBody.mNormalUrl);
                            previewUrls.add(imageBody.mNormalUrl);
                        } else {
                            picUrls.add(imageBody.mThumbnailUrl);
                            previewUrls.add(imageBody.mThumbnailUrl);
                        }
                    } else {
                        if (!AppContext.isEmpty(imageBody.mNormalUrl)) {
                            picUrls.add(imageBody.mNormalUrl);
                            previewUrls.add(imageBody.mNormalUrl);
                        } else {
                            picUrls.add(imageBody.mThumbnailUrl);
                            previewUrls.add(imageBody.mThumbnailUrl);
                        }
                    }

                }
            } else {
                // 避免越界
                previewUrls.add("");
            }

        }

    }

    /**
     * Fits the image inside a maxSize box, keeping its aspect ratio, but raises the short side to
     * minSize. If dp2px gives 280 and 90: a 1000x200 image gets width 280 and height 56, which is
     * raised to 90. A 300x600 image gets height 280 and width 140. A zero width or height gives a
     * 280x280 square.
     */
    private void computeSize(int width, int height) {
        // The limits are converted once and reused by every row.
        if (maxSize == 0) {
            maxSize = IntentUtils.dp2px(mContext, 140f);
        }
        if (minSize == 0) {
            minSize = IntentUtils.dp2px(mContext, 45f);
        }
        if (width != 0 && height != 0) {
            if (width >= height) {
                imageWidth = maxSize;
                // Multiplying by 1.0 forces floating-point division before the cast truncates
                // toward zero.
                imageHeight = (int) (imageWidth * 1.0 * height / width);
                if (imageHeight < minSize) {
                    imageHeight = minSize;
                }
            } else {
                imageHeight = maxSize;
                imageWidth = (int) (imageHeight * 1.0 * width / height);
                if (imageWidth < minSize) {
                    imageWidth = minSize;
                }
            }
        } else {
            imageWidth = imageHeight = maxSize;
        }
    }

    /**
     * 创建气泡图片
     */
    private Drawable createBubbleDrawable(int width, int height, boolean isReceive) {
        // Each call returns a new drawable from the cached drawable's constant state, sized to the
        // thumbnail, so rows can set their own bounds without sharing one instance. When the weak
        // cache is empty, the method decodes the nine-patch bubble and the default image, builds a
        // BubbleDrawable with 5dp corners, caches it weakly for its direction and copies it the
        // same way.
        Rect bounds;
        Drawable drawable = null;
        WeakReference<BubbleDrawable> drawableRef =
                isReceive ? receiveDrawableCache : sendDrawableCache;
        if (drawableRef != null && drawableRef
                .get() != null) {
            drawable = drawableRef.get()
                    .getConstantState().newDrawable();
            bounds = new Rect(0, 0, width, height);
            drawable.setBounds(bounds);
        } else {
            Bitmap bubbleBitamp = BitmapFactory.decodeResource(AppContext.getContext()
                            .getResources(),
                    isReceive ? R.drawable.im_message_from_failure_bg
                            : R.drawable
                                    .im_message_to_failure_bg);
            // The decoded resource's nine-patch chunk lets the bubble stretch to any thumbnail
            // size.
            NinePatch ninePatch = new NinePatch(bubbleBitamp, bubbleBitamp
                    .getNinePatchChunk(), null);
            Bitmap defaultBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
                    R.drawable.im_image_send_default);
            int corner = IntentUtils.dp2px(mContext, 5f);
            BubbleDrawable bubbleDrawable = new BubbleDrawable(
                    ninePatch, defaultBitmap, corner, isReceive);
            // Only the cache for the matching direction is replaced.
            if (isReceive) {
                receiveDrawableCache = new WeakReference<>(
                        bubbleDrawable);
            } else {
                sendDrawableCache = new WeakReference<>(
                        bubbleDrawable);
            }
            drawable = bubbleDrawable.getConstantState().newDrawable();
            bounds = new Rect(0, 0, width, height);
            drawable.setBounds(bounds);
        }
        return drawable;
    }

    /**
     * 初始化接收者气泡
     */
    private void initReceiveBubbles() {
        // Built only while the static field is null, so every row shares one instance.
        if (receiveBubbleRes == null) {
            receiveBubbleRes = new BubbleResources();
            receiveBubbleRes.borderBottomLeft = (R.drawable.im_border_bottom_left);
            receiveBubbleRes.borderBottomRight = (R.drawable.im_border_bottom_right);
            receiveBubbleRes.borderLeft = (R.drawable.im_border_left);
            receiveBubbleRes.borderRight = (R.drawable.im_border_right);
            receiveBubbleRes.borderTopLeft = (R.drawable.im_border_top_left);
            receiveBubbleRes.borderTopRight = (R.drawable.im_border_top_right);
            // The top and bottom edges use the same image.
            receiveBubbleRes.borderTopEdge = (R.drawable.im_border_topbottom);
            receiveBubbleRes.borderBottomEdge = (R.drawable.im_border_topbottom);

            receiveBubbleRes.bubbleBottomLeft = (R.drawable.im_bubble_bottom_left);
            receiveBubbleRes.bubbleBottomRight = (R.drawable.im_bubble_bottom_right);
            receiveBubbleRes.bubbleLeft = (R.drawable.im_bubble_left);
            receiveBubbleRes.bubbleRight = (R.drawable.im_bubble_right);
            receiveBubbleRes.bubbleTopLeft = (R.drawable.im_bubble_top_left);
            receiveBubbleRes.bubbleTopRight = (R.drawable.im_bubble_top_right);

            receiveBubbleRes.direction = "from";
        }
    }

    /**
     * 初始化发送者气泡
     */
    private void initSendBubbles() {
        // Same structure as the receive set, using the right-hand images and direction "to".
        if (sendBubbleRes == null) {
            sendBubbleRes = new BubbleResources();
            sendBubbleRes.borderBottomLeft = (R.drawable.im_right_border_bottom_left);
            sendBubbleRes.borderBottomRight = (R.drawable.im_right_border_bottom_right);
            sendBubbleRes.borderLeft = (R.drawable.im_right_border_left);
            sendBubbleRes.borderRight = (R.drawable.im_right_border_right);
            sendBubbleRes.borderTopLeft = (R.drawable.im_right_border_top_left);
            sendBubbleRes.borderTopRight = (R.drawable.im_right_border_top_right);
            sendBubbleRes.borderTopEdge = (R.drawable.im_right_border_topbottom);
            sendBubbleRes.borderBottomEdge = (R.drawable.im_right_border_topbottom);

            sendBubbleRes.bubbleBottomLeft = (R.drawable.im_right_bubble_bottom_left);
            sendBubbleRes.bubbleBottomRight = (R.drawable.im_right_bubble_bottom_right);
            sendBubbleRes.bubbleLeft = (R.drawable.im_right_bubble_left);
            sendBubbleRes.bubbleRight = (R.drawable.im_right_bubble_right);
            sendBubbleRes.bubbleTopLeft = (R.drawable.im_right_bubble_top_left);
            sendBubbleRes.bubbleTopRight = (R.drawable.im_right_bubble_top_right);
            sendBubbleRes.direction = "to";
        }
    }

}
