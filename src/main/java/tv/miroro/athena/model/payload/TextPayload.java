/*
 * A Payload that also carries a status or content text string.
 */
package tv.miroro.athena.model.payload;

public class TextPayload extends Payload {

    /**
     * 状态语或内容
     */
    public String text;

    public TextPayload(int type, Object object, String text) {
        super(type, object);
        this.text = text;
    }
}
