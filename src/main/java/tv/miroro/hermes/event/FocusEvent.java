/*
 * Bus event whose enabled flag the two emoji pagers invert into setNoFocus.
 */
package tv.miroro.hermes.event;

/**
 * 表情面板是否可获取焦点的事件
 *
 */
public class FocusEvent {

    public boolean enabled = true;

    public FocusEvent(boolean touchEnabled) {
        enabled = touchEnabled;
    }
}
