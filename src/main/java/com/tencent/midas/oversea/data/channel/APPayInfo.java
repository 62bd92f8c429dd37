package com.tencent.midas.oversea.data.channel;

/** The price a channel found for the goods. */
public class APPayInfo {
    public String amount = "";
    public String currency = "";
}
