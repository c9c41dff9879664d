/*
 * Mutable rectangle of four public int edges.
 */
package tv.miroro.zues.widget.sticky;

public class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Takes left, right, then top, bottom, unlike the field order.
     */
    public Bounds(int left, int right, int top, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
