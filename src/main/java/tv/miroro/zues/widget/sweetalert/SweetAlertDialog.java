/*
 * Holds the dialog's texts, flags and colours in fields and copies them into the views through
 * applyAll, which every setter calls. Before onCreate the views are still null, so applyAll
 * returns early. onCreate then runs it once the layout exists, which lets setters be called before
 * or after show. Clicks go through onClick to the listeners, or else to dismissWithAnimation. That
 * method plays modalOut, and the animation's end listener performs the real Dialog dismiss.
 */
package tv.miroro.zues.widget.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import tv.miroro.zues.R;

/**
 * Alert dialog with a title, a text, a confirm and a cancel button and a close button. Every
 * setter returns the dialog, and works before and after the dialog is shown.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Used by the one-argument constructor. Any type other than MENU_TYPE behaves the same way.
     */
    public static final int NORMAL_TYPE = 0;
    /** A one-button choice with no text, as in a single-item menu. */
    public static final int MENU_TYPE = 7;

    /** Called with the dialog when one of its buttons is clicked. */
    public interface SweetAlertClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /**
     * Fixed at construction. Only MENU_TYPE changes the defaults: it hides the title and the
     * content.
     */
    private final int alertType;
    /**
     * The window's content frame, set in onCreate. While it is null, onStart plays no animation
     * and dismissWithAnimation dismisses at once.
     */
    private View dialogView;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private View buttonDivider;
    private View closeButton;

    /**
     * These fields are the source of truth. applyAll rebuilds every view from them, so the fields
     * outlive the views and survive a second onCreate.
     */
    private CharSequence titleText;
    private CharSequence contentText;
    /**
     * Null means the layout's own button text stays in place, because applyAll only calls setText
     * when the value is non-null.
     */
    private String confirmText;
    private String cancelText;
    private boolean showTitle = true;
    private boolean showContent = true;
    private boolean showCancel = true;
    private boolean showClose;
    private boolean confirmHighlighted = true;
    private boolean cancelHighlighted;
    private boolean confirmBold = true;
    private boolean cancelBold;
    /**
     * Null means the colour follows confirmHighlighted. Once set, it wins over the highlight flag,
     * and no setter clears it again.
     */
    private Integer confirmTextColor;
    /**
     * A separate flag lets a null Drawable be applied on purpose to clear the background. Without
     * it, null could not be told apart from "never set".
     */
    private boolean confirmBackgroundSet;
    private Drawable confirmBackground;

    /**
     * When a listener is null, its button dismisses with animation. A listener that is set gets
     * the dialog and must dismiss it itself.
     */
    private SweetAlertClickListener confirmListener;
    private SweetAlertClickListener cancelListener;

    private final Animation modalIn;
    private final Animation modalOut;

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context, R.style.zues_alert_dialog);
        this.alertType = alertType;
        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Only the defaults change here. A later showTitle(true) or showContentText(true) can turn
        // them back on.
        if (alertType == MENU_TYPE) {
            showContent = false;
            showTitle = false;
        }
        modalIn = AnimationUtils.loadAnimation(context, R.anim.zues_sweetalert_modal_in);
        modalOut = AnimationUtils.loadAnimation(context, R.anim.zues_sweetalert_modal_out);
        modalOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (dialogView != null) {
                    // Posting defers the dismiss to the view's message queue, so the window is
                    // removed after the animation callback has returned. The dismiss goes to
                    // Dialog directly, because this class defines no dismiss of its own.
                    dialogView.post(new Runnable() {
                        @Override
                        public void run() {
                            SweetAlertDialog.super.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public int getAlertType() {
        return alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zues_sweetalert_dialog);
        // The content frame is what both animations run on. If there is no window, it stays null
        // and the animations are skipped.
        dialogView = getWindow() == null ? null : getWindow().getDecorView().findViewById(android.R.id.content);
        titleView = (TextView) findViewById(R.id.title_text);
        contentView = (TextView) findViewById(R.id.content_text);
        confirmButton = (TextView) findViewById(R.id.confirm_button);
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        buttonDivider = findViewById(R.id.vertial_view);
        closeButton = findViewById(R.id.iv_close);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Pushes every value set before show into the freshly found views.
        applyAll();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so showing the dialog again replays the modal-in animation.
        if (dialogView != null) {
            dialogView.startAnimation(modalIn);
        }
    }

    private void applyAll() {
        // All views are assigned together in onCreate, so checking titleView alone tells whether
        // the layout exists yet.
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        // The title shows only when it is both allowed and non-empty. For example, showTitle true
        // with titleText "" or null gives GONE.
        titleView.setVisibility(showTitle && !TextUtils.isEmpty(titleText) ? View.VISIBLE : View.GONE);
        contentView.setText(contentText);
        contentView.setVisibility(showContent && !TextUtils.isEmpty(contentText) ? View.VISIBLE : View.GONE);
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        // The divider follows the cancel button, so a single confirm button is left without a
        // separator.
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        buttonDivider.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
        int highlight = getContext().getResources().getColor(R.color.zues_00A699);
        int plain = getContext().getResources().getColor(R.color.zues_888888);
        // Precedence is the explicit colour first, then the highlight colour if
        // confirmHighlighted, then the plain grey.
        confirmButton.setTextColor(confirmTextColor != null ? confirmTextColor : (confirmHighlighted ? highlight : plain));
        cancelButton.setTextColor(cancelHighlighted ? highlight : plain);
        confirmButton.setTypeface(null, confirmBold ? Typeface.BOLD : Typeface.NORMAL);
        cancelButton.setTypeface(null, cancelBold ? Typeface.BOLD : Typeface.NORMAL);
        // The background is only touched once a setter has asked for it, so otherwise the layout's
        // background stays.
        if (confirmBackgroundSet) {
            confirmButton.setBackground(confirmBackground);
        }
    }

    public SweetAlertDialog setTitleText(CharSequence text) {
        titleText = text;
        applyAll();
        return this;
    }

    public CharSequence getTitleText() {
        return titleText;
    }

    public SweetAlertDialog setContentText(CharSequence text) {
        contentText = text;
        applyAll();
        return this;
    }

    public CharSequence getContentText() {
        return contentText;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        applyAll();
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        applyAll();
        return this;
    }

    /**
     * The listener setters skip applyAll because no view shows the listener. It is read only in
     * onClick.
     */
    public SweetAlertDialog setConfirmClickListener(SweetAlertClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(SweetAlertClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmHighlighted(boolean highlighted) {
        confirmHighlighted = highlighted;
        applyAll();
        return this;
    }

    public SweetAlertDialog setCancelHighlighted(boolean highlighted) {
        cancelHighlighted = highlighted;
        applyAll();
        return this;
    }

    public SweetAlertDialog setConfirmBold(boolean bold) {
        confirmBold = bold;
        applyAll();
        return this;
    }

    public SweetAlertDialog setCancelBold(boolean bold) {
        cancelBold = bold;
        applyAll();
        return this;
    }

    public SweetAlertDialog setConfirmTextColor(int color) {
        confirmTextColor = color;
        applyAll();
        return this;
    }

    public SweetAlertDialog setConfirmBackground(Drawable background) {
        confirmBackgroundSet = true;
        confirmBackground = background;
        applyAll();
        return this;
    }

    public SweetAlertDialog showTitle(boolean show) {
        showTitle = show;
        applyAll();
        return this;
    }

    public SweetAlertDialog showContentText(boolean show) {
        showContent = show;
        applyAll();
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        applyAll();
        return this;
    }

    public SweetAlertDialog showCloseButton(boolean show) {
        showClose = show;
        applyAll();
        return this;
    }

    /** Plays the modal-out animation, then dismisses. */
    public void dismissWithAnimation() {
        // When there is nothing to animate, or the dialog is not showing, it dismisses immediately
        // rather than waiting for an animation end that would never come.
        if (dialogView == null || !isShowing()) {
            super.dismiss();
            return;
        }
        // The dismiss itself happens later, in modalOut's onAnimationEnd.
        dialogView.startAnimation(modalOut);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_button) {
            if (confirmListener != null) {
                confirmListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        } else if (id == R.id.cancel_button) {
            if (cancelListener != null) {
                cancelListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        } else if (id == R.id.iv_close) {
            // The close button always dismisses at once, with no animation and no listener call.
            dismiss();
        }
    }
}
