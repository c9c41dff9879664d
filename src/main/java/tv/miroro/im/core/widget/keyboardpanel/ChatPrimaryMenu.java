/*
 * Provides the chat input bar, which switches between a keyboard mode with a text field, emoji,
 * extended and send buttons, and a voice mode with a press-to-talk label. Button taps come back to
 * this class's onClick, which switches mode and then tells the host through
 * ChatPrimaryMenuListener; touches on the press-to-talk label and send requests go to that
 * listener too. The send button is shown only while the trimmed text is non-empty, kept in step by
 * a TextWatcher and by setModeKeyboard. Entering voice mode needs audio and storage permissions,
 * requested at runtime when missing.
 */
package tv.miroro.im.core.widget.keyboardpanel;

import android.Manifest;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.checker.PermissionChecker;
import com.yanzhenjie.permission.checker.StandardChecker;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.hermes.EmojiManager;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.edittext.PastedEditText;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class ChatPrimaryMenu extends LinearLayout implements View.OnClickListener {

    /**
     * Values for setModeEmoji: EMOJI_EMOJI shows the emoji icon; any other value, including
     * EMOJI_KEYBOARD, shows the keyboard icon.
     */
    public static final int EMOJI_EMOJI = 1;
    public static final int EMOJI_KEYBOARD = 2;

    public interface ChatPrimaryMenuListener {
        boolean onVoiceTouch(View v, MotionEvent event);
        void onVoiceRequested();
        void onKeyboardRequested();
        void onSend(String msg);
    }

    private Context context;

    private ImageView voiceButton; 
    private ImageView keyboardButton;
    private PastedEditText inputEditText; 
    private TextView voiceInputText; 
    private ImageView emojiButton;
    private ImageView extendedButton;
    private TextView sendButton;
    private ChatPrimaryMenuListener listener;

    /**
     * Checks already-granted permissions without prompting; used to decide whether voice mode can
     * start at once.
     */
    private PermissionChecker permissionChecker = new StandardChecker();

    public ChatPrimaryMenu(Context context) {
        this(context, null);
    }


    public ChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.im_chat_primary_menu, this, true);

        voiceButton = (ImageView) findViewById(R.id.iv_btn_voice);
        keyboardButton = (ImageView) findViewById(R.id.iv_btn_keyboard);
        voiceInputText = (TextView) findViewById(R.id.tv_voice_input);
        inputEditText = (PastedEditText) findViewById(R.id.et_text_input);
        // Re-render pasted text so emoji codes show as images
        inputEditText.setListener(() -> {
            // Trimming here strips whitespace around the whole field, not just the pasted part;
            // setTextKeepState keeps the cursor state while the spanned text replaces the plain
            // text.
            String content = inputEditText.getText().toString().trim();
            CharSequence spanContent = EmojiManager.getInstance().formatEmoji(context, content, (int) inputEditText.getTextSize(), null);
            inputEditText.setTextKeepState(spanContent);
        });
        // The keyboard's send action goes through the same onClick path as tapping send, but only
        // when the trimmed text is non-empty; returning false lets the editor carry on with its
        // default handling.
        inputEditText.setOnEditorActionListener((textView1, actionId, event) -> {
            if(EditorInfo.IME_ACTION_SEND == actionId){
                if(textView1.getText().toString().trim().length() > 0){
                    onClick(sendButton);
                }
            }
            return false;
        });
        emojiButton = (ImageView) findViewById(R.id.iv_btn_emoji);
        extendedButton = (ImageView) findViewById(R.id.iv_btn_extended);
        sendButton = (TextView) findViewById(R.id.tv_btn_send);
        
        voiceButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        extendedButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Keeps the send button in step with typing, including the clear after a send, which hides
        // it again.
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() == 0) {
                    sendButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Without a listener the touch is left unconsumed, so press-to-talk does nothing.
        voiceInputText.setOnTouchListener((v, event) -> {
            if (listener != null) {
                return listener.onVoiceTouch(v, event);
            }
            return false;
        });
    }

    /**
     * Only the voice, keyboard and send ids have branches here.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.iv_btn_voice) {
            // All three permissions must already be granted to switch at once; otherwise the
            // runtime request below asks for the same set.
            if (permissionChecker.hasPermission(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                setModeVoice();
                if (listener != null) {
                    listener.onVoiceRequested();
                }
            } else {
                // When a rationale is due, a dialog lists the permission names; continue resumes
                // the request through h.execute and cancel abandons it through h.cancel. Touching
                // outside is disabled, so the user must pick one.
                AndPermission.with(getContext())
                        .permission(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                        .rationale((c, permissions, h) -> {
                            List<String> permissionNames = Permission.transformText(c, permissions);
                            SweetAlertDialog dlg = new SweetAlertDialog(context);
                            dlg.setCancelClickListener(view1 -> {
                                dlg.dismiss();
                                h.cancel();
                            }).setConfirmClickListener(view1 -> {
                                dlg.dismiss();
                                h.execute();
                            }).setCancelText(context.getString(R.string.im_cancel))
                                    .setConfirmText(context.getString(R.string.im_permissions_continue))
                                    .setContentText((CharSequence) context.getString(R.string.im_permissions_rationale, permissionNames))
                                    .setCanceledOnTouchOutside(false);
                            dlg.show();
                        })
                        .onGranted(list -> {
                            setModeVoice();
                            if (listener != null) {
                                listener.onVoiceRequested();
                            }
                        })
                        .onDenied(list -> ToastUtils.show(context, R.string.im_permissions_audio))
                        .start();
            }
        } else if (viewId == R.id.iv_btn_keyboard) {
            setModeKeyboard();
            if (listener != null) {
                listener.onKeyboardRequested();
            }

        } else if (viewId == R.id.tv_btn_send) {
            // With no listener the text is neither sent nor cleared. The message is trimmed before
            // sending, and clearing the field fires the TextWatcher, which hides the send button.
            if (listener != null) {
                String msg = inputEditText.getText().toString().trim();
                listener.onSend(msg);
                inputEditText.setText("");
            }

        }
    }

    /**
     * Hides every keyboard-mode control, send included, and leaves only the keyboard toggle and
     * the press-to-talk label visible.
     */
    public void setModeVoice() {
        voiceButton.setVisibility(View.GONE);
        keyboardButton.setVisibility(View.VISIBLE);
        inputEditText.setVisibility(View.GONE);
        voiceInputText.setVisibility(View.VISIBLE);
        emojiButton.setVisibility(View.GONE);
        extendedButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
    }

    public void setModeKeyboard() {
        voiceButton.setVisibility(View.VISIBLE); 
        keyboardButton.setVisibility(View.GONE);
        inputEditText.setVisibility(View.VISIBLE);
        voiceInputText.setVisibility(View.GONE);
        emojiButton.setVisibility(View.VISIBLE);
        // The icon is reset, so the emoji button always reappears in its emoji state.
        emojiButton.setImageResource(R.drawable.im_emoji);
        extendedButton.setVisibility(View.VISIBLE);
        // Send visibility is recomputed from the current text because voice mode hid it; a draft
        // typed before switching to voice brings it back.
        if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
            sendButton.setVisibility(View.GONE); 
        } else {
            sendButton.setVisibility(View.VISIBLE);
        }
        // Focus returns to the text field on every switch to keyboard mode.
        inputEditText.requestFocus();
    }

    public void setModeEmoji(int emojiMode) {
        if (emojiMode == EMOJI_EMOJI) {
            emojiButton.setImageResource(R.drawable.im_emoji);
        } else {
            emojiButton.setImageResource(R.drawable.im_keyboard);
        }
    }

    /**
     * Returns the text field itself, so edits made by the caller show in the bar and trigger the
     * TextWatcher.
     */
    public EditText getFocusView() {
        return inputEditText;
    }

    /**
     * Returns the emoji button view so the caller can react to it; setModeEmoji changes its icon.
     */
    public View getImojiButton() {
        return emojiButton;
    }

    public View getExtendedButton() {
        return extendedButton;
    }

    public void setChatPrimaryMenuListener(ChatPrimaryMenuListener listener) {
        this.listener = listener;
    }
}
