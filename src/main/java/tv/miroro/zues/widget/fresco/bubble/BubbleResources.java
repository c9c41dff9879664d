/*
 * Plain holder of drawable resource ids for BubblePostprocessor. A 0 id leaves that piece out, and
 * direction together with the top-left ids forms the processor's cache key.
 */
package tv.miroro.zues.widget.fresco.bubble;

/**
 * The drawables of a chat bubble: the border pieces drawn around a picture and the bubble pieces
 * whose shape cuts its corners. direction is "from" (received, tail on the left) or "to" (sent).
 */
public class BubbleResources {
    public int borderBottomLeft;
    public int borderBottomRight;
    public int borderLeft;
    public int borderRight;
    public int borderTopLeft;
    public int borderTopRight;
    public int borderTopEdge;
    public int borderBottomEdge;

    public int bubbleBottomLeft;
    public int bubbleBottomRight;
    public int bubbleLeft;
    public int bubbleRight;
    public int bubbleTopLeft;
    public int bubbleTopRight;

    public String direction;

    public BubbleResources() {
    }
}
