package com.tencent.midas.oversea.api.request;

/** Buys goods through a goods token url. */
public class APMidasGoodsRequest extends APMidasBaseRequest {
    public String goodsTokenUrl = "";

    public APMidasGoodsRequest() {
        mType = "bg";
        mOldType = "bg";
    }
}
