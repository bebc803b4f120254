package com.evdevel.beeboxcourier.pay.wechat;

/**
 * Payment record built before a WeChat payment: type, prepay id and total fee.
 */
public class WechatModel {
    private int payType;
    private String prepayId;
    /**
     * The fee is kept as the given text, with no parsing or rounding here.
     */
    private String totalFee;

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
}
