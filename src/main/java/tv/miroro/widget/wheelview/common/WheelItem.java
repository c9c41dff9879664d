/*
 * Immutable, serializable pair of a display label and a value string.
 */
package tv.miroro.widget.wheelview.common;

import java.io.Serializable;

/** A wheel entry: the label shown and the value it stands for. */
public class WheelItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String label;
    public final String value;

    public WheelItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        // Returning the label makes StringWheelAdapter and WheelView show the label rather than
        // the value.
        return label;
    }
}
