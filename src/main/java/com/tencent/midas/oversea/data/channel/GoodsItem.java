package com.tencent.midas.oversea.data.channel;

/** The goods being bought: how many, which product, of what type. */
public class GoodsItem {
    public String num = "";
    public String productid = "";
    public String productType = "";
}
