/*
 * Shows one page of emoji as a grid, forwards taps to an EmojiClickListener, and shows a floating
 * preview of an emoji while it is long-pressed. The list and display options come from the
 * arguments set by newInstance and are read in onViewCreated, which also picks five or six
 * columns. A long press calls showPopup, which lazily builds the PopupWindow through createPopup
 * and records selectedPosition. The touch listener then moves the preview as the finger slides,
 * and on release or cancel it clears selectedPosition and calls dismissPopup, which drops the
 * window so the next press rebuilds it. FocusEvent(false) and FocusEvent(true) are posted on RxBus
 * around each preview.
 */
package tv.miroro.hermes.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiInfo;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.event.FocusEvent;
import tv.miroro.zues.event.RxBus;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.IntentUtils;

public class EmojiGridFragment extends Fragment {
    private PopupWindow popupWindow;
    private ImageView emojiImageView;
    private TextView emojiDescView;

    private Context mContext;
    /**
     * Reused across ACTION_MOVE events so no Rect is allocated per move; holds each child's bounds
     * in the grid's own coordinates.
     */
    private Rect hitRect;
    private int screenWidth;
    /**
     * Popup size in pixels, computed each time createPopup builds a popup and used by showPopup
     * for placement.
     */
    private int popupWidth;
    private int popupHeight;
    /**
     * -1 means no preview is showing; any other value is the index in emojiList whose preview is
     * up, and the touch listener only tracks finger moves while it is not -1.
     */
    private int selectedPosition = -1;
    /**
     * Set from the first item's mType in onViewCreated; it chooses both the column count and the
     * preview sizes in createPopup.
     */
    private boolean useFiveColumns;
    private EmojiOptions emojiOptions;

    private ArrayList<EmojiInfo> emojiList;
    private EmojiClickListener listener;

    public static EmojiGridFragment newInstance(ArrayList<EmojiInfo> gifList, EmojiOptions options) {
        EmojiGridFragment fragment = new EmojiGridFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones read back in onViewCreated.
        bundle.putSerializable("bundle_key", gifList);
        bundle.putParcelable("displayOptions", options);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for createPopup and showPopup, which run later from touch callbacks.
        mContext = getActivity();
        return inflater.inflate(R.layout.hermes_emoji_icon_container, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GridView gridView = (GridView) view.findViewById(R.id.emoji_gridView);

        final Bundle bundle = getArguments();
        if (null != bundle) {
            emojiList = (ArrayList<EmojiInfo>) bundle.getSerializable("bundle_key");
            emojiOptions = bundle.getParcelable("displayOptions");
        }

        // With a null or empty list no adapter is set and the grid stays empty, but the listeners
        // below are still installed.
        if (emojiList != null && emojiList.size() > 0) {
            EmojiInfo emojiInfo = emojiList.get(0);
            // Only the first item's type decides the layout, so a list of mixed types uses the
            // first one's: type "1" or "2" gives 5 columns, and any other value, null included,
            // gives 6.
            useFiveColumns = "1".equals(emojiInfo.mType) || "2".equals(emojiInfo.mType);
            if (useFiveColumns) {
                gridView.setNumColumns(5);
            } else {
                gridView.setNumColumns(6);
            }
            gridView.setAdapter(new EmojiIconAdapter(getActivity(), emojiList, useFiveColumns));
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                EmojiInfo emoji = (EmojiInfo) parent.getItemAtPosition(position);
                // Entries whose mEmojiStr is "space" are ignored, and so is a click while no
                // listener is set.
                if (emoji != null && !emoji.mEmojiStr.equals("space")) {
                    if (listener != null) {
                        listener.onEmojiClick(emoji);
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item view passed in is used to place the preview; returning true consumes
                // the long press.
                showPopup(view, position);
                // FocusEvent(false) is posted as the preview opens; the touch listener posts
                // FocusEvent(true) when the finger lifts or the gesture is cancelled.
                RxBus.post(new FocusEvent(false));
                return true;
            }
        });

        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every release or cancel ends the preview, even when none is showing, so
                // FocusEvent(true) is also posted after plain taps.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    selectedPosition = -1;
                    dismissPopup();
                    RxBus.post(new FocusEvent(true));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && -1 != selectedPosition) {
                    // While a preview is shown, move it to the item under the finger
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    // Maps the grid-local point to an adapter index, or to INVALID_POSITION over a
                    // gap between items.
                    int position = gridView.pointToPosition(x, y);
                    // Nothing changes while the finger stays over the item already being
                    // previewed.
                    if(position != AdapterView.INVALID_POSITION && position != selectedPosition
                            && position >= 0 && position <= emojiList.size()) {
                        EmojiInfo emoji = emojiList.get(position);
                        // Items with no drawable get no preview, and the current preview stays
                        // where it was.
                        if (emoji.mDrawableId != 0) {
                            if(hitRect == null) {
                                hitRect = new Rect();
                            }

                            // Finds the visible child whose hit rect contains the point; the hit
                            // rect and the event's x and y share the grid's coordinates. itemView
                            // is reset to null at the end of each pass that does not break, so it
                            // is null after the loop if no child matched.
                            View itemView = null;
                            for (int i = 0; i < gridView.getChildCount(); i++) {
                                itemView = gridView.getChildAt(i);
                                if (itemView.getVisibility() == View.VISIBLE) {
                                    itemView.getHitRect(hitRect);
                                    if (hitRect.contains(x, y)) {
                                        break;
                                    }
                                }
                                itemView = null;
                            }
                            if (itemView != null) {
                                selectedPosition = position;
                                showPopup(itemView, position);
                            }
                            // Returning false leaves the event unconsumed, so the grid's own touch
                            // handling still runs.
                            return false;
                        }
                    }
                }

                return false;
            }
        });
    }

    public void setListener(EmojiClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the popup only when none exists. Because dismissPopup nulls it, the first preview
     * after each release starts here and reads useFiveColumns afresh. Five-column mode gives 86x93
     * dp with a 60 dp image, and the other mode gives 73x80 dp with a 47 dp image.
     */
    private void createPopup() {
        if (popupWindow == null) {
            final int dpWidth = useFiveColumns ? 86: 73;
            final int dpHeight = useFiveColumns ? 93: 80;
            popupWidth = (int) IntentUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, mContext) ;
            popupHeight = (int) IntentUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, mContext);
            Point screenSize = IntentUtils.getScreenSize(mContext);
            // Only the width is kept, for clamping the popup horizontally in showPopup.
            screenWidth = screenSize.x;

            final View popupView = LayoutInflater.from(mContext).inflate(R.layout.hermes_emoji_icon_popwindow, null);
            emojiImageView = (ImageView)popupView.findViewById(R.id.iv_emoji);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiImageView.getLayoutParams();
            final int imageWidth = useFiveColumns ? 60: 47;
            params.width = params.height = IntentUtils.dp2px(mContext, imageWidth);
            emojiDescView = (TextView)popupView.findViewById(R.id.tv_emoji_desc);

            popupWindow = new PopupWindow(popupView, popupWidth, popupHeight);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.hermes_emoji_icon_popwindow_bg));
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
        }
    }

    /**
     * Fills the popup with the emoji at position and shows it centred above view, or moves it
     * there if it is already showing. A null view, an out-of-range position or an emoji whose
     * mDrawableId is 0 returns early and leaves selectedPosition unchanged.
     */
    private void showPopup(View view, int position) {
        if (view == null || position < 0 || position >= emojiList.size()) {
            return;
        }

        EmojiInfo emoji = emojiList.get(position);
        if (emoji.mDrawableId == 0) {
            return;
        }

        createPopup();
        selectedPosition = position;

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int startX;
        // Centres the popup on the item. For example, an item at x=200 that is 100 px wide, with a
        // 150 px popup, gives 200 - 25 = 175. A narrower popup is shifted right by half the
        // difference instead.
        if (popupWidth >= view.getWidth()) {
            startX = x - (popupWidth - view.getWidth()) / 2;
        } else {
            startX = x + (view.getWidth() - popupWidth) / 2;
        }

        // Keep the popup inside the screen
        if (startX <= 0) {
            // A start at or left of the screen edge is replaced by an 8 dp margin.
            startX = (int) IntentUtils.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8f, mContext);
        }
        // Checked after the left clamp, so this one wins when both apply. For example, with
        // screenWidth 1080 and popupWidth 200, any start of 880 or more becomes 880 minus 8 dp.
        if (startX >= screenWidth - popupWidth) {
            startX = screenWidth
                    - popupWidth
                    - (int) IntentUtils.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8f, mContext);
        }

        // Puts the popup's bottom 15 dp above the item's top; for items near the top of the screen
        // this value can be negative.
        final int startY = y - popupHeight - (int) IntentUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, mContext);

        if (emojiImageView != null) {
            Drawable drawable = null;
            // Without options, or with animated set, the preview is a GifDrawable decoded from
            // mDrawableId; otherwise mStaticDrawableId is loaded as a plain drawable.
            if (emojiOptions == null || emojiOptions.animated) {
                drawable = GifDrawable.createFromResource(mContext.getResources(), emoji.mDrawableId);
            } else {
                drawable = ContextCompat.getDrawable(mContext, emoji.mStaticDrawableId);
            }
            // If no drawable is obtained, the image keeps whatever it showed before.
            if (drawable != null) {
                emojiImageView.setImageDrawable(drawable);
            }
        }
        if (emojiDescView != null) {
            if(!AppContext.isEmpty(emoji.mDesc)) {
                emojiDescView.setVisibility(View.VISIBLE);
                emojiDescView.setText(emoji.mDesc);
            } else {
                emojiDescView.setVisibility(View.GONE);
            }
        }

        // Gravity 0 places the popup at startX and startY from the top-left corner. A popup that
        // is already showing is moved with update, where -1 keeps its current width and height.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(view, 0, startX, startY);
        } else {
            popupWindow.update(startX, startY, -1, -1);
        }
    }

    /**
     * Nulling the window and its views makes the next showPopup rebuild them through createPopup.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            emojiImageView = null;
            emojiDescView = null;
        }
    }
}
