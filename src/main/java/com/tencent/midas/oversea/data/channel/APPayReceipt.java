package com.tencent.midas.oversea.data.channel;

/** A channel's proof of payment, for the provide server. */
public class APPayReceipt {
    public String billno = "";
    public String receipt = "";
    public String receipt_sig = "";
}
