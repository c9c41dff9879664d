/*
 * Toggles on each click of the button. Any panel visibility other than VISIBLE, including the
 * INVISIBLE set by KeyboardPanelHandler, counts as hidden: the click then brings the panel up and
 * hides the keyboard. Otherwise the keyboard is shown and the panel removed.
 */
package tv.miroro.zues.widget.kpswitch.util;

import android.view.View;

/**
 * Binds a button that switches between the soft keyboard and a panel shown in its place.
 */
public final class PanelSwitchHelper {

    /** showing is true when the panel was brought up, false when the keyboard came back. */
    public interface OnSwitchListener {
        void onSwitch(boolean showing);
    }

    private PanelSwitchHelper() {
    }

    public static void bind(final View panel, View switchButton, final View focusView, final OnSwitchListener listener) {
        if (switchButton == null) {
            return;
        }
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showPanel = panel.getVisibility() != View.VISIBLE;
                if (showPanel) {
                    // The panel is shown before the keyboard is hidden, and on the way back the
                    // keyboard is requested before the panel goes, so one of them holds the space.
                    panel.setVisibility(View.VISIBLE);
                    KeyboardUtil.hideKeyboard(focusView);
                } else {
                    KeyboardUtil.showKeyboard(focusView);
                    panel.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onSwitch(showPanel);
                }
            }
        });
    }
}
