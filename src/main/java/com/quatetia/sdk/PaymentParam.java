package com.quatetia.sdk;

/**
 * One purchase: the payment channel, the store's product id and name, and the game's request id.
 */
public class PaymentParam {
    private final String channelId;
    private final String goodsId;
    private final String goodsName;
    private final String reqId;

    /**
     * The values are stored as given, nulls included, and never change; the getters return them
     * unchanged.
     */
    public PaymentParam(String channelId, String goodsId, String goodsName, String reqId) {
        this.channelId = channelId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.reqId = reqId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getReqId() {
        return reqId;
    }
}
