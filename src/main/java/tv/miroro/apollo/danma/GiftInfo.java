package tv.miroro.apollo.danma;

/**
 * 礼物信息
 */
public class GiftInfo {
    /**
     * -1 marks an id or count that has not been set. Name and icon start null.
     */
    public int giftId = -1;//礼物id
    public int giftCount = -1;//礼物数量
    public String giftName = null;//礼物名字

    public String giftIcon = null;//礼物图标

    public String senderName = "";//发送者
    public String receiverName = "";//接收者

    public String extraText = "";//附加字段
    public long sendTime = 0; //赠送时间
}
