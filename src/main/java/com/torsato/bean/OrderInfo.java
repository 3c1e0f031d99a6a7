/*
 * A mutable order bean the game fills in and passes to the channel's pay; it has no checks or
 * defaults beyond Java's.
 */
package com.torsato.bean;

/**
 * The game's order: amount is in yuan, count units of goodsName; sdkOrderId is TorsaTo's own.
 */
public class OrderInfo {
    private String sdkOrderId;
    private String cpOrderId;
    /**
     * Amount is in yuan; in PayTest an amount of 6 shows as a price of 60 game coins.
     */
    private double amount;
    private String goodsId;
    private String goodsName;
    /**
     * The count is shown next to goodsName, so a count of 2 on "gems" appears as "gems * 2".
     */
    private int count;
    /**
     * In PayTest the value "extra" comes back as the third argument of the pay listener's
     * onSuccess.
     */
    private String extraParams;

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }
}
