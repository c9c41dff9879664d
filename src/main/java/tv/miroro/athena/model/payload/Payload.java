package tv.miroro.athena.model.payload;

/**
 * Both fields are public and mutable, and data may hold any object or null.
 */
public class Payload {

    /**
     * 类型
     */
    public int type;

    /**
     * 数据
     */
    public Object data;

    /**
     * @param type 类型
     * @param data 数据
     */
    public Payload(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
