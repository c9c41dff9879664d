/*
 * A screen reports whether its soft keyboard, and separately its panel, is currently showing.
 */
package tv.miroro.zues.widget.kpswitch.state;

/** Implemented by screens that know whether their keyboard or panel is up. */
public interface KpSwitchStateProvider {
    boolean isKeyboardShowing();

    boolean isPanelShowing();
}
